/*
 * Symbol span plus spans for three parts: first, second and third.
 */
package us.evveno.display;

public class TernaryInfo extends ParseInfo {
    public ParseInfo first;
    public ParseInfo second;
    public ParseInfo third;
    
    public TernaryInfo(Token function, int position) {
        super(function, position);
    }
}
