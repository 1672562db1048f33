/*
 * Rounding choices, with OFF as default; each label is the constant's name.
 */
package us.evveno.settings;

public enum Rounding {

    OFF, CEILING, FLOOR, HALFDOWN, HALFTOEVEN, HALFTOINFINITY,
    HALFTOODD, HALFTOZERO, HALFUP, TRUNCATE;

    public String getLabel() {
        return name();
    }
}
