/*
 * Computes the remainder of two real arguments, reduced into the range [0, |divisor|) whatever
 * their signs. modulo rejects a zero divisor and keeps integer pairs in BigInteger arithmetic.
 * Otherwise it picks decimal, rational or double arithmetic from the kinds of the converted
 * values. evaluateAt reuses modulo for limits and adjusts results that land exactly on a multiple.
 * simplify folds all-integer arguments to a number, substitution rebuilds the node and
 * differentiation is refused.
 */
package us.evveno.function;

import java.math.BigDecimal;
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
import us.evveno.a.number.DecimalValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;

public class Modulo extends FunctionListNode<Expr, NumericValue> implements Expr {
    public Modulo(List<Expr> params) {
        super("mod", params);
    }

    public Modulo(List<Expr> params, ExprInfo info) {
        super("mod", params, info);
    }

    @Override
    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext ctx) {
        // Requires exactly two arguments, dividend then divisor.
        if ((this.arguments == null) || (this.arguments.size() != 2)) {
            throw new EvalException();
        }
        List<NumericValue> args = new ArrayList<>(this.arguments.size());
        for (Expr expr : this.arguments) {
            args.add(expr.evaluateRelation(ctx));
        }
        return modulo(args.get(0), args.get(1));
    }

    protected NumericValue modulo(NumericValue v1, NumericValue v2) throws EvalException {
        // Any zero divisor is refused before the kind of either value matters.
        if (v2.sign() == 0) {
            throw new EvalException("Zero divisor");
        }
        if ((v1 instanceof IntValue) && (v2 instanceof IntValue)) {
            // BigInteger.mod needs a positive modulus, so modInteger drops the divisor's sign
            // first: -7 mod 3 gives 2, and 7 mod -3 gives 1.
            return modInteger(((IntValue) v1).bigIntegerValue(), ((IntValue) v2).bigIntegerValue());
        }
        // The two convert calls give re1 and re2, and the branches below choose the arithmetic
        // from their kinds. A Rational on either side pulls a DecimalValue into rational form.
        NumericValue re1 = v2.convert(v1);
        NumericValue re2 = re1.convert(v2);

        if (re1 instanceof DecimalValue) {
            if (re2 instanceof Rational) {
                return modRational(NumberConversions.toRational((DecimalValue) re1),
                        (Rational) re2);
            }
            return modDecimal(((DecimalValue) re1).getDecimal(), ((DecimalValue) re2).getDecimal());
        }
        // Both values are read as doubles, so re2 is expected to be a RealNumber when re1 is one.
        if (re1 instanceof RealNumber) {
            return modDouble(((RealNumber) re1).doubleValue(), ((RealNumber) re2).doubleValue());
        }
        if (!(re1 instanceof Rational)) {
            throw new EvalException("Expected real args");
        }
        if (re2 instanceof DecimalValue) {
            re2 = NumberConversions.toRational((DecimalValue) re2);
        }
        return modRational((Rational) re1, (Rational) re2);
    }

    protected static NumericValue modInteger(BigInteger v1, BigInteger v2) {
        BigInteger bi = v1.mod(v2.signum() < 0 ? v2.negate() : v2);
        return new IntValue(bi);
    }

    protected static NumericValue modDecimal(BigDecimal v1, BigDecimal v2) {
        // remainder keeps the dividend's sign, so a negative result is moved up by |v2|: -7.5 and
        // 2 give -1.5, then 0.5.
        BigDecimal bd = v1.remainder(v2);
        if (bd.signum() < 0) {
            bd = bd.add(v2.abs());
        }
        return new DecimalValue(bd);
    }

    protected static NumericValue modRational(Rational rt1, Rational rt2) throws EvalException {
        RealValue e = rt1.divide(rt2);

        // An exact integer quotient means there is no remainder.
        if ((e instanceof IntValue)) {
            return IntValue.ZERO;
        }
        if ((e instanceof Rational)) {
            // i1.divide(i2) truncates toward zero. For -7/2 mod 1, the quotient is -3 and the
            // remainder is -7/2 + 3 = -1/2. Adding |1| then gives 1/2.
            BigInteger i1 = ((Rational) e).getNumerator();
            BigInteger i2 = ((Rational) e).getDenominator();
            RealValue rv = rt1.subtract(rt2.multiply(new IntValue(i1
                    .divide(i2))));

            if (rv.sign() < 0) {
                rv = rv.add(rt2.sign() < 0 ? rt2.negate() : rt2);
            }
            return rv;
        }
        throw new EvalException("Unexpected");
    }

    protected static NumericValue modDouble(double v1, double v2) {
        // Java's % keeps the dividend's sign, so the same shift by |v2| applies: -7.5 % 2 is -1.5,
        // returned as 0.5.
        double d = v1 % v2;
        return new RealNumber(d < 0.0D ? d + Math.abs(v2) : d);
    }

    @Override
    @SneakyThrows
    public Expr differentiate(SymbolRef var) {
        throw new EvalException("Not supported");
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        Expr expr1 = this.arguments.get(0);
        Expr expr2 = this.arguments.get(1);
        LimitValue limit1 = expr1.evaluateAt(point);
        LimitValue limit2 = expr2.evaluateAt(point);
        // Both limits must be finite, and otherwise the limit is UNDEFINED.
        if ((limit1.isFinite()) && (limit2.isFinite())
                && (!(limit2.isNumeric()))) {
            NumericValue v1 = limit1.getValue();
            NumericValue v2 = limit2.getValue();

            NumericValue v = modulo(v1, v2);
            // A zero remainder sits on a wrap point, where the value jumps between |v2| and 0. If
            // resolveOrder for the dividend is negative, |v2| is returned instead of 0. If it is
            // zero, the signs of v2, o2 and v1 together decide between |v2| and 0.
            if (NumberConversions.isZero(v)) {
                int o1 = AdditiveExpr.resolveOrder(point, expr1);
                int o2 = AdditiveExpr.resolveOrder(point, expr2);
                if (o1 < 0) {
                    v2 = v2.sign() < 0 ? v2.negateValue() : v2;
                    return new LimitValue(v2);
                }
                if (o1 == 0) {
                    int o = -v2.sign() * o2;
                    if ((v1.sign() < 0 ? -o : o) < 0) {
                        v2 = v2.sign() < 0 ? v2.negateValue() : v2;
                        return new LimitValue(v2);
                    }
                }
            }
            return new LimitValue(v);
        }
        return LimitValue.UNDEFINED;
    }

    @Override
    @SneakyThrows
    public Expr simplify() {
        if (this.arguments == null) {
            throw new EvalException();
        }
        List<Expr> list = new ArrayList<>(this.arguments.size());
        boolean numeric = true;
        for (Expr e : this.arguments) {
            Expr n = e.simplify();
            // The node folds to a number only when every simplified argument is an IntValue.
            // evaluateRelation then gets no context, since all arguments are constants.
            numeric = ((n instanceof IntValue)) && (numeric);
            list.add(n);
        }
        Modulo m = new Modulo(list);
        return numeric ? m.evaluateRelation(null) : m;
    }

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef var, us.evveno.expr.Expr expr) {
        return substitute2(var, expr);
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
    public Expr substitute2(SymbolRef var, us.evveno.expr.Expr expr) {
        // Substitution always builds a new node without ExprInfo, even when no argument changed.
        List<Expr> list = new ArrayList<>(this.arguments.size());
        for (Expr e : this.arguments) {
            list.add(e.substitute2(var, expr));
        }
        return new Modulo(list);
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }
}
