/*
 * Runs worksheet lines through one Calc and compares the answer text, covering integers,
 * fractions, exact decimals, complex numbers, infinity and booleans. Double arithmetic is checked
 * on RealNumber objects directly, and mixed fractions and fraction order through their
 * constructors. JUnit makes a new instance per test, so no Calc state carries between tests.
 */
package us.evveno.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.MixedFraction;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;
import us.evveno.fraction.Calc;

/** Arithmetic of each number kind, typed as worksheet lines; doubles through their own class. */
public class NumbersTest {
    private final Calc calc = new Calc();

    /** Pairs of line and expected answer. */
    private void answers(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            // The typed line is also the assertion message, so a failure names the input that went
            // wrong.
            assertEquals(pairs[i], pairs[i + 1], calc.eval(pairs[i]));
        }
    }

    @Test
    public void integers() {
        // Division stays exact and reduced: 7/2 stays 7/2, 6/4 becomes 3/2, and 6/3 collapses to
        // the whole number 2.
        answers("7+2", "9", "7-2", "5", "7*2", "14", "7/2", "7/2", "7^2", "49", "6/4", "3/2", "6/3", "2");
    }

    @Test
    public void fractions() {
        // A negative power inverts, 2^-1 giving 1/2, and the mixed number 1 2/3 plus 1 is 5/3 +
        // 3/3 = 8/3.
        answers("3/4+1/3", "13/12", "3/4-1/3", "5/12", "(3/4)*(1/3)", "1/4", "(3/4)/(1/3)", "9/4",
                "(3/4)^2", "9/16", "2^-1", "1/2", "1 2/3+1", "8/3");
    }

    @Test
    public void decimalsStayExact() {
        // Decimals are held exactly, so 0.1+0.2 is exactly 0.3; a result with no finite decimal,
        // such as 1.0/3 or 1.5/9 = 15/90, prints as the fraction 1/3 or 1/6.
        answers("1.5+0.25", "1.75", "1.5-0.25", "1.25", "1.5*0.25", "0.375", "1.5/0.25", "6", "1.5^2", "2.25",
                "0.1+0.2", "0.3", "1.0/3", "1/3", "1/3.0", "1/3", "1.5/9", "1/6");
    }

    @Test
    public void doubles() {
        // Unlike the exact path above, RealNumber division gives 3.5 rather than 7/2, and the
        // values are flagged approximate.
        RealValue a = new RealNumber(7), b = new RealNumber(2);
        assertEquals("9", a.add(b).format3(false));
        assertEquals("5", a.subtract(b).format3(false));
        assertEquals("14", a.multiply(b).format3(false));
        assertEquals("3.5", a.divide(b).format3(false));
        assertEquals("49", a.pow(new IntValue(2)).format3(false));
        assertEquals("-5", b.subtract(a).format3(false));
        assertEquals("3.5", a.divide(new IntValue(2)).format3(false));
        assertEquals(true, a.isApproximate());
    }

    @Test
    public void complex() {
        // Complex results print in parentheses: (3+4i)/(1+2i) = (3+4i)(1-2i)/5 = (11-2i)/5, shown
        // as 11/5-2/5i.
        answers("(3+4i)+(1+2i)", "(4+6i)", "(3+4i)-(1+2i)", "(2+2i)", "(3+4i)*(1+2i)", "(-5+10i)",
                "(3+4i)/(1+2i)", "(11/5-2/5i)", "(3+4i)^2", "(-7+24i)", "sqrt(-4)", "2i");
    }

    @Test
    public void divisionByZeroIsInfinityThatParsesBack() {
        // A nonzero value over zero prints as the infinity sign with the numerator's sign, and
        // that sign parses back, since ∞-1 stays ∞.
        answers("1/0", "\u221e", "-1/0", "-\u221e", "\u221e-1", "\u221e", "1.5/0", "\u221e");
    }

    @Test
    public void mixedNumberText() {
        // The whole part carries the sign and the fraction stays positive, so -7/3 = -2 - 1/3
        // shows as -2 1/3 whether built from parts or split from the Rational.
        assertEquals("-2 1/3", new MixedFraction(new IntValue(-2), new Rational(1, 3), null).format3(false));
        assertEquals("-2 1/3", new MixedFraction(new Rational(-7, 3)).format3(false));
        StringBuilder sb = new StringBuilder();
        new MixedFraction(new IntValue(-2), new Rational(1, 3), null).appendTo(sb, 0);
        assertEquals("-2 1/3", sb.toString());
    }

    @Test
    public void fractionOrder() {
        // A negative denominator makes the value negative, so 1/-2 sorts below zero and below 1/3,
        // and 1/0 sorts above 1/2.
        assertEquals(-1, new Rational(1, -2).compareValue(IntValue.ZERO));
        assertEquals(-1, new Rational(1, -2).compareValue(new Rational(1, 3)));
        assertEquals(-1, new Rational(1, 2).compareValue(new Rational(1, 0)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nanHasNoOrder() {
        // 0/0 has no order, so comparing against it throws instead of answering false.
        calc.eval("2<(0/0)");
    }

    @Test
    public void booleans() {
        // A true comparison counts as 1 in arithmetic, so (3>2)+1 gives 2.
        answers("3>2", "true", "2>3", "false", "1/2=0.5", "true", "(3>2)+1", "2");
    }
}
