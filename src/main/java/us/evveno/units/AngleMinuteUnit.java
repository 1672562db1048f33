/*
 * Describes the minute of arc. It is in group 1, its order 1 places it between second and degree,
 * and its multiplier 60 makes a measure led by it count sixtieths of a degree.
 */
package us.evveno.units;

public class AngleMinuteUnit extends Unit {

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
        return 1;
    }

    @Override
    public int getMultiplier() {
        return 60;
    }

    @Override
    public String getSymbol(final boolean html) {
        return html ? "′" : "'";
    }

    @Override
    public String toString() {
        return "AngleMinuteUnit []";
    }

}
