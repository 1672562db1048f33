package us.evveno.fraction;

import org.junit.Test;

public class ScratchTmp2Test {
    @Test
    public void run() throws Exception {
        for (String l : new String[] {"3x-(x+4)", "x^2-2x-(x+4)", "2x-x"}) {
            Calc c = new Calc();
            us.evveno.function.Expr e = ((us.evveno.function.Expr) new us.evveno.display.ExpressionParser(c.ctx, c.settings).parse(l)).simplify();
            System.out.println("S " + l + " -> " + Calc.text(e) + " " + e.getClass());
            if (e instanceof us.evveno.function.BinaryNode) { us.evveno.function.BinaryNode b=(us.evveno.function.BinaryNode)e; System.out.println("   " + b.getFormula().getClass()+" "+b.getRight().getClass());}
        }
    }
}
