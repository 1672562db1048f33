package us.evveno.fraction;

import us.evveno.display.ExpressionParser;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.settings.FormatSettings;

/**
 * Exact evaluation: numbers keep their exact form (fractions, mixed numbers, radicals) and an
 * expression that still holds unknown names is shown simplified instead of failing.
 */
public class FractionService extends MathService {

	public FractionService(FormatSettings settings) {
		super(settings);
	}

	public Expr simplify(Expr expr, ExpressionParser parser, CalcContext ctx) {
		try {
			return withInput(expr, parser, compute(expr, ctx, true));
		} catch (UndefinedVariableException e) {
			// Unknown names: show the expression in its simplest form.
			if (expr instanceof us.evveno.function.Expr) {
				try {
					Expr simplified = ((us.evveno.function.Expr) expr).simplify();
					ctx.setTarget(simplified);
					return withInput(expr, parser, simplified);
				} catch (Exception e2) {
					throw failure(e2);
				}
			}
			throw failure(e);
		} catch (Exception e) {
			throw failure(e);
		}
	}
}
