/*
 * Static helpers that turn expression nodes (numbers, constants, variables, powers, exponentials,
 * products and quotients) into Monomial, Polynomial and Term forms, test which of those forms an
 * expression fits, and run polynomial algorithms on the results: gcd, division, powers and
 * reduction of a numerator/denominator pair. The converters toPolynomial, toMonomial and toFactor
 * feed the arithmetic routines, which turn each simplified intermediate result back into a
 * Polynomial with toPolynomial. A Polynomial with no terms stands for zero, and the gcd routines
 * also return it when their inputs fall outside what they handle. The iterative routines stop
 * after 100 passes with an EvalException reading "Timeout". No state is shared between calls.
 */
package us.evveno.algebra.poly;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EmptyExpr;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.expr.Placeholder;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.DecimalValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealValue;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.ConstantFunction;
import us.evveno.function.EulerFunction;
import us.evveno.function.ExponentialFunction;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.VariableRef;

/**
 * Holds no fields and only static methods; being abstract, it is not instantiated.
 */
public abstract class Polynomials {

  /**
   * Recognises expressions that already have polynomial shape. A PowerNode qualifies only with an
   * IntValue exponent whose sign is zero or more and a base that itself qualifies, so x^2 passes
   * while x^-1 and x^y give false. Any node type not listed gives false.
   */
  public static boolean isPolynomial(us.evveno.expr.Expr h) {
    if (h instanceof NumericValue || h instanceof ConstantFunction || h instanceof VariableRef || h instanceof Term) {
      return true;
    } else if (h instanceof PowerNode) {
      PowerNode bh = (PowerNode) h;
      us.evveno.expr.Expr b = bh.getRight();
      if (b instanceof IntValue) {
        IntValue e = (IntValue) b;
        return isPolynomial((Expr) bh.getFormula()) && e.sign() >= 0;
      }
    } else if (h instanceof Monomial || h instanceof Polynomial) {
      return true;
    }
    return false;
  }

  public static boolean isPolynomialLike(us.evveno.expr.Expr h) {
    boolean result = true;
    if (!(h instanceof Algebraic)) {
    }
    // The result starts as true and is narrowed only when h is an EmptyExpr or a Placeholder. In
    // that case a PowerNode needs a base that passes recursively and an IntValue exponent, and any
    // other such node is judged by isPolynomial. Input of any other type yields true.
    if (h instanceof EmptyExpr || h instanceof Placeholder) {
      if (h instanceof PowerNode) {
        PowerNode bh = (PowerNode) h;
        if (!isPolynomialLike((Expr) bh.getFormula()) || !(bh.getRight() instanceof IntValue)) {
          result = false;
        }
      } else {
        result = isPolynomial(h);
      }
    }
    return result;
  }

  @SneakyThrows
  public static Polynomial toPolynomial(us.evveno.expr.Expr f) {
    Polynomial h;
    if (f instanceof NumericValue) {
      h = new Polynomial();
      if (!NumberConversions.isZero((Expr) f)) {
        h = h.plusTerm(Polynomials.toMonomial((Expr) f));
      }
      return h.share2();
    } else if (f instanceof ConstantFunction) {
      return new Polynomial().plusTerm(Polynomials.toMonomial((Expr) f)).share2();
    } else if (f instanceof VariableRef) {
      return new Polynomial().plusTerm(Polynomials.toMonomial((Expr) f)).share2();
    } else if (f instanceof Term) {
      return new Polynomial().plusTerm(Polynomials.toMonomial((Expr) f)).share2();
    } else if (f instanceof Monomial) {
      return new Polynomial((Monomial) f).share2();
    } else if (f instanceof Polynomial) {
      return (Polynomial) f;
    } else if (f instanceof PowerNode) {
      PowerNode bh = (PowerNode) f;
      us.evveno.expr.Expr a = bh.getFormula();
      us.evveno.expr.Expr b = bh.getRight();
      // A power is accepted only with a RealValue exponent and a constant or variable base. A
      // base such as (x+1) falls through to the exception.
      if (b instanceof RealValue) {
        if (a instanceof ConstantFunction) {
          Term t = TermBuilder.fromRational((ConstantFunction) a, (RealValue) b);
          return new Polynomial(new Monomial(t)).share2();
        } else if (a instanceof VariableRef) {
          Monomial mono = new Monomial().multiplyPower((VariableRef) a, (RealValue) b);
          return new Polynomial(mono).share2();
        }
      }
    }
    throw new EvalException("Not polynomial compatible: " + f);

  }

  /**
   * Algebraic values pass through unchanged. Anything else becomes a one-term Monomial, so callers
   * such as powerRatio always get something they can multiply.
   */
  public static Algebraic<?> asFraction(us.evveno.expr.Expr f) {
    return f instanceof Algebraic ? (Algebraic<?>) f : Polynomials.toMonomial(f);
  }

  /**
   * Never returns null. A shape with no dedicated branch, or a branch that sets h to null, ends up
   * as an opaque SubstituteExpression raised to the power one. As a result, any expression can
   * take part in monomial arithmetic.
   */
  public static Monomial toMonomial(us.evveno.expr.Expr f) {
    Monomial h;
    if (f instanceof NumericValue) {
      h = new Monomial((NumericValue) f);
    } else if (f instanceof Monomial) {
      h = (Monomial) f;
    } else if (f instanceof Term) {
      h = new Monomial((Term) f);
    } else if (f instanceof ConstantFunction) {
      h = new Monomial(toFactor((Expr) f));
    } else if (f instanceof VariableRef) {
      h = new Monomial().multiplyPower((VariableRef) f, IntValue.ONE);
    } else if (f instanceof PowerNode) {
      PowerNode bh = (PowerNode) f;
      us.evveno.expr.Expr a = bh.getFormula();
      us.evveno.expr.Expr b = bh.getRight();
      // A constant base becomes a single Term factor when the exponent is numeric, a constant or a
      // Term. With any other exponent h is null, and the whole power is wrapped by the fallback
      // below.
      if (a instanceof ConstantFunction) {
        if (b instanceof NumericValue || b instanceof ConstantFunction || b instanceof Term) {
          h = new Monomial(toFactor((Expr) f));
        } else {
          h = null;
        }
      } else if (b instanceof RealValue) {
        if (a instanceof VariableRef) {
          h = new Monomial().multiplyPower((VariableRef) a, (RealValue) b);
        } else {
          SubstituteExpression a2 = new SubstituteExpression(MatrixOps.toScalarExpression(a));
          h = new Monomial().multiplyPower(a2, (RealValue) b);
        }
      } else {
        h = null;
      }
    } else if (f instanceof ExponentialFunction) {
      ExponentialFunction ah = (ExponentialFunction) f;
      us.evveno.expr.Expr a = ah.getOperand();
      if (a instanceof NumericValue || a instanceof ConstantFunction || a instanceof Term) {
        h = new Monomial(toFactor((Expr) f));
      } else {
        h = null;
      }
    } else if (f instanceof AdditiveExpr) {
      AdditiveExpr ch = (AdditiveExpr) f;
      h = Polynomials.toMonomial((Expr) ch.getFormula()).divideBy(Polynomials.toMonomial((Expr) ch.getRight()));
    } else if (f instanceof Product) {
      Product mh = (Product) f;
      h = Polynomials.toMonomial((Expr) mh.getFormula()).multiplyBy(Polynomials.toMonomial((Expr) mh.getRight()));
    } else if (f instanceof Polynomial) {
      Polynomial ph = (Polynomial) f;
      // Only a one-term Polynomial can be unwrapped. A Polynomial with several terms, or with
      // none, falls through to the fallback wrapping.
      if (ph.termCount() == 1) {
        h = (Monomial) ph.getTerms().get(0);
      } else {
        h = null;
      }
    } else {
      h = null;
    }
    if (h == null) {
      SubstituteExpression a2 = new SubstituteExpression(MatrixOps.toScalarExpression(f));
      h = new Monomial().multiplyPower(a2, IntValue.ONE);
    }
    // markShared is applied to the result of every branch, including a Monomial argument that is
    // passed through.
    return h.markShared();
  }

  /**
   * True for any RealValue, and for a ComplexNumber with a zero real or a zero imaginary part. For
   * example, 3i gives true and 1+2i gives false.
   */
  public static boolean isSimpleRatio(us.evveno.expr.Expr a) {
    if (a instanceof RealValue) {
      return true;
    } else if (a instanceof ComplexNumber) {
      ComplexNumber c = (ComplexNumber) a;
      RealValue re = c.getReal();
      RealValue im = c.getImaginary();
      if (NumberConversions.isZero((Expr) re) || NumberConversions.isZero((Expr) im)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Accepts the same inputs that isSimpleRatio accepts. A real value pairs with RootOfUnity.ONE,
   * and a purely imaginary one pairs its imaginary part with RootOfUnity.I, so 3i gives (3, I).
   * The real number keeps its sign, so -2 gives (-2, ONE). When both parts are zero, the real-part
   * test runs first, giving (0, I).
   */
  public static PolarFactor toPolarForm(us.evveno.expr.Expr f) throws EvalException {
    if (f instanceof RealValue) {
      return new PolarFactor((RealValue) f, RootOfUnity.ONE);
    } else if (f instanceof ComplexNumber) {
      ComplexNumber c = (ComplexNumber) f;
      RealValue re = c.getReal();
      RealValue im = c.getImaginary();
      if (NumberConversions.isZero((Expr) re)) {
        return new PolarFactor(im, RootOfUnity.I);
      } else if (NumberConversions.isZero((Expr) im)) {
        return new PolarFactor(re, RootOfUnity.ONE);
      }
    }
    throw new EvalException("Not polar factor compatible: " + f);
  }

  /**
   * A PowerNode counts as constant only with an IntValue exponent, so 2^3 does and 2^x does not.
   * An empty Polynomial counts as constant.
   */
  public static boolean isConstant(us.evveno.expr.Expr f) {
    if (f instanceof NumericValue || f instanceof ConstantFunction || f instanceof Term) {
      return true;
    } else if (f instanceof Monomial) {
      Monomial h = (Monomial) f;
      return h.getPowers().size() == 0;
    } else if (f instanceof Polynomial) {
      Polynomial h = (Polynomial) f;
      return h.termCount() == 0
          || h.termCount() == 1 && ((Monomial) h.getTerms().get(0)).getPowers().size() == 0;
    } else if (f instanceof PowerNode) {
      PowerNode bh = (PowerNode) f;
      return isConstant(bh.getFormula()) && bh.getRight() instanceof IntValue;
    } else if (f instanceof ExponentialFunction) {
      ExponentialFunction ah = (ExponentialFunction) f;
      return isConstant(ah.getOperand());
    } else {
      return false;
    }
  }

  /**
   * Converts constant-valued expressions into a single Term. A Monomial or Polynomial that still
   * has variable powers, or a power over a non-constant base, reaches the EvalException at the
   * end.
   */
  @SneakyThrows
  public static Term toFactor(Expr f) {
    if (f instanceof NumericValue) {
      return TermBuilder.constant((NumericValue) f);
    } else if (f instanceof ConstantFunction) {
      return TermBuilder.fromRational((ConstantFunction) f);
    } else if (f instanceof Term) {
      return (Term) f;
    } else if (f instanceof Monomial) {
      Monomial mh = (Monomial) f;
      if (mh.getPowers().size() == 0) {
        return mh.getCoefficient();
      }
    } else if (f instanceof Polynomial) {
      Polynomial ph = (Polynomial) f;
      if (ph.termCount() == 0) {
        return TermBuilder.constant(IntValue.ZERO);
      } else if (ph.termCount() == 1) {
        Monomial mh = (Monomial) ph.getTerms().get(0);
        if (mh.getPowers().size() == 0) {
          return mh.getCoefficient();
        }
      }
    } else if (f instanceof PowerNode) {
      PowerNode bh = (PowerNode) f;
      us.evveno.expr.Expr a = bh.getFormula();
      us.evveno.expr.Expr b = bh.getRight();
      // The exponent is converted recursively, so a constant raised to e^2 becomes a nested Term.
      if (a instanceof ConstantFunction) {
        return TermBuilder.fromRational((ConstantFunction) a, toFactor((Expr) b));
      }
    } else if (f instanceof ExponentialFunction) {
      // e^t is encoded as EulerFunction.INSTANCE raised to the Term of t.
      ExponentialFunction ah = (ExponentialFunction) f;
      Term t = toFactor((Expr) ah.getOperand());
      return TermBuilder.fromRational(EulerFunction.INSTANCE, t);
    }
    throw new EvalException("Not factor compatible: " + f);
  }

  /**
   * Euclid-style gcd of p and q taken with respect to x. Each round scales the dividend by the
   * divisor's leading coefficient, divides the leading terms in x and keeps the remainder, until
   * the remainder is zero or a step cannot go on. Any factor x^n taken out in advance is kept in
   * xx. That factor, possibly empty, is what comes back whenever the loop stops early.
   */
  @SneakyThrows
  public static Polynomial gcdInVariable(Polynomial p, Polynomial q, VariableRef x) {
    RealValue p2 = p.numericValue(x);
    RealValue q2 = q.numericValue(x);
    // Both numericValue(x) results must be IntValue or Rational and non-zero; otherwise the empty
    // Polynomial is returned before any copying.
    if (!(p2 instanceof IntValue) && !(p2 instanceof Rational) || !(q2 instanceof IntValue) && !(q2 instanceof Rational)
        || NumberConversions.isZero((Expr) p2)
        || NumberConversions.isZero((Expr) q2)) {
      return new Polynomial();
    }
    p = p.copy3().sortTerms().share2();
    q = q.copy3().sortTerms().share2();
    Polynomial xx = new Polynomial();
    int nVars = p.variables().size();
    // With several variables, x^n is factored out first, where n is the smaller of the two
    // positive minValueAt(x) results. For example, 2 and 3 give n = 2, so xx becomes x^2 and both
    // inputs are rewritten with replaceVariable before their values are read again.
    if (nVars > 1) {
      RealValue mx = p.minValueAt(x);
      RealValue nx = q.minValueAt(x);
      if (mx.sign() > 0 && nx.sign() > 0) {
        if (mx.compareValue(nx) < 0) {
          nx = mx;
        }
        xx = xx.plusTerm(new Monomial(IntValue.ONE).multiplyPower(x, nx));
        p = p.replaceVariable(x, nx);
        q = q.replaceVariable(x, nx);
        p2 = p.numericValue(x);
        q2 = q.numericValue(x);
      }
    }
    // from here on p is the divisor of degree p2 and q the dividend
    if (q2.compareValue(p2) > 0) {
      // When several variables are present and no swap happens, the loop does not run and only xx
      // comes back.
      if (nVars > 1) {
        return xx;
      }
    } else {
      p2 = q2;
      Polynomial h = q;
      q = p;
      p = h;
    }
    // Caps the loop at 100 rounds; the EvalException "Timeout" below ends it.
    int loopCtl = 0;
    while (true) {
      Monomial lq = q.getTerms().get(0);
      Monomial lp = p.getTerms().get(0);
      Monomial mg = lq.copy2().markShared();
      // Leading-coefficient scaling happens here: q is scaled by lp's coefficient, and lp's powers
      // of other variables are substituted into it, so the leading terms can then be divided in x
      // alone.
      Polynomial p3 = q.applyOperator(lp.getCoefficient());
      for (Map.Entry<VariableRef, RealValue> entry : lp.getPowers().entrySet()) {
        VariableRef y = entry.getKey();
        p3 = !y.sameAs((Expr) x) ? p3.substituteVariable(y, entry.getValue()) : p3;
      }
      Monomial mu = mg.dividePower(x, p2);
      // A negative power of x left in the quotient term means p's leading term does not divide
      // q's, and the gcd search stops with xx.
      if (mu.powerOf(x).sign() < 0) {
        return xx;
      }
      Expr r = p3.minusPolynomial(p.copy3().share2().multiplyByTerm(mu)).simplify();
      // A zero remainder makes p the gcd. It is divided by its leading coefficient through
      // applyUnary unless that coefficient is one, multiplied by xx, and has the leading term's
      // other variable powers put back through replaceVariable.
      if (NumberConversions.isZero(r)) {
        Monomial h1 = p.getTerms().get(0);
        Term r2 = h1.getCoefficient();
        if (!NumberConversions.isOne(r2)) {
          p = p.applyUnary(r2.getFormula().getStyle());
        }
        Polynomial g = xx.termCount() > 0 ? p.multiplyPolynomial(xx) : p;
        for (Map.Entry<VariableRef, RealValue> entry : new HashMap<>(h1.getPowers()).entrySet()) {
          VariableRef y = entry.getKey();
          g = !y.sameAs((Expr) x) ? g.replaceVariable(y, entry.getValue()) : g;
        }
        return Polynomials.toPolynomial(g.simplify());
      }
      Polynomial r1 = Polynomials.toPolynomial(r).sortTerms();
      p2 = r1.numericValue(x);
      // A remainder of value zero in x ends the loop, and only xx is returned.
      if (NumberConversions.isZero((Expr) p2)) {
        break;
      }
      // The next round divides the higher-valued of p and the remainder by the other, as in the
      // opening swap. With several variables, a remainder smaller than p returns xx.
      RealValue x1 = p.numericValue(x);
      if (x1.compareValue(p2) > 0) {
        if (nVars > 1) {
          return xx;
        }
      } else {
        p2 = x1;
        Polynomial h1 = p;
        p = r1;
        r1 = h1;
      }
      if (++loopCtl >= 100) {
        throw new EvalException("Timeout");
      }
      q = p;
      p = r1;
    }
    return xx;
  }

  /**
   * General polynomial gcd. Both lowerBound values must be non-zero IntValue, and otherwise the
   * empty Polynomial comes back. A one-term side goes to gcdWithTerm. When either side has one
   * variable, Euclidean division by leading terms runs; otherwise q is returned if extendedGcd
   * shows it divides p exactly.
   */
  @SneakyThrows
  public static Polynomial gcd(Polynomial p, Polynomial q) {
    RealValue p2 = p.lowerBound();
    RealValue q2 = q.lowerBound();
    if (p2 instanceof IntValue && q2 instanceof IntValue && !NumberConversions.isZero((Expr) p2)
        && !NumberConversions.isZero((Expr) q2)) {
      if (q.termCount() == 1) {
        return gcdWithTerm(p, q.getTerms().get(0));
      } else if (p.termCount() == 1) {
        return gcdWithTerm(q, p.getTerms().get(0));
      } else {
        // The third operand is always false, so the test reduces to one of the two inputs having a
        // single variable.
        if (p.variables().size() == 1 || q.variables().size() == 1 || !Boolean.TRUE) {
          // After this swap q holds the larger or equal lowerBound. For example, bounds 2 for p
          // and 5 for q are left as they are, while equal bounds swap the two.
          if (q2.compareValue(p2) <= 0) {
            Polynomial h = p;
            p = q;
            q = h;
          }
          // u is the dividend, v the divisor
          Polynomial u = q.copy3().sortTerms().share2();
          Polynomial v = p.copy3().sortTerms().share2();
          Monomial a = u.getTerms().get(0);
          Monomial b = v.getTerms().get(0);
          // For each variable y in v's leading term, u's leading term must reach v's power. If u's
          // power is smaller, the difference is substituted into u and recorded in vx; if u lacks
          // y, v's full power is used. Example: v leads with x^3 and u with x, so x gets 2.
          Map<VariableRef, RealValue> vu = a.getPowers();
          Map<VariableRef, RealValue> vv = b.getPowers();
          HashMap<VariableRef, RealValue> vx = new HashMap<>();
          for (Map.Entry<VariableRef, RealValue> entry : vv.entrySet()) {
            VariableRef y = entry.getKey();
            RealValue nv = entry.getValue();
            RealValue nu = vu.get(y);
            if (nu != null) {
              if (nu.compareValue(nv) < 0) {
                nv = nv.subtract(nu);
              } else {
                nv = null;
              }
            }
            if (nv != null) {
              u = u.substituteVariable(y, nv);
              vx.put(y, nv);
            }
          }
          int loopCtl = 0;
          while (true) {
            List<Monomial> listu = u.getTerms();
            Monomial c = v.getTerms().get(0);
            Map<VariableRef, RealValue> vr = c.getPowers();
            Monomial a1 = null;
            // Picks the first term of u whose powers reach every power in v's leading term. If no
            // term qualifies, no division is possible and the shared empty Polynomial is returned.
            for (Monomial m : listu) {
              boolean hit = false;
              for (Map.Entry<VariableRef, RealValue> entry : vr.entrySet()) {
                VariableRef y = entry.getKey();
                RealValue nr = entry.getValue();
                if (m.powerOf(y).compareValue(nr) < 0) {
                  hit = true;
                  break;
                }
              }
              if (!hit) {
                a1 = m.copy2().markShared();
                break;
              }
            }
            if (a1 == null) {
              return new Polynomial().share2();
            }
            Polynomial u1 = u.applyOperator(c.getCoefficient());
            // Dividing a1 by v's leading powers can leave a negative power. That power is then
            // divided out of a1 again and applied to u1 with replaceVariable, so the subtraction
            // below has matching terms.
            for (Map.Entry<VariableRef, RealValue> entry : vr.entrySet()) {
              VariableRef y = entry.getKey();
              a1 = a1.dividePower(y, entry.getValue());
              if (a1.powerOf(y).sign() < 0) {
                RealValue np = a1.powerOf(y);
                a1 = a1.dividePower(y, np);
                u1 = u1.replaceVariable(y, np);
              }
            }
            Expr r = u1.minusPolynomial(v.copy3().share2().multiplyByTerm(a1)).simplify();
            // A zero remainder makes v the gcd, divided by its leading coefficient unless that
            // coefficient is one. The substitutions recorded in vx are then undone. If g's
            // minValueAt(y) falls below a recorded value, the empty Polynomial is returned.
            if (NumberConversions.isZero(r)) {
              Term r2 = v.getTerms().get(0).getCoefficient();
              Polynomial g = Polynomials.toPolynomial(
                  (!NumberConversions.isOne(r2) ? v.applyUnary(r2.getFormula().getStyle()) : v).simplify());
              if (!vx.isEmpty()) {
                for (Map.Entry<VariableRef, RealValue> entry : vx.entrySet()) {
                  VariableRef y = entry.getKey();
                  RealValue nv = entry.getValue();
                  if (g.minValueAt(y).compareValue(nv) < 0) {
                    return new Polynomial();
                  }
                  g = g.replaceVariable(y, nv);
                }
              }
              return g;
            }
            Polynomial r1 = Polynomials.toPolynomial(r).sortTerms();
            // A remainder whose lowerBound is zero means no common factor, so the empty Polynomial
            // is returned.
            RealValue x1 = r1.lowerBound();
            if (NumberConversions.isZero((Expr) x1)) {
              return new Polynomial();
            }
            // The higher-bounded of v and the remainder becomes the next dividend, and the other
            // becomes the divisor.
            if (v.lowerBound().compareValue(x1) > 0) {
              u = v;
            } else {
              u = r1;
              r1 = v;
            }
            if (++loopCtl >= 100) {
              throw new EvalException("Timeout");
            }
            v = r1;
          }
        } else {
          // extendedGcd returns the quotient and the remainder of p by q. q is the gcd only when
          // that remainder is zero.
          Polynomial[] rgcd = Polynomials.extendedGcd(p, q);
          if (!NumberConversions.isZero(rgcd[1])) {
            return new Polynomial();
          }
          return q;
        }
      }
    } else {
      return new Polynomial();
    }
  }

  /**
   * Builds the common monomial factor from q's variables, using for each one the smaller of
   * p.minValueAt(x) and q's power. q's coefficient is ignored. Example: q = 5x^3y and p with
   * minValueAt values 2 for x and 0 for y give x^2, because a zero power is skipped.
   */
  protected static Polynomial gcdWithTerm(Polynomial p, Monomial q) {
    Monomial mh = new Monomial(IntValue.ONE);
    for (VariableRef x : q.variables()) {
      RealValue px = p.minValueAt(x);
      if (px != null) {
        // the degree is the minimum degree of the unknown
        if (px.compareValue(q.powerOf(x)) > 0) {
          px = q.powerOf(x);
        }
        if (px.sign() > 0) {
          mh = mh.multiplyPower(x, px);
        }
      }
    }
    // A factor with no variables is reported as the empty Polynomial rather than as the constant
    // one.
    if (mh.variables().size() > 0) {
      return new Polynomial(mh);
    } else {
      return new Polynomial();
    }
  }

  /**
   * Long division of p by q, returning the quotient; the remainder is dropped. Each step divides
   * p's leading term by the first variable of q's leading term to q's lowerBound. Before adding
   * the new term, it scales the running quotient by q's leading coefficient.
   */
  public static Polynomial divideAndReduce(Polynomial p, Polynomial q, boolean norm) {
    RealValue p2 = p.lowerBound();
    RealValue q2 = q.lowerBound();
    p = p.copy3().sortTerms().share2();
    q = q.copy3().sortTerms().share2();
    Polynomial z = new Polynomial();
    Monomial lq = q.getTerms().get(0);
    // The loop runs while p's lowerBound is at least q's. It has no pass limit, so it relies on
    // each subtraction lowering that bound.
    while (q2.compareValue(p2) <= 0) {
      Monomial lp = p.getTerms().get(0).copy2().markShared();
      Polynomial pl = p.applyOperator(lq.getCoefficient());
      Monomial t = lp.dividePower((VariableRef) lq.getPowers().firstKey(), q2);
      Term c3 = lq.getCoefficient();
      z = z.applyOperator(c3).plusTerm(t);
      Polynomial h = Polynomials.toPolynomial(pl.minusPolynomial(q.copy3().share2().multiplyByTerm(t)).simplify())
          .sortTerms();
      p = h;
      p2 = p.lowerBound();
    }
    // With norm set, the quotient is divided by its own leading coefficient unless that
    // coefficient is already one.
    if (norm && z.termCount() > 0) {
      Term c3 = z.getTerms().get(0).getCoefficient();
      if (!NumberConversions.isOne(c3)) {
        z = z.applyUnary(c3.getFormula().getStyle());
      }
    }
    return Polynomials.toPolynomial(z.simplify());
  }

  /**
   * Divides p by q and returns {quotient, remainder}, both simplified. Each division step
   * multiplies p and the partial quotient by r, the style of q's leading coefficient, and depth
   * counts these steps. After the loop, the same number of applyUnary(r) calls is applied to both
   * results.
   */
  @SneakyThrows
  public static Polynomial[] extendedGcd(Polynomial p, Polynomial q) {
    p = p.copy3().sortTerms().share2();
    q = q.copy3().sortTerms().share2();
    Polynomial u = new Polynomial();
    Monomial a = q.getTerms().get(0);
    Term r = a.getCoefficient().getStyle();
    if (r instanceof SumExpression) {
    }
    new HashMap<>();
    Map<VariableRef, RealValue> vq = a.getPowers();
    int depth = 0;
    int loopCtl = 0;
    boolean divisible = true;
    // Ends when no term of p is divisible by q's leading term or when the remainder becomes zero.
    // The 100-pass cap throws "Timeout".
    while (divisible) {
      List<Monomial> listp = p.getTerms();
      divisible = false;
      // divide by the first term of p that the leading term of q divides
      for (Monomial bj : listp) {
        Monomial b = bj.copy2().markShared();
        boolean hit = false;
        // A term qualifies when each power in q's leading term fits inside it. b is divided as the
        // check goes, so a passing term leaves b as the quotient term.
        for (Map.Entry<VariableRef, RealValue> entry : vq.entrySet()) {
          VariableRef x = entry.getKey();
          RealValue nq = entry.getValue();
          if (b.powerOf(x).compareValue(nq) < 0) {
            hit = true;
            break;
          }
          b = b.dividePower(x, nq);
        }
        if (hit) {
          continue;
        }
        divisible = true;
        Polynomial pl = p.applyOperator(r);
        Polynomial uh = u.applyOperator(r);
        depth++;
        u = uh.plusTerm(b);
        Expr r1 = pl.minusPolynomial(q.copy3().share2().multiplyByTerm(b)).simplify();
        if (NumberConversions.isZero(r1)) {
          divisible = false;
        }
        p = Polynomials.toPolynomial(r1).sortTerms();
        break;
      }
      if (++loopCtl >= 100) {
        throw new EvalException("Timeout");
      }
    }
    for (int i = 0; i < depth; i++) {
      u = u.applyUnary(r);
      p = p.applyUnary(r);
    }
    Polynomial z = Polynomials.toPolynomial(u.simplify());
    Polynomial n = Polynomials.toPolynomial(p.simplify());
    // Index 0 holds the quotient and index 1 the remainder; gcd reads index 1.
    return new Polynomial[]{z, n};
  }

  /**
   * Needs exactly one variable, only non-negative integer exponents, and coefficients that
   * evaluate to a RealValue with a null context. Any exception during evaluation counts as false.
   */
  public static boolean isUnivariateRational(Polynomial p) {
    Set<VariableRef> vars = p.variables();
    if (vars.size() == 1) {
      VariableRef y = vars.iterator().next();
      for (Monomial h : p.getTerms()) {
        RealValue n = h.powerOf(y);
        if (n instanceof IntValue && n.sign() >= 0) {
          Term c = h.getCoefficient();
          try {
            if (!(c.evaluateRelation((CalcContext) null) instanceof RealValue)) {
              return false;
            }
          } catch (Exception e) {
            return false;
          }
        } else {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Like isUnivariateRational, except that the exponent test only fails when powerOf returns null.
   * Fractional or negative RealValue exponents therefore pass.
   */
  public static boolean isUnivariatePolynomial(Polynomial p) {
    Set<VariableRef> vars = p.variables();
    if (vars.size() == 1) {
      VariableRef y = vars.iterator().next();
      for (Monomial h : p.getTerms()) {
        RealValue n = h.powerOf(y);
        if (n instanceof RealValue) {
          Term c = h.getCoefficient();
          try {
            if (!(c.evaluateRelation((CalcContext) null) instanceof RealValue)) {
              return false;
            }
          } catch (Exception e) {
            return false;
          }
        } else {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Every exponent must be a non-negative IntValue and every coefficient must evaluate to a
   * RealValue with a null context; an exception counts as false. A Polynomial with no terms yields
   * true.
   */
  public static boolean hasNumericCoefficients(Polynomial p) {
    for (Monomial h : p.getTerms()) {
      for (RealValue e : h.getPowers().values()) {
        if (!(e instanceof IntValue) || e.sign() < 0) {
          return false;
        }
      }
      Term c = h.getCoefficient();
      try {
        if (!(c.evaluateRelation((CalcContext) null) instanceof RealValue)) {
          return false;
        }
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Raises p to a non-negative exponent by repeated squaring, simplifying and rewrapping through
   * asFraction after each product. Exponent 0 gives one, and exponents above 20 throw "Max power".
   */
  @SneakyThrows
  public static Algebraic<?> powerRatio(Algebraic<?> p, int exponent) {
    Algebraic<?> x;
    if (exponent == 0) {
      x = Polynomials.asFraction(IntValue.ONE);
    } else {
      if (exponent > 20) {
        throw new EvalException("Max power");
      }
      Algebraic h1 = (Algebraic) p.share();
      Algebraic h2 = null;
      int i = exponent;
      // Trace for exponent 5: i=5 is odd, so h2=p and i=4. Squaring gives h1=p^2 and i=2, then
      // h1=p^4 and i=1. The odd step gives h2=p*p^4=p^5 and i=0, which breaks out before another
      // squaring.
      while (i > 0) {
        if ((i & 1) != 0) {
          if (h2 == null) {
            h2 = (Algebraic) h1.share();
          } else {
            h2 = Polynomials.asFraction((Expr) h2.multiply(h1).simplify());
          }
          --i;
          if (i == 0) {
            break;
          }
        }
        h1 = Polynomials.asFraction((Expr) h1.multiply(h1).simplify());
        i /= 2;
      }
      x = Polynomials.asFraction((Expr) h2.simplify());
    }
    return x;
  }

  /**
   * Raises a Term to a BigInteger power. Magnitudes above 20 are evaluated through PowerNode.powOp
   * and turned back into a Term. Zero gives Term.ONE. Other values use repeated squaring on the
   * reciprocal when the exponent is negative.
   */
  public static Term powerFactor(Term p, BigInteger exponent) {
    if (exponent.abs().compareTo(BigInteger.valueOf(20L)) > 0) {
      p = Polynomials.toFactor((Expr) PowerNode.powOp.combine(p.evaluate(), new IntValue(exponent)));
    } else if (exponent.signum() == 0) {
      p = Term.ONE;
    } else {
      if (exponent.signum() < 0) {
        p = p.reciprocal();
      }
      // The magnitude is at most 20 here, so intValue cannot overflow. Example -3: after the
      // reciprocal, i=3 sets h1=a1 and i=2, a1 is squared and i=1, then h1=a1*a1^2 and i=0.
      int j = Math.abs(exponent.intValue());
      if (j != 1) {
        Term a1 = p.getStyle();
        Term h1 = null;
        int i = j;
        while (i > 0) {
          if ((i & 1) != 0) {
            if (h1 == null) {
              h1 = a1.getStyle();
            } else {
              h1 = Polynomials.toFactor(h1.multiply(a1).simplify());
            }
            --i;
            if (i == 0) {
              break;
            }
          }
          a1 = Polynomials.toFactor(a1.multiply(a1).simplify());
          i /= 2;
        }
        p = Polynomials.toFactor(h1.simplify());
      }
    }
    return p;
  }


  /**
   * Normalises the pair ph[0]/ph[1] in place. It clears rational denominators, divides out the
   * common integer content and makes the first coefficient of ph[1] non-negative. The array is
   * written only when one of these steps changed something.
   */
  public static void reduceFraction(Polynomial[] ph) {
    Polynomial p = ph[0];
    Polynomial q = ph[1];

    boolean r = false;

    // clear the denominators, divide out the common content and make ph[1] positive
    BigInteger denPosLcm = denominatorLcm(p);
    BigInteger denNegLcm = denominatorLcm(q);
    // Both sides are scaled by the lcm of their denominator lcms. Example: 2 and 3 have gcd 1, so
    // the lcm is 6 and (x/2)/(1/3) becomes 3x/2.
    if (denPosLcm != null && denNegLcm != null && (!denPosLcm.equals(BigInteger.ONE) || !denNegLcm.equals(BigInteger.ONE))) {
      BigInteger lcm = denPosLcm.gcd(denNegLcm);
      lcm = denPosLcm.multiply(denNegLcm).divide(lcm);
      IntValue nn = new IntValue(lcm);
      p = p.multiplyScalar(nn);
      q = q.multiplyScalar(nn);
      r = true;
    }
    BigInteger np = integerContent(p);
    BigInteger nq = integerContent(q);
    // Example: 6x+4 over 2 has contents 2 and 2, so both sides are divided by 2, giving 3x+2 over
    // 1.
    if (np != null && nq != null && (!np.equals(BigInteger.ONE) || !nq.equals(BigInteger.ONE))) {
      BigInteger n = np.gcd(nq);
      if (!n.equals(BigInteger.ONE)) {
        IntValue nn = new IntValue(n);
        p = p.divideScalar(nn);
        q = q.divideScalar(nn);
        r = true;
      }
    }
    // A negative leading coefficient in the denominator negates both sides, so -x/-2 becomes x/2.
    if (q.termCount() > 0 && q.getTerms().get(0).getCoefficient().sign() < 0) {
      p = p.negate();
      q = q.negate();
      r = true;
    }

    if (r) {
      ph[0] = Polynomials.toPolynomial(p.simplify());
      ph[1] = Polynomials.toPolynomial(q.simplify());
    }
  }

  protected static BigInteger denominatorLcm(Polynomial p) {
    // lcm of the denominators of the rational coefficients, null on a zero denominator
    BigInteger d = BigInteger.ONE;
    for (Monomial h : p.getTerms()) {
      Term c = h.getCoefficient();
      if (c instanceof Polynomial2) {
        NumericValue n2 = ((Polynomial2) c).getCoeff();
        if (n2 instanceof Rational) {
          BigInteger w = ((Rational) n2).getDenominator();
          if (w.signum() == 0) {
            return null;
          }
          // Example: denominators 4 then 6 give lcm(1,4)=4, then 4*6/gcd(4,6)=24/2=12.
          // Coefficients that are not Polynomial2 with a Rational value are skipped.
          BigInteger gcd = d.gcd(w);
          BigInteger lcm = d.multiply(w).divide(gcd);
          d = lcm;
        }
      }
    }
    return d;
  }

  public static BigInteger integerContent(Polynomial p) {
    // gcd of the coefficients, null if p has no terms or a coefficient gives none
    BigInteger d = null;
    for (Monomial h : p.getTerms()) {
      Term c = h.getCoefficient();
      // The first coefficient is combined with a null d, so its own value starts the fold.
      // Example: coefficients 6 and 4 give 6 and then gcd(6,4)=2.
      BigInteger d2 = gcdOfFactor(d, c);
      if (d2 == null) {
        return null;
      }
      d = d2;
    }
    return d;
  }

  /**
   * Folds the integer content of one Term into d. Sums fold over their parts. A Fraction
   * contributes its numerator's content divided by the gcd of the numerator and denominator
   * contents. Term types not listed leave d unchanged, so a null d stays null.
   */
  public static BigInteger gcdOfFactor(BigInteger d, Term c) {
    if (c instanceof Polynomial2) {
      d = gcdOfNumeric(d, ((Polynomial2) c).getCoeff());
    } else if (c instanceof SumExpression) {
      for (Term e : ((SumExpression) c).getTerms()) {
        d = gcdOfFactor(d, e);
        if (d == null) {
          return null;
        }
      }
    } else if (c instanceof Fraction) {
      Fraction r = (Fraction) c;
      BigInteger i = gcdOfFactor(null, r.numerator());
      if (i == null) {
        return null;
      }
      BigInteger j = gcdOfFactor(null, r.denominator());
      if (j == null) {
        if (d == null) {
          d = i;
        } else {
          d = d.gcd(i);
        }
      } else {
        // Example: numerator content 6 and denominator content 4 give u=2, so 3 is folded into d.
        BigInteger u = i.gcd(j);
        i = i.divide(u);

        if (d == null) {
          d = i;
        } else {
          d = d.gcd(i);
        }
      }
    }
    return d;
  }

  /**
   * Returns null for a zero denominator or an unlisted type, which makes integerContent return
   * null. A DecimalValue contributes the unscaled value of getDecimal().
   */
  protected static BigInteger gcdOfNumeric(BigInteger d, NumericValue n) {
    BigInteger i;
    if (n instanceof Rational) {
      Rational r = (Rational) n;
      if (r.getDenominator().signum() == 0) {
        return null;
      }
      i = r.getNumerator().divide(r.gcd());
    } else if (n instanceof IntValue) {
      i = ((IntValue) n).bigIntegerValue();
    } else if (n instanceof DecimalValue) {
      // BigDecimal.unscaledValue drops the scale, so 1.50 contributes 150.
      i = ((DecimalValue) n).getDecimal().unscaledValue();
    } else {
      return null;
    }

    // With no earlier value, i is returned as it is and may be negative. BigInteger.gcd gives a
    // non-negative result, so d=4 and i=-6 yield 2.
    if (i != null && d != null) {
      i = d.gcd(i);
    }
    return i;
  }
}
