/*
 * Pairs an expression with a numeric value already known for it. evaluate goes through
 * evaluateRelation and returns that stored value without using the context. differentiate,
 * evaluateAt and both substitute methods pass straight to the inner expression and return its
 * results, which no longer carry the value. COMPARATOR orders these wrappers through compareWith
 * and treats a failed comparison as a tie.
 */
package us.evveno.algebra.exprs;

import java.util.Comparator;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.DelegatingNode;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class ExprWithValue
    extends DelegatingNode<us.evveno.function.Expr>
    implements ExprComparable {

    public static final Comparator<ExprComparable> COMPARATOR = new QuietComparator();

    private NumericValue value;

    @Override
    public Expr substitute(SymbolRef ref, Expr n2) {
        return substitute2(ref, n2);
    }

    @Override
    public Function evaluate(CalcContext c) {
        return evaluateRelation(c);
    }

    @Override
    public Expr isNumeric() {
        return simplify();
    }

    public ExprWithValue(us.evveno.function.Expr inner, NumericValue value) {
        super(inner);
        this.value = value;
    }
    
    @Override
    public int compareWith(ExprComparable other) throws EvalException {
        // The inner expression is asked first even when the value is comparable too; only when
        // neither is comparable does the comparison throw.
        if (inner instanceof ExprComparable) {
            return ((ExprComparable) inner).compareWith(other);
        } else if (value instanceof ExprComparable) {
            return ((ExprComparable) value).compareWith(other);
        } else {
            throw new EvalException("Not comparable");
        }
    }
    
    @Override
    public NumericValue evaluateRelation(CalcContext c) {
        return value;
    }

    @Override
    public us.evveno.function.Expr differentiate(SymbolRef ref) {
        return inner.differentiate(ref);
    }

    @Override
    public LimitValue evaluateAt(LimitPoint l) throws EvalException {
        return inner.evaluateAt(l);
    }

    @Override
    public us.evveno.function.Expr simplify() {
        // Returns the wrapper itself rather than a simplified inner expression, so the pairing
        // with the value survives. isNumeric() returns this result too.
        return this;
    }

    @Override
    public us.evveno.function.Expr substitute2(SymbolRef ref, Expr n2) {
        return inner.substitute2(ref, n2);
    }

}
