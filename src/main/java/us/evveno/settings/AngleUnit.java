/*
 * Enumerates the angle units; each reports its first letter as initial.
 */
package us.evveno.settings;

public enum AngleUnit {

    RADIANS, DEGREES;

    public String getInitial() {
        return name().substring(0, 1);
    }
}
