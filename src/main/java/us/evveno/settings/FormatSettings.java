/*
 * Holds one conversion's input and output text plus every formatting choice, as a serializable
 * bean of plain getters and setters. Defaults live in the field initializers, so the no-argument
 * constructor yields TEXT output, AUTO mode, radians, 16 digits, and no rounding or grouping.
 * Setters store values as given, with no range or null checks. Nothing here reads one setting to
 * derive another.
 */
package us.evveno.settings;

import java.io.Serializable;

import us.evveno.mathml.OutputOptions;

public class FormatSettings implements Serializable {
    /**
     * Both texts stay null until their setters run; offset and scale start at zero.
     */
    private String inputText;
    private String outputText;
    private int offset;
    private float scale;
    /**
     * format has no setter, so it is fixed once the object is constructed.
     */
    private OutputFormat format = OutputFormat.TEXT;
    private Format mode = Format.AUTO;
    private AngleUnit angleUnit = AngleUnit.RADIANS;
    private Grouping grouping = Grouping.OFF;
    private Sign sign = Sign.POS;
    private boolean showUnits = true;
    private boolean exact = false;
    private boolean strict = false;
    private boolean wrapLines = true;
    private boolean trimZeros = false;
    private Rounding roundingMode = Rounding.OFF;
    private int indent = 0;
    /**
     * setDigits accepts any int unchanged, including zero or negative.
     */
    private int digits = 16;
    /**
     * The parse and print defaults are mirror images, with each of the three flags inverted.
     * Serializing this class needs OutputOptions to be serializable too.
     */
    private OutputOptions parseOptions = new OutputOptions(true, false, true);
    private OutputOptions printOptions = new OutputOptions(false, true, false);

    public FormatSettings() {
    }

    /**
     * Only the output format differs from the defaults; passing null leaves format null, which
     * getFormat then returns.
     */
    public FormatSettings(OutputFormat format) {
        this.format = format;
    }

    public OutputFormat getFormat() {
        return format;
    }

    public boolean getShowUnits() {
        return showUnits;
    }

    public void setShowUnits(boolean showUnits) {
        this.showUnits = showUnits;
    }

    public Format getMode() {
        return mode;
    }

    public void setMode(Format mode) {
        this.mode = mode;
    }

    public AngleUnit getAngleUnit() {
        return angleUnit;
    }

    public void setAngleUnit(AngleUnit angleUnit) {
        this.angleUnit = angleUnit;
    }

    public Grouping getGrouping() {
        return grouping;
    }

    public void setGrouping(Grouping grouping) {
        this.grouping = grouping;
    }

    public boolean getExact() {
        return exact;
    }

    public void setExact(boolean exact) {
        this.exact = exact;
    }

    public boolean getWrapLines() {
        return wrapLines;
    }

    public void setWrapLines(boolean wrapLines) {
        this.wrapLines = wrapLines;
    }

    public boolean getTrimZeros() {
        return trimZeros;
    }

    public void setTrimZeros(boolean trimZeros) {
        this.trimZeros = trimZeros;
    }

    public Rounding getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(Rounding roundingMode) {
        this.roundingMode = roundingMode;
    }

    /**
     * No setter exists, so this always returns the initializer value 0.
     */
    public int getIndent() {
        return indent;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getOutputText() {
        return outputText;
    }

    public void setOutputText(String outputText) {
        this.outputText = outputText;
    }

    public int getDigits() {
        return digits;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public OutputOptions getParseOptions() {
        return parseOptions;
    }

    public void setParseOptions(OutputOptions parseOptions) {
        this.parseOptions = parseOptions;
    }

    /**
     * Unlike parseOptions there is no setter, so the field always refers to the instance created
     * at construction.
     */
    public OutputOptions getPrintOptions() {
        return printOptions;
    }

    public Sign getSign() {
        return sign;
    }

    public void setSign(Sign sign) {
        this.sign = sign;
    }

    public boolean getStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }
}
