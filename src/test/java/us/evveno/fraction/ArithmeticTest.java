/*
 * Checks operator precedence, associativity, reduction of fractions, percent and factorial through
 * Calc.eval.
 */
package us.evveno.fraction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Numbers and operators through the worksheet path. */
public class ArithmeticTest {
    private final Calc calc = new Calc();

    @Test
    public void precedenceAndAssociativity() {
        // 4^2=16, 3*16=48, 2+48=50.
        assertEquals("50", calc.eval("2+3*4^2"));
        assertEquals("20", calc.eval("(2+3)*4"));
        // ^ groups to the right: 3^2=9, then 2^9=512.
        assertEquals("512", calc.eval("2^3^2"));
        // Subtraction groups to the left: (10-4)-3=3.
        assertEquals("3", calc.eval("10-4-3"));
    }

    @Test
    public void quotientDividedAgainIsInLowestTerms() {
        // Left to right: 9/4 divided by 3 is 9/12, reduced to 3/4.
        assertEquals("3/4", calc.eval("9/4/3"));
        assertEquals("1/6", calc.eval("5/6/5"));
    }

    @Test
    public void percentAddAndSubtract() {
        // A percent after + or - is taken of the left operand: 10% of 200 is 20.
        assertEquals("220", calc.eval("200+10%"));
        assertEquals("180", calc.eval("200-10%"));
    }

    @Test
    public void factorial() {
        assertEquals("120", calc.eval("5!"));
    }
}
