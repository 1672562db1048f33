/*
 * Evaluation error that keeps the undefined SymbolRef for callers alongside its message.
 */
package us.evveno.expr;

public class UndefinedVariableException extends EvalException {
	private SymbolRef variable;

	public UndefinedVariableException(SymbolRef variable) {
		super("Undefined variable: " + variable);
		this.variable = variable;
	}

	public SymbolRef getVariable() {
		return variable;
	}
}
