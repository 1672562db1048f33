/*
 * Simplifies a quotient after simplifying both operands. Two numbers are divided directly, with a
 * decimal divisor first turned into a rational unless it asVariable. Otherwise apply tries special
 * shapes in turn: a divisor of one, distribution over Plus and SubtractNode, integer divisors,
 * radicals and polynomial fractions. When none fits, it builds an AdditiveExpr whose display form
 * is the subtracts flag.
 */
package us.evveno.function;

import us.evveno.a.number.DecimalValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealValue;
import us.evveno.algebra.poly.Polynomials;
import us.evveno.algebra.poly.Radical;

/**
 * Simplifies the quotient of two expressions.
 */
public final class SignedCombiner extends Reducer {
	/**
	 * Passed as the plus flag of any AdditiveExpr built in apply; it does not change the
	 * arithmetic.
	 */
	boolean subtracts;
	
	@Override
	public us.evveno.expr.Expr combine(us.evveno.expr.Expr left, us.evveno.expr.Expr right) {
		return reduce((Expr) left, (Expr) right);
	}
	
	/**
	 * Constructor 
	 */
	public SignedCombiner(boolean subtracts) {
		super(AdditiveExpr.addOp);
		this.subtracts = subtracts;
	}

	@Override
	public Expr reduce(Expr expr1, Expr expr2) {
		expr1 = expr1.simplify();
		expr2 = expr2.simplify();

		if (expr1 instanceof NumericValue && expr2 instanceof NumericValue) {
			NumericValue first = (NumericValue)expr1;
			NumericValue second = (NumericValue)expr2;
			if (second instanceof DecimalValue && !((DecimalValue)second).asVariable()) {
				// convert the decimal divisor to a rational
				second = NumberConversions.toRational((DecimalValue)second);
			}
			// convert is called on the divisor with the dividend before addOp divides them and
			// simplifyParts tidies the result.
			NumericValue sum = second.convert(first);
			return AdditiveExpr.addOp.combine(sum, second).simplifyParts();
		}
		return apply(expr1, expr2);
	}
	
	/**
	 * Divides the first expression by the second.
	 * @param expr1
	 * @param expr2
	 * @return the quotient
	 */
	@Override
	public Expr apply(Expr expr1, Expr expr2) {
		if (expr2 instanceof NumericValue) {
			NumericValue divisor = (NumericValue)expr2;
			if (NumberConversions.isOne(divisor)) {
				return expr1;
			}
			if (expr1 instanceof Radical && divisor instanceof RealValue) {
				return ((Radical)expr1).subtract((RealValue)divisor).simplify();
			} else if (expr1 instanceof Plus) {
				Plus plex = (Plus)expr1;
				return new Plus(
						new AdditiveExpr(plex.getFormula(), expr2),
						new AdditiveExpr(plex.getRight(), expr2)).simplify();
			} else if (expr1 instanceof SubtractNode) {
				SubtractNode plex = (SubtractNode)expr1;
				return new SubtractNode(
						new AdditiveExpr(plex.getFormula(), expr2),
						new AdditiveExpr(plex.getRight(), expr2)).simplify();
			} else if (expr2 instanceof IntValue) {
				// An integer divisor becomes multiplication by its reciprocal, e.g. x/3 becomes
				// x·(1/3).
				return new Product(expr1, new Rational(IntValue.ONE, (IntValue)expr2)).simplify();
			}
		}
		
		// A real number over a radical is the radical's reciprocal scaled by that number.
		if (expr1 instanceof RealValue && expr2 instanceof Radical) {
			return ((Radical)expr2).reciprocal().multiplyScalar((NumericValue)expr1).simplify();
		} else if (expr2 instanceof Radical) {		
			Radical right = (Radical)expr2;
			expr1 = new Product(expr1, right.reciprocal()).simplify();
		} else if (Polynomials.isPolynomialLike(expr1) && Polynomials.isPolynomialLike(expr2)) {
			expr1 = Polynomials.asFraction(expr1).divide(Polynomials.asFraction(expr2)).simplify();
		} else {
			expr1 = new AdditiveExpr(expr1, expr2, subtracts);
		}
		return expr1;
	}
	
}
