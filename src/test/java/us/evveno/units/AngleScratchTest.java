package us.evveno.units;

import org.junit.Test;

import us.evveno.fraction.Calc;
import us.evveno.settings.AngleUnit;

public class AngleScratchTest {
    @Test
    public void show() {
        for (AngleUnit u : new AngleUnit[] {AngleUnit.RADIANS, AngleUnit.DEGREES}) {
            Calc calc = new Calc();
            calc.settings.setAngleUnit(u);
            for (String s : new String[] {"arcsin(1/2)", "sin^-1(1/2)", "sin^(-1)(1/2)", "arccos(0)", "arctan(1)", "arccot(1)", "arcsec(2)", "arccsc(2)", "arcsin(2)", "arcsin(1/2)+1", "sin(arcsin(1/2))", "arg(i)", "arg(1+i)", "arg(-1)", "dms(30.5)", "dms(30.5°)", "15′", "15″", "30°", "1°15′", "deg(π)", "rad(180)"}) {
                String r;
                try { r = calc.eval(s); } catch (Throwable t) { r = "EXC " + t; }
                System.out.println("SCR " + u + " " + s + " => " + r);
            }
        }
    }
}
