/*
 * Checked failure raised when evaluation cannot proceed, such as empty expressions or non-real
 * comparison operands.
 */
package us.evveno.expr;

public class EvalException extends Exception {
    public EvalException() {
        super();
    }

    public EvalException(String message, Throwable cause) {
        super(message, cause);
    }

    public EvalException(String msg) {
        super(msg);
    }
}
