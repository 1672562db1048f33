/*
 * Lists the output formats a FormatSettings can carry; TEXT is the default.
 */
package us.evveno.settings;

public enum OutputFormat {

    TEXT, UTF, MATHML, NONE

}
