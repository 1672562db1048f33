/*
 * An immutable pair of text and category; a token built from text alone is typed GENERIC.
 * getLength is used by span constructors to shift offsets by the symbol's width.
 */
package us.evveno.display;

public class Token {
    protected final String text;
    protected final TokenType type;

    public Token(String text) {
        this.text = text;
        this.type = TokenType.GENERIC;
    }
    
    public Token(String text, TokenType type) {
        this.text = text;
        this.type = type;
    }
    public String getText() {
        return text;
    }

    public TokenType getType() {
        return type;
    }

    public int getLength() {
        return text.length();
    }

    @Override
    public String toString() {
        return "Token [text=" + text + "]";
    }

}
