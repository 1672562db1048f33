/*
 * Checks that a definition made on one line of a Calc is usable on later lines, including
 * derivatives of a user function and a function registered straight into the context.
 */
package us.evveno.fraction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Definitions carried from line to line. */
public class WorksheetTest {
    private final Calc calc = new Calc();

    @Test
    public void userFunctionAndItsDerivativesOnLaterLines() {
        calc.eval("f(t)=t^3+1");
        // f'(t)=3t^2, so f'(2)=12; f''(t)=6t, so f''(1)=6.
        assertEquals("12", calc.eval("f'(2)"));
        assertEquals("6", calc.eval("f''(1)"));
    }

    @Test
    public void libraryFunctionTakesScalarParameters() {
        // The parameter list is passed as one comma-separated string.
        calc.ctx.register(calc.service.createFunction("g", "a, b", "a^2-b"));
        assertEquals("7", calc.eval("g(3,2)"));
    }
}
