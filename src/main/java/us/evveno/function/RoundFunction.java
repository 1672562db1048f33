/*
 * Supplies integer rounding strategies and the round(x) and round(x, digits) expression node. Six
 * RoundingFunction singletons each settle ties in their own way, both for a BigDecimal
 * (roundToInteger) and for an integer quotient (divideRounded). forMode maps a Rounding setting to
 * one of these or to the ceiling, floor and truncate rounders held by other classes. The node
 * takes one or two arguments. Evaluation, limits and simplify all pass through roundValue, which
 * always rounds with halfUp, either to an integer or, through roundToScale, to the given digit
 * count.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.Function;
import us.evveno.expr.node.FunctionListNode;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.settings.Rounding;

public class RoundFunction extends FunctionListNode<Expr, NumericValue>
		implements Expr {
	public static final RoundingFunction halfUp = new RoundingFunction() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// Ties go toward positive infinity: HALF_UP at or above zero and HALF_DOWN below, so
			// 2.5 gives 3 and -2.5 gives -2.
			if (value.signum() >= 0) {
				return value.setScale(0, RoundingMode.HALF_UP).toBigInteger();
			} else {
				return value.setScale(0, RoundingMode.HALF_DOWN).toBigInteger();
			}
		}

		@Override
		public BigInteger divideRounded(BigInteger ms, BigInteger divisor) {
			// divideAndRemainder truncates toward zero and the remainder takes the dividend's
			// sign, so a positive remainder may round up and a negative one down; twice its size
			// is compared with divisor as given. Example: 7/2 gives q 3, r 1, and 2 >= 2 makes 4;
			// -7/2 gives q -3, r -1, and 2 > 2 fails, leaving -3, as roundToInteger does.
			BigInteger[] qr = ms.divideAndRemainder(divisor);
			int s = qr[1].signum();
			if (s > 0) {
				if (qr[1].shiftLeft(1).compareTo(divisor) >= 0)
					qr[0] = qr[0].add(BigInteger.ONE);
			} else if (s < 0) {
				if (qr[1].negate().shiftLeft(1).compareTo(divisor) > 0)
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}

	};

	public static final RoundingFunction halfDown = new RoundingFunction() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// Ties go toward negative infinity: 2.5 gives 2 and -2.5 gives -3.
			if (value.signum() >= 0) {
				return value.setScale(0, RoundingMode.HALF_DOWN).toBigInteger();
			} else {
				return value.setScale(0, RoundingMode.HALF_UP).toBigInteger();
			}
		}

		@Override
		public BigInteger divideRounded(BigInteger ms, BigInteger divisor) {
			// Mirror of halfUp: a tie moves only a negative quotient, so 7/2 gives 3 and -7/2
			// gives -4.
			BigInteger[] qr = ms.divideAndRemainder(divisor);
			int s = qr[1].signum();
			if (s > 0) {
				if (qr[1].shiftLeft(1).compareTo(divisor) > 0)
					qr[0] = qr[0].add(BigInteger.ONE);
			} else if (s < 0) {
				if (qr[1].negate().shiftLeft(1).compareTo(divisor) >= 0)
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}

	};

	public static final RoundingFunction halfToZero = new RoundingFunction() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// HALF_DOWN on both signs sends ties toward zero: 2.5 gives 2 and -2.5 gives -2.
			return value.setScale(0, RoundingMode.HALF_DOWN).toBigInteger();
		}

		@Override
		public BigInteger divideRounded(BigInteger ms, BigInteger divisor) {
			// Both tie tests are strict, so an exact half never moves the truncated quotient.
			BigInteger[] qr = ms.divideAndRemainder(divisor);
			int s = qr[1].signum();
			if (s > 0) {
				if (qr[1].shiftLeft(1).compareTo(divisor) > 0)
					qr[0] = qr[0].add(BigInteger.ONE);
			} else if (s < 0) {
				if (qr[1].negate().shiftLeft(1).compareTo(divisor) > 0)
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}

	};

	public static final RoundingFunction halfToInfinity = new RoundingFunction() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// HALF_UP on both signs sends ties away from zero: 2.5 gives 3 and -2.5 gives -3.
			return value.setScale(0, RoundingMode.HALF_UP).toBigInteger();
		}

		@Override
		public BigInteger divideRounded(BigInteger ms, BigInteger divisor) {
			// Both tie tests accept equality, so an exact half always moves away from zero.
			BigInteger[] qr = ms.divideAndRemainder(divisor);
			int s = qr[1].signum();
			if (s > 0) {
				if (qr[1].shiftLeft(1).compareTo(divisor) >= 0)
					qr[0] = qr[0].add(BigInteger.ONE);
			} else if (s < 0) {
				if (qr[1].negate().shiftLeft(1).compareTo(divisor) >= 0)
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}

	};

	public static final RoundingFunction halfToEven = new RoundingFunction() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			return value.setScale(0, RoundingMode.HALF_EVEN).toBigInteger();
		}

		@Override
		public BigInteger divideRounded(BigInteger ms, BigInteger divisor) {
			BigInteger[] qr = ms.divideAndRemainder(divisor);
			int s = qr[1].signum();
			if (s > 0) {
				// On an exact half the quotient moves only when the truncated value is odd: 5/2
				// stays 2 and 7/2 becomes 4; testBit reads a negative BigInteger in two's
				// complement, so -7/2 with q -3 becomes -4.
				int c = qr[1].shiftLeft(1).compareTo(divisor);
				if (c > 0)
					qr[0] = qr[0].add(BigInteger.ONE);
				else if (c == 0 && qr[0].testBit(0))
					qr[0] = qr[0].add(BigInteger.ONE);
			} else if (s < 0) {
				int c = qr[1].negate().shiftLeft(1).compareTo(divisor);
				if (c > 0)
					qr[0] = qr[0].subtract(BigInteger.ONE);
				else if (c == 0 && qr[0].testBit(0))
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}
	};

	public static final RoundingFunction halfToOdd = new RoundingFunction() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// The truncated integer part picks the mode: an odd one keeps ties toward zero (3.5
			// gives 3), an even one pushes them away (2.5 gives 3, -2.5 gives -3).
			if (value.toBigInteger().testBit(0))
				return value.setScale(0, RoundingMode.HALF_DOWN).toBigInteger();
			else
				return value.setScale(0, RoundingMode.HALF_UP).toBigInteger();
		}

		@Override
		public BigInteger divideRounded(BigInteger ms, BigInteger divisor) {
			BigInteger[] qr = ms.divideAndRemainder(divisor);
			int s = qr[1].signum();
			if (s > 0) {
				// A tie moves only an even truncated quotient, so 5/2 becomes 3 and 7/2 stays 3.
				int c = qr[1].shiftLeft(1).compareTo(divisor);
				if (c > 0)
					qr[0] = qr[0].add(BigInteger.ONE);
				else if (c == 0 && qr[0].testBit(0) == false)
					qr[0] = qr[0].add(BigInteger.ONE);
			} else if (s < 0) {
				int c = qr[1].negate().shiftLeft(1).compareTo(divisor);
				if (c > 0)
					qr[0] = qr[0].subtract(BigInteger.ONE);
				else if (c == 0 && qr[0].testBit(0) == false)
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}

	};

	public static RoundingFunction forMode(Rounding mode) {
		// A mode not named in the switch leaves ret null, and that null is returned.
		RoundingFunction ret = null;
		switch (mode) {
		case HALFDOWN:
			ret = RoundFunction.halfDown;
			break;
		case HALFTOZERO:
			ret = RoundFunction.halfToZero;
			break;
		case HALFUP:
			ret = RoundFunction.halfUp;
			break;
		case HALFTOINFINITY:
			ret = RoundFunction.halfToInfinity;
			break;
		case HALFTOEVEN:
			ret = RoundFunction.halfToEven;
			break;
		case HALFTOODD:
			ret = RoundFunction.halfToOdd;
			break;
		case CEILING:
			ret = CeilFunction.rounder;
			break;
		case FLOOR:
			ret = Floor.floorOperation;
			break;
		case TRUNCATE:
			ret = TruncFunction.rounder;
			break;
		}
		return ret;
	}

	public RoundFunction(List<Expr> args) {
		super("round", args);
	}

	public RoundFunction(List<Expr> args, ExprInfo info) {
		super("round", args, info);
	}

	@Override
	public ExprType getType() {
		return ExprType.Number;
	}

	@Override
	@SneakyThrows
	public NumericValue evaluateRelation(CalcContext ctx) {
		// Only one or two arguments are accepted: the value and an optional digit count.
		if (arguments == null || arguments.size() == 0 || arguments.size() > 2)
			throw new EvalException();
		NumericValue v = arguments.get(0).evaluateRelation(ctx);
		v = arguments.size() == 2 ? roundValue(v,
				arguments.get(1).evaluateRelation(ctx)) : roundValue(v, null);
		return v;
	}

	@SneakyThrows
	protected NumericValue roundValue(NumericValue val, NumericValue digits) {
		if (digits != null) {
			// Digits must be an integer whose bitLength is under 10, i.e. from -512 to 511;
			// anything else, non-integers included, raises the same error.
			if (NumberConversions.isInteger(digits)) {
				BigInteger p = NumberConversions.toInteger(digits).bigIntegerValue();
				if (p.bitLength() < 10) {
					int pl = p.intValue();
					return halfUp.roundToScale(val, pl);
				}
			}
			throw new EvalException("Not integer digits");
		} else {
			// Without digits the value is rounded to an integer with halfUp ties, e.g. 2.5 gives
			// 3.
			return halfUp.mapTerm(val);
		}
	}

	@Override
	@SneakyThrows
	public Expr differentiate(SymbolRef var) {
		// Only a first argument with a zero derivative yields zero here; any other argument makes
		// the derivative fail.
		if (NumberConversions.isZero(arguments.get(0).differentiate(var)))
			return IntValue.ZERO;
		throw new EvalException("Cannot derive");
	}

	@Override
	public LimitValue evaluateAt(LimitPoint ip) throws EvalException {
		LimitValue sv = arguments.get(0).evaluateAt(ip);
		if (arguments.size() == 2) {
			LimitValue dv = arguments.get(1).evaluateAt(ip);
			// An infinite digit count gives no finite rounding, so no limit exists.
			if (dv.isInfinite())
				throw new EvalException("No limit");
			// From the left a value halfway between two steps gives the lower step, as -x rounds
			// its tie up.
			return new LimitValue(ip.isRight() ? roundValue(sv.getValue(), dv.getValue())
					: roundValue(sv.getValue().negateValue(), dv.getValue()).negateValue());
		} else {
			return evaluateIntervalWith(sv, ip);
		}
	}

	protected LimitValue evaluateIntervalWith(LimitValue sv, LimitPoint ip) {
		NumericValue cv = sv.getValue();
		// From the left, a value whose double is an integer (a whole or half number) has its tie
		// settled with halfDown before roundValue, e.g. 2.5 gives 2 rather than halfUp's 3; every
		// other case just rounds.
		if (!ip.isRight() && NumberConversions.isInteger(cv.multiply(IntValue.TWO))) {
			cv = halfDown.mapTerm(cv);
			cv = roundValue(cv, null);
			sv = new LimitValue(cv);
		} else {
			sv = new LimitValue(roundValue(cv, null));
		}
		return sv;
	}

	@Override
	public Expr simplify() {
		// Arguments are simplified first. When all are numeric the node folds to its rounded
		// value, which can throw for bad digits. Otherwise a new node with the simplified
		// arguments is returned, even if nothing changed.
		Expr ret = this;
		Expr nx = arguments.get(0).simplify();
		if (arguments.size() == 2) {
			Expr ny = arguments.get(1).simplify();
			if ((nx instanceof NumericValue)
					&& (ny instanceof NumericValue)) {
				ret = roundValue((NumericValue) nx,
						(NumericValue) ny);
			} else {
				ret = new RoundFunction(Arrays.asList(nx, ny));
			}
		} else {
			if ((nx instanceof NumericValue)) {
				ret = roundValue((NumericValue) nx, null);
			} else {
				ret = new RoundFunction(Arrays.asList(nx));
			}
		}
		return ret;
	}

	@Override
	public us.evveno.expr.Expr substitute(SymbolRef sr, us.evveno.expr.Expr e) {
		return substitute2(sr, e);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	@Override
	public Function evaluate(CalcContext ctx) {
		return evaluateRelation(ctx);
	}

	@Override
	public Expr substitute2(SymbolRef sr, us.evveno.expr.Expr e) {
		// Substitutes into each argument and builds a new node only when some argument object
		// changed, by identity; otherwise this node is returned.
		RoundFunction ret = this;
		List<Expr> args = new ArrayList<>(arguments.size());
		boolean changed = false;
		for (Expr arg : arguments) {
			Expr eo = arg.substitute2(sr, e);
			args.add(eo);
			changed |= eo != arg;
		}
		if (changed)
			ret = new RoundFunction(args);
		return ret;
	}
}
