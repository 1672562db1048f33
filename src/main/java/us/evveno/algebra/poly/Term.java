/*
 * Base type for the algebraic terms of the poly package: subclasses supply form, sign, negation,
 * reciprocal and value, while add, subtract, multiply and divide each go through a fresh
 * TermBuilder. Sharing is tracked by refCount: getStyle raises it, and unshare hands back a copy
 * from getFormula once it is above zero, which lets builders change a term without touching
 * references held elsewhere. Ordering, relation evaluation and equality are derived from numeric
 * evaluation and from the abstract sameValue and sameForm checks.
 */
package us.evveno.algebra.poly;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.algebra.exprs.ExprComparable;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public abstract class Term implements us.evveno.function.Expr, Shareable, ExprComparable {
	/**
	 * The constants are created through getStyle, so their refCount starts above zero and any
	 * builder that starts from one works on a copy.
	 */
	public static final Term ZERO = TermBuilder.constant(IntValue.ZERO);
	public static final Term ONE = TermBuilder.constant(IntValue.ONE);
	public static final Term TWO = TermBuilder.constant(IntValue.TWO);
	public static final Term SQRT_TWO = TermBuilder.ofPower(2, IntValue.TWO);
	public static final Term SQRT_THREE = TermBuilder.ofPower(2, IntValue.THREE);

	public abstract Term getFormula();

	public abstract boolean sameForm(Term term);

	public abstract int sign();

	public abstract Term negated();

	public abstract Term reciprocal();

	public abstract Term normalize();

	/**
	 * Subclasses give either the binding rank or the series; each defaults to the other.
	 */
	public int precedence() {
		// Overriding neither of this pair makes precedence and getSeries call each other without
		// end.
		return getSeries();
	}

	@Override
	public int getSeries() {
		return precedence();
	}

	/**
	 * Subclasses give either format or format3; each defaults to the other.
	 */
	@Override
	public String format3(boolean linear) {
		// Same pairing as precedence: a subclass must override one of format and format3.
		return format(linear);
	}

	public String format(boolean linear) {
		return format3(linear);
	}

	@Override
	public us.evveno.function.Expr differentiate(SymbolRef variable) {
		// By default a term's derivative is numericValue, which is zero unless a subclass
		// overrides it.
		return numericValue(variable);
	}

	public abstract NumericValue evaluate();

	@Override
	public Expr substitute(SymbolRef name, Expr val) {
		return substitute2(name, val);
	}

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	/**
	 * Counts getStyle calls and is never lowered in this class, so once shared a term stays shared
	 * for unshare.
	 */
	protected int refCount;

	@Override
	public Shareable copy() {
		return getFormula();
	}

	@Override
	public Shareable share() {
		return getStyle();
	}

	public Term getStyle() {
		refCount++;
		return this;
	}

	public Term unshare() {
		// A term handed out through getStyle is copied before change; one never shared is returned
		// as is.
		return refCount > 0 ? getFormula() : this;
	}

	public Term multiplyScalar(NumericValue factor) {
		return multiply(TermBuilder.constant(factor));
	}

	public Term divideScalar(NumericValue factor) {
		// Builds the reciprocal of factor from ONE and multiplies by it, e.g. a factor of 4
		// multiplies by the constant 1/4.
		return multiply(TermBuilder.constant(factor.convert(IntValue.ONE).divide(factor)));
	}

	public Term add(Term term) {
		return new TermBuilder(this).add(term).build();
	}

	public Term subtract(Term term) {
		return new TermBuilder(this).subtract(term).build();
	}

	public Term multiply(Term term) {
		return new TermBuilder(this).multiply(term).build();
	}

	public Term divide(Term term) {
		return new TermBuilder(this).divide(term).build();
	}

	@Override
	public int compareWith(ExprComparable expr) throws EvalException {
		// Real numbers are wrapped as constant terms; any other comparable compares the other way
		// round and the sign is flipped.
		if (expr instanceof RealValue) {
			return compareTo(TermBuilder.constant((RealValue) expr));
		} else if (expr instanceof Term) {
			return compareTo((Term) expr);
		} else {
			return -expr.compareWith(this);
		}
	}

	public int compareTo(Term term) throws EvalException {
		// Both sides are marked shared so the builder behind subtract copies rather than changes
		// them; the sign of the simplified difference is the result, e.g. 2 against 3 gives the
		// sign of -1.
		NumericValue result = getStyle().subtract(term.getStyle()).simplify().evaluateRelation(new CalcContext());

		if (result instanceof RealValue) {
			return result.sign();
		} else {
			// A difference that does not evaluate to a real number cannot be ordered.
			throw new EvalException("Cannot compare");
		}
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return evaluate();
	}

	public NumericValue numericValue(SymbolRef variable) {
		return IntValue.ZERO;
	}

	@Override
	public LimitValue evaluateAt(LimitPoint value) {
		// The limit point is ignored; a term's limit is its own value.
		NumericValue result = evaluateRelation(new CalcContext());
		return new LimitValue(result);
	}

	@Override
	public us.evveno.function.Expr substitute2(SymbolRef variable, Expr value) {
		// Terms hold no variables by default, so substitution returns the term unchanged.
		return this;
	}

	@Override
	public ExprType getType() {
		return ExprType.Number;
	}

	@Override
	public String toString() {
		return format(false);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and sameAs follow sameValue, while isEquivalent below follows the looser
		// sameForm.
		return (obj instanceof Term) && sameValue((Term) obj);
	}

	public abstract boolean sameValue(Term term);

	@Override
	public boolean sameAs(Expr expr) {
		return (expr instanceof Term) && sameValue((Term) expr);
	}

	@Override
	public boolean isEquivalent(Expr expr) {
		return (expr instanceof Term) && sameForm((Term) expr);
	}
}
