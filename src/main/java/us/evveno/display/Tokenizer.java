/*
 * Splits an input string into tokens on demand, reading digits directly and matching other symbols
 * through a TokenTable. nextToken reads at the current offset and advances past what it returns,
 * returning null at the end. unread pushes back one token, which the next nextToken returns again.
 * mark/reset and seek move the offset directly and drop any pushed-back token. The hex, octal and
 * binary readers are not used by nextToken and scan from the current offset when called.
 */
package us.evveno.display;

public class Tokenizer {
    
    private Token pending;
    private int mark;
    private String input;
    private int position;
    private int end;
    private TokenTable table;

    public Tokenizer(String input, TokenTable table) {
        this.input = input;
        this.position = 0;
        this.end = input.length();
        this.table = table;
    }

    public boolean isDecimalDigit(char symbol) {
        return symbol >= '0' && symbol <= '9';
    }

    public boolean isHexDigit(char symbol) {
        return (symbol >= '0' && symbol <= '9') ||
               (symbol >= 'a' && symbol <= 'f') ||
               (symbol >= 'A' && symbol <= 'F');
    }

    public boolean isOctalDigit(char symbol) {
        return symbol >= '0' && symbol <= '7';
    }

    public boolean isBinaryDigit(char symbol) {
        return symbol >= '0' && symbol <= '1';
    }

    public Token nextToken() {
        Token longest = null;
        Token current;
        
        // unread moved the offset back by this token's length, so adding it here restores the
        // offset without re-reading the text.
        if (pending != null) {
            position += pending.getText().length();
            longest = pending;
            pending = null;
        } else {
            if (position < end) {
                char symbol = input.charAt(position);
                // A leading '.' also starts a number, so ".5" is one token and a lone "." becomes
                // the token ".".
                if (isDecimalDigit(symbol) || symbol == '.') {
                    longest = readNumber();
                } else {
                    // longest match among the table's tokens and their prefixes
                    int length = 1;
                    // Stops at the first substring with no key, relying on the table holding every
                    // prefix of each symbol. For "sinh(" the keys "s", "si", "sin" (full) and
                    // "sinh" (full) match, "sinh(" does not, and sinh is returned.
                    while (position + length <= end) {
                        String s = input.substring(position, position + length);
                        current = table.get(s);
                        if (current == null) {
                            break;
                        }
                        if (current.getText().length() == length) {
                            longest = current;
                        }
                        length++;
                    }
                    // No full symbol matched, as for a plain letter like x, so a single character
                    // becomes a GENERIC token.
                    if (longest == null) {
                        longest = new Token(input.substring(position, position + 1));
                    }
                    position += longest.getText().length();
                }
            }
        }
        return longest;
    }

    /**
     * Accepts digits with at most one '.', and no sign or exponent. "3.14.1" yields "3.14" and
     * leaves ".1" for the next call.
     */
    private Token readNumber() {
        int length = 0;
        boolean decimal = false;
        while (position + length < end) {
            char symbol = input.charAt(position + length);
            if (!isDecimalDigit(symbol)) {
                if (symbol == '.' && !decimal) {
                    decimal = true;
                } else {
                    break;
                }
            }
            length++;
        }
        Token token = new Token(input.substring(position, position + length));
        position += length;
        return token;
    }

    /**
     * The run may be empty; if the current character is not a hex digit, a zero-length token is
     * returned and the offset is unchanged.
     */
    public Token readHexNumber() {
        int length = 0;
        while (position + length < end) {
            char symbol = input.charAt(position + length);
            if (!isHexDigit(symbol)) {
                break;
            }
            length++;
        }
        Token token = new Token(input.substring(position, position + length));
        position += length;
        return token;
    }

    public Token readOctalNumber() {
        int length = 0;
        while (position + length < end) {
            char symbol = input.charAt(position + length);
            if (!isOctalDigit(symbol)) {
                break;
            }
            length++;
        }
        Token token = new Token(input.substring(position, position + length));
        position += length;
        return token;
    }

    public Token readBinaryNumber() {
        int length = 0;
        while (position + length < end) {
            char symbol = input.charAt(position + length);
            if (!isBinaryDigit(symbol)) {
                break;
            }
            length++;
        }
        Token token = new Token(input.substring(position, position + length));
        position += length;
        return token;
    }

    /**
     * Only one token may be pending, and a second unread before nextToken throws
     * IllegalStateException. Unreading null leaves the offset unchanged. Always returns null.
     */
    public Token unread(Token token) {
        if (pending != null) {
            throw new IllegalStateException();
        }
        this.pending = token;
        if (token != null) {
            position -= token.getText().length();
        }
        return null;
    }

    /**
     * Saves only the offset. If a token is pending, the offset already sits before it, so reset
     * makes the text be read again.
     */
    public void mark() {
        mark = position;
    }

    public void reset() {
        position = mark;
        pending = null;
    }
    
    /**
     * No bounds check; an offset at or past the end makes nextToken return null.
     */
    public void seek(int position) {
        this.position = position;
        pending = null;
    }
    
    /**
     * Consumes everything from the offset, so a following nextToken returns null unless a token is
     * pending.
     */
    public String rest() {
        String s;
        if (position >= end) {
            s = "";
        } else {
            s = input.substring(position);
            position = end;
        }
        return s;
    }

    public int getPosition() {
        return position;
    }
    
    public int getEnd() {
        return end;
    }
}
