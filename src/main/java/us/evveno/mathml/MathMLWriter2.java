/*
 * Writes MathML markup straight into a caller-supplied StringBuilder, escaping attribute values
 * and text. No call order is checked here. A caller opens a tag with startTag, adds any
 * writeAttribute calls, then ends it with endStartTag, or with endEmptyTag for a self-closing
 * element. ValidatingMathMLWriter can wrap this class to enforce that order.
 */
package us.evveno.mathml;

public class MathMLWriter2 implements MathMLOutput {

    private StringBuilder out;

    public MathMLWriter2(StringBuilder out) {
        this.out = out;
    }

    @Override
    public void openMath() {
        out.append("<math xmlns='http://www.w3.org/1998/Math/MathML'>");
    }

    @Override
    public void closeMath() {
        out.append("</math>");
    }

    @Override
    public void startTag(String tag) {
        out.append('<');
        out.append(tag);
    }

    @Override
    public void writeAttribute(String key, String value) {
        out.append(' ');
        out.append(key);
        out.append('=');
        // Values are single-quoted, which is why escapeText also turns apostrophes into entities.
        out.append('\'');
        escapeText(value);
        out.append('\'');
    }

    @Override
    public void endStartTag() {
        out.append('>');
    }

    @Override
    public void endEmptyTag() {
        out.append('/');
        out.append('>');
    }
    
    @Override
    public void openTag(String tag) {
        out.append('<');
        out.append(tag);
        out.append('>');
    }

    @Override
    public void closeTag(String tag) {
        out.append('<');
        out.append('/');
        out.append(tag);
        out.append('>');
    }

    @Override
    public void writeElement(String tag, String value) {
        // Content is escaped but the tag name is not, so tag names must already be valid markup.
        startTag(tag);
        endStartTag();
        escapeText(value);
        closeTag(tag);
    }

    @Override
    public void writeEmptyElement(String key) {
        startTag(key);
        endEmptyTag();
    }

    @Override
    public void writeText(String value) {
        escapeText(value);
    }

    protected void escapeText(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '&':
                out.append("&amp;");
                break;
            case '\'':
                out.append("&apos;");
                break;
            case '"':
                out.append("&quot;");
                break;
            default:
                // Characters above ASCII become hexadecimal character references, so 'é' (0xE9)
                // becomes "&#xe9;".
                if (c > 127) {
                    int cp = value.codePointAt(i);
                    out.append("&#x");
                    out.append(Integer.toHexString(cp));
                    out.append(';');
                    // A character outside the Basic Multilingual Plane spans two chars.
                    // codePointAt combines the pair, and this step skips the second char so only
                    // one reference is written; U+1D465 becomes &#x1d465;.
                    i += Character.charCount(cp) - 1;
                } else {
                    out.append(c);
                }
            }
        }
    }

}
