/*
 * Base for expressions whose value never depends on a variable. Subclasses supply only getValue,
 * and evaluation, limits, comparison and hashing are all derived from that one value.
 * Differentiation yields zero, while simplification and substitution return the same object, so a
 * constant passes through rewriting unchanged. equals, sameAs and isEquivalent accept only other
 * ConstantFunction instances and compare their values.
 */
package us.evveno.function;

import us.evveno.display.Displayable;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public abstract class ConstantFunction implements Expr, Displayable {
	/**
	 * Source position from parsing. It stays null when the no-argument constructor is used, and
	 * getParseInfo then returns null.
	 */
	protected ParseInfo label;

	@Override
	public Expr differentiate(SymbolRef variable) {
		// Goes through valueIn, which ignores the variable, so the derivative of any constant is
		// zero.
		return valueIn(variable);
	}

	@Override
	public Expr substitute2(SymbolRef variable, us.evveno.expr.Expr value) {
		return substitute4(variable, value);
	}

	@Override
	public us.evveno.expr.Expr substitute(SymbolRef variable, us.evveno.expr.Expr value) {
		return substitute4(variable, value);
	}

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify3();
	}
	
	@Override
	public Expr simplify() {
		return simplify3();
	}

	public ConstantFunction() {
	}

	public ConstantFunction(ParseInfo label) {
		this.label = label;
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return getValue();
	}

	public NumericValue valueIn(SymbolRef variable) {
		return IntValue.ZERO;
	}

	@Override
	public LimitValue evaluateAt(LimitPoint point) {
		// A constant's limit at any point is its own value.
		return new LimitValue(getValue());
	}

	public ConstantFunction simplify3() {
		return this;
	}

	public ConstantFunction substitute4(SymbolRef variable, us.evveno.expr.Expr derivative) {
		return this;
	}

	public ParseInfo getParseInfo() {
		return label;
	}

	@Override
	public int getSeries() {
		// Formatting code brackets an operand whose series is below its parent's. 200 is above the
		// exponential's 180, so a constant after e^ is written without brackets.
		return 200;
	}

	@Override
	public ExprType getType() {
		return ExprType.Number;
	}

	@Override
	public String toString() {
		return format3(false);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ConstantFunction) {
			return isValueEqual((ConstantFunction) obj);
		}
		return false;
	}

	@Override
	public boolean sameAs(us.evveno.expr.Expr expr) {
		if (expr instanceof ConstantFunction) {
			return isValueEqual((ConstantFunction) expr);
		}
		return false;
	}

	public boolean isValueEqual(ConstantFunction other) {
		// equals and sameAs compare with sameValue, while isEquivalent uses isSimilar instead.
		return getValue().sameValue(other.getValue());
	}
	
	@Override
	public boolean isEquivalent(us.evveno.expr.Expr expr) {
		if (expr instanceof ConstantFunction) {
			return isValueCompatible((ConstantFunction) expr);
		}
		return false;
	}

	public boolean isValueCompatible(ConstantFunction other) {
		return getValue().isSimilar(other.getValue());
	}	

	@Override
	public int hashCode() {
		// Hashes the value only, matching equals, which also looks only at the value; the label
		// plays no part.
		return getValue().hashCode();
	}

	abstract public NumericValue getValue();
}
