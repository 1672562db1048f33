/*
 * Evaluates a list of MathItem lines in order, passing a CalcContext from each line to the next so
 * later lines see what earlier ones defined. evaluate handles every line from the first active
 * one. evaluateAt either runs loadBatch over a limited number of lines, or first sends chosen
 * lines to a remote calc URL and then runs loadBatch over all of them. loadBatch marks each line
 * it visits as not editable, so repeated calls resume where the last one stopped. Each loop checks
 * handle.isDone() after a line and returns false once it is true.
 */
package us.evveno.android.math;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import us.evveno.android.util.Environment;
import us.evveno.android.util.ErrorReport;
import us.evveno.android.util.RequestHelper;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;
import us.evveno.fraction.MathService;
import us.evveno.display.ExpressionParser;
import us.evveno.mathml.ExpressionFormatter;
import us.evveno.mathml.FormatterFactory;
import us.evveno.settings.AngleUnit;
import us.evveno.settings.FormatSettings;
import us.evveno.settings.Grouping;
import us.evveno.settings.Rounding;
import us.evveno.settings.Sign;

public class MathLoader2 extends ExpressionBuilder {
	private final String tag = Environment.baseUrl;
	/**
	 * Holds the MathService; inside the loops a local ExpressionParser, also named parser, shadows
	 * it, so the service is reached as this.parser.
	 */
	private MathService parser;
	private FormatSettings settings;
	private final boolean remoteEnabled;

	public MathLoader2(FormatSettings set) {
		settings = set;
		remoteEnabled = set.getWrapLines();
		parser = new MathService(set);
	}

	@Override
	public boolean evaluate(List<MathItem> items, ParseHandle handle) {
		// Each run starts from a fresh context stored in the handle; loadBatch reads
		// handle.evaluator but never sets it.
		handle.evaluator = getEvaluator();

		int items_size = items.size();
		int first = 0;
		
		CalcContext state = handle.evaluator;
		// Leading inactive items are skipped and each one's state is carried forward, so the first
		// active item starts from the state left by the item before it, or from the fresh
		// evaluator.
		for (first = 0; first < items_size; first++) {
			MathItem item = items.get(first);
			if (item.isActive()) {
				break;
			}
			state = item.getState();
		}
		state.copyFlagsFrom(handle.evaluator);

		Log.d("MathLoader", "first=" + first);

		ExpressionFormatter f = FormatterFactory.create(settings);
		for (int index = first; index < items_size; index++) {
			MathItem item = items.get(index);
			String text = item.getText();

			// A blank line passes the incoming state through as both its previous and current
			// state and clears its results.
			if (text == null || text.trim().length() <= 0) {
				item.setPreviousState(state);
				item.setState(state);
				item.setParsedExpr(null);
				item.setText(null);
				item.setError(null);
				item.setSimplifiedExpr(null);
				item.setActive(false);
				item.setLocked(false);
				item.setEditable(true);
			} else {
				CalcContext oldState = state;
				try {
					// The line works on a copy, while oldState stays recorded as the previous
					// state and is what the chain falls back to if the line fails.
					state = oldState.copy();
					ExpressionParser parser = new ExpressionParser(state, settings);

					Expr e = this.parser.evaluateInput(text, parser);
					item.setPreviousState(oldState);
					item.setState(state);
					item.setParsedExpr(e);
					item.setVariables(parser.variableSet());
					item.setConstraints(parser.locationList());
					
					
					e = this.parser.evaluateExpr(e, parser.endLocation());

					String result = f.format(parser.withLabel(e));
					item.setText(result);
					item.setError((ErrorReport) null);
					item.setSimplifiedExpr((Expr) null);
					item.setActive(false);
					item.setLocked(parser.hasError());
					item.setEditable(true);
					Log.d("MathLoader", index + "=" + result);
				} catch (RuntimeException e) {
					Log.e("MathLoader", e.getMessage(), e);
					ErrorReport error = new ErrorReport(items.toString() + "\n" +
																		"idx=" + index, e);
					item.setPreviousState(oldState);
					item.setState(oldState);
					item.setParsedExpr((Expr) null);
					item.setText((String) null);
					item.setError(error);
					item.setSimplifiedExpr((Expr) null);
					item.setActive(false);
					item.setLocked(false);
					item.setEditable(false);
					state = oldState;
				}
			}
			if (handle.isDone()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean evaluateAt(List<MathItem> items, ParseHandle handle, int visible)
	{
		// With remote disabled and units shown, fetchRemote runs first; if it returns false
		// nothing is evaluated, otherwise loadBatch is limited to items.size(), which covers every
		// line. In all other cases the limit is visible.
		return !remoteEnabled && settings.getShowUnits()
				? (!fetchRemote(tag, items, handle)) ? false : loadBatch(items, handle, items.size())
				: loadBatch(items, handle, visible);
	}

	protected boolean loadBatch(List<MathItem> items, ParseHandle handle, int visible) {
		int items_size = items.size();
		// Advance to first editable item
		CalcContext state = handle.evaluator;
		int first, last = -1;
		for (first = 0; first < items_size; first++) {
			MathItem item = items.get(first);
			if (item.isEditable()) {
				break;
			}
			state = item.getState();
		}
		state.copyFlagsFrom(handle.evaluator);

		Log.d("MathLoader", "first=" + first);

		// rem drops only for blank and successful lines, so failures don't use up the limit.
		// Example: visible 3 over ok, fail, ok, ok, ok stops with index 4 and returns 4 < 5, true,
		// leaving one line for the next call.
		int rem = visible;

		ExpressionFormatter f = FormatterFactory.create(settings);
		int index = first;
		while (index < items_size) {
			MathItem item = items.get(index);
			String text = item.getText();

			if (text == null || text.trim().length() <= 0) {
				item.setPreviousState(state);
				item.setState(state);
				item.setRenderedText(null);
				item.setError(null);
				item.setSimplifiedExpr(null);
				item.setEditable(false);
				rem--;
			} else {
				CalcContext oldState = state;
				try {
					state = oldState.copy();
					ExpressionParser parser = new ExpressionParser(state, settings);

					Expr e = this.parser.evaluateInput(text, parser);
					item.setPreviousState(oldState);
					item.setState(state);
					item.setParsedExpr(e);
					item.setVariables(parser.variableSet());
					item.setConstraints(parser.locationList());

					if (settings.getShowUnits()) {
						e = this.parser.simplifyWith(e, parser, state);
					} else if (item.isLocked()) {
						for (int b = last + 1; b < index; b++) {
							String t = items.get(b).getText();
							this.parser.simplify(t, state);
						}
						e = this.parser.simplifyWith(e, parser, state);
						last = index;
					} else {
						e = this.parser.evaluateExpr(e, parser.endLocation());
					}

					// Checked before formatting, so a cancelled run leaves this item's rendered
					// text and editable flag as they were.
					if (handle.isDone()) {
						return false;
					}
					String result = f.format(parser.withLabel(e));
					item.setRenderedText(result);
					item.setError((ErrorReport) null);
					item.setSimplifiedExpr(state.getTarget());
					item.setEditable(false);
					Log.d("MathLoader", index + "=" + result);
					rem--;
				} catch (RuntimeException e) {
					Log.e("MathLoader", e.getMessage(), e);

					ErrorReport error = new ErrorReport(items.toString() + "\n" +
																		"idx=" + index, e);
					item.setPreviousState(oldState);
					item.setState(oldState);
					item.setRenderedText((String) null);
					item.setError(error);
					item.setSimplifiedExpr((Expr) null);
					item.setEditable(false);
					state = oldState;
				}
			}
			index++;
			if (handle.isDone()) {
				return false;
			}
			if (rem <= 0) {
				break;
			}
		}
		return index < items_size;
	}

	@Override
	public CalcContext getEvaluator() {
		return Environment.createLicenseChecker();
	}

	/**
	 * Chooses the lines to send, requests them in one URL built on baseUrl, and returns false only
	 * when the request throws. The first pass widens the editable set. A locked line after a
	 * chosen one becomes editable. An editable locked line with variables makes the lines back
	 * through the nearest unlocked one editable. Once editing is on, later lines with variables
	 * become editable too.
	 */
	protected boolean fetchRemote(String baseUrl, List<MathItem> items,
																ParseHandle handle) {
		boolean items_size = true;
		
		boolean editing = false;
		CalcContext tstate = new CalcContext();
		
		boolean[] subs = new boolean[items.size()];
		
		for (int index = 0; index < items.size(); index++) {
			MathItem item = items.get(index);
			Set<SymbolRef> vars = item.getVariables();
			boolean locked = item.isLocked();
			if (locked && index > 0  &&  subs[index - 1]) {
				item.setEditable(true);
			}
			if (item.isEditable()) {
				subs[index] = true;
				if (vars != null  &&  !vars.isEmpty()) {
					tstate.setTarget(null);
					
					editing = true;
					if (locked) {
						for (int b = index - 1; b >= 0; b--) {
							MathItem prev = items.get(b);
							prev.setEditable(true);
							if (!prev.isLocked()) {
								break;
							}
						}
					}
				} else if (item.isLocked() && index > 0) {
					MathItem prev = items.get(index - 1);
					// The else belongs to the inner if: a non-editable previous line with
					// variables turns editing on, and one without variables sets its simplified
					// expression as the target.
					if (!prev.isEditable())
						if (prev.getVariables() != null  && !prev.getVariables().isEmpty()) {
							editing = true;
						} else {
							tstate.setTarget(prev.getSimplifiedExpr());
						}
				}
			} else if (editing  &&  vars != null  &&  !vars.isEmpty()) {
				subs[index] = true;
				item.setEditable(true);
			}
		}
		
		List<MathItem> subsList = new ArrayList<MathItem>();
		for (int index = 0; index < items.size(); index++) {
			MathItem item = items.get(index);
			if (editing && (item.isEditable() || (item.getVariables() != null  &&  !item.getVariables().isEmpty()))) {
				subsList.add(item);
			}
		}
		
		// Lines are chosen only once editing is on; an empty choice returns true without any
		// request.
		if (subsList.size() == 0) {
			// Nothing to evaluate
			return items_size;
		}
		
		StringBuilder url = new StringBuilder(baseUrl);
		// Optional parameters follow and are added only when the setting differs from RADIANS,
		// OFF, POS or null, so default settings leave them out. Each chosen line's text is then
		// appended as its own e parameter, in list order.
		url.append("calc?f=mathml&nf=");
		url.append(settings.getMode().getLabel());

		AngleUnit tm = settings.getAngleUnit();
		if (tm != AngleUnit.RADIANS) {
			url.append("&tm=");
			url.append(tm.getInitial());
		}
		
		Grouping pm = settings.getGrouping();
		if (pm != Grouping.OFF) {
			url.append("&pm=");
			url.append(pm.getLabel());
		}
		Sign pw = settings.getSign();
		if (pw != Sign.POS) {
			url.append("&pw=");
			url.append(pw.getLabel());
		}
		
		String os = settings.getOutputText();
	  if (os != null) {
	  	url.append("&ds=");
		  try {
	  		url.append(URLEncoder.encode(os, "UTF-8"));
		  } catch (UnsupportedEncodingException e) {
		  }
	  }
		String ins = settings.getInputText();
	  if (ins != null) {
	  	url.append("&gs=");
		  try {
	  		url.append(URLEncoder.encode(ins, "UTF-8"));
		  } catch (UnsupportedEncodingException e) {
		  }
	  }
		Rounding rm = settings.getRoundingMode();
	  if (rm != null  &&  rm != Rounding.OFF) {
	  	url.append("&rm=");
	  	url.append(rm.getLabel());
	  	url.append("&rd=");
	  	url.append(settings.getIndent());
	  	url.append("&rp=");
	  	url.append(settings.getDigits());
	  }
		
		for (MathItem item : subsList) {
			String text;
			try {
				text = URLEncoder.encode(item.getText(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				text = item.getText();
			}
			url.append("&e=");
			url.append(text);
		}

		String u = url.toString();

	  Log.i("MathLoader", u);

		try {
			handle.handle = RequestHelper.createHttpClient().newCall(RequestHelper.createRequestHeaders().url(u).build());
			handle.handle.execute().body().string();

		} catch (Exception e) {
			Log.e("MathLoader", e.toString(), e);
			ErrorReport error;
			// One message serves all chosen lines: no network connection when canRetry returns
			// false, network error for other IOExceptions, and otherwise a report with the item
			// list and the exception. It is set only on lines that have no rendered text.
			if (!RequestHelper.canRetry(null, e))
				error = new ErrorReport("No network connection");
			else if (e instanceof IOException) {
				error = new ErrorReport("Network error");
			} else {
				error = new ErrorReport(items.toString(), e);
			}

			for (MathItem item : subsList) {
				if (item.getRenderedText() == null) {
					item.setError(error);
				}
			}
			items_size = false;
		}

		return items_size;
	}

}
