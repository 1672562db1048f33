package us.evveno.expr.node;

import us.evveno.display.Displayable;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;

/**
 * An expression that delegates its evaluation, formatting and comparison
 * to another expression. The delegate can be recovered with getOperand().
 *
 * @param <T> the expression type that this wraps
 */
public abstract class DelegatingNode<T extends Expr>
    implements Wrapped<T>, Expr, Displayable {
    protected T inner;
    
    public ParseInfo getStyle() {
        // This node reports no style of its own and does not pass on the delegate's style.
        return null;
    }
    
    public DelegatingNode(T e) {
        inner = e;
    }
    @Override
    public T getOperand() {
        return inner;
    }
    @Override
    public Function evaluate(CalcContext context) {
        return inner.evaluate(context);
    }
    @Override
    public Expr isNumeric() {
        return inner.isNumeric();
    }
    @Override
    public Expr substitute(SymbolRef vs, Expr ex) {
        return inner.substitute(vs, ex);
    }
    /**
     * Series comes from the delegate, so parent operators parenthesise the wrapper exactly as they
     * would the delegate.
     */
    @Override
    public int getSeries() {
        return inner.getSeries();
    }
    @Override
    public ExprType getType() {
        return inner.getType();
    }
    
    @Override
    public String toString() {
        return format3(false);
    }

    @Override
    public String format3(boolean dflt) {
        return inner.format3(dflt);
    }

    @Override
    public void appendTo(StringBuilder sb, int sups) {
        inner.appendTo(sb, sups);
    }
    
    /** Two expressions are equal if their delegates are equal. */
    @Override
    public boolean equals(Object other) {
        // Equal only to another DelegatingNode whose delegate is sameAs this one's. It is never
        // equal to the bare delegate.
        if (other instanceof DelegatingNode) {
            return equalsDelegate((DelegatingNode<?>) other);
        }
        return false;
    }
    
    //overrides Expr interface; equivalent to equalsDelegate
    @Override
    public boolean sameAs(Expr other) {
        if (other instanceof DelegatingNode) {
            return equalsDelegate((DelegatingNode<?>) other);
        }
        return false;
    }
    
    protected boolean equalsDelegate(DelegatingNode<?> other) {
        return inner.sameAs(other.inner);
    }
    
    @Override
    public boolean isEquivalent(Expr other) {
        if (other instanceof DelegatingNode) {
            // Only the other side is unwrapped, and only by one level. This lets a wrapper be
            // equivalent to its bare delegate even though equals says otherwise.
            other = ((DelegatingNode<?>) other).inner;
        }
        return inner.isEquivalent(other);
    }
    
    /** The hash code of an expression is its delegate's. */
    @Override
    public int hashCode() {
        // Shares the delegate's hash, so a wrapper and its bare delegate collide without being
        // equal.
        return inner.hashCode();
    }
}
