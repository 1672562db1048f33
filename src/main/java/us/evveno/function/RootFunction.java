/*
 * Models the degree-th root of an expression. It keeps the degree and a precomputed exponent,
 * reciprocal, which numeric evaluation, limits and differentiation raise the argument to. rebuild
 * simplifies the root in several ways: it settles zero and one, turns numbers into radicals,
 * handles polar-form ratios and pulls perfect-power integer factors out front. createRoot then
 * picks a square-root, cube-root or general node for whatever remains. As a RelationFactory it
 * turns root(arg) = e into arg = e^degree, for an odd integer degree or for a non-negative numeric
 * e; otherwise it yields no relation.
 */
package us.evveno.function;

import java.math.BigInteger;

import lombok.SneakyThrows;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expr.RelationFactory;
import us.evveno.expr.SymbolRef;
import us.evveno.algebra.exprs.EmptySet;
import us.evveno.expr.node.FunctionNode;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.algebra.poly.Factorization;
import us.evveno.algebra.poly.Monomial;
import us.evveno.algebra.poly.PolarFactor;
import us.evveno.algebra.poly.Polynomial;
import us.evveno.algebra.poly.Polynomials;
import us.evveno.algebra.poly.Radical;

public class RootFunction extends DelegatingExpr implements RelationFactory {
	protected Expr degree;
	/**
	 * Exponent used in place of the root: a Rational of one over the degree for an integer degree,
	 * else an AdditiveExpr built from one and the degree; only the RealValue case is handed to
	 * transformExpr.
	 */
	private Expr reciprocal;

	public RootFunction(Expr arg, Expr degree) {
		// The node name is "root" followed by the degree's string form, so roots of different
		// degrees carry different names.
		super("root" + degree, arg);
		this.degree = degree;
		if (degree instanceof IntValue) {
			reciprocal = new Rational(IntValue.ONE, (IntValue) degree);
		} else {
			reciprocal = new AdditiveExpr(IntValue.ONE, degree);
		}
	}

	public RootFunction(Expr expression, Expr degree, ExprInfo info) {
		super("root" + degree, expression,info);
		this.degree = degree;
		if (degree instanceof IntValue) {
			reciprocal = new Rational(IntValue.ONE, (IntValue) degree);
		} else {
			reciprocal = new AdditiveExpr(IntValue.ONE, degree);
		}
	}

	public Expr getDegree() {
		return degree;
	}

	@Override
	public NumericValue evaluateRelation(CalcContext ctx) {
		return evaluateWith(argument.evaluateRelation(ctx), ctx);
	}

	protected NumericValue evaluateWith(NumericValue value, CalcContext ctx) {
		// The value is first converted by c into c's numeric kind so that power runs on matching
		// types; e.g. degree 3 gives c = 1/3, and 8 is raised to it.
		NumericValue c = reciprocal.evaluateRelation(ctx);
		return c.convert(value).power(c);
	}

	@Override
	protected NumericValue transformValue(NumericValue value)
			throws EvalException {
		// Root evaluation goes through evaluateWith with the reciprocal exponent, so this hook
		// always fails.
		throw new EvalException();
	}

	@Override
	@SneakyThrows
	public Expr differentiate(SymbolRef sr) {
		if (argument == null)
			throw new EvalException();
		// A numeric exponent uses the direct rule in transformExpr with the argument's derivative
		// as the chain factor; a symbolic exponent falls back to differentiating a PowerNode of
		// argument and reciprocal.
		return (reciprocal instanceof RealValue ?
				transformExpr(argument.differentiate(sr)) :
				new PowerNode(
						argument, reciprocal).differentiate(sr));
	}

	@Override
	protected Expr transformExpr(Expr value) {
		Expr res;
		// value is the argument's derivative; when it is zero the result is zero and the
		// reciprocal is never cast.
		if (NumberConversions.isZero(value)) {
			res = IntValue.ZERO;
		} else {
			RealValue reciprocal = (RealValue)this.reciprocal;
			// Comparing the exponent with one picks the form: above one gives reciprocal times
			// argument^(reciprocal-1); below one, as for any integer degree over one, gives an
			// AdditiveExpr of the reciprocal and argument^(1-reciprocal), e.g. degree 2 puts
			// exponent 1/2 in both; equal to one leaves just the reciprocal.
			int c = reciprocal.compareValue(IntValue.ONE);
			if (c > 0) {
				Expr expr = new PowerNode(argument, reciprocal.subtract(IntValue.ONE));
				res = new Product(this.reciprocal, expr);
			} else if (c < 0) {
				Expr expr = new PowerNode(argument, IntValue.ONE.subtract(reciprocal));
				res = new AdditiveExpr(this.reciprocal, expr);
			} else {
				res = this.reciprocal;
			}
			// The chain factor is multiplied on only when it is not one.
			if (!NumberConversions.isOne(value))
				res = new Product(res, value);
		}

		return res;
	}

	@Override
	public LimitValue evaluateAt(LimitPoint point) throws EvalException {
		// Limits use the power rule on argument and reciprocal, so the LimitValue overload of
		// evaluateWith below is not used and throws.
		return PowerNode.evalPowerWith(argument.evaluateAt(point), reciprocal.evaluateAt(point), point,
				argument, reciprocal);
	}

	@Override
	protected LimitValue evaluateWith(LimitValue value, LimitPoint point)
			throws EvalException {
		throw new EvalException();
	}

	@Override
	protected Expr rebuild(Expr a) throws EvalException {
		// A degree that simplifies to one leaves the argument itself as the result.
		Expr deg = degree.simplify();
		if (!NumberConversions.isOne(deg)) {
			if (NumberConversions.isZero(a)) {
				a = IntValue.ZERO;
			} else if (NumberConversions.isOne(a)) {
				a = IntValue.ONE;
			} else if ((a instanceof RealValue) && (deg instanceof IntValue)) {
				// A plain real argument with an integer degree becomes a simplified Radical.
				a = new Radical((RealValue) a, (IntValue) deg).simplify();
			} else if (Polynomials.isSimpleRatio(a)
					&& (deg instanceof IntValue)) {
				// A simple ratio is split: its coefficient goes under the radical, and its power
				// part is multiplied on after powerOf with the degree.
				PolarFactor pf = Polynomials.toPolarForm(a);
				a = new Radical(pf.getCoefficient(), (IntValue) deg)
						.multiply(pf.getPower().powerOf((IntValue) deg)).simplify();
			} else {
				if (a instanceof Radical && deg instanceof IntValue) {
					Radical ra = (Radical) a;
					// A radical with a real coefficient is raised with the degree and returned
					// directly, skipping the factor extraction below.
					if (ra.getCoefficient() instanceof RealValue) {
						a = ra.power((IntValue) deg).simplify();
						return a;
					}
				}
				if (a instanceof Monomial && deg instanceof IntValue) {
					Monomial mo = (Monomial) a;
					// cv is the integer taken from the monomial's coefficient; null or one means
					// nothing can be pulled out. Example: cv 72, degree 2: 72 = 2^3·3^2 gives pc =
					// 2·3 = 6, the coefficient is divided by 6 twice (by 36) and the result is 6
					// times the root of the rest.
					BigInteger cv = Polynomials.gcdOfFactor(null,
							mo.getCoefficient());
					if (cv != null && !cv.equals(BigInteger.ONE)) {
						int pw = ((IntValue) deg).bigIntegerValue().intValue();
						int pc = extractPerfectPowers(new IntValue(cv), pw);
						if (pc > 1) {
							IntValue f = new IntValue(pc);
							for (int i = 0; i < pw; i++)
								mo = mo.divideByScalar(f);
							// rebuildWith uses the node's own degree, not the simplified deg.
							a = new Product(f, rebuildWith(mo));
							return a;
						}
					}
				} else if (a instanceof Polynomial && deg instanceof IntValue) {
					Polynomial mo = (Polynomial) a;
					// Same extraction for a polynomial, using its integer content.
					BigInteger cv = Polynomials.integerContent(mo);
					if (cv != null && !cv.equals(BigInteger.ONE)) {
						int pw = ((IntValue) deg).bigIntegerValue().intValue();
						int pc = extractPerfectPowers(new IntValue(cv), pw);
						if (pc > 1) {
							IntValue f = new IntValue(pc);
							for (int i = 0; i < pw; i++)
								mo = mo.divideScalar(f);
							a = new Product(f, rebuildWith(mo));
							return a;
						}
					}
				}

				// This node is reused when neither argument nor degree changed, checked by
				// identity.
				a = a == argument && deg == degree ? this : createRoot(a, deg);
			}
		}

		return a;
	}

	// Largest integer whose pw-th power divides v
	protected int extractPerfectPowers(NumericValue v, int pw) {
		// pf is read as pairs of base and exponent; each base is multiplied in exponent/pw times,
		// e.g. 2^5 with pw 2 gives 2·2 = 4. A null factorization or a pw of zero or less yields 1.
		int res = 1;
		int[] pf = Factorization.primePowers(v);
		if (pf != null && pw > 0) {
			res = 1;
			for (int i = 0; i < pf.length; i += 2) {
				int p = pf[i + 1] / pw;
				if (p > 0) {
					int b = pf[i];
					for (int j = 0; j < p; j++)
						res *= b;
					pf[i + 1] -= p * pw;
				}
			}
		}
		return res;
	}

	@Override
	protected Expr rebuildWith(Expr arg) {
		return createRoot(arg, degree);
	}

	protected Expr createRoot(Expr arg, Expr degree) {
		// Degrees equivalent to two or three get the dedicated square-root and cube-root nodes.
		return degree.isEquivalent(IntValue.TWO) ?
				new SqrtFunction(arg) :
				degree.isEquivalent(IntValue.THREE) ?
						new CbrtFunction(arg) :
						new RootFunction(arg, degree);
	}

	@Override
	protected boolean evaluateAt(FunctionNode<?, ?> expr) {
		// Matches only root nodes whose degree passes sameAs; equivalentNode below uses the looser
		// isEquivalent instead.
		return (expr instanceof RootFunction)
				&& super.evaluateAt(expr)
				&& degree.sameAs(((RootFunction) expr).getDegree());
	}

	@Override
	protected boolean equivalentNode(FunctionNode<?, ?> expr) {
		return (expr instanceof RootFunction)
				&& super.equivalentNode(expr)
				&& degree.isEquivalent(((RootFunction) expr).getDegree());
	}

	@Override
	public String format3(boolean pretty) {
		return "root[" + degree.format3(pretty) + "]("
				+ argument.format3(pretty) + ")";
	}

	@Override
	public void appendTo(StringBuilder sb, int pr) {
		sb.append("root[");
		degree.appendTo(sb, 0);
		sb.append("](");
		argument.appendTo(sb, 0);
		sb.append(")");
	}

	@Override
	public EqualsRelation createRelation(Expr expression) {
		if (degree instanceof IntValue) {
			// An odd integer degree (low bit set) always gives arg = expression^degree; an even
			// one does so only for a numeric expression with sign zero or more, and any other case
			// returns null.
			if (((IntValue) degree).bigIntegerValue().testBit(0))
				return new EqualsRelation(argument, new PowerNode(expression, degree));
			if (expression instanceof NumericValue && ((NumericValue)expression).sign() >= 0)
				return new EqualsRelation(argument, new PowerNode(expression, degree));
		}
		return null;
	}

	@Override
	public EqualsRelation defaultRelation() {
		// The fallback relation pairs the argument with the empty set.
		return new EqualsRelation(argument, EmptySet.INSTANCE);
	}

}
