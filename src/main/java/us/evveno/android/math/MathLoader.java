/*
 * Parses and evaluates a list of math entries in order, passing a calculation context from each
 * entry to the next so later entries see earlier definitions. evaluate parses every entry from the
 * first active one onward and stores formatted input text. evaluateAt then evaluates up to length
 * entries from the first editable one, stores rendered output and clears editable, so repeated
 * calls continue where the last one stopped. Both return false as soon as the handle reports it is
 * done; state, previous state and error are filled in for failed and blank entries too.
 */
package us.evveno.android.math;

import android.util.Log;

import java.util.List;

import us.evveno.android.util.ErrorReport;
import us.evveno.display.ExpressionParser;
import us.evveno.android.util.Environment;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.fraction.FractionService;
import us.evveno.fraction.MathService;
import us.evveno.mathml.ExpressionFormatter;
import us.evveno.mathml.FormatterFactory;
import us.evveno.settings.FormatSettings;

public class MathLoader extends ExpressionBuilder {
	private FractionService symbolicEvaluator;
	private MathService parser;
	/**
	 * simplify follows the show-units setting and keepFractions the exact setting; evaluateAt uses
	 * them to choose symbolic simplification, numeric evaluation or plain preparation.
	 */
	private boolean simplify;
	private boolean keepFractions;
	private FormatSettings settings;

	public MathLoader(FormatSettings settings) {
		this.settings = settings;
		this.simplify = settings.getShowUnits();
		this.keepFractions = settings.getExact();
		this.parser = new MathService(settings);
		this.symbolicEvaluator = new FractionService(settings);
	}

	@Override
	public boolean evaluate(List<MathItem> entries, ParseHandle handle) {
		// The base context is stored on the handle, where evaluateAt later starts from it.
		handle.evaluator = getEvaluator();
		MathItem entry;
		CalcContext state;
		int size = entries.size();
		int first;

		state = handle.evaluator;
		// Leading inactive entries are skipped and their stored state carries forward; with
		// entries 0 and 1 inactive and 2 active, parsing starts at 2 from entry 1's state.
		for (first = 0; first < size; first++) {
			entry = entries.get(first);
			if (entry.isActive()) {
				break;
			}
			state = entry.getState();
		}
		state.copyFlagsFrom(handle.evaluator);

		Log.d("MathLoader", "first=" + first);

		// parse all expressions
		ExpressionFormatter formatter = FormatterFactory.create(settings);
		for (int idx = first; idx < size; idx++) {
			entry = entries.get(idx);

			String text = entry.getText();
			if (text != null && text.trim().length() > 0) {
				try {
					// Each entry parses into a copy, so a failure leaves the carried state
					// unchanged and the next entry builds on it.
					CalcContext nextState = state.copy();
					ExpressionParser exprParser = new ExpressionParser(nextState, settings);
					Expr result = parser.parse(text, exprParser);

					entry.setPreviousState(state);
					entry.setState(nextState);
					entry.setParsedExpr(result);
					entry.setVariables(exprParser.variableSet());
					entry.setConstraints(exprParser.locationList());

					text = formatter.format(exprParser.withLabel(parser.prepare(result, exprParser.endLocation())));
					entry.setText(text);
					entry.setError(null);
					entry.setSimplifiedExpr(null);
					// Clearing active marks the entry as parsed; locked records whether the parser
					// reported an error.
					entry.setActive(false);
					entry.setLocked(exprParser.hasError());
					entry.setEditable(true);

					state = nextState;
					Log.d("MathLoader", idx + "=" + text);
				} catch (RuntimeException e) {
					Log.e("MathLoader", e.getMessage(), e);
					ErrorReport error = new ErrorReport(entries.toString() + "\nidx=" + idx, e);
					entry.setPreviousState(state);
					entry.setState(state);
					entry.setParsedExpr(null);
					// A failed entry gets no text and is not editable, so evaluateAt will not
					// start from it.
					entry.setText(null);
					entry.setError(error);
					entry.setSimplifiedExpr(null);
					entry.setActive(false);
					entry.setLocked(false);
					entry.setEditable(false);
				}
			} else {
				entry.setPreviousState(state);
				entry.setState(state);
				entry.setParsedExpr(null);
				entry.setText(null);
				entry.setError(null);
				entry.setSimplifiedExpr(null);
				entry.setActive(false);
				entry.setLocked(false);
				entry.setEditable(true);
			}
			if (handle.isDone()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean evaluateAt(List<MathItem> entries, ParseHandle handle, int length) {

		MathItem entry;
		CalcContext state;
		int size = entries.size();
		int first;

		// Expects handle.evaluator to have been set, as evaluate does on the same handle.
		state = handle.evaluator;
		for (first = 0; first < size; first++) {
			entry = entries.get(first);
			if (entry.isEditable()) {
				break;
			}
			state = entry.getState();
		}
		state.copyFlagsFrom(handle.evaluator);

		Log.d("MathLoader", "first=" + first);

		// parse all expressions
		ExpressionFormatter formatter = FormatterFactory.create(settings);
		int idx = first;
		while (idx < size) {
			entry = entries.get(idx);

			String text = entry.getText();
			if (text != null && text.trim().length() > 0) {
				try {
					CalcContext nextState = state.copy();
					ExpressionParser exprParser = new ExpressionParser(nextState, settings);
					Expr result = parser.parse(text, exprParser);

					entry.setPreviousState(state);
					entry.setState(nextState);
					entry.setParsedExpr(result);
					entry.setVariables(exprParser.variableSet());
					entry.setConstraints(exprParser.locationList());

					// keepFractions chooses symbolic simplification, otherwise numeric evaluation;
					// without simplify the parsed result is only prepared for display.
					if (simplify) {
						result = keepFractions
								? symbolicEvaluator.simplify(result, exprParser, nextState)
								: parser.evaluate(result, exprParser, nextState);
					} else {
						result = parser.prepare(result, exprParser.endLocation());
					}

					// Checked before the entry is updated, so an abandoned pass leaves it editable
					// for the next call.
					if (handle.isDone()) {
						return false;
					}

					text = formatter.format(exprParser.withLabel(result));
					entry.setRenderedText(text);
					entry.setError(null);
					entry.setSimplifiedExpr(nextState.getTarget());
					entry.setEditable(false);

					// Successful and blank entries count toward length, failed ones do not; with
					// length 2 and entries ok, blank, ok, the loop stops after the blank one and
					// returns true.
					length--;
					state = nextState;
					Log.d("MathLoader", idx + "=" + text);
				} catch (RuntimeException e) {
					Log.e("MathLoader", e.getMessage(), e);
					ErrorReport error = new ErrorReport(entries.toString() + "\nidx=" + idx, e);
					entry.setPreviousState(state);
					entry.setState(state);
					entry.setRenderedText(null);
					entry.setError(error);
					entry.setSimplifiedExpr(null);
					entry.setEditable(false);
				}
			} else {
				entry.setPreviousState(state);
				entry.setState(state);
				entry.setRenderedText(null);
				entry.setError(null);
				entry.setSimplifiedExpr(null);
				entry.setEditable(false);
				length--;
			}
			idx++;
			if (handle.isDone()) {
				return false;
			}
			if (length <= 0) {
				break;
			}
		}
		// True means entries remain after this batch; false means the list was finished.
		return idx < size;
	}

	@Override
	public CalcContext getEvaluator() {
		// The session's library (constants and functions) under a child context, as MathLoader2.
		return Environment.createLicenseChecker();
	}
}
