/*
 * Evaluates the six hyperbolic functions and their inverses at real arguments and, where the
 * result leaves the reals, at complex ones. Real results print with fewer digits than complex
 * ones, and a complex number with both parts prints in parentheses.
 */
package us.evveno.hyperbolic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Hyperbolic functions and their inverses, real and complex. */
public class HyperbolicTest {
    private final Calc calc = new Calc();

    @Test
    public void real() {
        assertEquals("1.1752011936438", calc.eval("sinh(1)"));
        assertEquals("1.54308063481524", calc.eval("cosh(1)"));
        assertEquals("0.761594155955765", calc.eval("tanh(1)"));
        assertEquals("1.31303528549933", calc.eval("coth(1)"));
        assertEquals("0.648054273663885", calc.eval("sech(1)"));
        assertEquals("0.850918128239322", calc.eval("csch(1)"));
    }

    @Test
    public void inverses() {
        assertEquals("0.881373587019543", calc.eval("arsinh(1)"));
        assertEquals("1.31695789692482", calc.eval("arcosh(2)"));
        assertEquals("0.549306144334055", calc.eval("artanh(1/2)"));
        assertEquals("0.549306144334055", calc.eval("arcoth(2)"));
        // arsech(1/2)=arcosh(2) and arcsch(1)=arsinh(1), so these repeat earlier values.
        assertEquals("1.31695789692482", calc.eval("arsech(1/2)"));
        assertEquals("0.881373587019543", calc.eval("arcsch(1)"));
    }

    @Test
    public void complex() {
        // sinh(i)=i·sin(1).
        assertEquals("0.8414709848078965i", calc.eval("sinh(i)"));
        assertEquals("(0.6349639147847361+1.298457581415977i)", calc.eval("sinh(1+i)"));
        // tanh(i)=i·tan(1).
        assertEquals("1.557407724654902i", calc.eval("tanh(i)"));
        // Below 1, arcosh is purely imaginary: i·arccos(1/2)=iπ/3.
        assertEquals("1.047197551196598i", calc.eval("arcosh(1/2)"));
        // Beyond 1, artanh gains an imaginary part of π/2.
        assertEquals("(0.5493061443340549+1.570796326794897i)", calc.eval("artanh(2)"));
        assertEquals("-1.570796326794897i", calc.eval("arcsch(i)"));
    }
}
