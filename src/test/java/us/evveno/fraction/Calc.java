package us.evveno.fraction;

import us.evveno.context.ExecutorContext;
import us.evveno.display.ExpressionParser;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualOperator;
import us.evveno.expr.Expr;
import us.evveno.mathml.FormatterFactory;
import us.evveno.settings.AngleUnit;
import us.evveno.settings.Format;
import us.evveno.settings.FormatSettings;
import us.evveno.settings.Grouping;
import us.evveno.settings.OutputFormat;
import us.evveno.settings.Sign;

/**
 * Test helper: a worksheet as the app evaluates it (settings as AppPreferences.loadSettings makes
 * them for the fraction calculator), with answers and parsed input written as linear text.
 */
public class Calc {
    public final FormatSettings settings = new FormatSettings(OutputFormat.MATHML);
    public final CalcContext ctx = new ExecutorContext();
    public final MathService service;

    public Calc() {
        settings.setExact(true);
        settings.setStrict(true);
        settings.setMode(Format.AUTO);
        settings.setAngleUnit(AngleUnit.RADIANS);
        settings.setGrouping(Grouping.ON);
        settings.setSign(Sign.POS);
        service = new FractionService(settings);
    }

    /** One worksheet line, evaluated in this worksheet's context; the answer as text. */
    public String eval(String line) {
        ExpressionParser parser = new ExpressionParser(ctx, settings);
        Expr parsed = service.parse(line, parser);
        // the line shows its input = the answer
        return text(((EqualOperator) ((FractionService) service).simplify(parsed, parser, ctx)).right);
    }

    /** The parsed input written back as text. */
    public String parse(String line) throws Exception {
        return text(new ExpressionParser(ctx, settings).parse(line));
    }

    /** The simplified form of the parsed input. */
    public String simplify(String line) throws Exception {
        return text(((us.evveno.function.Expr) new ExpressionParser(ctx, settings).parse(line)).simplify());
    }

    public static String text(Expr e) {
        return FormatterFactory.create(new FormatSettings(OutputFormat.TEXT)).format(e);
    }
}
