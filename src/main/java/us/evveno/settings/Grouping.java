package us.evveno.settings;

public enum Grouping {

    OFF, ON;

    /**
     * The label is the constant name, "OFF" or "ON".
     */
    public String getLabel() {
        return name();
    }
}
