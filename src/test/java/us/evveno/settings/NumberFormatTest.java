/*
 * Checks each Format mode on decimal answers: the helper turns exact answers off and sets the mode
 * before each evaluation, then evaluates in the worksheet's context. Settings persist on the Calc,
 * so setDigits affects later evaluations in the same test.
 */
package us.evveno.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.expr.EqualOperator;
import us.evveno.fraction.Calc;

/** Number formats of the settings, for answers evaluated numerically (exact answers off). */
public class NumberFormatTest {
    private final Calc calc = new Calc();

    /**
     * The settings are changed before evaluate, since the service was built with this same
     * settings object.
     */
    private String eval(Format mode, String line) {
        calc.settings.setExact(false);
        calc.settings.setMode(mode);
        // the line shows its input = the answer
        return Calc.text(((EqualOperator) calc.service.evaluate(line, calc.ctx)).right);
    }

    @Test
    public void decimalFormats() {
        assertEquals("0.3333333333333333", eval(Format.AUTO, "1/3"));
        // AUTO switches to E notation for large magnitudes.
        assertEquals("1E25", eval(Format.AUTO, "10^25"));
        assertEquals("0.3333333333333333", eval(Format.DECIMAL, "1/3"));
        assertEquals("1.2345678E4", eval(Format.SCIENTIFIC, "12345.678"));
        // Engineering keeps the exponent a multiple of 3: 12.345678E3.
        assertEquals("12.345678E3", eval(Format.ENGINEERING, "12345.678"));
        assertEquals("123E-6", eval(Format.ENGINEERING, "0.000123"));
        calc.settings.setDigits(4);
        // Four digits round the mantissa 1.2345678 to 1.235.
        assertEquals("1.235E4", eval(Format.SCIENTIFIC, "12345.678"));
    }

    @Test
    public void radixFormats() {
        // The half becomes the single hexadecimal digit 8.
        assertEquals("0xFF.8", eval(Format.HEXADECIMAL, "255.5"));
        // The sign goes before the prefix.
        assertEquals("-0xFF", eval(Format.HEXADECIMAL, "-255"));
        assertEquals("0o10", eval(Format.OCTAL, "8"));
        // 1/4 is 0.01 in binary.
        assertEquals("0b0.01", eval(Format.BINARY, "1/4"));
    }

    @Test
    public void exactAnswersKeepFractions() {
        calc.settings.setMode(Format.SCIENTIFIC);
        // With exact answers on, the mode does not turn 1/3 into a decimal.
        assertEquals("1/3", calc.eval("1/3"));
    }
}
