package us.evveno.settings;

/**
 * Number display format; the preference "numberFormat" holds its name in lower case.
 */
public enum Format {

    AUTO, DECIMAL, ENGINEERING, SCIENTIFIC, HEXADECIMAL, OCTAL, BINARY;

    /**
     * The label is the constant name, e.g. SCIENTIFIC gives "SCIENTIFIC".
     */
    public String getLabel() {
        return name();
    }
}
