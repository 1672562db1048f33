/*
 * Sets the angle mode on a Calc's settings and checks trig answers: exact surds at multiples of 15
 * degrees, limits, π inputs, and inverses that turn complex outside the real domain. radianMode
 * changes no setting, so radians are the default.
 */
package us.evveno.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;
import us.evveno.settings.AngleUnit;

/** Trigonometry by angle mode: exact values at multiples of 15 degrees, complex inverses. */
public class TrigTest {
    private final Calc calc = new Calc();

    @Test
    public void degreeModeGivesExactValues() {
        calc.settings.setAngleUnit(AngleUnit.DEGREES);
        assertEquals("0.5", calc.eval("sin(30)"));
        assertEquals("1/2sqrt(2)", calc.eval("cos(45)"));
        // tan(15°) comes out exactly as 2-sqrt(3), printed with the surd first.
        assertEquals("-sqrt(3)+2", calc.eval("tan(15)"));
        assertEquals("1/4sqrt(6)+1/4sqrt(2)", calc.eval("sin(75)"));
        assertEquals("-0.5", calc.eval("cos(120)"));
        assertEquals("2", calc.eval("sec(60)"));
    }

    @Test
    public void limitsInDegreeMode() {
        calc.settings.setAngleUnit(AngleUnit.DEGREES);
        assertEquals("0.5", calc.eval("lim[x=30](sin(x))"));
        assertEquals("0.5", calc.eval("lim[x=60](cos(x))"));
        // The trailing plus approaches 90 from above, where the tangent tends to minus infinity.
        assertEquals("-\u221e", calc.eval("lim[x=90+](tan(x))"));
    }

    @Test
    public void radianMode() {
        assertEquals("-0.988031624092862", calc.eval("sin(30)"));
        // A bare 30 is taken as radians, while the degree sign converts only that argument.
        assertEquals("0.5", calc.eval("sin(30°)"));
        assertEquals("1/4sqrt(6)-1/4sqrt(2)", calc.eval("sin(π/12)"));
        assertEquals("-1/2sqrt(3)", calc.eval("cos(5π/6)"));
        assertEquals("sqrt(3)", calc.eval("tan(π/3)"));
    }

    @Test
    public void inverses() {
        assertEquals("0.523598775598299", calc.eval("arcsin(1/2)"));
        assertEquals("0.785398163397448", calc.eval("arctan(1)"));
        assertEquals("1.0471975511966", calc.eval("arcsec(2)"));
        // Outside [-1, 1] the inverse is complex; arccsc(1/2) is arcsin(2) and prints the same
        // value.
        assertEquals("(1.570796326794897-1.316957896924817i)", calc.eval("arcsin(2)"));
        assertEquals("1.316957896924816i", calc.eval("arccos(2)"));
        assertEquals("(1.570796326794897-1.316957896924817i)", calc.eval("arccsc(1/2)"));
    }

    @Test
    public void inversesAnswerInDegreeMode() {
        calc.settings.setAngleUnit(AngleUnit.DEGREES);
        // In degree mode a real inverse answer is converted and carries the degree sign, and
        // sin^-1 spells arcsin; the complex case stays unconverted.
        assertEquals("30°", calc.eval("arcsin(1/2)"));
        assertEquals("30°", calc.eval("sin^-1(1/2)"));
        assertEquals("60°", calc.eval("arcsec(2)"));
        assertEquals("(1.570796326794897-1.316957896924817i)", calc.eval("arcsin(2)"));
    }
}
