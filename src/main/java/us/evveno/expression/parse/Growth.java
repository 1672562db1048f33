/*
 * Declares what any growth measure must support: a sign, an ordering against another growth,
 * arithmetic with other growths, scaling and value replacement by a number, a reciprocal, and
 * conversion to a Term relative to a limiting growth; LimitValue carries one next to a limit
 * value.
 */
package us.evveno.expression.parse;

import us.evveno.expr.EvalException;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.algebra.poly.Term;

public abstract class Growth {

  /**
   * Shared instance built from Term.ONE and IntValue.ONE, handed out as the zero growth so callers
   * need not build their own.
   */
  public static final Growth ZERO = new PolynomialGrowth(Term.ONE, IntValue.ONE);

  public abstract int sign();

  public abstract int compareTo(Growth growth) throws EvalException;

  public abstract Growth withValue(NumericValue value);

  public abstract Growth negate();

  public abstract Growth scale(NumericValue value);

  public abstract Term toLimitBase(Growth limit);

  public abstract Growth reciprocal();

  public abstract Growth add(Growth growth);

  public abstract Growth subtract(Growth growth);

  public abstract Growth multiply(Growth growth);

  public abstract Growth divide(Growth growth);
}
