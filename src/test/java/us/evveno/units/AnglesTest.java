/*
 * Evaluates degree arithmetic, degree-minute-second values and conversion functions; angles keep
 * the ° unit through addition, scaling and division by a number, while dividing two angles cancels
 * it. The Calc starts in radian mode, so plain numbers given to dms are radians unless a test
 * switches to DEGREES.
 */
package us.evveno.units;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.fraction.Calc;
import us.evveno.settings.AngleUnit;

/** Angles: arithmetic, degree-minute-second text and conversion. */
public class AnglesTest {
    private final Calc calc = new Calc();

    @Test
    public void arithmetic() {
        assertEquals("50°", calc.eval("40°+10°"));
        assertEquals("30°", calc.eval("40°-10°"));
        assertEquals("120°", calc.eval("40°*3"));
        assertEquals("10°", calc.eval("40°/4"));
        // Angle divided by angle cancels the unit: 40/10=4.
        assertEquals("4", calc.eval("40°/10°"));
    }

    @Test
    public void degreesMinutesSeconds() {
        assertEquals("30°15′30″", calc.eval("30°15′30″"));
        // 30″+30″=60″ carries into a minute, so 15′ becomes 16′.
        assertEquals("30°16′0″", calc.eval("30°15′30″+0°0′30″"));
        assertEquals("29°15′", calc.eval("30°15′-1°"));
        assertEquals("-1°30′", calc.eval("-1°30′"));
    }

    @Test
    public void conversion() {
        assertEquals("30°30′0″", calc.eval("dms(30.5°)"));
        // π/4 radians is 45°.
        assertEquals("45°0′0″", calc.eval("dms(π/4)"));
        // 1.2345 radians is converted to degrees, then to minutes and seconds.
        assertEquals("70°43′53.90331204″", calc.eval("dms(1.2345)"));
        assertEquals("180°", calc.eval("deg(π)"));
        assertEquals("3.14159265358979", calc.eval("rad(180°)"));
        // 30°15′ is 30.25°, times π/180.
        assertEquals("0.527962098728285", calc.eval("rad(30°15′)"));
    }

    @Test
    public void dmsReadsAPlainNumberInDegreeMode() {
        calc.settings.setAngleUnit(AngleUnit.DEGREES);
        // In degree mode the plain 30.5 is read as degrees.
        assertEquals("30°30′0″", calc.eval("dms(30.5)"));
    }
}
