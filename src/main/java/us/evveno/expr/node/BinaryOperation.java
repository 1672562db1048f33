/*
 * Gives binary nodes their shared state, two operands and an optional FractionInfo, and builds
 * printing, equality and hashing on getOperator and getSeries, which it calls but does not define.
 * Both printers compare each operand's getSeries with this node's to decide where brackets go.
 * equals and sameAs match operator text and compare the children with sameAs. isEquivalent instead
 * matches the concrete class and compares the children with isEquivalent. The hash is worked out
 * once from the operator and both operands and then cached.
 */
package us.evveno.expr.node;

import us.evveno.display.FractionInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A binary node containing an operator.
 *
 * @param <E> the expression type that this can operate on
 */
public abstract class BinaryOperation<E extends Expr, V extends Function>
    implements BinaryNode<E, V> {
    
    /**
     * These are public and mutable, yet the cached hash reads them; reassigning either after
     * hashCode has run leaves hashCache stale.
     */
    public E left,
             right;
    /**
     * Stays null when the two-argument constructor is used, and getContext and getStyle then
     * return null.
     */
    protected FractionInfo context;
    protected int hashCache;
    
    /**
     * Returns the same object as getContext, typed as a ParseInfo.
     */
    public ParseInfo getStyle() {
        return getContext();
    }
    
    public BinaryOperation(E left, E right) {
        this.left = left;
        this.right = right;
    }
    public BinaryOperation(E left, E right, FractionInfo context) {
        this.left = left;
        this.right = right;
        this.context = context;
    }
    @Override
    public E getFormula() {
        return left;
    }
    @Override
    public E getRight() {
        return right;
    }
    @Override
    public FractionInfo getContext() {
        return context;
    }

    @Override
    public String toString() {
        return format3(false);
    }
    
    @Override
    public String format3(boolean dflt) {
        StringBuilder sb = new StringBuilder();
        // The left operand prints bare when its series is at least this node's, and in brackets
        // otherwise; the right side uses a strict test. With this node and both operands at series
        // 100, the left prints bare but the right is bracketed, so a same-level node nested on the
        // right keeps its brackets.
        if (left.getSeries() >= getSeries()) {
            sb.append(left.format3(dflt));
        } else {
            sb.append("(");
            sb.append(left.format3(dflt));
            sb.append(")");
        }
        sb.append(getOperator());
        if (right.getSeries() > getSeries()) {
            sb.append(right.format3(dflt));
        } else {
            sb.append("(");
            sb.append(right.format3(dflt));
            sb.append(")");
        }
        return sb.toString();
    }
    
    @Override
    public void appendTo(StringBuilder sb, int series) {
        int sups = getSeries();
        
        // Unlike format3, this passes a context value down: sups to the left, sups+1 to the right,
        // and 0 inside brackets.
        if (left.getSeries() >= sups) {
            left.appendTo(sb, sups);
        } else {
            sb.append("(");
            left.appendTo(sb, 0);
            sb.append(")");
        }
        sb.append(getOperator());
        if (right.getSeries() > sups) {
            right.appendTo(sb, sups+1);
        } else {
            sb.append("(");
            right.appendTo(sb, 0);
            sb.append(")");
        }
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof BinaryNode) {
            return equalsStructurally((BinaryNode) other);
        }
        return false;
    }
    
    //overrides Expr interface; equivalent to equalsStructurally
    @Override
    public boolean sameAs(Expr other) {
        if (other instanceof BinaryNode) {
            return equalsStructurally((BinaryNode) other);
        }
        return false;
    }
    
    protected boolean equalsStructurally(BinaryNode<?, ?> other) {
        return (this.getOperator().equals(other.getOperator()) &&
                this.left.sameAs(other.getFormula()) &&
                this.right.sameAs(other.getRight()));
    }
    
    @Override
    public boolean isEquivalent(Expr other) {
        if (other instanceof BinaryNode) {
            return equivalentStructurally((BinaryNode) other);
        }
        return false;
    }
    
    protected boolean equivalentStructurally(BinaryNode<?, ?> other) {
        // The operator text is not compared here; matching concrete classes take its place.
        return (this.getClass().equals(other.getClass()) &&
                this.left.isEquivalent(other.getFormula()) &&
                this.right.isEquivalent(other.getRight()));
    }
    
    @Override
    public int hashCode() {
        // A hash of 0 also means "not yet computed", so a hash that works out to 0 is recalculated
        // on every call. Because XOR is symmetric, swapping left and right gives the same hash.
        if (hashCache == 0) {
            hashCache = getOperator().hashCode() ^ left.hashCode() ^ right.hashCode();
        }
        return hashCache;
    }
}
