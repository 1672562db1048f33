/*
 * Converts angle values between radians and degree-based measures. A radian measure (group 0)
 * keeps its value in radians. A group-1 measure keeps a count in its first sorted unit, which is
 * degrees times unitMultiplier, so 30.5° under DEGREE_MINUTE_SECOND is stored as 109800. toBase
 * turns that count into radians, while fromBase and fromMeasure go the other way. simplify picks
 * which of two degree measures a sum or difference should use.
 */
package us.evveno.units;

import us.evveno.expr.LimitException;
import us.evveno.function.DegreeFunction;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.a.number.Rational;

public class AngleMeasure extends Measure {
    public static final AngleMeasure RADIAN =
            new AngleMeasure(new RadianUnit());
    public static final AngleMeasure DEGREE =
            new AngleMeasure(new AngleDegreeUnit());
    /**
     * setUnits sorts by order, so minute leads here and unitMultiplier is 60; in
     * DEGREE_MINUTE_SECOND second leads and it is 3600.
     */
    public static final AngleMeasure DEGREE_MINUTE =
            new AngleMeasure(new AngleDegreeUnit(), new AngleMinuteUnit());
    public static final AngleMeasure DEGREE_MINUTE_SECOND =
            new AngleMeasure(new AngleDegreeUnit(),
                    new AngleMinuteUnit(),
                    new AngleSecondUnit());

    /**
     * Angle measurements all have a base unit of radian.
     *
     * @param measureUnits the measure units
     */
    public AngleMeasure(final Unit... measureUnits) {
        setUnits(measureUnits);
    }

    @Override
    public MeasureType getType() {
        return MeasureType.Angle;
    }

    /**
     * The value of the Quantity must be in axis units.
     *
     * @param axis the axis units
     * @return the quantity
     */
    @Override
    protected Quantity fromBase(final RealValue axis) {
        Quantity result;
        // The radian group takes the radian value unchanged.
        if (unitGroup == 0) {
            result = new Quantity(axis, this);
        } else if (unitGroup == 1) {
            final double radians
                    = NumberConversions.toDouble(axis);
            final double degrees = radians
                    / DegreeFunction.RADIANS_PER_DEGREE.doubleValue();
            final long rounded = Math.round(degrees);
            // This is the relative distance from the nearest whole degree. When the value rounds
            // to 0 the divisor becomes 1, which avoids a division by zero and falls back to the
            // absolute distance.
            final double diff = Math.abs((degrees - rounded)
                    / (rounded == 0 ? 1 : rounded));
            // snap to the whole number when the difference is negligible
            if (diff <= 1e-13) {
                // The multiplier is applied after snapping, so 30 degrees under
                // DEGREE_MINUTE_SECOND becomes 108000.
                result = new Quantity(new RealNumber(
                        (double) rounded * unitMultiplier), this);
            } else {
                result = new Quantity(new RealNumber(
                        degrees * unitMultiplier), this);
            }
        } else {
            // Only groups 0 and 1 are handled; any other group raises LimitException.
            throw new LimitException("Missing Measure.unitGroup case: "
                    + unitGroup);
        }
        return result;
    }

    /**
     * The value of the Quantity must be in axis units.
     *
     * @param axis          the axis units
     * @param fromMeasure1  the from Measure
     * @return the quantity
     */
    @Override
    protected Quantity fromMeasure(final RealValue axis,
            final Measure fromMeasure1) {
        final int group2 = fromMeasure1.getUnitGroup();
        Quantity result;
        if (unitGroup == 0) {
            if (group2 == 0) {
                result = new Quantity(axis, this);
            } else {
                // The source count is divided by its own multiplier to get degrees, then scaled to
                // radians. For example, 109800 with multiplier 3600 gives 30.5 degrees.
                final int multiplier2 = fromMeasure1.getUnitMultiplier();
                RealValue radians2 = DegreeFunction.RADIANS_PER_DEGREE;
                if (multiplier2 != 1) {
                    radians2 = radians2.divide(
                            new IntValue(multiplier2));
                }
                result = new Quantity(
                        radians2.multiply(axis), this);
            }
        } else if (unitGroup == 1) {
            // A radian source takes the same snapping path as fromBase.
            if (group2 == 0) { // convert radian to modified this
                final double radians
                        = NumberConversions.toDouble(axis);
                final double degrees = radians
                        / DegreeFunction.RADIANS_PER_DEGREE.doubleValue();
                final long rounded = Math.round(degrees);
                final double diff = Math.abs((degrees - rounded)
                        / (rounded == 0 ? 1 : rounded));
                // snap to the whole number when the difference is negligible
                if (diff <= 1e-13) {
                    result = new Quantity(new RealNumber(
                            (double) rounded * unitMultiplier), this);
                } else {
                    result = new Quantity(new RealNumber(
                            degrees * unitMultiplier), this);
                }
            } else { // convert modified AngleMeasure to modified this
                final int multiplier2 = fromMeasure1.getUnitMultiplier();
                final RealValue axis2;
                // The count is rescaled by the ratio of the two multipliers. For example, 90
                // minutes (60) into a seconds-led measure (3600) gives 90·3600/60 = 5400.
                if (unitMultiplier != multiplier2) { // different units
                    axis2 = axis.multiply(new Rational(
                            unitMultiplier, multiplier2));
                } else {
                    axis2 = axis;
                }
                result = new Quantity(axis2, this);
            }
        } else {
            throw new LimitException("Missing Measure.unitGroup case: "
                    + unitGroup);
        }
        return result;
    }

    @Override
    public Measure simplify(final Measure measure2) {
        Measure result = measure2;
        // This returns whichever degree measure has the larger multiplier, so the finer unit is
        // kept. When the multipliers are equal, or either measure is radian, measure2 is returned.
        if (unitGroup == 1 && measure2.unitGroup == 1
                && unitMultiplier > measure2.unitMultiplier) {
            result = this;
        }
        return result;
    }

    @Override
    public RealValue toBase(final RealValue axis) {
        RealValue axis2 = axis;
        if (unitGroup == 1) {
            // The count divided by unitMultiplier gives degrees, which are then scaled to radians;
            // for example, 5400 seconds is 1.5 degrees.
            RealValue radians = DegreeFunction.RADIANS_PER_DEGREE;
            if (unitMultiplier != 1) {
                radians = radians.divide(new IntValue(unitMultiplier));
            }
            axis2 = radians.multiply(axis);
        } else if (unitGroup != 0) {
            // An unknown group yields NaN here instead of throwing as fromBase does.
            axis2 = RealNumber.NAN;
        }
        return axis2;
    }

}
