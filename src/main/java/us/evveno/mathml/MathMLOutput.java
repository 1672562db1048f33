package us.evveno.mathml;

/**
 * A sink for MathML: MathMLWriter2 writes the text, ValidatingMathMLWriter also checks nesting.
 */
public interface MathMLOutput {

    /** Writes the opening math element with its namespace. */
    void openMath();

    void closeMath();

    /** Starts a tag and leaves it open for attributes. */
    void startTag(String tag);

    void writeAttribute(String key, String value);

    /** Ends a tag started by startTag; its content follows. */
    void endStartTag();

    /** Ends a tag started by startTag as an empty element. */
    void endEmptyTag();

    void openTag(String tag);

    void closeTag(String tag);

    /** Writes a whole element whose content is the escaped value. */
    void writeElement(String tag, String value);

    void writeEmptyElement(String tag);

    /** Writes escaped text as content of the open element. */
    void writeText(String value);
}
