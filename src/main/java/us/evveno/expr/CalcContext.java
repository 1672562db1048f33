/*
 * Evaluation environment mapping symbols to bound expressions, with per-symbol dependency sets, a
 * target expression and a frozen flag. Lookups, binds and unbinds act directly on one map, so
 * SymbolRef.evaluate can remove a binding for a while and put it back. copy gives fresh maps and
 * fresh dependency sets but the same frozen flag object, so freezing either context freezes both.
 */
package us.evveno.expr;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import us.evveno.context.FunctionDefinition;

public class CalcContext {
    protected Expr value;
    protected Map<SymbolRef, Expr> variables = new HashMap();
    protected Map<SymbolRef, Set<SymbolRef>> dependencies = new HashMap();
    /**
     * Held as a shared object rather than a plain boolean; copyFrom and copyFlagsFrom hand this
     * same instance to the other context.
     */
    protected AtomicBoolean frozen = new AtomicBoolean();

    // variables

    public Expr lookup(SymbolRef var) {
        return variables.get(var);
    }

    public boolean isDefined(SymbolRef var) {
        return variables.containsKey(var);
    }

    public void bind(SymbolRef var, Expr val) {
        variables.put(var, val);
    }

    public void unbind(SymbolRef var) {
        variables.remove(var);
    }

    /**
     * Returns the map's live key view, so later binds and unbinds show through it, and removing a
     * key from the view removes the binding.
     */
    public Set<SymbolRef> variableNames() {
        return variables.keySet();
    }

    // dependencies

    public Set<SymbolRef> dependenciesOf(SymbolRef name) {
        Set<SymbolRef> result = dependencies.get(name);
        // An unknown name gets an empty set stored on first request, so callers can add to the
        // returned set directly and the additions persist.
        if (result == null) {
            result = new HashSet();
            dependencies.put(name, result);
        }
        return result;
    }

    // context management

    public boolean isFrozen() {
        return frozen.get();
    }

    public void freeze() {
        frozen.set(true);
    }

    public String toString() {
        return "CalcContext [vars=" + variables + "]";
    }

    public FunctionDefinition findFunction(String name) {
        return null;
    }

    public Collection<FunctionDefinition> functions() {
        return Collections.emptyList();
    }

    public void register(FunctionDefinition def) {
    }

    protected void copyFrom(CalcContext ctx) {
        this.variables = new HashMap(ctx.variables);

        this.dependencies = new HashMap();
        for (Map.Entry<SymbolRef, Set<SymbolRef>> entry : ctx.dependencies.entrySet()) {
            this.dependencies.put(entry.getKey(), new HashSet(entry.getValue()));
        }

        this.value = ctx.value;
        this.frozen = ctx.frozen;
    }

    public CalcContext copy() {
        CalcContext result = new CalcContext();
        result.copyFrom(this);
        return result;
    }

    public Expr getTarget() {
        return value;
    }

    public void setTarget(Expr expr) {
        value = expr;
    }

    public void copyFlagsFrom(CalcContext ctx) {
        this.frozen = ctx.frozen;
    }
}
