package us.evveno.expr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;

/** Relations, matrices and lists. */
public class RelationsAndMatricesTest {
    private final Calc calc = new Calc();

    @Test
    public void relationsAndChains() {
        assertEquals("true", calc.eval("3<5"));
        assertEquals("false", calc.eval("2=3"));
        assertEquals("true", calc.eval("1<2<3"));
    }

    @Test
    public void matrixOperations() {
        assertEquals("[[2 1][4 3]]", calc.eval("[[1,2],[3,4]]*[[0,1],[1,0]]"));
        assertEquals("-2", calc.eval("det([[1,2],[3,4]])"));
        assertEquals("[[-2 1][3/2 -1/2]]", calc.eval("inv([[1,2],[3,4]])"));
        assertEquals("[[1 3][2 4]]", calc.eval("[[1,2],[3,4]]^T"));
        assertEquals("1", calc.eval("rank([[1,2],[2,4]])"));
    }

    @Test
    public void twoSidedLimitGivesBothValues() {
        assertEquals("{-1, 0}", calc.eval("lim[x=0](floor(x))"));
    }
}
