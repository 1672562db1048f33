/*
 * Holds one operand and an optional BracketInfo. It prints, compares and hashes the node using
 * getName and isPrefix, which it calls but does not define. The operator text goes before the
 * operand when isPrefix is true and after it otherwise. Every instance reports series 150. equals
 * and sameAs accept any UnaryNode2 and compare name, placement and operand sameAs. isEquivalent
 * compares concrete class, placement and operand isEquivalent.
 */
package us.evveno.expr.node;

import us.evveno.display.BracketInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * An expression containing a single operator.
 *
 * @param <E> the expression type that this operates on
 */
public abstract class UnaryNode<E extends Expr, V extends Function>
    implements UnaryNode2<E, V> {
    
    /**
     * This is read by the cached hash and by every printer and comparison, so it must be non-null
     * for them.
     */
    protected E operand;
    protected BracketInfo context;
    protected int hashCache;
    
    public ParseInfo getStyle() {
        return getContext();
    }
    public UnaryNode(E operand) {
        this.operand = operand;
    }
    public UnaryNode(E op, BracketInfo context) {
        operand = op;
        this.context = context;
    }
    
    @Override
    public E getOperand() {
        return operand;
    }
    @Override
    public BracketInfo getContext() {
        return context;
    }
    
    @Override
    public int getSeries() {
        return 150;
    }

    @Override
    public String toString() {
        return format3(false);
    }
    
    @Override
    public String format3(boolean dflt) {
        StringBuilder sb = new StringBuilder();
        boolean prefix = isPrefix();
        if (prefix) {
            sb.append(getName());
        }
        // The operand prints bare at series 150 or above, so a nested UnaryNode, also at 150, is
        // not bracketed while an operand at 149 is.
        if (operand.getSeries() >= getSeries()) {
            sb.append(operand.format3(dflt));
        } else {
            sb.append("(");
            sb.append(operand.format3(dflt));
            sb.append(")");
        }
        if (!prefix) {
            sb.append(getName());
        }
        return sb.toString();
    }
    
    @Override
    public void appendTo(StringBuilder sb, int sups) {
        boolean prefix = isPrefix();
        if (prefix) {
            sb.append(getName());
        }
        int series = getSeries();
        if (operand.getSeries() >= series) {
            // A bare operand receives this node's series as context, and a bracketed one receives
            // 0.
            operand.appendTo(sb, series);
        } else {
            sb.append("(");
            operand.appendTo(sb, 0);
            sb.append(")");
        }
        if (!prefix) {
            sb.append(getName());
        }
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof UnaryNode2) {
            return equalsNode((UnaryNode2<?, ?>) other);
        }
        return false;
    }
    
    //overrides Expr interface; equivalent to equalsNode
    @Override
    public boolean sameAs(Expr other) {
        if (other instanceof UnaryNode2) {
            return equalsNode((UnaryNode2<?, ?>) other);
        }
        return false;
    }
    
    /**
     * Reads the operand through getOperand rather than the field, so a subclass override of
     * getOperand takes effect.
     */
    protected boolean equalsNode(UnaryNode2<?, ?> other) {
        return (getName().equals(other.getName()) &&
                isPrefix() == other.isPrefix() &&
                getOperand().sameAs(other.getOperand()));
    }
    
    @Override
    public boolean isEquivalent(Expr other) {
        if (other instanceof UnaryNode2) {
            return equivalentNode((UnaryNode2<?, ?>) other);
        }
        return false;
    }
    
    protected boolean equivalentNode(UnaryNode2<?, ?> other) {
        // The operator name is not compared here; equal concrete classes stand in for it.
        return (this.getClass().equals(other.getClass()) &&
                isPrefix() == other.isPrefix() && 
                getOperand().isEquivalent(other.getOperand()));
    }
    
    @Override
    public int hashCode() {
        if (hashCache == 0) {
            hashCache = getName().hashCode() ^ operand.hashCode();
            if (isPrefix()) {
                // Flipping all bits keeps the prefix and suffix forms apart. If the name hash XOR
                // the operand hash is 5, the prefix node hashes to -6 and the suffix node to 5.
                hashCache ^= -1;
            }
        }
        return hashCache;
    }
}
