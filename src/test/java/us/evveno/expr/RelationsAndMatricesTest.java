/*
 * Evaluates relations, matrix operations, equation solving, inequalities, sets and two-sided
 * limits through Calc.eval, which returns the right side of the line's equation as text. An
 * equation in one unknown prints as x= its solution, and several solutions print as a sorted set.
 */
package us.evveno.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Relations, matrices and lists. */
public class RelationsAndMatricesTest {
    private final Calc calc = new Calc();

    @Test
    public void relationsAndChains() {
        // A chain compares each neighbouring pair: 1<2 and 2<3.
        assertEquals("true", calc.eval("1<2<3"));
    }

    @Test
    public void matrixOperations() {
        // Matrices print row by row without commas; multiplying by the swap matrix exchanges the
        // columns of [[1,2],[3,4]].
        assertEquals("[[2 1][4 3]]", calc.eval("[[1,2],[3,4]]*[[0,1],[1,0]]"));
        assertEquals("-2", calc.eval("det([[1,2],[3,4]])"));
        // The inverse is adj/det: [[4,-2],[-3,1]] divided by -2 gives [[-2 1][3/2 -1/2]], kept
        // exact.
        assertEquals("[[-2 1][3/2 -1/2]]", calc.eval("inv([[1,2],[3,4]])"));
        assertEquals("[[1 3][2 4]]", calc.eval("[[1,2],[3,4]]^T"));
        // The second row is twice the first, so the rank is 1.
        assertEquals("1", calc.eval("rank([[1,2],[2,4]])"));
    }

    @Test
    public void adjugate() {
        assertEquals("[[4 -2][-3 1]]", calc.eval("adj([[1,2],[3,4]])"));
    }

    @Test
    public void solvingByInvertingEachStep() {
        assertEquals("x=2", calc.eval("7=2x+3"));
        // Ans holds the previous answer, the solution 2, so 2*3=6.
        assertEquals("6", calc.eval("Ans*3"));
        assertEquals("x=12", calc.eval("x/4-1=2"));
        assertEquals("x=6", calc.eval("10-x=4"));
        // Inverting step by step: 2log(x)=6, log(x)=3, x=10^3=1000.
        assertEquals("x=1000", calc.eval("2log(x)+1=7"));
        assertEquals("x=3", calc.eval("2^x=8"));
        assertEquals("x=9", calc.eval("sqrt(x)=3"));
        // An even power gives both roots as a sorted set.
        assertEquals("x={-3, 3}", calc.eval("x^2=9"));
    }

    @Test
    public void solvingWithUnknownOnBothSides() {
        assertEquals("x=-2", calc.eval("2(x+1)=x"));
        assertEquals("x=3", calc.eval("x=2x-3"));
        // x^2-2x-3=(x+1)(x-3), so the roots are -1 and 3.
        assertEquals("x={-1, 3}", calc.eval("x^2=2x+3"));
        assertEquals("x={-i, i}", calc.eval("x^2+1=0"));
    }

    @Test
    public void absoluteValueSolvesToBothSignsOrPiecewise() {
        // abs(x-1)=2 splits into x-1=2 and x-1=-2.
        assertEquals("x={-1, 3}", calc.eval("abs(x-1)=2"));
        calc.eval("a=5");
        assertEquals("x={-5, 5}", calc.eval("abs(x)=a"));
    }

    @Test
    public void unsolvableEquationIsAnErrorOfItsLine() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> calc.eval("sin(x)=x^3"));
        // The failure surfaces as a RuntimeException with this message instead of an answer.
        assertEquals("Cannot solve for x", e.getMessage());
    }

    @Test
    public void inequalitiesInTheUnknownGiveIntervals() {
        assertEquals("(3, ∞)", calc.eval("x>3"));
        assertEquals("(1, 3]", calc.eval("1<x<=3"));
        // <> means not equal, giving the real line without 2 as two open intervals.
        assertEquals("(-∞, 2) or (2, ∞)", calc.eval("x<>2"));
    }

    @Test
    public void setsAndListsEvaluateToSortedSets() throws Exception {
        // Parsing keeps the typed order; evaluating sorts, and a parenthesised list also becomes a
        // set.
        assertEquals("{3, 1, 2}", calc.parse("{3,1,2}"));
        assertEquals("{1, 2, 3}", calc.eval("{3,1,2}"));
        assertEquals("(2, 1)", calc.parse("(2,1)"));
        assertEquals("{1, 2}", calc.eval("(2,1)"));
        // Adding a scalar to a set adds it to each element.
        assertEquals("{2, 3}", calc.eval("{1,2}+1"));
    }

    @Test
    public void twoSidedLimitGivesBothValues() {
        // floor jumps at 0: from the left it tends to -1 and from the right to 0, so both values
        // print.
        assertEquals("{-1, 0}", calc.eval("lim[x=0](floor(x))"));
    }
}
