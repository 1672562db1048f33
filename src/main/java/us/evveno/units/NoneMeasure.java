package us.evveno.units;

import us.evveno.a.number.RealValue;

/**
 * Measure for unitless values. Its only unit, NoneUnit, gives group 0 and multiplier 1.
 */
public class NoneMeasure extends Measure {
    public static final Measure INSTANCE = new NoneMeasure();

    protected NoneMeasure() {
        setUnits(NoneUnit.INSTANCE);
    }

    @Override
    public MeasureType getType() {
        return MeasureType.None;
    }

    /**
     * Get a Quantity converted to another Measure.
     *
     * @param value the Quantity to be converted
     * @return the converted Quantity
     */
    @Override
    public Quantity convert(final Quantity value) {
        // Unlike Measure.convert, this never rejects a type and always rebuilds. Any Quantity
        // becomes unitless in its source's base units, so 90° becomes π/2.
        final Measure fromMeasure = value.getMeasure();
        return fromMeasure(value.asAxis(), fromMeasure);
    }

    /**
     * The value of the Quantity must be in axis units.
     *
     * @param axis the quantity in axis units
     * @return the converted Quantity
     */
    @Override
    protected Quantity fromBase(final RealValue axis) {
        return new Quantity(axis, this);
    }

    /**
     * The value of the Quantity must be in axis units.
     *
     * @param axis        the quantity in axis units
     * @param fromMeasure the from Measure
     * @return the converted Quantity
     */
    @Override
    protected Quantity fromMeasure(final RealValue axis,
            final Measure fromMeasure) {
        return new Quantity(
                fromMeasure.toBase(axis), this);
    }

    @Override
    public RealValue toBase(final RealValue measure) {
        return measure;
    }

    /**
     * Always returns the other measure unchanged.
     */
    @Override
    public Measure simplify(final Measure measure2) {
        return measure2;
    }

    /**
     * Format the number in combinations of units as necessary.
     *
     * @param axis the real number
     * @param html the desired format
     * @return the formatted number
     */
    @Override
    public String format(final RealValue axis, final boolean html) {
        return axis.format3(html);
    }

}
