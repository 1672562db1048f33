/*
 * Layers a local variable scope over a parent CalcContext. Variable lookups and definition checks
 * try the local bindings first and fall back to the parent. Functions and the frozen state come
 * entirely from the parent. copy keeps the same parent and duplicates only the local state.
 */
package us.evveno.context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;

/**
 * A {@link CalcContext} that looks up name in a parent context.
 *
 */
public class ChildContext extends CalcContext {
    
    /**
     * Shared, not copied: each child and every copy of it delegates to this same parent object.
     */
    protected CalcContext parent;
    
    public ChildContext(CalcContext parent) {
        this.parent = parent;
    }

    @Override
    public Expr lookup(SymbolRef symbol) {
        Expr expr = super.lookup(symbol);
        return (expr == null) ? parent.lookup(symbol) : expr;
    }
    
    @Override
    public boolean isDefined(SymbolRef symbol) {
        boolean result = variables.containsKey(symbol);
        // A local key counts as defined even when it is bound to null, so a local binding hides
        // the parent's definition for this check.
        return (!result) ? parent.isDefined(symbol) : result;
    }
    
    @Override
    public Set<SymbolRef> variableNames() {
        Set<SymbolRef> result;
        // With no local variables, the parent's set is returned as is rather than copied;
        // otherwise a new set holds the union of both.
        if (variables.size() > 0) {
            result = new HashSet<SymbolRef>(parent.variableNames());
            result.addAll(variables.keySet());
        } else {
            result = parent.variableNames();
        }
        return result;
    }
 
    @Override
    public boolean isFrozen() {
        return parent.isFrozen();
    }

    @Override
    public void freeze() {
        parent.freeze();
    }

    @Override
    public FunctionDefinition findFunction(String name) {
        return parent.findFunction(name);
    }
    
    @Override
    public Collection<FunctionDefinition> functions() {
        return parent.functions();
    }

    @Override
    public String toString() {
        return "ChildContext [parent=" + parent + ", vars=" + variables + "]";
    }

    @Override
    public CalcContext copy() {
        ChildContext copy = new ChildContext(parent);
        copy.copyFrom(this);
        return copy;
    }
}
