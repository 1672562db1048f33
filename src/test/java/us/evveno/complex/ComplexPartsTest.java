/*
 * Evaluates expression strings with Calc and compares the exact result text, including the
 * parentheses around a complex result and the degree sign of a polar angle.
 */
package us.evveno.complex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Re, Im, conj, arg and the polar form. */
public class ComplexPartsTest {
    private final Calc calc = new Calc();

    @Test
    public void parts() {
        assertEquals("3", calc.eval("Re(3+4i)"));
        assertEquals("4", calc.eval("Im(3+4i)"));
        assertEquals("3", calc.eval("re(3+4i)"));
        assertEquals("4", calc.eval("im(3+4i)"));
        assertEquals("(3-4i)", calc.eval("conj(3+4i)"));
        assertEquals("5", calc.eval("abs(3+4i)"));
        // arg answers in radians: -1-i lies at -3π/4, about -2.356, and -1 at π.
        assertEquals("-2.35619449019234", calc.eval("arg(-1-i)"));
        assertEquals("3.14159265358979", calc.eval("arg(-1)"));
    }

    @Test
    public void polar() {
        assertEquals("2∠30°", calc.eval("2∠30°"));
        assertEquals("2∠-30°", calc.eval("conj(2∠30°)"));
        assertEquals("6∠30°", calc.eval("2∠30°*3"));
        assertEquals("2∠-150°", calc.eval("-(2∠30°)"));
        // 1∠90° is i, so (1+i)·i = -1+i, and the result is shown in rectangular form.
        assertEquals("(-1+i)", calc.eval("(1+i)*(1∠90°)"));
    }
}
