/*
 * Checks that Calc.parse writes parsed input back as text, keeping the operator the user typed
 * (slash, division sign, dot or juxtaposition) and adding parentheses only where precedence or
 * associativity needs them.
 */
package us.evveno.display;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Parsed input written back as linear text: operator forms and parentheses. */
public class LinearTextTest {
    private final Calc calc = new Calc();

    @Test
    public void operatorFormsAsTyped() throws Exception {
        assertEquals("a/b", calc.parse("a/b"));
        assertEquals("a÷b", calc.parse("a÷b"));
        assertEquals("a·b", calc.parse("a·b"));
        // A space between factors is read as implicit multiplication and prints with no operator.
        assertEquals("ab", calc.parse("a b"));
        assertEquals("2i", calc.parse("2i"));
    }

    @Test
    public void parenthesesOnlyWhereNeeded() throws Exception {
        assertEquals("(a+b)/(c-d)", calc.parse("(a+b)/(c-d)"));
        assertEquals("a-(b-c)", calc.parse("a-(b-c)"));
        // ^ groups to the right, so a power nested on the left keeps its parentheses.
        assertEquals("(x^2)^3", calc.parse("(x^2)^3"));
        assertEquals("-(x+1)", calc.parse("-(x+1)"));
        // Arguments print separated by a comma and a space; product and sum print as Π and Σ.
        assertEquals("round(2.567, 2)", calc.parse("round(2.567,2)"));
        assertEquals("Π[k=1, n]((k+1)*(k+2))", calc.parse("product[k=1,n]((k+1)*(k+2))"));
        assertEquals("Σ[k=1, n]((k+1)*(k+2))", calc.parse("sum[k=1,n]((k+1)*(k+2))"));
    }
}
