/*
 * Represents the absolute value of one argument on top of DelegatingExpr, which calls back into
 * the overrides here. Numeric values go through the shared simplifier, which sends complex terms
 * to magnitude and flips negative reals. Limits keep non-infinite values on that same path and
 * turn any infinite argument into positive infinity. transformExpr builds a SignFunction of the
 * argument times the given expression. createRelation turns |argument| = right into an
 * EqualsRelation on the argument alone, whose right side is a set, a ±value or a piecewise choice,
 * depending on how far right can be evaluated.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.GreaterThanRelation;
import us.evveno.expr.LessThan;
import us.evveno.expr.Proposition;
import us.evveno.expr.RelationFactory;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.PolarComplex;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.algebra.exprs.EmptySet;
import us.evveno.algebra.exprs.SetList;
import us.evveno.display.ExprInfo;

public class Abs extends DelegatingExpr implements RelationFactory {
    public Abs(final Expr expr)
    {
        super("abs", expr);
    }

    public Abs(final Expr expr, final ExprInfo info)
    {
        super("abs", expr, info);
    }

    /**
     * Complex terms go through magnitude. Any other term is cast to RealValue, so a non-complex
     * value of another type throws ClassCastException. The result is never negative.
     */
    public static final TermMapper simplifier = new TermMapper() {
        @Override
        public NumericValue mapTerm(NumericValue term) {
            RealValue value;
            if (term instanceof ComplexNumber) {
                value = magnitude((ComplexNumber)term);
            } else {
                value = (RealValue)term;
                // Only the sign is tested, so zero and positive reals come back as the same
                // instance, e.g. -2.5 becomes 2.5 and 0 stays 0.
                if (value.sign() < 0) {
                    value = value.negate();
                }
            }
            return value;
        }
    };

    @Override
    protected NumericValue transformValue(NumericValue value)
    {
        return simplifier.mapTerm(value);
    }

    @Override
    protected LimitValue evaluateWith(final LimitValue arg, final LimitPoint limit) {
        LimitValue limitValue = null;
        // Any infinite argument gives an infinite result with sign 1; a growth with negative sign
        // is negated, so the reported growth never has a negative sign.
        if (arg.isInfinite()) {
            Growth growth = arg.getGrowth();
            if (growth != null) {
                if (growth.sign() < 0) {
                    limitValue = LimitValue.ofInfinity(1, growth.negate());
                } else {
                    limitValue = LimitValue.ofInfinity(1, growth);
                }
            } else {
                // Without growth information only the direction is known, and after taking the
                // absolute value it is always positive.
                limitValue = LimitValue.POSITIVE_INFINITY;
            }
        } else {
            // Non-infinite values reuse transformValue, so limits and plain evaluation apply the
            // same rule to each value.
            NumericValue value = transformValue(arg.getValue());
            limitValue = new LimitValue(value);
        }
        return limitValue;
    }

    /**
     * A PolarComplex stays exact: it is normalized, made real, then made non-negative. Other
     * complex values drop to doubles taken from getName and getArgument. Math.hypot avoids
     * overflow when squaring, e.g. 3 and 4 give 5.
     */
    public static RealValue magnitude(final ComplexNumber term) {
        RealValue value;
        if (term instanceof PolarComplex) {
            value = ((PolarComplex)term).normalize().getModulus();
            if (value.sign() < 0) {
                value = value.negate();
            }
        } else {
            // Real and imaginary parts are converted to double here, so exact inputs lose
            // precision and the result is always a floating RealNumber.
            final double re = NumberConversions.toDouble(term.getReal());
            final double im = NumberConversions.toDouble(term.getImaginary());
            value = new RealNumber(Math.hypot(re, im));
        }
        return value;
    }

    @Override
    protected Expr transformExpr(Expr expr) {
        // A zero expression short-circuits to exact zero before any SignFunction is built; a one
        // returns the SignFunction alone, and anything else becomes SignFunction(argument) times
        // expr.
        if (NumberConversions.isZero(expr)) {
            return IntValue.ZERO;
        }
        Expr abs = new SignFunction(argument, true);
        return (NumberConversions.isOne(expr)) ? abs : new Product(abs, expr);
    }

    @Override
    protected Expr rebuild(final Expr arg)
    {
        // A numeric argument is folded at once, e.g. rebuilding with -4 yields 4 rather than an
        // Abs node; rebuildWith below always keeps the node.
        return (arg instanceof NumericValue) ?
            transformValue((NumericValue)arg) : new Abs(arg);
    }

    @Override
    protected Expr rebuildWith(final Expr arg)
    {
        return new Abs(arg);
    }

    @Override
    public EqualsRelation createRelation(Expr right) {
        NumericValue value;
        if (right instanceof NumericValue) {
            value = (NumericValue)right;
        } else {
            value = null;
            try {
                // A fresh CalcContext is used here. Any exception is swallowed and leaves value
                // null, which sends control to the piecewise branch below.
                value = right.evaluateRelation(new CalcContext());
            } catch (Exception e) {}
        }
        EqualsRelation relation = null;
        if (value != null) {
            if (value instanceof RealValue) {
                if (value.sign() < 0) {
                    // |x| = negative value has no solution
                    relation = new EqualsRelation(argument, EmptySet.INSTANCE);
                } else if (value.sign() == 0) {
                    // |x| = 0
                    relation = new EqualsRelation(argument, IntValue.ZERO);
                } else {
                    // |x| = c gives x = ±c
                    if (right instanceof NumericValue) {
                        // With a literal right side the two roots are listed exactly, negative
                        // first, e.g. |x| = 3 gives x in {-3, 3}.
                        relation = new EqualsRelation(argument,
                                new SetList(Arrays.asList(value.negateValue(), (NumericValue)value)));
                    } else {
                        // When right is an expression that only evaluated to a positive value, the
                        // relation keeps it symbolic as ±right instead of the number it evaluated
                        // to.
                        relation = new EqualsRelation(argument,
                                new PlusMinusFunction(right));
                    }
                }
            } else if (value.sign() == 0) {
                // |x| = 0
                relation = new EqualsRelation(argument, IntValue.ZERO);
            } else {
                // |x| cannot equal a non-zero non-real value
                relation = new EqualsRelation(argument, EmptySet.INSTANCE);
            }
        } else {
            // Right could not be evaluated, so the result depends on its sign. The two lists are
            // built in parallel: right < 0 with the empty set, right = 0 with zero, and right > 0
            // with ±right.
            List<Proposition> list = new ArrayList<Proposition>();
            list.add(new LessThan(right, IntValue.ZERO));
            list.add(new EqualsRelation(right, IntValue.ZERO));
            list.add(new GreaterThanRelation(right, IntValue.ZERO));
            List<Expr> pieces = new ArrayList<Expr>();
            pieces.add(EmptySet.INSTANCE);
            pieces.add(IntValue.ZERO);
            pieces.add(new PlusMinusFunction(right));
            PiecewiseFunction func = new PiecewiseFunction(pieces, list);
            relation = new EqualsRelation(argument, func);
        }
        return relation;
    }

    @Override
    public EqualsRelation defaultRelation() {
        // With no right side to solve against, the default relation states that the argument
        // equals the empty set.
        return new EqualsRelation(argument, EmptySet.INSTANCE);
    }
}
