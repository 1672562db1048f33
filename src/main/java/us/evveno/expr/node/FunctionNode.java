/*
 * Holds a function name, one argument and an optional ExprInfo, and gives them printing, equality
 * and hashing. Every instance reports series 170. Both printers always put the argument in
 * brackets after the name, whatever its series. equals and sameAs need matching names and
 * arguments that are sameAs. isEquivalent needs matching names and arguments that are
 * isEquivalent, without checking the concrete class. The hash is cached after its first nonzero
 * computation.
 */
package us.evveno.expr.node;

import us.evveno.display.ExprInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A named function with a single argument.
 *
 * @param <E> the expression type that this can operate on
 */
public abstract class FunctionNode<E extends Expr, V extends Function>
    implements FunctionNodeType<E, V> {
    
    protected String name;
    /**
     * This is public and read by the cached hash. It must be non-null, since printing, comparison
     * and hashing all call into it.
     */
    public E argument;
    protected ExprInfo context;
    protected int hashCache;
    
    public ParseInfo getStyle() {
        return getContext();
    }
    
    public FunctionNode(String name, E argument) {
        this.argument = argument;
        this.name = name;
    }
    public FunctionNode(String name, E argument, ExprInfo context) {
        this.argument = argument;
        this.name = name;
        this.context = context;
    }
    
    @Override
    public String getName() {
        return name;
    }
    @Override
    public E getArgument() {
        return argument;
    }
    @Override
    public ExprInfo getContext() {
        return context;
    }
    @Override
    public int getSeries() {
        return 170;
    }
    
    @Override
    public String toString() {
        return format3(false);
    }
    
    @Override
    public String format3(boolean dflt) {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append("(");
        sb.append(argument.format3(dflt));
        sb.append(")");
        return sb.toString();
    }
    
    @Override
    public void appendTo(StringBuilder sb, int series) {
        sb.append(name);
        sb.append("(");
        // The argument always sits inside the name's brackets, so it gets context 0 regardless of
        // the series passed in.
        argument.appendTo(sb, 0);
        sb.append(")");
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof FunctionNode) {
            return evaluateAt((FunctionNode<?, ?>) other);
        }
        return false;
    }
    
    //overrides Expr interface; equivalent to evaluateAt
    @Override
    public boolean sameAs(Expr other) {
        if (other instanceof FunctionNode) {
            return evaluateAt((FunctionNode<?, ?>) other);
        }
        return false;
    }
    
    //only equal if named function is the same
    protected boolean evaluateAt(FunctionNode<?,?> other) {
        return name.equals(other.name) && argument.sameAs(other.argument);
    }
    
    @Override
    public boolean isEquivalent(Expr other) {
        if (other instanceof FunctionNode) {
            return equivalentNode((FunctionNode<?, ?>) other);
        }
        return false;
    }
    
    protected boolean equivalentNode(FunctionNode<?, ?> other) {
        // Only the name and the argument count here, so two different FunctionNode subclasses with
        // the same name and equivalent arguments are equivalent.
        return name.equals(other.name) && argument.isEquivalent(other.argument);
    }

    @Override
    public int hashCode() {
        if (hashCache == 0) {
            // A result of 0 is indistinguishable from the unset cache and is recalculated on each
            // call.
            hashCache = name.hashCode() ^ argument.hashCode();
        }
        return hashCache;
    }
}
