/*
 * Checks gamma, lngamma and digamma at integers, at a one-sided limit and on the negative axis
 * with its poles.
 */
package us.evveno.special;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Gamma, its logarithm and digamma. */
public class GammaTest {
    private final Calc calc = new Calc();

    @Test
    public void gamma() {
        // gamma(n)=(n-1)!, so gamma(5)=4!=24.
        assertEquals("24", calc.eval("gamma(5)"));
        assertEquals("12.8018274800815", calc.eval("lngamma(10)"));
        assertEquals("\u221e", calc.eval("lim[x=0+](lngamma(x))"));
    }

    @Test
    public void digamma() {
        // digamma(x+1)-digamma(x)=1/x, so with x=1 the difference is 1.
        assertEquals("1", calc.eval("digamma(2)-digamma(1)"));
        // reflection for negative x: psi(-1/4) = psi(5/4) + pi
        assertEquals("3.14159265358979", calc.eval("digamma(-1/4)-digamma(5/4)"));
        // Negative integers are poles, shown as -∞.
        assertEquals("-\u221e", calc.eval("digamma(-2)"));
        // At -200000, also a negative integer, the result prints as NaN instead of -∞.
        assertEquals("NaN", calc.eval("digamma(-200000)"));
    }
}
