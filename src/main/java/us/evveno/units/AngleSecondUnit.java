/*
 * Describes the second of arc. Its order 0 sorts it first among group-1 units, so
 * DEGREE_MINUTE_SECOND counts seconds, with multiplier 3600 per degree.
 */
package us.evveno.units;

public class AngleSecondUnit extends Unit {

    @Override
    public MeasureType getType() {
        return MeasureType.Angle;
    }

    @Override
    public int getGroup() {
        return 1;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getMultiplier() {
        return 3600;
    }

    @Override
    public String getSymbol(final boolean html) {
        return html ? "″" : "\"";
    }

    @Override
    public String toString() {
        return "AngleSecondUnit []";
    }

}
