/*
 * Implements the nPr function node. Evaluation reduces both arguments to integers and counts the
 * ordered selections of y items from x. simplify folds the node to a number when every argument
 * simplifies to an integer, and substitution rebuilds the node from substituted arguments.
 * Differentiation and limits throw. EvalException escapes the methods that do not declare it
 * through SneakyThrows.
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

public class Permutation extends FunctionListNode<Expr, NumericValue> implements Expr {
	public Permutation(List<Expr> arguments) {
		super("nPr", arguments);
	}

	public Permutation(List<Expr> arguments, ExprInfo info) {
		super("nPr", arguments, info);
	}

	@Override
	@SneakyThrows
	public NumericValue evaluateRelation(CalcContext context)  {
		// Exactly two arguments are required; any other count, or no argument list, fails.
		if (arguments == null || arguments.size() != 2) {
			throw new EvalException();
		}

		List<NumericValue> args = new ArrayList<NumericValue>(arguments.size());
		for (Expr arg : arguments) {
			args.add(arg.evaluateRelation(context));
		}

		NumericValue arg0 = args.get(0);
		NumericValue arg1 = args.get(1);

		// Integer-valued numbers of other kinds are converted, e.g. 5.0 becomes 5; an argument
		// that is still not an IntValue is rejected.
		if (NumberConversions.isInteger(arg0)) {
			arg0 = NumberConversions.toInteger(arg0);
		}

		if (NumberConversions.isInteger(arg1)) {
			arg1 = NumberConversions.toInteger(arg1);
		}

		if (!(arg0 instanceof IntValue) || !(arg1 instanceof IntValue)) {
			throw new EvalException("Expected integer");
		}

		return permutations((IntValue) arg0, (IntValue) arg1);
	}

	protected static NumericValue permutations(IntValue x, IntValue y) throws EvalException {
		BigInteger xV = x.bigIntegerValue();
		// Negative arguments and x above 1000 are rejected, which bounds the size of the product
		// below.
		if (x.sign() < 0 || y.sign() < 0 || xV.compareTo(BigInteger.valueOf(1000)) > 0) {
			throw new EvalException("Invalid arguments");
		}

		NumericValue result;
		// y = 0 is checked first, so 0P0 is 1; otherwise x = 0 or y greater than x leaves no
		// arrangement and gives 0, and y = x gives x!.
		if (y.sign() == 0) {
			result = IntValue.ONE;
		} else if (x.sign() == 0) {
			result = IntValue.ZERO;
		} else {
			int r = x.compareValue(y);
			if (r < 0) {
				result = IntValue.ZERO;
			} else if (r == 0) {
				result = x.factorial();
			} else {
				// product (x - y + 1) * ... * x
				BigInteger p = xV.subtract(y.bigIntegerValue()).add(BigInteger.ONE);
				BigInteger k = p;
				BigInteger ret = p;

				// Multiplies upward from p to x, e.g. 5P2: p = 4, then k = 5 gives 4 * 5 = 20.
				while (k.compareTo(xV) < 0) {
					k = k.add(BigInteger.ONE);
					ret = ret.multiply(k);
				}
				result = new IntValue(ret);
			}
		}

		return result;
	}

	@Override
	@SneakyThrows
	public Expr differentiate(SymbolRef variable) {
		throw new EvalException("Not supported");
	}

	@Override
	public LimitValue evaluateAt(LimitPoint value) throws EvalException {
		throw new EvalException("Not supported");
	}

	@Override
	@SneakyThrows
	public Expr simplify() {
		if (arguments == null) {
			throw new EvalException();
		}

		// Only when every simplified argument is an IntValue is the node evaluated at once, with a
		// null context; otherwise the new node is returned unevaluated.
		List<Expr> args = new ArrayList<Expr>(arguments.size());
		boolean allNumbers = true;
		for (Expr arg : arguments) {
			Expr simple = arg.simplify();
			allNumbers &= simple instanceof IntValue;
			args.add(simple);
		}

		Permutation perm = new Permutation(args);

		return allNumbers ? perm.evaluateRelation(null) : perm;
	}

	@Override
	public Expr substitute2(SymbolRef variable, us.evveno.expr.Expr value) {
		List<Expr> args = new ArrayList<Expr>(arguments.size());
		for (Expr arg : arguments) {
			args.add(arg.substitute2(variable, value));
		}

		// The rebuilt node uses the constructor without ExprInfo.
		return new Permutation(args);
	}

	@Override
	public ExprType getType() {
		return ExprType.Number;
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	@Override
	public us.evveno.expr.Expr substitute(SymbolRef name, us.evveno.expr.Expr val) {
		return substitute2(name, val);
	}

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}
}
