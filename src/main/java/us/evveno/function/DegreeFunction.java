/*
 * Turns an angle given in degrees into radians. Evaluation and limits multiply the operand's value
 * by π/180, while simplify keeps a plain real result as a degree Quantity instead of converting
 * it. Printing puts the operand first, bracketed when its series is lower than this node's,
 * followed by the degree sign or " deg".
 */
package us.evveno.function;

import us.evveno.display.BracketInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Function;
import us.evveno.expr.node.UnaryTransform;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Quantity;

public class DegreeFunction extends UnaryFunction {
	/**
	 * Example: 90 times this factor is about 1.5708 radians.
	 */
	public static final RealNumber RADIANS_PER_DEGREE = new RealNumber(Math.PI / 180.0);

	public static final TermMapper TO_RADIANS = new TermMapper() {
		@Override
		public NumericValue mapTerm(NumericValue value) {
			return RADIANS_PER_DEGREE.multiply(value);
		}
	};

	public static final UnaryTransform<Expr> SIMPLIFIER = new UnaryTransform<Expr>() {
		@Override
		public Expr apply(Expr expr) {
			expr = expr.simplify();
			if (expr instanceof NumericValue) {
				// A plain real becomes a Quantity tagged as degrees, so 90 stays 90° rather than
				// 1.5708. A complex value or an existing Quantity is multiplied out to radians
				// instead.
				if (expr instanceof RealValue && !(expr instanceof Quantity)) {
					return new Quantity((RealValue)expr, AngleMeasure.DEGREE);
				} else {
					return TO_RADIANS.mapTerm((NumericValue) expr);
				}
			}
			// A non-numeric operand keeps the deg wrapper around its simplified form.
			return new DegreeFunction(expr);
		}
	};

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	public DegreeFunction(Expr operand) {
		super(operand);
	}

	public DegreeFunction(Expr operand, BracketInfo source) {
		super(operand, source);
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return TO_RADIANS.create(operand, context);
	}

	@Override
	protected Expr rebuild(Expr operand) {
		// A zero operand collapses to plain zero rather than a zero-degree node.
		if (NumberConversions.isZero(operand)) {
			return IntValue.ZERO;
		}
		return new DegreeFunction(operand);
	}

	@Override
	protected LimitValue evaluateWith(LimitValue value, LimitPoint point) {
		return new LimitValue(TO_RADIANS.mapTerm(value.getValue()));
	}

	@Override
	public Expr simplify() {
		return SIMPLIFIER.apply(operand);
	}

	@Override
	protected Expr wrapNew(Expr child) {
		return new DegreeFunction(child);
	}

	@Override
	public String getName() {
		return "deg";
	}

	@Override
	public boolean isPrefix() {
		return false;
	}

	@Override
	public String format3(boolean unicode) {
		StringBuilder builder = new StringBuilder();
		if (operand.getSeries() >= getSeries()) {
			builder.append(operand.format3(unicode));
		} else {
			builder.append("(");
			builder.append(operand.format3(unicode));
			builder.append(")");
		}
		// Plain text puts a space before deg, giving "90 deg"; appendTo below always uses the
		// degree sign.
		builder.append(unicode? TokenTable.degreeSign.getText() : " deg");
		return builder.toString();
	}

	@Override
	public void appendTo(StringBuilder builder, int priority) {
		int p = getSeries();
		if (operand.getSeries() >= p) {
			operand.appendTo(builder, p);
		} else {
			builder.append("(");
			operand.appendTo(builder, 0);
			builder.append(")");
		}
		builder.append(TokenTable.degreeSign.getText());
	}
}
