package us.evveno.units;

/**
 * One unit of a MeasureType. getMultiplier tells how many of this unit make one multiplier-1
 * unit of its group (degree 1, minute 60, second 3600); a lower order sorts first.
 */
public abstract class Unit {

    public abstract MeasureType getType();

    public abstract int getGroup();

    public abstract int getOrder();

    public abstract int getMultiplier();

    public abstract String getSymbol(boolean html);

}
