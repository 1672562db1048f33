/*
 * Describes the degree as an angle unit. It is in group 1 with minute and second, has order 2 so
 * it sorts last, and has multiplier 1 so a measure led by it counts whole degrees.
 */
package us.evveno.units;

public class AngleDegreeUnit extends Unit {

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
        return 2;
    }

    @Override
    public int getMultiplier() {
        return 1;
    }

    @Override
    public String getSymbol(final boolean html) {
        return html ? "°" : " deg";
    }

    @Override
    public String toString() {
        return "AngleDegreeUnit []";
    }

}
