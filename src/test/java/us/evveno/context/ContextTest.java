/*
 * Checks how names resolve across scopes: user functions defined on worksheet lines, a function
 * whose body has several lines, and child contexts layered over the worksheet's context. Tests go
 * through Calc.eval, which evaluates in calc.ctx, or through the local eval helper, which
 * evaluates in any context it is given. JUnit makes a fresh instance per test, so each test gets
 * its own Calc and definitions do not carry between tests.
 */
package us.evveno.context;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualOperator;
import us.evveno.expr.SymbolRef;
import us.evveno.fraction.Calc;
import us.evveno.function.VariableRef;

/** User functions and the scopes names are looked up in. */
public class ContextTest {
    private final Calc calc = new Calc();

    /**
     * Like Calc.eval, but it goes through service.evaluate with a context the caller chooses, so
     * child scopes can be tested; it takes the right side of the returned equation.
     */
    private String eval(String line, CalcContext ctx) {
        // the line shows its input = the answer
        return Calc.text(((EqualOperator) calc.service.evaluate(line, ctx)).right);
    }

    @Test
    public void userFunctions() {
        calc.eval("x=10");
        calc.eval("a=2");
        assertEquals("f(x)=x^2", calc.eval("f(x)=x^2"));
        assertEquals("9", calc.eval("f(3)"));
        // Calling f with parameter x leaves the worksheet's x=10 unchanged.
        assertEquals("10", calc.eval("x"));
        calc.eval("g(t)=t+a");
        assertEquals("3", calc.eval("g(1)"));
    }

    @Test
    public void bodyOfSeveralLinesBindsLocally() {
        FunctionDefinition h = new FunctionDefinition("h", Arrays.<SymbolRef>asList(new VariableRef("x", null)));
        h.getExpressionStrings().add("y=x+1");
        h.getExpressionStrings().add("y*2");
        calc.ctx.register(h);
        assertEquals("8", calc.eval("h(3)"));
        // y is bound only inside h's body, so afterwards the worksheet still prints y as an
        // unbound symbol.
        assertEquals("y", calc.eval("y"));
    }

    @Test
    public void childScopes() {
        calc.eval("f(x)=x^2");
        calc.eval("a=2");
        ChildExecutorContext child = new ChildExecutorContext(calc.ctx);
        assertEquals("16", eval("f(4)", child));
        child.register(calc.service.createFunction("f", "x", "x+1"));
        eval("b=7", child);
        // The child's own f shadows the parent's: f(4)=4+1=5 here, while the parent still gives
        // 4^2=16.
        assertEquals("5", eval("f(4)", child));
        assertEquals("9", eval("a+b", child));
        assertEquals("16", calc.eval("f(4)"));
        // b=7 was bound only in child, so the parent prints b unevaluated.
        assertEquals("b", calc.eval("b"));
        ChildContext inner = new ChildContext(child);
        inner.bind(new VariableRef("a", null), new us.evveno.a.number.IntValue(5));
        // inner binds a=5 over child's a=2, giving 5+7=12, while child itself still gives 2+7=9.
        assertEquals("12", eval("a+b", inner));
        assertEquals("9", eval("a+b", child));
    }
}
