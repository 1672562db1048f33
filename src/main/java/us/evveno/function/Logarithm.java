/*
 * Computes the logarithm of an argument to a base that defaults to 10, giving complex results for
 * negative and complex arguments. The base is kept as an expression, and logOfBase caches its
 * natural log. The constructor sets it for a real constant base, and evaluateRelation sets it for
 * any other base before the inherited evaluation reaches transformValue and logOfValue. Limits,
 * derivatives, simplification and substitution each rebuild or evaluate with the same base, and
 * the node can also turn log_b(x) = ans into the relation x = b^ans.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expr.RelationFactory;
import us.evveno.expr.SymbolRef;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.FunctionNode;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.algebra.exprs.EmptySet;

public class Logarithm extends DelegatingExpr implements RelationFactory {
    protected Expr base;
    /**
     * Natural log of the base, the divisor that every base conversion below uses.
     */
    protected double logOfBase;
    public static final IntValue DEFAULT_BASE = new IntValue(10L);
    private static final double LN_10 = Math.log(10.0);

    @Override
    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext context) {
        // A base that is not a real constant is evaluated on each call. A real constant base is
        // only checked for a positive sign.
        if (!(base instanceof RealValue)) {
            NumericValue b = base.evaluateRelation(context);
            if (!(b instanceof RealValue)) {
                throw new EvalException("Invalid base: " + base);
            }
            double dbl = NumberConversions.toDouble(b);
            if (dbl <= 0.0) {
                throw new EvalException("Invalid base: " + base);
            }
            // Stored on the node so that transformValue, reached through super.evaluateRelation, divides
            // by the logarithm of this evaluation's base.
            this.logOfBase = Math.log(dbl);
        } else {
            if (((RealValue) base).sign() <= 0) {
                throw new EvalException("Invalid base: " + base);
            }
        }
        return super.evaluateRelation(context);
    }

    public Logarithm(Expr arg, ExprInfo info) {
        super("log", arg, info);
        this.base = DEFAULT_BASE;
        this.logOfBase = LN_10;
    }

    public Logarithm(Expr argument, Expr base) {
        this(argument, base, null);
    }

    public Logarithm(Expr argument, Expr base, ExprInfo info) {
        super("log", argument, info);
        this.base = base;
        // Only a real constant base sets logOfBase here. For any other base it stays 0.0 until
        // evaluateRelation computes it.
        if (base instanceof RealValue) {
            this.logOfBase = Math.log(NumberConversions.toDouble((RealValue) base));
        }
        if (base instanceof IntValue) {
            // The comparison is by reference, so only the DEFAULT_BASE instance keeps the plain
            // name log. Any other base, including another IntValue of 10, is shown as log[base].
            if (base != DEFAULT_BASE) {
                this.name = "log[" + base + "]";
            }
        } else {
            this.name = "log[" + base + "]";
        }
    }

    @Override
    protected NumericValue transformValue(NumericValue argValue) {
        // Uses the polar form log_b(z) = log_b(|z|) + i·arg(z)/ln b, with atan2 giving the angle
        // in (-π, π]. Real parts under 1e-14 are snapped to 0 here and below.
        if (argValue instanceof ComplexNumber) {
            double real = NumberConversions
                    .toDouble(((ComplexNumber) argValue).getReal());
            double imag = NumberConversions.toDouble(((ComplexNumber) argValue)
                    .getImaginary());
            double r = Math.hypot(real, imag);
            double theta = Math.atan2(imag, real);

            double realPart = logOfValue(new RealNumber(r), logOfBase);
            return new ComplexNumber(new RealNumber(Math.abs(realPart) < 1.0E-14 ? 0.0
                    : realPart), new RealNumber(theta / logOfBase));
        }
        // A negative real uses log_b(-x) = log_b(x) + iπ/ln b. For example, log10(-100) gives 2 +
        // 1.364i, since π / ln 10 ≈ 1.364.
        if (argValue.sign() < 0) {
            NumericValue value = argValue.negateValue();
            double realPart = logOfValue((RealValue) value, logOfBase);
            return new ComplexNumber(new RealNumber(Math.abs(realPart) < 1.0E-14 ? 0.0
                    : realPart), new RealNumber(Math.PI / logOfBase));
        }
        // Any other argument is cast to RealValue, so a non-complex argument is expected to be
        // real.
        double x = logOfValue((RealValue) argValue, logOfBase);
        return new RealNumber(Math.abs(x) < 1.0E-14 ? 0.0 : x);
    }

    protected double logOfValue(RealValue argNum, double logOfBase) {
        double x = NumberConversions.toDouble(argNum);
        // near 1, log1p of (x - 1) keeps the precision
        if (Math.abs(x - 1.0D) < 0.01D) {
            return Math.log1p(NumberConversions.toDouble(argNum
                    .subtract(IntValue.ONE))) / logOfBase;
        }
        // The near-1 check comes first for every base. A base equivalent to 10 then uses
        // Math.log10, which returns exact integers for powers of ten, such as 3.0 for 1000.
        if (this.base.isEquivalent(DEFAULT_BASE)) {
            return Math.log10(x);
        }
        return Math.log(x) / logOfBase;
    }

    @Override
    @SneakyThrows
    public Expr differentiate(SymbolRef var) {
        if (this.argument == null) {
            throw new EvalException();
        }
        Expr dfdx = this.argument.differentiate(var);
        Expr dkdx = this.base.differentiate(var);
        NaturalLog lnk = new NaturalLog(this.base);

        // When the base does not depend on var, the result is built from dfdx and the argument
        // times ln(base). If the argument does not depend on var either, the derivative is zero.
        if (NumberConversions.isZero(dkdx)) {
            if (NumberConversions.isZero(dfdx)) {
                return IntValue.ZERO;
            }
            return new AdditiveExpr(dfdx, new Product(this.argument, lnk));
        }
        // A base that depends on var adds the term built from ln(argument), dkdx and the base, set
        // against the square of ln(base) held in denom.
        PowerNode denom = new PowerNode(lnk, IntValue.TWO);
        Product lnGkfgk = new Product(new NaturalLog(this.argument),
                new AdditiveExpr(dkdx, this.base));

        if (NumberConversions.isZero(dfdx)) {
            return new AdditiveExpr(new Negation(lnGkfgk), denom);
        }
        Product fLnkDfdx = new Product(new AdditiveExpr(dfdx, this.argument),
                lnk);
        return new AdditiveExpr(new SubtractNode(fLnkDfdx, lnGkfgk), denom);
    }

    @Override
    protected Expr transformExpr(Expr expr) throws EvalException {
        throw new EvalException();
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        // The argument's limit is computed first. A base that is not a positive real constant is
        // handed to an expression over natural logs instead, so evaluateWith only runs with the
        // logOfBase set by the constructor.
        LimitValue argLimit = this.argument.evaluateAt(point);
        if (!(base instanceof RealValue) || ((RealValue) base).sign() <= 0) {
            return new AdditiveExpr(new NaturalLog(argument), new NaturalLog(base)).evaluateAt(point);
        }
        return evaluateWith(argLimit, point);
    }

    @Override
    protected LimitValue evaluateWith(LimitValue value, LimitPoint point) {
        // An argument tending to 0 gives negative infinity when approached from the right, and
        // UNDEFINED otherwise.
        if (NumberConversions.isZero(value.getValue())) {
            return point.isRight() ? LimitValue.NEGATIVE_INFINITY : LimitValue.UNDEFINED;
        }
        return new LimitValue(transformValue(value.getValue()));
    }

    @Override
    @SneakyThrows
    public Expr simplify() {
        if (this.argument == null) {
            throw new EvalException();
        }
        Expr argumentSimplified = this.argument.simplify();
        Expr baseSimplified = this.base.simplify();
        // The two-argument constructor is used, so the simplified node carries no ExprInfo.
        return new Logarithm(argumentSimplified, baseSimplified);
    }

    @Override
    protected Expr rebuild(Expr argument) {
        // rebuild and rebuildWith both keep the current base and replace only the argument.
        return new Logarithm(argument, this.base);
    }

    @Override
    protected Expr rebuildWith(Expr argument) {
        return new Logarithm(argument, this.base);
    }

    @Override
    public Expr substitute2(SymbolRef variable, us.evveno.expr.Expr substitution) {
        Expr argumentSub = this.argument.substitute2(variable, substitution);
        Expr baseSub = this.base.substitute2(variable, substitution);
        // This is a reference comparison. When neither part changed, the same node is returned
        // rather than a copy.
        if ((argumentSub != this.argument) || (baseSub != this.base)) {
            return new Logarithm(argumentSub, baseSub);
        }
        return this;
    }

    @Override
    protected boolean evaluateAt(FunctionNode<?, ?> obj) {
        // Matches only another Logarithm whose inherited parts match and whose base is sameAs this
        // base. equivalentNode below does the same with isEquivalent.
        return (obj instanceof Logarithm)
                && (super.evaluateAt(obj))
                && (this.base.sameAs(((Logarithm) obj).getBase()));
    }

    @Override
    protected boolean equivalentNode(FunctionNode<?, ?> obj) {
        return (obj instanceof Logarithm)
                && (super.equivalentNode(obj))
                && (this.base.isEquivalent(((Logarithm) obj).getBase()));
    }

    public Expr getBase() {
        return this.base;
    }

    @Override
    public EqualsRelation createRelation(Expr ans) {
        // Solves log_base(argument) = ans as argument = base^ans.
        return new EqualsRelation(this.argument, new PowerNode(this.base, ans));
    }

    @Override
    public EqualsRelation defaultRelation() {
        // With no answer given, the argument is related to the empty set.
        return new EqualsRelation(this.argument, EmptySet.INSTANCE);
    }
}
