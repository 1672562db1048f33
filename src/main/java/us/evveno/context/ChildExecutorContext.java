/*
 * Extends the child scope with functions registered locally: a local registration shadows a parent
 * function of the same name, and functions() merges both sides. Unlike ChildContext, the frozen
 * flag here is this context's own, so freezing a child leaves the parent untouched.
 */
package us.evveno.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import us.evveno.expr.CalcContext;

/**
 * A {@link CalcContext} that looks up name in a parent context.
 *
 */
public class ChildExecutorContext extends ChildContext {
    
    protected Map<String,FunctionDefinition> executors;
    
    public ChildExecutorContext(CalcContext parent) {
        super(parent);
        executors = new HashMap<String, FunctionDefinition>();
    }

    @Override
    public FunctionDefinition findFunction(String name) {
        FunctionDefinition function = executors.get(name);
        return (function == null) ? parent.findFunction(name) : function;
    }
    
    @Override
    public Collection<FunctionDefinition> functions() {
        Collection<FunctionDefinition> result;
        // Parent functions come first, then local ones, and a name defined in both appears twice
        // in the merged list. When only one side has entries, that side's collection is returned
        // directly, not copied.
        if (executors.size() > 0) {
            Collection<FunctionDefinition> parentFunctions = parent.functions();
            if (parentFunctions.size() == 0) {
                result = executors.values();
            } else {
                result = new ArrayList<FunctionDefinition>(parentFunctions);
                result.addAll(executors.values());
            }
        } else {
            result = parent.functions();
        }
        return result;
    }
    
    @Override
    public void register(FunctionDefinition function) {
        // Registering a second function with the same name replaces the first, in this context
        // only.
        executors.put(function.getName(), function);
        
    }
    
    @Override
    public boolean isFrozen() {
        return frozen.get();
    }

    @Override
    public void freeze() {
        frozen.set(true);
    }
    
    @Override
    public String toString() {
        return "ChildExecutorContext [executors=" + executors + ", vars=" + variables + "]";
    }

    protected void copyFrom(ChildExecutorContext other) {
        super.copyFrom(other);
        executors = new HashMap<String, FunctionDefinition>(other.executors);
    }

    @Override
    public CalcContext copy() {
        // Because copy has the static type ChildExecutorContext, copyFrom resolves to the overload
        // above, which also duplicates the executors map so later registrations on either context
        // stay separate.
        ChildExecutorContext copy = new ChildExecutorContext(parent);
        copy.copyFrom(this);
        return copy;
    }
}
