/*
 * A single row of function expressions treated as a 1xN matrix. The constructors differ in who
 * owns the list: a fixed one-element list, a private copy, or the caller's own list together with
 * its style. Simplify, derivative and substitution always build a new vector from processed
 * elements, which drops the style. Evaluation goes through MatrixOps.evaluateMatrix. Output wraps
 * elements whose series is 10 or less in parentheses. Equality uses List.equals, and equivalence
 * uses NodeLists.equalLists.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import us.evveno.a.number.NumericValue;
import us.evveno.display.ListInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.NodeLists;

/**
 * Defines a row of expressions in a matrix.
 * 
 */
public class VectorExpr extends Expression {

	/**
	 * Entries in column order; the list index is the column.
	 */
	protected List<us.evveno.function.Expr> elements;

	/**
	 * Set only by the third constructor; otherwise null, so parseInfo may return null.
	 */
	protected ListInfo style;

	public VectorExpr(final us.evveno.function.Expr p) {
		// Collections.singletonList is immutable with a fixed size of one.
		elements = Collections.singletonList(p);
	}

	public VectorExpr(final List<? extends us.evveno.function.Expr> list) {
		// The list is copied, so later changes to the caller's list do not affect this vector.
		elements = new ArrayList<us.evveno.function.Expr>(list);
	}

	public VectorExpr(final List<us.evveno.function.Expr> list,
			final ListInfo style) {
		// The caller's list is shared, not copied, so changes on either side show through.
		elements = list;
		this.style = style;
	}

	public ParseInfo parseInfo() {
		return getStyle2();
	}

	@Override
	public int getRight() {
		return 1;
	}

	@Override
	public int columnCount() {
		return elements.size();
	}

	@Override
	public int lengthAt(final int n) {
		// Row 0 holds every element; any row above 0 has length 0.
		return (n > 0) ? 0 : elements.size();

	}

	@Override
	public VectorExpr rowAt(final int i) {
		return (i > 0) ? null : this;
	}

	public us.evveno.function.Expr elementAt(final int i) {
		// Only the upper bound is checked; a negative index reaches List.get, which throws
		// IndexOutOfBoundsException.
		return (i >= elements.size()) ? null : elements.get(i);
	}

	@Override
	public us.evveno.function.Expr elementAt(final int j, final int i) {
		return (j > 0) ? null : elementAt(i);
	}

	@Override
	public MatrixExpr derivative() {
		return simplifyAll();
	}

	@Override
	public Expression derivativeValue() {
		// Returns this, while derivative() and simplify() build a simplified copy.
		return this;
	}

	@Override
	public Expression simplify() {
		return simplifyAll();
	}

	public VectorExpr simplifyAll() {
		final List<us.evveno.function.Expr> list = new ArrayList<us.evveno.function.Expr>();
		for (final us.evveno.function.Expr element : elements) {
			final us.evveno.function.Expr x = element.simplify();
			list.add(x);
		}
		// The copying constructor is used, so the style is not carried over.
		return new VectorExpr(list);
	}

	@Override
	public Expression evaluateRelation(final CalcContext context) {
		return MatrixOps.evaluateMatrix(this, context);
	}

	@Override
	public Function evaluate(final CalcContext context) {
		return evaluateRelation(context);
	}

	public VectorExpr substituteExpr(final SymbolRef symbol,
			final Expr statement) {
		final List<us.evveno.function.Expr> list = new ArrayList<us.evveno.function.Expr>();
		for (final us.evveno.function.Expr element : elements) {
			final us.evveno.function.Expr x = element.substitute2(symbol,
					statement);
			list.add(x);
		}
		// A new vector is built even when no element changed, so FunctionExpr.substitute2 always
		// rebuilds around a vector argument.
		return new VectorExpr(list);
	}

	@Override
	public Expression bind(final SymbolRef symbol, final Expr statement) {
		return substituteExpr(symbol, statement);
	}

	@Override
	public int getSeries() {
		return 190;
	}

	@Override
	public String format3(final boolean multiline) {
		final StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			final us.evveno.function.Expr element = elements.get(i);
			final int p = element.getSeries();
			// An element whose series is 10 or less is wrapped in parentheses: elements 1 and a+b
			// (series 5) format as "[1 (a+b)]".
			if (p <= 10) {
				sb.append('(');
			}
			sb.append(element.format3(multiline));
			if (p <= 10) {
				sb.append(')');
			}
		}
		sb.append(']');
		return sb.toString();
	}

	@Override
	public void appendTo(final StringBuilder sb, final int precedence) {
		sb.append('[');
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				// Unlike format3, elements are separated by commas; wrapped elements get
				// precedence 0 and the others get 11.
				sb.append(',');
			}
			final us.evveno.function.Expr element = elements.get(i);
			if (element.getSeries() <= 10) {
				sb.append('(');
				element.appendTo(sb, 0);
				sb.append(')');
			} else {
				element.appendTo(sb, 11);
			}
		}
		sb.append(']');
	}

	public List<us.evveno.function.Expr> getElements() {
		// Returns the internal list itself, so changes to it, where the list allows them, alter
		// this vector.
		return elements;
	}

	@Override
	public NumericValue getValue() {
		// Only a one-element vector whose element is a Function has a value; anything else throws
		// EvalException without a throws clause.
		if (columnCount() == 1) {
			final us.evveno.function.Expr e = elementAt(0);
			if (e instanceof Function) {
				return ((Function) e).getValue();
			}
		}
		throw sneakyThrow(new EvalException("Matrixable"));
	}

	/**
	 * Returns formula
	 * 
	 * @return Expr
	 */
	@Override
	public Expression getFormula() {
		return this;
	}

	/**
	 * Returns style information.
	 * 
	 * @return ListInfo
	 */
	public ListInfo getStyle2() {
		return style;
	}

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof VectorExpr) ? sameElements((VectorExpr) obj)
				: false;
	}

	@Override
	public boolean sameAs(final Expr p) {
		return (p instanceof VectorExpr) ? sameElements((VectorExpr) p) : false;
	}

	protected boolean sameElements(final VectorExpr p) {
		// List.equals compares the elements pairwise with their equals methods, in order.
		return elements.equals(p.elements);
	}

	@Override
	public boolean isEquivalent(final Expr p) {
		return (p instanceof VectorExpr) ? NodeLists.equalLists(elements,
				((VectorExpr) p).elements) : false;
	}

	@Override
	public int hashCode() {
		return elements.hashCode();
	}

	@Override
	public Iterator<us.evveno.function.Expr> iterator() {
		return new Iterator<us.evveno.function.Expr>() {
			// Cursor into elements; the size is read on every call, so it follows the current
			// list.
			int index = 0;

			@Override
			public boolean hasNext() {
				return index < elements.size();
			}

			@Override
			public us.evveno.function.Expr next() {
				if (index < elements.size()) {
					index++;
					return elements.get(index - 1);
				}
				throw new NoSuchElementException();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable t) throws T {
		throw (T) t;
	}

}
