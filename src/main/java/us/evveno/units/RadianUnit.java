/*
 * Describes the radian, the only group-0 angle unit, so it never shares a measure with degree
 * units. Its multiplier is 1 and its symbol is empty.
 */
package us.evveno.units;

public class RadianUnit extends Unit {

    @Override
    public MeasureType getType() {
        return MeasureType.Angle;
    }

    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getMultiplier() {
        return 1;
    }

    @Override
    public String getSymbol(final boolean html) {
        return "";
    }

    @Override
    public String toString() {
        return "RadianUnit []";
    }

}
