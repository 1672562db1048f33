package us.evveno.fraction;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import us.evveno.a.number.DecimalValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.algebra.exprs.IntervalSet;
import us.evveno.algebra.poly.Term;
import us.evveno.context.FunctionDefinition;
import us.evveno.display.ExpressionParser;
import us.evveno.display.ParseInfo;
import us.evveno.display.UnaryInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CommentedExpr;
import us.evveno.expr.Comparison;
import us.evveno.expr.EmptyExpr;
import us.evveno.expr.EqualOperator;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.LabeledExpr;
import us.evveno.expr.RelationChain;
import us.evveno.expr.RelationFactory;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.expr.matrix.Equation;
import us.evveno.expr.node.BinaryOperation;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.BinaryNode;
import us.evveno.function.Negation;
import us.evveno.function.Parenthesized;
import us.evveno.function.Plus;
import us.evveno.function.PlusMinusFunction;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.RootFunction;
import us.evveno.function.RoundFunction;
import us.evveno.function.RoundingFunction;
import us.evveno.function.SubtractNode;
import us.evveno.function.UnaryPlus;
import us.evveno.function.VariableRef;
import us.evveno.mathml.FormatterFactory;
import us.evveno.settings.Format;
import us.evveno.settings.FormatSettings;
import us.evveno.settings.OutputFormat;
import us.evveno.settings.Rounding;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Quantity;

/**
 * Turns typed text into results: parses a line, prepares it for display with its label, and
 * evaluates it in a CalcContext, leaving the answer as the context's target (which Ans reads).
 * Every failure leaves as a RuntimeException, so a caller that evaluates many lines loses only
 * the bad one.
 */
public class MathService {

	/** Format approximate values take when they are compared. */
	public static final Format LOW_PRECISION = Format.DECIMAL;
	/** Digits a decimal may show in plain notation. */
	public static final MathContext HIGH_PRECISION = new MathContext(16, RoundingMode.HALF_EVEN);

	/** Digits a binary floating point value carries reliably. */
	protected static final int DOUBLE_DIGITS = 15;

	protected final FormatSettings settings;

	public MathService(FormatSettings settings) {
		this.settings = settings != null ? settings : new FormatSettings();
	}

	public FormatSettings getSettings() {
		return settings;
	}

	/**
	 * Parses one line with the given parser (which knows the context and records locations).
	 */
	public Expr parse(String text, ExpressionParser parser) {
		try {
			return parser.parse(text);
		} catch (Exception e) {
			throw failure(e);
		}
	}

	public Expr evaluateInput(String text, ExpressionParser parser) {
		return parse(text, parser);
	}

	/**
	 * Wraps the parsed input for display as typed, covering the range before the label.
	 */
	public Expr prepare(Expr expr, ParseInfo range) {
		return new LabeledExpr(expr, settings.getParseOptions(), range);
	}

	public Expr evaluateExpr(Expr expr, ParseInfo range) {
		return prepare(expr, range);
	}

	/**
	 * Evaluates the parsed line in ctx and returns it with its answer for display. Definitions (f(x) =
	 * ..., or a = ... for a name not yet defined) are stored in ctx for the following lines.
	 */
	public Expr evaluate(Expr expr, ExpressionParser parser, CalcContext ctx) {
		try {
			return withInput(expr, parser, compute(expr, ctx, settings.getExact()));
		} catch (Exception e) {
			throw failure(e);
		}
	}

	/**
	 * What a computed line shows: the typed input with its source ranges, followed by the answer
	 * when the settings show answers (ExpressionFormatter writes the pair).
	 */
	protected Expr withInput(Expr expr, ExpressionParser parser, Expr answer) {
		Expr input = prepare(expr, parser.endLocation());
		return settings.getShowUnits() ? new EqualOperator(input, new LabeledExpr(answer, settings.getPrintOptions())) : input;
	}

	public Expr simplifyWith(Expr expr, ExpressionParser parser, CalcContext ctx) {
		return evaluate(expr, parser, ctx);
	}

	/**
	 * Parses and evaluates text in ctx, so its definitions and answer reach ctx. Blank text and
	 * failures leave ctx as it was.
	 */
	public Expr simplify(String text, CalcContext ctx) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			return evaluate(text, ctx);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public Expr evaluate(String text, CalcContext ctx) {
		ExpressionParser parser = new ExpressionParser(ctx, settings);
		return evaluate(parse(text, parser), parser, ctx);
	}

	/**
	 * Returns the numeric value of text in ctx, or null when it has none.
	 */
	public Object evaluateNumber(String text, CalcContext ctx) {
		try {
			ExpressionParser parser = new ExpressionParser(ctx, settings);
			Expr expr = parse(text, parser);
			Function value = expr.evaluate(ctx);
			return value instanceof NumericValue ? value : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Evaluates expr in ctx and keeps the result only when it is a number.
	 */
	public NumericValue evaluateNormalized(Expr expr, CalcContext ctx) throws EvalException {
		Function value;
		try {
			value = expr.evaluate(ctx);
		} catch (RuntimeException e) {
			throw new EvalException(String.valueOf(e.getMessage()));
		}
		if (!(value instanceof NumericValue)) {
			throw new EvalException("Not a number");
		}
		return ((NumericValue) value).simplifyParts();
	}

	/**
	 * Rounds an approximate value to the digits and rounding mode of the settings, in the number
	 * format of the settings. Exact values stay as they are when exact is set.
	 */
	public NumericValue toFixedPrecision(NumericValue value, boolean exact) {
		if (value == null || (exact && !isApproximate(value))) {
			return value;
		}
		NumericValue n = NumberConversions.withPrecision(value, settings.getMode());
		UnaryOperator<BigDecimal> mc = roundingContext(value instanceof RealNumber ? DOUBLE_DIGITS : Integer.MAX_VALUE);
		if (mc == null) {
			return n;
		}
		n = NumberConversions.roundTo(n, mc);
		if (n instanceof DecimalValue) {
			// rounding leaves the zeros it rounded to: 1.000E20 shows as 1E20
			DecimalValue d = (DecimalValue) n;
			n = new DecimalValue(d.getDecimal().stripTrailingZeros(), d.getFormat(), d.asVariable());
		}
		return n;
	}

	/**
	 * Gives value in the form it is shown: exact values stay exact when exact is set (or the
	 * settings ask for exact answers); others are rounded by toFixedPrecision. With powers set,
	 * the parts are rewritten in their simplest form as well.
	 */
	public NumericValue normalizeNumber(NumericValue value, boolean exact, boolean powers) {
		NumericValue n = value;
		if (powers) {
			n = rewritePowers(n);
		}
		if (!exact && !settings.getExact() || isApproximate(n)) {
			n = toFixedPrecision(n, false);
		}
		return n;
	}

	/**
	 * Rewrites the parts of a number in their simplest form (a fraction with denominator 1 as
	 * an integer, a polar number with a negative modulus turned round).
	 */
	public NumericValue rewritePowers(NumericValue value) {
		return value.simplifyParts();
	}

	/**
	 * Builds a library function from its name, comma-separated parameter names and body text.
	 */
	public FunctionDefinition createFunction(String name, String params, String expr) {
		List<SymbolRef> symbols = new ArrayList<>();
		if (params != null) {
			for (String p : params.split("[,;]")) {
				String s = p.trim();
				if (s.length() > 0) {
					// a scalar variable, as the parser builds the parameters of f(x) = ...
					symbols.add(new VariableRef(s, null));
				}
			}
		}
		try {
			ExpressionParser parser = new ExpressionParser(symbols);
			Expr body = parser.parse(expr);
			return new FunctionDefinition(name, symbols, Collections.singletonList(body), null);
		} catch (Exception e) {
			throw failure(e);
		}
	}

	/**
	 * The whole MathML document of expr, in the format of the settings.
	 */
	public String toDisplayString(Expr expr) {
		FormatSettings mathml = settings.getFormat() == OutputFormat.MATHML ? settings : copyAsMathML();
		return FormatterFactory.create(mathml).format(expr);
	}

	protected FormatSettings copyAsMathML() {
		FormatSettings f = new FormatSettings(OutputFormat.MATHML);
		f.setShowUnits(settings.getShowUnits());
		f.setMode(settings.getMode());
		f.setAngleUnit(settings.getAngleUnit());
		f.setGrouping(settings.getGrouping());
		f.setExact(settings.getExact());
		f.setTrimZeros(settings.getTrimZeros());
		f.setRoundingMode(settings.getRoundingMode());
		f.setDigits(settings.getDigits());
		f.setSign(settings.getSign());
		return f;
	}

	/**
	 * Evaluates a top-level line. A function definition is registered; a = value for a name not
	 * yet bound binds it; anything else is evaluated, and a relation in a name not yet bound is
	 * solved for it. The answer becomes the context's target. A line that is only a comment has none.
	 */
	protected Expr compute(Expr expr, CalcContext ctx, boolean exact) throws EvalException {
		Expr body = expr;
		while (body instanceof LabeledExpr || body instanceof CommentedExpr) {
			body = ((us.evveno.expr.node.DelegatingNode<?>) body).getOperand();
		}
		if (body instanceof EmptyExpr && ((EmptyExpr) body).isFilled()) {
			// a line that is only a comment: no answer, Ans stays
			return body;
		}
		if (body instanceof FunctionDefinition) {
			FunctionDefinition def = (FunctionDefinition) body;
			ctx.register(def);
			return def;
		}
		Function value;
		try {
			if (body instanceof EqualsRelation || body instanceof Equation) {
				BinaryOperation<?, ?> eq = (BinaryOperation<?, ?>) body;
				if (eq.left instanceof SymbolRef && !ctx.isDefined((SymbolRef) eq.left)) {
					value = eq.right.evaluate(ctx);
					Expr shown = show(value, exact);
					ctx.bind((SymbolRef) eq.left, value);
					ctx.setTarget(value);
					return new EqualOperator(eq.left, shown);
				}
			}
			value = body.evaluate(ctx);
		} catch (Exception e) {
			// An equation with an unknown is solved for it; an inequality (or a chain of them)
			// between the unknown and a number gives the set of intervals where it holds.
			SymbolRef x = e instanceof UndefinedVariableException ? ((UndefinedVariableException) e).getVariable() : null;
			if (x != null && body instanceof EqualsRelation) {
				EqualsRelation eq = (EqualsRelation) body;
				return solve(eq.getFormula(), eq.getRight(), x, ctx, exact);
			}
			IntervalSet set = new IntervalSet();
			if (x != null && (body instanceof RelationChain ? set.applyConstraints((RelationChain) body, x)
					: body instanceof Comparison && set.applyConstraint((Comparison) body, x))) {
				ctx.setTarget(set);
				return set;
			}
			throw e;
		}
		if (value == null) {
			throw new EvalException("No result");
		}
		if (exact && value instanceof NumericValue && isApproximate((NumericValue) value)
				&& body instanceof us.evveno.function.Expr) {
			// An exact constant (a radical such as 2sqrt(3)) is kept in its exact form.
			Expr exactForm = exactConstant((us.evveno.function.Expr) body);
			if (exactForm != null) {
				ctx.setTarget(exactForm);
				return exactForm;
			}
		}
		ctx.setTarget(value);
		return show(value, exact);
	}

	/**
	 * The variable that keeps expr from being evaluated in ctx, or null when it has a value.
	 */
	protected SymbolRef unknownIn(Expr expr, CalcContext ctx) {
		try {
			expr.evaluate(ctx);
			return null;
		} catch (Exception e) {
			return e instanceof UndefinedVariableException ? ((UndefinedVariableException) e).getVariable() : null;
		}
	}

	/**
	 * Solves left = right for x by undoing, outermost first, what is done to x: sums,
	 * differences, products, quotients, signs, brackets, powers of x and the functions that
	 * invert themselves (RelationFactory); with x on both sides, a linear or quadratic equation.
	 * The answer is x = its value(s); x itself stays unbound.
	 */
	protected Expr solve(us.evveno.function.Expr left, us.evveno.function.Expr right, SymbolRef x, CalcContext ctx,
			boolean exact) throws EvalException {
		if (unknownIn(left, ctx) == null) {
			us.evveno.function.Expr t = left;
			left = right;
			right = t;
		}
		while (!x.equals(left) || unknownIn(right, ctx) != null) {
			BinaryNode b = left instanceof BinaryNode && !(left instanceof PowerNode) ? (BinaryNode) left : null;
			boolean inLeft = b != null && unknownIn(b.getFormula(), ctx) != null;
			if (unknownIn(right, ctx) != null || inLeft && unknownIn(b.getRight(), ctx) != null) {
				// The difference of the sides, when at most quadratic in x: a2 = 2a, b1 and c of
				// ax^2+b1x+c = 0, solved by the formula (the linear one when a is 0).
				us.evveno.function.Expr p = new SubtractNode(left, right).simplify();
				us.evveno.function.Expr d = p.differentiate(x).simplify();
				us.evveno.function.Expr a2 = d.differentiate(x).simplify();
				us.evveno.function.Expr b1 = d.substitute2(x, IntValue.ZERO), c = p.substitute2(x, IntValue.ZERO);
				if (unknownIn(a2, ctx) != null) {
					throw new EvalException("Cannot solve for " + x);
				}
				right = NumberConversions.isZero(a2.evaluateRelation(ctx)) ? new AdditiveExpr(new Negation(c), b1)
						: new AdditiveExpr(new Plus(new Negation(b1), new PlusMinusFunction(new RootFunction(new SubtractNode(
								new PowerNode(b1, new IntValue(2L)), new Product(new Product(new IntValue(2L), a2), c)),
								new IntValue(2L)))), a2);
				break;
			}
			if (b != null) {
				us.evveno.function.Expr known = inLeft ? b.getRight() : b.getFormula();
				if (left instanceof Plus) {
					right = new SubtractNode(right, known);
				} else if (left instanceof SubtractNode) {
					right = inLeft ? new Plus(right, known) : new SubtractNode(known, right);
				} else if (left instanceof Product) {
					right = new AdditiveExpr(right, known);
				} else if (left instanceof AdditiveExpr) {
					right = inLeft ? new Product(right, known) : new AdditiveExpr(known, right);
				} else {
					throw new EvalException("Cannot solve for " + x);
				}
				left = inLeft ? b.getFormula() : b.getRight();
			} else if (left instanceof PowerNode && unknownIn(((PowerNode) left).getRight(), ctx) == null) {
				// x^n = c gives x = root[n](c), both signs for an even n
				PowerNode p = (PowerNode) left;
				us.evveno.function.Expr n = p.getRight();
				right = new RootFunction(right, n);
				if (n instanceof IntValue && !((IntValue) n).bigIntegerValue().testBit(0)) {
					right = new PlusMinusFunction(right);
				}
				left = p.getFormula();
			} else if (left instanceof RelationFactory && ((RelationFactory) left).createRelation(right) != null) {
				EqualsRelation inverse = ((RelationFactory) left).createRelation(right);
				left = inverse.getFormula();
				right = inverse.getRight();
			} else if (left instanceof Negation) {
				right = new Negation(right);
				left = ((Negation) left).getOperand();
			} else if (left instanceof UnaryPlus) {
				left = ((UnaryPlus) left).getOperand();
			} else if (left instanceof Parenthesized) {
				left = ((Parenthesized) left).getOperand();
			} else {
				throw new EvalException("Cannot solve for " + x);
			}
		}
		Function value = right.evaluate(ctx);
		ctx.setTarget(value);
		return new EqualOperator(x, show(value, exact));
	}

	/**
	 * The simplified form of expr when it is an exact constant term, otherwise null.
	 */
	protected Expr exactConstant(us.evveno.function.Expr expr) {
		try {
			Expr simplified = expr.simplify();
			return simplified instanceof Term ? simplified : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	protected Expr show(Function value, boolean exact) {
		return value instanceof NumericValue ? normalizeNumber((NumericValue) value, exact, true) : value;
	}

	/**
	 * Whether value is an approximation: a decimal marked so, or a binary floating point value
	 * (an angle in radians too; angles in degrees, minutes and seconds keep their form).
	 */
	protected boolean isApproximate(NumericValue value) {
		return value.asVariable() || (value instanceof RealNumber && !(value instanceof Quantity))
				|| (value instanceof Quantity && ((Quantity) value).getMeasure() == AngleMeasure.RADIAN);
	}

	/**
	 * Rounding to at most max significant digits by the rule of the settings' rounding mode (half
	 * to even when rounding is off), or null when the settings ask for no digits. Each mode rounds
	 * as the round function of that mode does, at the place of the last kept digit.
	 */
	protected UnaryOperator<BigDecimal> roundingContext(int max) {
		int digits = Math.min(settings.getDigits(), max);
		Rounding r = settings.getRoundingMode();
		if (digits <= 0) {
			return null;
		}
		RoundingFunction rule = RoundFunction.forMode(r == null || r == Rounding.OFF ? Rounding.HALFTOEVEN : r);
		return d -> rule.roundToScale(d, digits - d.precision() + d.scale());
	}

	/**
	 * A failure as an unchecked exception, keeping its message and cause.
	 */
	protected static RuntimeException failure(Exception e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		return new IllegalArgumentException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
	}
}
