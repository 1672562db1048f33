/*
 * Types statistics functions into Calc.eval and checks the answer text, which stays exact for
 * exact inputs and turns decimal where a root or quantile is taken.
 */
package us.evveno.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Statistics over lists, as typed in a worksheet line. */
public class StatsTest {
    private final Calc calc = new Calc();

    @Test
    public void centre() {
        // The mean of 1 to 4 is 10/4 = 5/2, and an even-length median averages its two middle
        // values, 2 and 3.
        assertEquals("5/2", calc.eval("mean(1,2,3,4)"));
        assertEquals("5/2", calc.eval("median(1,2,3,4)"));
        assertEquals("3", calc.eval("median(1,5,3)"));
        assertEquals("3", calc.eval("mode(3,1,3,2)"));
        assertEquals("2.5", calc.eval("quantile([1,2,3,4],1/2)"));
        assertEquals("2", calc.eval("quantile([1,2,3,4,5],1/4)"));
    }

    @Test
    public void spread() {
        // The squared deviations from the mean 5 sum to 32, so the sample variance divides by n-1
        // for 32/7 and the population one by n for 32/8 = 4.
        assertEquals("32/7", calc.eval("var(2,4,4,4,5,5,7,9)"));
        assertEquals("4", calc.eval("varp(2,4,4,4,5,5,7,9)"));
        assertEquals("1.29099444873581", calc.eval("stdev(1,2,3,4)"));
        assertEquals("2", calc.eval("stdevp(2,4,4,4,5,5,7,9)"));
    }

    @Test
    public void pairs() {
        assertEquals("0.993399267798783", calc.eval("corr([1,2,3],[2,4,7])"));
        // The deviation products sum to 5: cov divides by n-1 for 5/2, covp by n for 5/3.
        assertEquals("5/2", calc.eval("cov([1,2,3],[2,4,7])"));
        assertEquals("5/3", calc.eval("covp([1,2,3],[2,4,7])"));
    }

    @Test
    public void orderAndSize() {
        assertEquals("1/3", calc.eval("min(2.5,1/3)"));
        assertEquals("2.5", calc.eval("max(2.5,1/3)"));
        // sort takes its arguments as a list and prints it bracketed and space-separated.
        assertEquals("[1/2 2 3]", calc.eval("sort(3,1/2,2)"));
        assertEquals("3", calc.eval("length([4,5,6])"));
    }
}
