/*
 * Holds a group of expressions shown between "{" and "}" and turns them into numbers in evaluate.
 * A group is in one of two states: source holds the entries as written, or, once every entry is
 * numeric, parsed holds the numbers and source is null. evaluate fills evaluated with per-entry
 * results, sets modified and valid, and may move the group into the numeric state. get, size and
 * format read source when it is present and parsed otherwise. While extras is set, the numbers are
 * not sorted.
 */
package us.evveno.algebra.exprs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Expr;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.NumericValue;
import us.evveno.fraction.MathService;
import us.evveno.settings.FormatSettings;

public class ExpressionGroup {
	protected boolean simplified;
	/**
	 * Entries as given. evaluate writes numeric results back with set, so any list passed in must
	 * support set.
	 */
	protected List<Expr> source;
	/**
	 * One result per source entry from the last evaluate. Entries can be simplified expressions
	 * rather than numbers.
	 */
	protected List<Expr> evaluated;
	protected List<Expr> defaults;
	protected String open;
	protected String close;
	protected List<NumericValue> parsed;
	/**
	 * valid becomes false when an entry cannot be evaluated. modified records that some entry's
	 * text changed or that an entry needed numeric evaluation.
	 */
	protected boolean valid;
	protected boolean modified;
	protected SymbolRef context;
	protected List<us.evveno.expr.Expr> extras;

	public ExpressionGroup(SymbolRef context, boolean simplified, List<Expr> source) {
		this.context = context;
		this.simplified = simplified;
		this.source = source;
		this.open = "{";
		this.close = "}";
	}

	public ExpressionGroup(SymbolRef context, boolean simplified, List<Expr> source, List<Expr> defaults) {
		this.context = context;
		this.simplified = simplified;
		this.source = source;
		this.defaults = defaults;
		this.open = "{";
		this.close = "}";
	}

	public ExpressionGroup(SymbolRef context, Expr... source) {
		this.context = context;
		this.source = Arrays.asList(source);
		this.open = "{";
		this.close = "}";
	}

	public ExpressionGroup(SymbolRef context, boolean simplified, Expr... source) {
		this.context = context;
		this.simplified = simplified;
		this.source = Arrays.asList(source);
		this.open = "{";
		this.close = "}";
	}

	/**
	 * Starts in the numeric state: source stays null, so evaluate only sorts parsed.
	 */
	public ExpressionGroup(SymbolRef context, boolean simplified, NumericValue... parsed) {
		this.context = context;
		this.simplified = simplified;

		this.parsed = Arrays.asList(parsed);
		this.open = "{";
		this.close = "}";
	}

	// Evaluates the source expressions; returns whether any of them changed.
	public boolean evaluate(FormatSettings settings) {

		boolean result = false;

		boolean wasSimplified = false;
		boolean allNumeric = true;
		// With no source there is nothing to evaluate. If both source and parsed are set, the
		// whole method is skipped and returns false.
		if (this.source == null) {
			if ((this.parsed != null) && (extras == null))
				Collections.sort(this.parsed, ComplexNumber.COMPARATOR);
		} else if (this.parsed == null) {
			int size = this.source.size();
			NumericValue[] v = new NumericValue[size];
			Expr[] newElements = new Expr[size];

			this.modified = false;
			this.valid = true;
			MathService main = new MathService(settings);

			// On the unsimplified path each entry is reduced and fixed to the settings' precision.
			// wasSimplified notes any change and becomes the new simplified flag at the end.
			if (!this.simplified) {

				for (int i = 0; i < size; ++i) {
					Expr orig = this.source.get(i);

					if (orig instanceof NumericValue) {
						v[i] = main.toFixedPrecision((NumericValue) orig, this.simplified);
						if (!v[i].sameAs(orig)) {
							wasSimplified = true;
						}

						newElements[i] = v[i];
						this.source.set(i, v[i]);
					} else {
						Expr newExpr = orig.simplify();

						if (newExpr instanceof NumericValue) {
							NumericValue nv = main.toFixedPrecision((NumericValue) newExpr, this.simplified);
							if (!nv.sameAs(newExpr)) {
								wasSimplified = true;
							}

							// Only a lone entry is normalized further: through normalizeNumber
							// when settings exist, otherwise through rewritePowers.
							if (size == 1) {
								if (settings != null) {
									v[i] = main.normalizeNumber(nv, false, true);
									if (!nv.isSimilar(v[i]))
										wasSimplified = true;
								} else {
									v[i] = main.rewritePowers(nv);
								}
							} else {
								v[i] = nv;
							}

							newElements[i] = v[i];
							// The number replaces the entry only when its text matches the
							// original. Otherwise the original stays in source, which keeps the
							// group out of the numeric state.
							if (v[i].toString().equals(orig.toString())) {
								this.source.set(i, v[i]);
							} else {
								this.modified = true;
								allNumeric = false;
							}
						} else {
							if (!(newExpr.toString().equals(orig.toString()))) {
								this.modified = true;
							}

							newElements[i] = newExpr;
							// The simplified non-numeric expression goes to evaluated, and its
							// numeric value goes to v. If evaluation throws, the group is marked
							// invalid and v stays null at that index.
							try {
								v[i] = main.toFixedPrecision(main.evaluateNormalized(newExpr, new CalcContext()), this.simplified);

								this.modified = true;
								wasSimplified = true;
								allNumeric = false;
							} catch (EvalException ex) {
								this.valid = false;
								allNumeric = false;
							}
						}
					}
				}
				this.simplified = wasSimplified;
			} else {
				// On the simplified path each non-numeric entry is evaluated and stored back. The
				// first failure stops the loop, leaving later evaluated entries null, and clears
				// simplified and valid. modified is never set on this path, so it returns false.
				for (int i = 0; i < size; ++i) {
					Expr orig = this.source.get(i);
					newElements[i] = orig;

					if (!(orig instanceof NumericValue))
						try {
							NumericValue nv = main.toFixedPrecision(main.evaluateNormalized(orig, new CalcContext()), this.simplified);
							this.source.set(i, nv);
							newElements[i] = nv;
						} catch (EvalException ex) {
							allNumeric = false;
							this.simplified = false;
							this.valid = false;
							break;
						}

				}

			}

			this.evaluated = Arrays.asList(newElements);

			// allNumeric holds only if every source entry was replaced by a NumericValue, which
			// makes the cast below hold. source is then dropped and parsed takes over.
			if (allNumeric) {
				this.parsed = new ArrayList<>();
				for (Expr orig : this.source) {
					this.parsed.add((NumericValue) orig);
				}
				this.source = null;
				if (extras == null)
					Collections.sort(this.parsed, ComplexNumber.COMPARATOR);

			} else if (this.modified && this.valid) {
				this.parsed = Arrays.asList(v);
			}

			result = this.modified;
		}
		return result;
	}

	@Override
	public String toString() {
		return format(false);
	}

	public String format(boolean simple) {
		StringBuilder sb = new StringBuilder();
		if (this.open != null)
			sb.append(this.open);
		boolean first = true;
		for (us.evveno.expr.Expr orig : this.source == null ? this.parsed : this.source) {
			if (!first)
				sb.append(", ");
			sb.append(orig.format3(simple));
			first = false;
		}
		if (this.close != null)
			sb.append(this.close);
		return sb.toString();
	}

	public List<Expr> getSource() {
		return this.source;
	}

	public Expr get(int index) {
		return (this.source != null ? this.source.get(index) : this.parsed.get(index));
	}

	public List<Expr> getEvaluated() {
		return this.evaluated;
	}

	public String getOpen() {
		return this.open;
	}

	public String getClose() {
		return this.close;
	}

	public boolean getSimplified() {
		return this.simplified;
	}

	public int size() {
		return (this.source != null ? this.source.size() : this.parsed.size());
	}

	public SymbolRef getContext() {
		return this.context;
	}

	public List<NumericValue> getParsed() {
		return this.parsed;
	}

	/**
	 * With a source, builds a new group from each entry's simplify result, keeping defaults and
	 * delimiters but not extras. simplified is kept only if parsed was still null. Without a
	 * source it returns this same instance.
	 */
	public ExpressionGroup copy() {
		ExpressionGroup copy = this;

		if (this.source != null) {
			List<Expr> newSource = new ArrayList<>(this.source.size());

			for (Expr e : this.source)
				newSource.add(e.simplify());

			copy = new ExpressionGroup(this.context, (this.simplified) && (this.parsed == null), newSource);
			copy.defaults = this.defaults;
			copy.open = this.open;
			copy.close = this.close;
		}

		return copy;
	}

	/**
	 * Prefers parsed, copied into a new list, then evaluated, then source. The last two are
	 * returned without copying.
	 */
	public List<Expr> flatten() {
		List<Expr> newSource;
		if (this.parsed != null) {
			newSource = new ArrayList<>();
			newSource.addAll(this.parsed);
		} else if (this.evaluated != null) {
			newSource = this.evaluated;
		} else {
			newSource = this.source;
		}
		return newSource;
	}

	/**
	 * Never null: a missing defaults list reads as empty.
	 */
	public List<Expr> getDefaults() {
		return (this.defaults == null ? Collections.emptyList() : this.defaults);
	}

	public List<us.evveno.expr.Expr> getExtras() {
		return this.extras;
	}

	public void setExtras(List<us.evveno.expr.Expr> extras) {
		this.extras = extras;
	}

	public boolean getModified() {
		return this.modified;
	}

	public boolean getValid() {
		return this.valid;
	}
}
