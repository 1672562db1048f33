package us.evveno.mathml;

import us.evveno.expr.Expr;
import us.evveno.settings.FormatSettings;
import us.evveno.settings.OutputFormat;

/**
 * Gives the formatter for the output format of the settings: MathML documents for MATHML, one
 * line of text for TEXT and UTF (plain or with symbols), nothing for NONE.
 */
public class FormatterFactory {

    private FormatterFactory() {
    }

    public static ExpressionFormatter create(FormatSettings settings) {
        OutputFormat format = settings != null ? settings.getFormat() : OutputFormat.MATHML;
        if (format == OutputFormat.TEXT || format == OutputFormat.UTF) {
            final boolean symbols = format == OutputFormat.UTF;
            return new ExpressionFormatter(settings) {
                @Override
                public String format(Expr expr) {
                    return expr != null ? expr.format3(!symbols) : "";
                }
            };
        }
        if (format == OutputFormat.NONE) {
            return new ExpressionFormatter(settings) {
                @Override
                public String format(Expr expr) {
                    return "";
                }
            };
        }
        return new ExpressionFormatter(settings);
    }
}
