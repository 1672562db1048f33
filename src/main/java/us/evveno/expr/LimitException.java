package us.evveno.expr;

/*
 * Unchecked: thrown where an operation meets an operand kind it has no case for
 */
public class LimitException extends RuntimeException {
    public LimitException(String message) {
        super(message);
    }
}
