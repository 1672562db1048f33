/*
 * Provides the single shared unit used by NoneMeasure. It has type None, group 0, order 0,
 * multiplier 1 and an empty symbol, so values formatted with it carry no suffix. The constructor
 * is protected, so code outside the package reaches it only through INSTANCE.
 */
package us.evveno.units;

public class NoneUnit extends Unit {
    public static final Unit INSTANCE = new NoneUnit();

    protected NoneUnit() {
    }

    @Override
    public MeasureType getType() {
        return MeasureType.None;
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
        return "NoneUnit []";
    }

}
