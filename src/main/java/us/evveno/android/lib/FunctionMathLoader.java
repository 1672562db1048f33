/*
 * Renders each line of a function body under edit, parsing and evaluating every line against one
 * shared context. The first line is shown as a header such as f(x, y) = value, built from the
 * fragment's name and parameter fields. When there is more than one line, a last line with text
 * gets a "return" prefix in its MathML. Each MathItem receives either its rendered text or an
 * error. The loop stops early once the context reports it is frozen.
 */
package us.evveno.android.lib;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualOperator;
import us.evveno.expr.Expr;
import us.evveno.expr.FunctionApplication;
import us.evveno.expr.SymbolRef;
import us.evveno.context.FunctionDefinition;
import us.evveno.display.ExpressionParser;
import us.evveno.android.math.ExpressionBuilder;
import us.evveno.android.math.MathItem;
import us.evveno.android.math.ParseHandle;
import us.evveno.android.util.ErrorReport;
import us.evveno.android.util.Environment;
import us.evveno.fraction.MathService;
import us.evveno.settings.FormatSettings;

class FunctionMathLoader extends ExpressionBuilder {

    /**
     * Holds the name and parameter fields that are read to build the header line.
     */
    final LibraryFunctionFragment function;
    private FormatSettings functionsSource;

    public FunctionMathLoader(LibraryFunctionFragment fragment, FormatSettings matrixSource) {
        super();
        function = fragment;
        functionsSource = matrixSource;
    }

    @Override
    public CalcContext getEvaluator() {
        return Environment.createLicenseChecker();
    }

    @Override
    public boolean evaluate(List<MathItem> items, ParseHandle handle) {
        boolean moreToEvaluate = true;
        // The evaluator is also stored on the handle, so the caller sees the same context whose
        // frozen flag ends the loop below.
        CalcContext context = handle.evaluator = getEvaluator();

        MathService service = new MathService(functionsSource);

    	int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            MathItem item = items.get(i);
            String text = item.getText();
            String s = null;
            try {
                // A fresh parser is made for each line, but all of them share one context, so
                // anything an earlier line puts into the context is seen by later lines.
                ExpressionParser parser = new ExpressionParser(context, functionsSource);
                Expr expr = service.evaluateInput(text, parser);

                Expr label = null;
                if (i == 0) {
                	// The first line shows the function header, e.g. f(x, y) = ...
                	String name = function.nameField.getText().toString();
                	if (TextUtils.isEmpty(name)) {
                		name = "?";
                	}
                	List args = new ArrayList();
                	String params = function.paramsField.getText().toString();
                	if (!TextUtils.isEmpty(params)) {
                		// Parameters are split on commas and trimmed. "x, y" gives two
                		// symbols; an empty field gives a header with no parameters.
                		for (String arg: params.split(",")) {
                			args.add(new SymbolRef(arg.trim(), null));
                		}
                	}
                	FunctionDefinition def = new FunctionDefinition(name, args);
                	// The application passes the parameter symbols themselves as its arguments, so
                	// the left side reads f(x, y); with an empty name it reads ?(x, y).
                	List body = new ArrayList<>(args);
                	FunctionApplication application = new FunctionApplication(def,  body);
                	label = new EqualOperator(application, service.evaluateExpr(expr, parser.endLocation()));
                } else {
                	label = service.evaluateExpr(expr, parser.endLocation());
                }
                Expr labeled = parser.withLabel(label);
                s = service.toDisplayString(labeled);
                // The return prefix goes only on a last line that is not also the first and has
                // text; a single-line body gets nothing added.
                if (i > 0 && i == itemCount - 1 && !TextUtils.isEmpty(text)) {
                	// idx points just past the first '>', which closes the opening math tag. The
                	// slice then drops the last seven characters, the length of "</math>", which
                	// is appended again after the mrow closes. For example,
                	// "<math><mn>3</mn></math>" becomes
                	// "<math><mrow><mi>return</mi><mo>&#x2061;</mo><mn>3</mn></mrow></math>".
                	int idx = s.indexOf(">") + 1;
                	StringBuilder sb = new StringBuilder();
                	sb.append(s.substring(0, idx));
                	sb.append("<mrow><mi>return</mi><mo>&#x2061;</mo>");
                	sb.append(s.substring(idx, s.length() - 7));
                	sb.append("</mrow></math>");
                	s = sb.toString();
                }
                // Both states are set to the same context object that every line shares.
                item.setPreviousState(context);
                item.setState(context);
                item.setRenderedText(s);
                item.setError((ErrorReport) null);
                Log.d("FMathLoader", i + "=" + s);
            } catch (RuntimeException e) {
                Log.e("FMathLoader", e.getMessage(), e);
                ErrorReport error = new ErrorReport(items.toString() + "\nidx=" + i, e);
                item.setPreviousState(context);
                item.setState(context);
                item.setRenderedText((String) null);
                item.setError(error);
            }
            // Once the context is frozen, the remaining lines are left untouched and false is
            // returned.
            if (handle.evaluator.isFrozen()) {
                moreToEvaluate = false;
            	break;
            }
        }

        return moreToEvaluate;
    }

	/**
	 * Always declines single-line evaluation; only the full-list path above renders.
	 */
	@Override
	public boolean evaluateAt(List<MathItem> items, ParseHandle result, int index) {
		return false;
	}

}
