package us.evveno.units;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.RealValue;

/**
 * Base class for the units of one MeasureType. After setUnits, units is sorted with the smallest
 * order first, and unitMultiplier comes from that first unit.
 */
public abstract class Measure {
    protected static final Comparator<Unit> unitOrder = new UnitOrderComparator();

    /**
     * The units.
     */
    protected List<Unit> units;
    /**
     * The unit group of these units.
     */
    protected int unitGroup;
    /**
     * The multiplier of the first unit in unit order.
     */
    protected int unitMultiplier;

    protected void setUnits(final Unit... measureUnits) {
        final MeasureType measureType = getType();
        // -1 means no group seen yet. The first matching unit fixes the group, and later units of
        // any other group are dropped.
        unitGroup = -1;
        // Collect the supplied units of this type and
        // sort them into unit order.
        units = new ArrayList<>();
        for (final Unit unit : measureUnits) {
            if (unit.getType() == measureType) {
                if (unitGroup == -1) {
                    unitGroup = unit.getGroup();
                } else if (unitGroup != unit.getGroup()) {
                    // only use units from the same group
                    continue;
                }
                units.add(unit);
            }
        }
        Collections.sort(units, unitOrder);
        // Throws IndexOutOfBoundsException when no supplied unit matches getType, because units is
        // then empty.
        unitMultiplier = units.get(0).getMultiplier();
    }

    /**
     * Convert provided Quantity to this Measure.
     *
     * @param from the from Quantity
     * @return the converted Quantity
     */
    public Quantity convert(final Quantity from) {
        Quantity result = from;
        final Measure fromMeasure = from.getMeasure();
        // This is an identity check, so an equal but separate Measure still goes through
        // fromMeasure.
        if (this != fromMeasure) {
            // Values of type None may convert to any type. All other type mismatches throw.
            if (getType() != fromMeasure.getType()
                    && fromMeasure.getType() != MeasureType.None) {
                throw new ArithmeticException("Incompatible measures: "
                        + this + "/" + fromMeasure);
            }
            result = fromMeasure(from.asAxis(), fromMeasure);
        }
        return result;
    }

    /**
     * Get the units.
     *
     * @return the units
     */
    public List<Unit> getUnits() {
        return units;
    }

    /**
     * Get the unit group.
     *
     * @return the unit group
     */
    public int getUnitGroup() {
        return unitGroup;
    }

    /**
     * Get the unit multiplier.
     *
     * @return the unit multiplier
     */
    public int getUnitMultiplier() {
        return unitMultiplier;
    }

    /**
     * Format the number in combinations of units as necessary.
     *
     * @param value the real number
     * @param html  the desired format
     * @return the formatted number
     */
    public String format(final RealValue value, final boolean html) {
        final StringBuilder sb = new StringBuilder();
        final Unit firstUnit = units.get(0);
        // With a single unit, the value is printed as it is, followed by one symbol.
        if (units.size() == 1) {
            sb.append(value.format3(html));
            sb.append(firstUnit.getSymbol(html));
        } else {
            // The value is in the first, smallest unit. Larger units are taken off from last to
            // first: 3725 seconds gives 1°, then 2′, leaving 5″.
            double intpart1 = NumberConversions.toDouble(value);
            // The sign is printed once. All parts are computed from the magnitude.
            final boolean neg = (intpart1 < 0);
            if (neg) {
                intpart1 = -intpart1;
                sb.append("-");
            }
            int multiplier = firstUnit.getMultiplier();
            BigDecimal intpart = BigDecimal.valueOf(intpart1);
            for (int i = units.size() - 1; i > 0; i--) {
                final Unit unit = units.get(i);
                // Integer division gives how many first units make one of this unit, for example
                // 3600/60 = 60 seconds per minute.
                final BigDecimal divisor = BigDecimal.valueOf(
                        multiplier / unit.getMultiplier());
                if (intpart.compareTo(divisor) >= 0) {
                    final BigDecimal bigInt = intpart.divideToIntegralValue(
                            divisor).stripTrailingZeros();
                    sb.append(bigInt.toPlainString());
                    sb.append(unit.getSymbol(html));
                    intpart = intpart.subtract(bigInt.multiply(divisor));
                } else {
                    // no whole amount of this unit
                    sb.append("0");
                    sb.append(unit.getSymbol(html));
                }
            }
            // A zero remainder is written as a plain 0. A nonzero remainder may keep its fraction.
            if (intpart.signum() == 0) {
                sb.append("0");
            } else {
                sb.append(intpart.stripTrailingZeros().toPlainString());
            }
            sb.append(firstUnit.getSymbol(html));
        }
        return sb.toString();
    }

    /**
     * The string form.
     *
     * @return the string form
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Measure [measureType=");
        sb.append(getType());
        sb.append(", unitGroup=");
        sb.append(unitGroup);
        sb.append(", unitMultiplier=");
        sb.append(unitMultiplier);
        sb.append(", measureUnits=");
        sb.append(units);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Get the MeasureType of this Measure.
     *
     * @return the MeasureType
     */
    public abstract MeasureType getType();

    /**
     * Convert from axis units to a new Quantity.
     *
     * @param axis the axis units
     * @return the new Quantity
     */
    protected abstract Quantity fromBase(RealValue axis);

    /**
     * Convert from an existing Quantity to this Measure.
     *
     * @param axis        the axis units
     * @param fromMeasure the from Measure
     * @return the new Quantity
     */
    protected abstract Quantity fromMeasure(RealValue axis,
            Measure fromMeasure);

    /**
     * Convert an existing Quantity to units based upon the axis.
     *
     * @param measure the Measure
     * @return the axis value
     */
    public abstract RealValue toBase(RealValue measure);

    /**
     * Simplify the units.
     *
     * @param measure the Measure
     * @return the max Measure
     */
    public abstract Measure simplify(Measure measure);

}
