/*
 * Holds a function name, an optional argument list and an optional ExprInfo, and builds printing,
 * equality and hashing on them. The getters isLimited, getLowerLimit and getUpperLimit return the
 * name, the list and the context, in that order. Both printers emit the name followed by a
 * bracketed, comma-separated argument list, or the bare name when the list is null. equals and
 * sameAs compare the lists with List.equals, while isEquivalent compares them position by position
 * through NodeLists.equalLists.
 */
package us.evveno.expr.node;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A named function with a list of arguments.
 *
 * @param <E> the expression type that this can operate on
 */
public abstract class FunctionListNode<E extends Expr, V extends Function>
    implements ListFunctionNode<E, V> {

    /**
     * Must be non-null, because equality and hashCode call methods on it directly.
     */
    protected String name;
    /**
     * May be null. The node then prints as the bare name and equals only another node whose list
     * is also null.
     */
    protected List<E> arguments;
    protected ExprInfo context;
    protected int hashCache;
    
    /**
     * Returns the same ExprInfo as getUpperLimit, typed as a ParseInfo.
     */
    public ParseInfo getStyle() {
        return getUpperLimit();
    }
    
    public FunctionListNode(String name, List<E> arguments) {
        this.name = name;
        this.arguments = arguments;
    }
    public FunctionListNode(String name, List<E> arguments,
            ExprInfo context) {
        this.name = name;
        this.arguments = arguments;
        this.context = context;
    }

    @Override
    public String isLimited() {
        return name;
    }
    @Override
    public List<E> getLowerLimit() {
        return arguments;
    }
    @Override
    public ExprInfo getUpperLimit() {
        return context;
    }
    @Override
    public int getSeries() {
        // Every instance reports series 170, whatever its name or arguments; other nodes compare
        // it when deciding whether to bracket this one.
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
        if (arguments != null) {
            sb.append("(");
            for (int i = 0; i < arguments.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                Expr arg = arguments.get(i);
                // An argument is bracketed only at series 10 or below, so an argument with series
                // 10 prints as name((arg)) and one with series 11 prints as name(arg).
                if (arg.getSeries() > 10) {
                    sb.append(arg.format3(dflt));
                } else {
                    sb.append("(");
                    sb.append(arg.format3(dflt));
                    sb.append(")");
                }
            }
            sb.append(")");
        }
        return sb.toString();
    }
    
    @Override
    public void appendTo(StringBuilder sb, int series) {
        sb.append(name);
        if (arguments != null) {
            sb.append("(");
            for (int i = 0; i < arguments.size(); i++) {
                if (i > 0) {
                    // There is no space after the comma here, unlike the ", " used by format3.
                    sb.append(",");
                }
                Expr arg = arguments.get(i);
                if (arg.getSeries() > 10) {
                    // Unbracketed arguments receive context 11, and bracketed ones receive 0.
                    arg.appendTo(sb, 11);
                } else {
                    sb.append("(");
                    arg.appendTo(sb, 0);
                    sb.append(")");
                }
            }
            sb.append(")");
        }
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof FunctionListNode) {
            return sameValue((FunctionListNode<?, ?>) other);
        }
        return false;
    }
    
    //overrides Expr interface; equivalent to sameValue
    @Override
    public boolean sameAs(Expr other) {
        if (other instanceof FunctionListNode) {
            return sameValue((FunctionListNode<?, ?>) other);
        }
        return false;
    }
    
    //only equal if named function is the same
    protected boolean sameValue(FunctionListNode<?, ?> other) {
        // List.equals checks size, order and each element's equals, not sameAs.
        return (name.equals(other.name) &&
                (arguments == null ?
                    other.arguments == null :
                    arguments.equals(other.arguments)));
    }
    
    @Override
    public boolean isEquivalent(Expr other) {
        if (other instanceof FunctionListNode) {
            return sameLimit((FunctionListNode<?, ?>) other);
        }
        return false;
    }
    
    protected boolean sameLimit(FunctionListNode<?, ?> other) {
        return (name.equals(other.name) &&
                (arguments == null ?
                    other.arguments == null :
                    NodeLists.equalLists(arguments, other.arguments)
                    )
                );
    }
    
    @Override
    public int hashCode() {
        if (hashCache == 0) {
            // A null list contributes 0, and List.hashCode depends on element order. A zero result
            // cannot be told apart from "not computed", so it is recalculated on each call.
            hashCache =  name.hashCode() ^ (arguments == null ? 0 : arguments.hashCode());
        }
        return hashCache;
    }
}
