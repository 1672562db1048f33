/*
 * Evaluates built-in functions as typed in worksheet lines: rounding, exact radicals, logarithms,
 * integer and prime functions, one-sided behaviour of round in limits, series, statistics, radix
 * conversion and function names that parse to other names. Exact answers stay fractions or
 * radicals, while functions without exact values print as decimals.
 */
package us.evveno.function;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Built-in functions, as typed in a worksheet line. */
public class FunctionsTest {
    private final Calc calc = new Calc();

    @Test
    public void absFloorRound() {
        assertEquals("7/2", calc.eval("abs(-7/2)"));
        // floor rounds toward negative infinity, so -2.5 gives -3.
        assertEquals("-3", calc.eval("floor(-2.5)"));
        assertEquals("2.57", calc.eval("round(2.567,2)"));
    }

    @Test
    public void rootsStayExactRadicals() {
        assertEquals("2sqrt(3)", calc.eval("sqrt(12)"));
        // 16=8*2, so the cube root is 2cbrt(2).
        assertEquals("2cbrt(2)", calc.eval("root[3](16)"));
    }

    @Test
    public void logarithms() {
        assertEquals("3", calc.eval("log(1000)"));
        assertEquals("3", calc.eval("ln(e^3)"));
        assertEquals("1", calc.eval("exp(0)"));
    }

    @Test
    public void integerFunctions() {
        assertEquals("6", calc.eval("gcd(12,18)"));
        assertEquals("12", calc.eval("lcm(4,6)"));
        assertEquals("2", calc.eval("mod(17,5)"));
        assertEquals("10", calc.eval("nCr(5,2)"));
        assertEquals("20", calc.eval("nPr(5,2)"));
        // Choosing 1 of 0 items has no arrangements.
        assertEquals("0", calc.eval("nPr(0,1)"));
    }

    @Test
    public void roundLimitsSplitOnlyAtTies() {
        // round is continuous at 1, so one value; at 1/2 it jumps from 0 to 1, so the two
        // one-sided limits form a set.
        assertEquals("1", calc.eval("lim[x=1](round(x))"));
        assertEquals("{0, 1}", calc.eval("lim[x=1/2](round(x))"));
        // With one decimal the tie is at 1.25: 1.2 from the left and 1.3 from the right.
        assertEquals("{1.2, 1.3}", calc.eval("lim[x=1.25](round(x,1))"));
    }

    @Test
    public void builtInDerivativeAtAConstantSimplifies() throws Exception {
        assertEquals("1", calc.simplify("sin'(0)"));
    }

    @Test
    public void primeAndDigitFunctions() {
        // Prime factors with repeats, ascending: 360=2^3*3^2*5.
        assertEquals("[2, 2, 2, 3, 3, 5]", calc.eval("factors(360)"));
        assertEquals("17", calc.eval("nextprime(13)"));
        assertEquals("15", calc.eval("digitsum(12345)"));
        // ipart drops the fraction toward zero, unlike floor.
        assertEquals("-2", calc.eval("ipart(-2.7)"));
    }

    @Test
    public void sumAndProductSeries() {
        assertEquals("30", calc.eval("sum[k=1,4]k^2"));
        assertEquals("24", calc.eval("product[k=1,4]k"));
    }

    @Test
    public void statistics() {
        // Largest minus smallest: 9-3=6.
        assertEquals("6", calc.eval("range(3,9,4)"));
        assertEquals("6", calc.eval("total(1,2,3)"));
        assertEquals("4", calc.eval("gmean(2,8)"));
        // 3/(1+1/2+1/4)=3/(7/4)=12/7.
        assertEquals("12/7", calc.eval("hmean(1,2,4)"));
        // Values, then weights: (1*3+2*1)/(3+1)=5/4.
        assertEquals("5/4", calc.eval("wmean([1,2],[3,1])"));
        // Population standard deviation sqrt(1.25) divided by the square root of the count, 2.
        assertEquals("0.559016994374948", calc.eval("stderrp(1,2,3,4)"));
    }

    @Test
    public void listFunctions() {
        assertEquals("5/2", calc.eval("avg(1,2,3,4)"));
    }

    @Test
    public void radixConversions() {
        assertEquals("0xFF", calc.eval("hex(255)"));
        assertEquals("0b101", calc.eval("bin(5)"));
        assertEquals("0o10", calc.eval("oct(8)"));
        // dec reads a hexadecimal literal back as a plain decimal number.
        assertEquals("255", calc.eval("dec(0xff)"));
    }

    @Test
    public void logAndGammaNames() throws Exception {
        assertEquals("2", calc.eval("lg(100)"));
        // lnΓ is read as lngamma when parsed.
        assertEquals("lngamma(x)+digamma(x)", calc.parse("lnΓ(x)+digamma(x)"));
    }

    @Test
    public void sumOfArgumentsPrintsAsItParses() throws Exception {
        // total parses to sum, and its printed text reparses to the same text.
        assertEquals("sum(1, 2, 3)", calc.parse(calc.parse("total(1,2,3)")));
        assertEquals("6", calc.eval("sum(1,2,3)"));
        // The parsed series text, fed back to eval, gives 1+2+3+4=10.
        assertEquals("10", calc.eval(calc.parse("sum[k=1,4]k")));
    }

    @Test
    public void errorFunctionAndItsDerivative() throws Exception {
        assertEquals("0.520499877813047", calc.eval("erf(0.5)"));
        // The derivative of erf is 2/sqrt(π) times e^(-x^2).
        assertEquals("2*e^(-x^2)/sqrt(π)", calc.simplify("(erf(x))'"));
    }
}
