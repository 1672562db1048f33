/*
 * The constant pi, held as a Quantity of Math.PI radians shared by every instance, and formatted
 * either as a symbol or as its ASCII token.
 */
package us.evveno.function;

import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Quantity;
import us.evveno.display.ParseInfo;
import us.evveno.display.TokenTable;

public class PiConstant extends ConstantFunction {
    /**
     * Shared instance made with the private constructor, so it has no ParseInfo.
     */
    public static final PiConstant instance = new PiConstant();
    static final RealNumber piValue = new Quantity(
            Math.PI, AngleMeasure.RADIAN
    );

    private PiConstant() {

    }

    public PiConstant(ParseInfo info) {
        super(info);
    }

    @Override
    public NumericValue getValue() {
        return piValue;
    }

    @Override
    public String format3(boolean isUnicode) {
        return (isUnicode ? TokenTable.piSymbol : TokenTable.pi).getText();
    }

    @Override
    public void appendTo(StringBuilder sb, int series) {
        // Always writes the symbol, unlike format3.
        sb.append(TokenTable.piSymbol.getText());
    }
}
