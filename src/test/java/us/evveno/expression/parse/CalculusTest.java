/*
 * Checks derivatives in prime and partial notation, limits, a definite integral and rational
 * simplification; simplify only simplifies the parsed expression, while eval evaluates the whole
 * worksheet line.
 */
package us.evveno.expression.parse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Derivatives, limits, integrals and rational simplification. */
public class CalculusTest {
    private final Calc calc = new Calc();

    @Test
    public void derivatives() throws Exception {
        assertEquals("3x^2", calc.simplify("(x^3)'"));
        assertEquals("1", calc.eval("sin'(0)"));
        // Two primes take the second derivative: -sin(π/2) = -1.
        assertEquals("-1", calc.eval("sin''(pi/2)"));
    }

    @Test
    public void partialDerivativePrintsAsItParses() throws Exception {
        // Differentiating x^2 y once in y and once in x gives 2x.
        assertEquals("2x", calc.simplify("∂^2/∂x∂y x^2 y"));
        // Parsing the printed text again yields the same text.
        assertEquals("∂/∂x x^2y", calc.parse(calc.parse("∂/∂x x^2 y")));
    }

    @Test
    public void limitOfDifferenceOfRoots() {
        // Multiplying by the conjugate gives x/(sqrt(x^2+x)+x), which tends to 1/2.
        assertEquals("1/2", calc.eval("lim[x=∞](sqrt(x^2+x)-x)"));
    }

    @Test
    public void definiteIntegral() {
        // The integral comes out as a decimal, not the exact 1/3.
        assertEquals("0.3333333333333333", calc.eval("∫[0,1]x^2 dx"));
    }

    @Test
    public void polynomialQuotientReduces() throws Exception {
        assertEquals("x+1", calc.simplify("(x^2-1)/(x-1)"));
    }

    @Test
    public void constantTimesRootKeepsTheRoot() throws Exception {
        assertEquals("πsqrt(2)", calc.simplify("pi*sqrt(2)"));
    }
}
