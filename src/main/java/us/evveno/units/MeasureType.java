package us.evveno.units;

/**
 * Kind of a Measure; None values convert to any other type.
 */
public enum MeasureType {
    None, Angle
}
