/*
 * Computes the binomial coefficient n choose k for two integer arguments as an exact big integer.
 * evaluateRelation evaluates both argument expressions, turns integral values into IntValue and
 * hands them to binomialCoefficient, which handles the edge cases and runs the multiplicative
 * loop. simplify folds the node to that number when every simplified argument is an IntValue and
 * otherwise returns a rebuilt node. Substitution rebuilds the node with the substituted arguments,
 * and derivatives and limits are refused.
 */
package us.evveno.function;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.FunctionListNode;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

public class Combination extends FunctionListNode<Expr, NumericValue> implements Expr
{
	public Combination(List<Expr> params)
	{
		super("nCr", params);
	}

	public Combination(List<Expr> params, ExprInfo info)
	{
		super("nCr", params, info);
	}

	@Override
	@SneakyThrows
	public NumericValue evaluateRelation(CalcContext ctx)
	{
		// Exactly two arguments are required, n then k. A null or differently sized list fails
		// before any argument is evaluated.
		if ((this.arguments == null) || (this.arguments.size() != 2)) {
			throw new EvalException();
		}

		List<NumericValue> args = new ArrayList<>(this.arguments.size());
		for (Expr expr : this.arguments) {
			args.add(expr.evaluateRelation(ctx));
		}
		NumericValue v1 = args.get(0);
		NumericValue v2 = args.get(1);
		// Values that NumberConversions.isInteger accepts are replaced by their IntValue form. Any
		// value that is still not an IntValue after this is rejected below.
		if (NumberConversions.isInteger(v1)) v1 = NumberConversions.toInteger(v1);
		if (NumberConversions.isInteger(v2)) v2 = NumberConversions.toInteger(v2);

		if ((!(v1 instanceof IntValue)) || (!(v2 instanceof IntValue))) {
			throw new EvalException("Expected integer");
		}
		return binomialCoefficient((IntValue)v1, (IntValue)v2);
	}

	protected static IntValue binomialCoefficient(IntValue v1, IntValue v2) throws EvalException
	{
		// Negative n or k and any n above 1000 are refused, which keeps the BigInteger loop below
		// bounded.
		if ((v1.sign() < 0) || (v2.sign() < 0) || (v1.bigIntegerValue().compareTo(BigInteger.valueOf(1000)) > 0)) {
			throw new EvalException("Invalid arguments");
		}

		NumericValue n;
		// k = 0 gives 1 before n is looked at, so 0 choose 0 is 1. n = 0 with k > 0 gives 0, as
		// does any k > n.
		if (v2.sign() == 0) {
			n = IntValue.ONE;
		}
		else if (v1.sign() == 0) {
			n = IntValue.ZERO;
		}
		else {
			int i = v1.compareValue(v2);
			if (i < 0) {
				n = IntValue.ZERO;
			}
			else if (i == 0) {
				n = IntValue.ONE;
			} else {
				// Worked example for 5 choose 2: bi and bi2 start at 5 - 2 + 1 = 4. One pass then
				// sets I1 to 2, bi2 to 5 and bi to 4 * 5 / 2 = 10. The loop runs k - 1 times.
				BigInteger I1 = BigInteger.ONE;
				BigInteger I2 = v2.bigIntegerValue();
				BigInteger bi = v1.bigIntegerValue().subtract(I2).add(I1);
				BigInteger bi2 = bi;
				// multiplicative formula; every partial product divides exactly
				while (I1.compareTo(I2) < 0) {
					I1 = I1.add(BigInteger.ONE);
					bi2 = bi2.add(BigInteger.ONE);
					bi = bi.multiply(bi2).divide(I1);
				}
				n = new IntValue(bi);
			}
		}
		return (IntValue)n;
	}

	@Override
	@SneakyThrows
	public Expr differentiate(SymbolRef var)
	{
		throw new EvalException("Not supported");
	}

	@Override
	public LimitValue evaluateAt(LimitPoint point) throws EvalException
	{
		throw new EvalException("Not supported");
	}

	@Override
	@SneakyThrows
	public Expr simplify()
	{
		if (this.arguments == null) {
			throw new EvalException();
		}

		List<Expr> list = new ArrayList<>(this.arguments.size());
		boolean numeric = true;
		for (Expr e : this.arguments) {
			Expr n = e.simplify();
			numeric = ((n instanceof IntValue)) && (numeric);
			list.add(n);
		}
		Combination gcd = new Combination(list);
		// Every argument is a constant here, so evaluateRelation gets a null context.
		return numeric ? gcd.evaluateRelation(null) : gcd;
	}

	@Override
	public us.evveno.expr.Expr substitute(SymbolRef var, us.evveno.expr.Expr expr)
	{
		return substitute2(var, expr);
	}

	@Override
	public us.evveno.expr.Expr isNumeric()
	{
		return simplify();
	}

	@Override
	public Function evaluate(CalcContext ctx)
	{
		return evaluateRelation(ctx);
	}

	@Override
	public Expr substitute2(SymbolRef var, us.evveno.expr.Expr expr)
	{
		List<Expr> list = new ArrayList<>(this.arguments.size());
		for (Expr e : this.arguments) {
			list.add(e.substitute2(var, expr));
		}
		return new Combination(list);
	}

	@Override
	public ExprType getType()
	{
		return ExprType.Number;
	}
}
