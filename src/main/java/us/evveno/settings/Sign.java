/*
 * Sign choices NEG and POS, labelled by constant name; POS is the default.
 */
package us.evveno.settings;

public enum Sign {

    NEG, POS;

    public String getLabel() {
        return name();
    }
}
