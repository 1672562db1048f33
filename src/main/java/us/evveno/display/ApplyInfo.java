/*
 * Records the span of the operand an operator applies to.
 */
package us.evveno.display;

public class ApplyInfo extends ExprInfo {
    public ParseInfo operand;

    public ApplyInfo(Token operator, int position) {
        super(operator, position);
    }
}
