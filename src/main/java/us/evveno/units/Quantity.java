package us.evveno.units;

import java.util.Arrays;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.display.DisplayFormat;
import us.evveno.display.ParseInfo;

/**
 * A RealNumber whose value is in the smallest unit of its measure. parts keeps the components
 * largest unit first, for display. format2 is set only by the parsed-parts constructor.
 */
public class Quantity extends RealNumber {

    /**
     * The units.
     */
    protected Measure measure;
    /**
     * Measure made exact.
     */
    protected boolean exact2 = true;
    /**
     * The value parts.
     */
    protected List<RealValue> parts;
    /**
     * The parse format.
     */
    protected DisplayFormat format2;

    /**
     * Construct a Quantity based upon an axis with a specific measure.
     *
     * @param axis    the axis
     * @param measure the measure
     */
    public Quantity(final double axis, final Measure measure) {
        // parts stays null, so format3 falls back to Measure.format.
        super(axis);
        this.measure = measure;
    }

    /**
     * Construct a Quantity based upon an axis with a specific measure.
     *
     * @param axis    the axis
     * @param measure the measure
     * @param exact   the exactness flag
     */
    public Quantity(final double axis, final Measure measure,
            final boolean exact) {
        super(axis);
        this.measure = measure;
        this.exact2 = exact;
    }

    /**
     * Construct a Quantity based upon an axis with a specific measure.
     *
     * @param list   the list of value parts
     * @param measure the measure
     * @param format2 the parse format
     */
    public Quantity(final List<RealValue> list, final Measure measure,
            final DisplayFormat format2) {
        // Folds the parts into the smallest unit. [1, 2, 5] under DEGREE_MINUTE_SECOND gives 1 →
        // 60 + 2 = 62 → 62 × 60 + 5 = 3725 seconds.
        super(NumberConversions.toDouble(list.get(0)), format2);
        this.measure = measure;
        this.parts = list;
        this.format2 = format2;
        final List<Unit> units = measure.getUnits();
        final int size = units.size();
        int multiplier = units.get(size - 1).getMultiplier();
        // The sign comes from the first part only. Later parts are subtracted when it is negative,
        // so -1°30′ gives -90 minutes.
        final boolean neg = (value < 0);
        for (int i = 1; i < list.size(); i++) {
            final RealValue part = list.get(i);
            // The index counts down from the largest unit, so list must hold no more parts than
            // measure has units. Null parts add nothing but still rescale.
            final Unit unit = units.get(size - i - 1);
            value = (value / multiplier * unit.getMultiplier());
            if (part != null) {
                if (neg) {
                    value -= NumberConversions.toDouble(part);
                } else {
                    value += NumberConversions.toDouble(part);
                }
            }
            multiplier = unit.getMultiplier();
        }
    }

    /**
     * Construct a Quantity based upon an axis with a specific measure.
     *
     * @param axis    the axis
     * @param measure the measure
     */
    public Quantity(final RealValue axis, final Measure measure) {
        // A single unit keeps the value as given; the single-unit list has a fixed size. With
        // several units parts stays null, so formatting splits the value (in the smallest unit)
        // through Measure.format: 109800 seconds print as 30°30′0″.
        super(NumberConversions.toDouble(axis));
        this.measure = measure;
        final int len = measure.getUnits().size();
        if (len == 1) {
            parts = Arrays.asList(axis);
        }
    }

    /**
     * Construct a Quantity based upon an axis with a specific measure.
     *
     * @param axis    the axis
     * @param measure the measure
     * @param exact   the exactness flag
     */
    public Quantity(final RealValue axis, final Measure measure,
            final boolean exact) {
        // parts stays null, so formatting splits the value through Measure.format.
        super(NumberConversions.toDouble(axis));
        this.measure = measure;
        this.exact2 = exact;
        this.exact = axis.asVariable();
    }

    /**
     * Turn a plain real number into a Quantity without measure.
     *
     * @param value2 the other number
     * @return the coerced number
     */
    @Override
    public RealValue convert(final RealValue value2) {
        // A plain RealNumber becomes a unitless Quantity under NoneMeasure. Other kinds go to the
        // superclass.
        RealValue result = value2;
        if (!(value2 instanceof Quantity)) {
            if (value2 instanceof RealNumber) {
                result = fromNumeric(value2);
            } else {
                result = super.convert(value2);
            }
        }
        return result;
    }

    /**
     * Add together two numbers.
     *
     * @param value2 the other number
     * @return the numeric result
     */
    @Override
    public RealValue add(final RealValue value2) {
        // The operand's measure picks a common measure through simplify, and both sides are
        // converted to it. A non-Quantity operand is read through fromBase as a base-unit value.
        Quantity q2;
        if (value2 instanceof Quantity) {
            final Quantity quantity = (Quantity) value2;
            final Measure common = quantity.getMeasure().simplify(measure);
            q2 = common.convert(quantity);
            // If the common measure is not this measure, the sum takes the common measure.
            // Otherwise it keeps this measure and exact2.
            if (common != measure) {
                final Quantity q1 = common.convert(this);
                final RealNumber axis = q1.withNumber(
                        q1.value + q2.value);
                return axis;
            }
        } else {
            q2 = measure.fromBase(value2);
        }
        final RealNumber axis = withNumber(
                q2.value + value);
        return axis;
    }

    /**
     * Resolve the value into a real number.
     *
     * @param context the context
     * @return the real number
     */
    public Quantity resolve(final CalcContext context) {
        // Rebuilds from the combined value, dropping format2 and parts. A Quantity without format2
        // is returned itself.
        if (format2 != null) {
            return new Quantity(value, measure, exact2);
        }
        return this;
    }

    /**
     * Get this Quantity without its parse format.
     *
     * @return the Quantity
     */
    public Quantity getName() {
        // Works like resolve. toExpr, simplify, copy and the normalize methods all route here.
        if (format2 != null) {
            return new Quantity(value, measure, exact2);
        }
        return this;
    }

    /**
     * Subtract a value from this value.
     *
     * @param value0 the other value
     * @return the numeric result
     */
    @Override
    public RealValue subtract(final RealValue value0) {
        // Follows the same conversion rules as add. The result is this minus value0.
        Quantity q2;
        if (value0 instanceof Quantity) {
            final Quantity quantity = (Quantity) value0;
            final Measure common = quantity.getMeasure()
                    .simplify(measure);
            q2 = common.convert(quantity);
            if (common != measure) {
                final Quantity q1 = common.convert(this);
                final RealNumber axis = q1.withNumber(
                        q1.value - q2.value);
                return axis;
            }
        } else {
            q2 = measure.fromBase(value0);
        }
        final RealNumber axis = withNumber(
                value - q2.value);
        return axis;
    }

    /**
     * Divide this value by another.
     *
     * @param value1 the other value
     * @return the numeric result
     */
    @Override
    public RealValue divide(final RealValue value1) {
        // Same type and unit group give a plain RealNumber from the two stored values, so 90° /
        // 45° gives 2.
        RealValue result;
        if (value1 instanceof Quantity) {
            final Quantity quantity = (Quantity) value1;
            final RealValue value = quantity.getArgument();
            if (measure.getType() == quantity.getMeasure().getType()) {
                if (measure.getUnitGroup()
                        == quantity.getMeasure().getUnitGroup()) {
                    final double axis = this.value
                            / quantity.doubleValue();
                    return new RealNumber(axis);
                }
                // Otherwise both sides are taken in base units before dividing.
                result = value.convert(this.getArgument()).divide(value);
            } else {
                result = super.divide(value);
            }
        } else {
            result = super.divide(value1);
        }
        return result;
    }

    /**
     * Multiply this value by another.
     *
     * @param value4 the other value
     * @return the numeric result
     */
    @Override
    public RealValue multiply(final RealValue value4) {
        // A unitless receiver swaps sides with a unit-bearing operand. Two unitless values fall
        // back to their base values.
        RealValue result;
        if (value4 instanceof Quantity) {
            final Quantity quantity = (Quantity) value4;
            if (measure == NoneMeasure.INSTANCE) {
                result = quantity.measure != NoneMeasure.INSTANCE
                        ? quantity.multiply(this)
                        : this.getArgument().multiply(quantity
                        .getArgument());
            } else if (quantity.measure
                    == NoneMeasure.INSTANCE) {
                result = super.multiply(quantity.getArgument());
            } else {
                final RealValue value = quantity.getArgument();
                // With the same type, both sides are reduced to base units first, which is radians
                // for angles.
                if (measure.getType() == quantity.getMeasure().getType()) {
                    result = this.getArgument().multiply(quantity
                            .getArgument());
                } else {
                    result = super.multiply(value);
                }
            }
        } else {
            result = super.multiply(value4);
        }
        return result;
    }

    @Override
    public RealNumber fromNumeric(final RealValue value) {
        return new Quantity(value, NoneMeasure.INSTANCE);
    }

    /**
     * With a new axis value.
     *
     * @param axis the axis
     * @return the new quantity
     */
    public Quantity withNumber(final double axis) {
        // Keeps measure and exact2 but drops parts, so the result formats through Measure.format.
        return new Quantity(axis, measure, exact2);
    }

    /**
     * Get a Quantity converted to another Measure.
     *
     * @param measure3 the new Measure
     * @return the new Quantity
     */
    public Quantity convertTo(final Measure measure3) {
        return measure3.convert(this);
    }

    /**
     * With a new axis value.
     *
     * @param axis the axis
     * @return the new quantity
     */
    public Quantity withValue(final RealValue axis) {
        // Like withNumber, this leaves parts null.
        return new Quantity(axis, measure, exact2);
    }

    /**
     * Get the argument of this Quantity.
     *
     * @return the Quantity argument
     */
    public RealValue getArgument() {
        // Converts the stored value to base units: 90 under DEGREE gives π/2.
        return measure.toBase(asAxis());
    }

    /**
     * Tell whether this Quantity carries a unit, that is a measure other than NoneMeasure.
     *
     * @return the flag
     */
    public boolean hasUnit() {
        return measure != NoneMeasure.INSTANCE;
    }

    /**
     * Get the measure of this Quantity.
     *
     * @return the Measure
     */
    public Measure getMeasure() {
        return measure;
    }

    /**
     * Get the axis value.
     *
     * @return the axis value
     */
    public RealValue asAxis() {
        // A fresh RealNumber of the stored value, with no measure attached.
        return new RealNumber(value);
    }

    /**
     * Compare the value of this number with another value.
     *
     * @param value the other number
     * @return result
     */
    @Override
    public int compareValue(final RealValue value) {
        int result;
        if (value instanceof Quantity) {
            final Quantity quantity = (Quantity) value;
            double axis1 = this.value;
            double axis2 = quantity.value;
            // With the same measure instance, raw values are compared. Otherwise both go through
            // base units, so 1° and 60′ compare equal up to rounding.
            if (measure != quantity.measure) {
                axis1 = NumberConversions.toDouble(getArgument());
                axis2 = NumberConversions.toDouble(
                        quantity.getArgument());
            }
            // The == check runs first so that -0.0 and 0.0 compare equal. Double.compare then
            // orders NaN after every number.
            result = axis1 == axis2 ? 0 : (Double.compare(axis1, axis2));
        } else {
            result = super.compareValue(value);
        }
        return result;
    }

    /**
     * Check for same value.
     *
     * @param value the numeric value
     * @return the flag
     */
    @Override
    public boolean sameValue(final NumericValue value) {
        boolean same = false;
        if (value instanceof Quantity) {
            final Quantity quantity = (Quantity) value;
            // Needs the same measure instance and identical bits, so 1° and 60′ are not the same
            // value.
            if (measure == quantity.measure
                    && Double.doubleToLongBits(this.value)
                    == (Double.doubleToLongBits(
                    quantity.value))) {
                same = true;
            }
        }
        return same;
    }

    /**
     * Get the hash code.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Mixes the same two inputs that sameValue checks.
        final long tmp = Double.doubleToLongBits(value);
        return (int) (tmp ^ (tmp >>> 32)) ^ measure.hashCode();
    }

    /**
     * Get the formatted form.
     *
     * @param html the html flag
     * @return the string
     */
    @Override
    public String format3(final boolean html) {
        String result;
        // Only non-null parts print, each with the unit of its slot, largest first: [1, 2, 5]
        // gives 1°2′5″.
        if (parts != null) {
            final StringBuilder sb = new StringBuilder();
            final List<Unit> units = measure.getUnits();
            final int size = units.size();
            for (int i = 0; i < parts.size(); i++) {
                final RealValue part = parts.get(i);
                if (part != null) {
                    final Unit unit = units.get(size - i - 1);
                    sb.append(part.format3(html));
                    sb.append(unit.getSymbol(html));
                }
            }
            result = sb.toString();
        } else {
            result = measure.format(asAxis(), html);
        }
        return result;
    }

    /**
     * Append the string form to the string builder.
     *
     * @param sb     the string builder
     * @param series the series
     */
    @Override
    public void appendTo(final StringBuilder sb, final int series) {
        if (parts != null) {
            final List<Unit> units = measure.getUnits();
            final int size = units.size();
            for (int i = 0; i < parts.size(); i++) {
                final RealValue part = parts.get(i);
                if (part != null) {
                    final Unit unit = units.get(size - i - 1);
                    // Parts are always appended with series 140 and HTML symbols, whatever series
                    // the caller passes.
                    part.appendTo(sb, 140);
                    sb.append(unit.getSymbol(true));
                }
            }
        } else {
            sb.append(measure.format(asAxis(), true));
        }
    }

    /**
     * Get the numeric series.
     *
     * @return the series
     */
    @Override
    public int rank() {
        int result;
        // Radians keep the superclass series. Only the DEGREE constant gets 150. Every other angle
        // measure gets 140, including separately built degree measures.
        if (measure.getType() == MeasureType.Angle) {
            if (measure == AngleMeasure.RADIAN) {
                result = super.rank();
            } else {
                result = measure == AngleMeasure.DEGREE
                        ? 150
                        : 140;
            }
        } else {
            result = super.rank();
        }
        return result;
    }

    /**
     * Evaluate the numeric value.
     *
     * @param context the Context
     * @return the numeric value
     */
    @Override
    public NumericValue evaluateRelation(final CalcContext context) {
        return resolve(context);
    }
    /**
     * Return a new object of the same type with a new value.
     *
     * @param value0 the value
     * @return the numeric value
     */
    @Override
    public RealNumber valueOf(final double value0) {
        // Keeps this measure, so value0 is read in the same units.
        return withNumber(value0);
    }
    /**
     * Return the related Operator value.
     *
     * @param context the Context
     * @return the Operator value
     */
    @Override
    public Function evaluate(
            final CalcContext context) {
        return resolve(context);
    }

    /**
     * Get the approximate flag: a Quantity is approximate once made inexact by setExact(false).
     *
     * @return the flag
     */
    @Override
    public boolean isApproximate() {
        return !exact2;
    }

    /**
     * Get the Parse information.
     *
     * @return the parse information
     */
    public ParseInfo getParseInfo() {
        return getFormat();
    }

    /**
     * Compare this Quantity to another real number.
     *
     * @param that the other object
     * @return zero if the same, less if before, more if after
     */
    @Override
    public int compareTo(final Object that) {
        // Arguments that are not RealValue throw ClassCastException.
        return compareValue((RealValue) that);
    }

    /**
     * Convert this Quantity to an Expression.
     *
     * @return the new Expression
     */
    public Expr toExpr() {
        return getName();
    }

    /**
     * Resolve the Quantity into a real number.
     *
     * @param context the Context
     * @return the real number
     */
    @Override
    public RealNumber evaluate2(final CalcContext context) {
        return resolve(context);
    }

    /**
     * Get the real name.
     *
     * @return the real name
     */
    @Override
    public RealValue normalizeReal() {
        return getName();
    }

    /**
     * Get the NumericValue name.
     *
     * @return the numeric name
     */
    @Override
    public NumericValue simplifyParts() {
        return getName();
    }

    /**
     * Simplify the real number.
     *
     * @return the simplified operand
     */
    @Override
    public us.evveno.function.Expr simplify() {
        return getName();
    }

    /**
     * Get this number without its parse format.
     *
     * @return the number
     */
    @Override
    public RealNumber copy() {
        return getName();
    }

    /**
     * Set the exact flag.
     *
     * @param flag the flag
     */
    public void setExact(final boolean flag) {
        // Mutates this instance. resolve and getName return this same object when format2 is null.
        exact2 = flag;
    }

    /**
     * Get the parts.
     *
     * @return the parts
     */
    public List<RealValue> getParts() {
        // Returns the live list. It may have a fixed size, or be null.
        return parts;
    }

    /**
     * Get the format2.
     *
     * @return the format2
     */
    public DisplayFormat getFormat() {
        return format2;
    }

}
