/*
 * Holds the result of a limit: a numeric value plus a signum that can record the side of approach,
 * with an optional series Term and Growth, or a range between two real bounds. The arithmetic
 * methods work on series when either operand has one and on plain values otherwise, and they build
 * results whose signum comes from the new value. Only negate carries the side and the growth
 * across.
 */
package us.evveno.expression.parse;

import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.algebra.poly.Term;
import us.evveno.algebra.poly.TermBuilder;

public class LimitValue {

  public static final LimitValue ZERO = new LimitValue(IntValue.ZERO);
  /**
   * POSITIVE_ZERO and NEGATIVE_ZERO hold value zero (negated for NEGATIVE_ZERO); only signum is
   * ±1, and it records the side.
   */
  public static final LimitValue POSITIVE_ZERO = new LimitValue(RealNumber.ZERO, 1);
  /**
   * Its value is the negation of RealNumber.ZERO, and its signum of -1 marks approach from below.
   */
  public static final LimitValue NEGATIVE_ZERO = new LimitValue(RealNumber.ZERO.negate2(), -1);
  public static final LimitValue POSITIVE_INFINITY = new LimitValue(RealNumber.POSITIVE_INFINITY);
  public static final LimitValue NEGATIVE_INFINITY = new LimitValue(RealNumber.NEGATIVE_INFINITY);
  /**
   * NaN value: isFinite is false and isNaN is true.
   */
  public static final LimitValue UNDEFINED = new LimitValue(new RealNumber(Double.NaN));

  protected Term series;
  protected NumericValue value;
  protected int signum;
  protected Growth growth;
  protected boolean limited;
  protected RealValue lowerLimit;
  protected RealValue upperLimit;

  public static LimitValue ofSignum(int signum) {
    // Signed zeros map to the shared side-marking constants, and a zero sign maps to the exact
    // IntValue zero.
    return signum < 0 ? NEGATIVE_ZERO : signum > 0 ? POSITIVE_ZERO : ZERO;
  }

  public static LimitValue ofSignumGrowth(int signum, Growth growth) {
    return signum < 0 ? new LimitValue(RealNumber.ZERO.negate2(), -1, growth)
        : signum > 0 ? new LimitValue(RealNumber.ZERO, 1, growth)
            : new LimitValue(IntValue.ZERO, growth);
  }

  public static LimitValue ofInfinity(int signum, Growth growth) {
    // A signum of zero gives positive infinity.
    return signum < 0 ? new LimitValue(RealNumber.NEGATIVE_INFINITY, growth)
        : new LimitValue(RealNumber.POSITIVE_INFINITY, growth);
  }

  public LimitValue(NumericValue value) {
    this.value = value;
    this.signum = value.sign();
  }

  public LimitValue(Term series) {
    this.series = series;
    this.value = series.evaluate();
    this.signum = value.sign();
  }

  /**
   * Lets signum differ from value.sign, which the signed zero constants need.
   */
  private LimitValue(NumericValue value, int signum) {
    this.value = value;
    this.signum = signum;
  }

  /**
   * Range form. value is NaN, and limited is set only when both bounds are RealValue. The bounds
   * are stored in ascending order. signum is ±1 only when both bounds share a sign. Example: (3,
   * -1) is stored as [-1, 3] with signum 0.
   */
  public LimitValue(NumericValue lower, NumericValue upper) {
    this.value = new RealNumber(Double.NaN);
    if (lower instanceof RealValue && upper instanceof RealValue) {
      limited = true;
      lowerLimit = (RealValue) lower;
      upperLimit = (RealValue) upper;
      if (lowerLimit.compareValue(upperLimit) > 0) {
        lowerLimit = (RealValue) upper;
        upperLimit = (RealValue) lower;
      }
      if (upper.sign() > 0 && lower.sign() > 0) {
        signum = 1;
      } else if (upper.sign() < 0 && lower.sign() < 0) {
        signum = -1;
      }
    }
  }

  public LimitValue(NumericValue value, Growth growth) {
    this.value = value;
    this.signum = value.sign();
    this.growth = growth;
  }

  private LimitValue(NumericValue value, int signum, Growth growth) {
    this.value = value;
    this.signum = signum;
    this.growth = growth;
  }

  public LimitValue(Term series, int signum, Growth growth) {
    this.series = series;
    this.value = series.evaluate();
    this.signum = signum;
    this.growth = growth;
  }

  public NumericValue getValue() {
    return value;
  }

  /**
   * Lazily builds a constant series and caches it, so after this call any add, subtract, multiply
   * or divide involving this value takes the series path.
   */
  public Term getSeries() {
    if (series == null) {
      series = TermBuilder.constant(value);
    }
    return series;
  }

  public int getSignum() {
    return signum;
  }

  public boolean isNumeric() {
    // True only when the value is zero by NumberConversions.isZero; the value is cast to Expr, so
    // a value of another type throws ClassCastException.
    return NumberConversions.isZero((Expr) value);
  }

  /**
   * Values that are not RealNumber always count as finite.
   */
  public boolean isFinite() {
    if (value instanceof RealNumber) {
      double r = ((RealNumber) value).doubleValue();
      return !Double.isInfinite(r) && !Double.isNaN(r);
    }
    return true;
  }

  public boolean isInfinite() {
    return value instanceof RealNumber && Double.isInfinite(((RealNumber) value).doubleValue());
  }

  public boolean isNaN() {
    return value instanceof RealNumber && Double.isNaN(((RealNumber) value).doubleValue());
  }

  public boolean isLimited() {
    return limited;
  }

  public RealValue getLowerLimit() {
    return lowerLimit;
  }

  public RealValue getUpperLimit() {
    return upperLimit;
  }

  public Growth getGrowth() {
    return growth;
  }

  @Override public boolean equals(Object o) {
    if (o instanceof LimitValue) {
      return sameValue((LimitValue) o);
    }
    return false;
  }

  public boolean sameValue(LimitValue o) {
    // Backs equals and compares value, range flag and signum, so POSITIVE_ZERO and NEGATIVE_ZERO
    // differ here through their signum.
    return value.sameValue(o.value) && limited == o.limited && signum == o.signum;
  }

  public boolean sameLimit(LimitValue o) {
    // Ignores signum and growth, unlike sameValue.
    return value.isSimilar(o.value) && limited == o.limited;
  }

  @Override public String toString() {
    return "LimitValue [value=" + value + ", signum=" + signum + ", limited=" + limited
        + ", lowerLimit=" + lowerLimit + ", upperLimit=" + upperLimit + ", growth=" + growth + "]";
  }

  public LimitValue add(LimitValue limit) {
    // Either side having a series moves both onto series arithmetic; the result's signum comes
    // from the evaluated series and the growth is dropped, so adding two POSITIVE_ZERO values
    // gives a signum taken from the zero sum.
    if (series != null || limit.series != null) {
      Term series = getSeries().add(limit.getSeries());
      return new LimitValue(series);
    } else {
      NumericValue value = this.value.add(limit.value);
      return new LimitValue(value);
    }
  }

  public LimitValue subtract(LimitValue limit) {
    if (series != null || limit.series != null) {
      Term series = getSeries().subtract(limit.getSeries());
      return new LimitValue(series);
    } else {
      NumericValue value = this.value.subtract(limit.value);
      return new LimitValue(value);
    }
  }

  public LimitValue multiply(LimitValue limit) {
    if (series != null || limit.series != null) {
      Term series = getSeries().multiply(limit.getSeries());
      return new LimitValue(series);
    } else {
      NumericValue value = this.value.multiply(limit.value);
      return new LimitValue(value);
    }
  }

  public LimitValue divide(LimitValue limit) {
    if (series != null || limit.series != null) {
      Term series = getSeries().divide(limit.getSeries());
      return new LimitValue(series);
    } else {
      NumericValue value = this.value.divide(limit.value);
      return new LimitValue(value);
    }
  }

  public LimitValue negate() {
    // Unlike the other operations, keeps the side by flipping signum and negates the growth when
    // present.
    if (series != null) {
      Term series = getSeries().negated();
      return new LimitValue(series, -signum, growth != null ? growth.negate() : null);
    } else {
      NumericValue value = this.value.negateValue();
      return new LimitValue(value, -signum, growth != null ? growth.negate() : null);
    }
  }
}
