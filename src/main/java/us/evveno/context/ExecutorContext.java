/*
 * Keeps a name-keyed registry of function definitions on top of CalcContext's variable handling.
 * copy gives a new context with its own map that holds the same definition objects.
 */
package us.evveno.context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import us.evveno.expr.CalcContext;

/**
 * A {@link CalcContext} of functions.
 *
 */
public class ExecutorContext extends CalcContext {
    
    protected Map<String,FunctionDefinition> executors;
    
    public ExecutorContext() {
        executors = new HashMap<String, FunctionDefinition>();
    }

    @Override
    public FunctionDefinition findFunction(String name) {
        // Returns null when no function has this name.
        return executors.get(name);
    }
    
    @Override
    public Collection<FunctionDefinition> functions() {
        // A live view of the map's values, so later registrations show up in it.
        return executors.values();
    }
    
    @Override
    public void register(FunctionDefinition function) {
        executors.put(function.getName(), function);
        
    }
    
    @Override
    public String toString() {
        return "ExecutorContext [executors=" + executors + ", vars=" + variables + "]";
    }

    protected void copyFrom(ExecutorContext other) {
        super.copyFrom(other);
        // The map is new, but the definitions in it are shared with the source context.
        executors = new HashMap<String, FunctionDefinition>(other.executors);
    }
    
    @Override
    public CalcContext copy() {
        ExecutorContext copy = new ExecutorContext();
        copy.copyFrom(this);
        return copy;
    }
}
