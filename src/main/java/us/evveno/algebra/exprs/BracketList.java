/*
 * Holds an ordered list of numeric values, shown between open and close strings that default to
 * "[" and "]", and acts as a single NumericValue. Arithmetic works element by element. Against a
 * plain value it combines each element with that value, and against another IntervalCollection it
 * combines every pair. Each result is built through fromList, so custom delimiters carry over. A
 * one-element list collapses to its element when simplified. Element order is kept as built, not
 * sorted.
 */
package us.evveno.algebra.exprs;

import java.util.ArrayList;
import java.util.List;

import us.evveno.function.Expr;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ParseInfo;

public class BracketList extends NumericValue implements IntervalCollection {
	
	protected String open = "[";
	protected String close = "]";

	/**
	 * Elements in display order. The list-taking constructors store the caller's list itself, so
	 * later changes to that list show through here.
	 */
	protected List<NumericValue> elements;

	@Override
	public IntervalCollection withIntervals(List<? extends NumericValue> elements) {
		return fromList(elements);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplifyParts();
	}

	@Override
	public Expr simplify() {
		return simplifyParts();
	}

	public BracketList(List<NumericValue> items) {
		elements = items;
	}

	public BracketList(List<NumericValue> items, String open, String close) {
		elements = items;
		this.open = open;
		this.close = close;
	}

	public BracketList(NumericValue arg) {
		this.elements = new ArrayList<>();
		this.elements.add(arg);
	}

	/**
	 * A one-element list yields its element's own simplifyParts, so [x] reduces to x. Empty and
	 * longer lists are returned unchanged. isNumeric and simplify both reach this.
	 */
	@Override
	public NumericValue simplifyParts() {
		return size() == 1 ? elements.get(0).simplifyParts() : this;
	}

	@Override
	public int precedence() {
		return 190;
	}

	/**
	 * Puts ", " between elements, each in its own format3 style. appendTo below uses "," with no
	 * space, so the two text forms differ in spacing.
	 */
	@Override
	public String format3(boolean simple) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.open);
		boolean first = true;
		for (NumericValue o : this.elements) {
			if (!first)
				sb.append(", ");
			sb.append(o.format3(simple));
			first = false;
		}
		sb.append(this.close);
		return sb.toString();
	}

	/**
	 * parentPrecedence is not consulted, because the delimiters always enclose the list. Each
	 * child gets precedence 11.
	 */
	@Override
	public void appendTo(StringBuilder sb, int parentPrecedence) {
		sb.append(this.open);
		boolean first = true;
		for (NumericValue o : this.elements) {
			if (!first)
				sb.append(",");
			o.appendTo(sb, 11);
			first = false;
		}
		sb.append(this.close);
	}

	@Override
	public List<NumericValue> getElements() {
		return elements;
	}

	@Override
	public int size() {
		return this.elements.size();
	}

	/**
	 * Sign of the first element, or 0 for an empty list. Later elements do not affect it.
	 */
	@Override
	public int sign() {
		return this.elements.size() > 0 ? this.elements.get(0).sign() : 0;
	}

	@Override
	public NumericValue negateValue() {
		List<NumericValue> negatedValues = new ArrayList<>(size());
		for (NumericValue value : elements) {
			negatedValues.add(value.negateValue());
		}
		return fromList(negatedValues);
	}

	/**
	 * Wraps a non-collection value in a one-element BracketList with default brackets. A
	 * collection is returned as is.
	 */
	@Override
	public NumericValue convert(NumericValue other) {
		return !(other instanceof IntervalCollection) ? new BracketList(other) : other;
	}

	/**
	 * Against another IntervalCollection the outer loop runs over the other's elements and the
	 * inner loop over this list's, giving size() * other.size() results. For example, this [a, b]
	 * with other [p, q] yields pairs in the order (p,a), (p,b), (q,a), (q,b). Each pair is built
	 * as first.convert(x).add(first), so the other side's convert shapes x before adding. Against
	 * a plain value, each element is converted by that value and added, which keeps this list's
	 * length. subtract, multiply, divide and power repeat this pattern.
	 */
	@Override
	public NumericValue add(NumericValue other) {

		BracketList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).add(first));
				}
			}
			result = fromList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).add(other));
			}
			result = fromList(newValues);
		}

		return result;
	}

	@Override
	public NumericValue subtract(NumericValue other) {

		BracketList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).subtract(first));
				}
			}
			result = fromList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).subtract(other));
			}
			result = fromList(newValues);
		}

		return result;
	}

	@Override
	public NumericValue multiply(NumericValue other) {

		BracketList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).multiply(first));
				}
			}
			result = fromList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).multiply(other));
			}
			result = fromList(newValues);
		}

		return result;
	}

	@Override
	public NumericValue divide(NumericValue other) {

		BracketList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).divide(first));
				}
			}
			result = fromList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).divide(other));
			}
			result = fromList(newValues);
		}

		return result;
	}

	@Override
	public NumericValue power(NumericValue other) {

		BracketList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).power(first));
				}
			}
			result = fromList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).power(other));
			}
			result = fromList(newValues);
		}

		return result;
	}

	/**
	 * Compares elements with List.equals against any IntervalCollection, so order matters.
	 * Delimiters are ignored, and a SetList with equal elements in the same order also matches.
	 */
	@Override
	public boolean sameValue(NumericValue other) {
		boolean b = false;
		if (other instanceof IntervalCollection) {
			IntervalCollection li = (IntervalCollection) other;
			b = elements.equals(li.getElements());
		}
		return b;
	}

	@Override
	public boolean isSimilar(NumericValue other) {
		boolean b = false;
		if (other instanceof IntervalCollection) {
			IntervalCollection li = (IntervalCollection) other;
			b = NodeLists.equalLists(elements, li.getElements());
		}
		return b;
	}

	@Override
	public int hashCode() {
		return this.elements.hashCode();
	}

	/**
	 * Builds a new list with this instance's open and close strings, which is how arithmetic
	 * results keep custom delimiters.
	 */
	public BracketList fromList(List<? extends NumericValue> elements) {
		return create(elements, open, close);
	}

	/**
	 * Copies the elements into a fresh ArrayList so the result does not share the caller's list.
	 */
	protected static BracketList create(List<? extends NumericValue> elements, String open, String close) {
		List<NumericValue> newElements = new ArrayList<>();
		for (NumericValue value : elements)
			newElements.add(value);
		return new BracketList(newElements, open, close);
	}

	public String getOpen() {
		return this.open;
	}

	public String getClose() {
		return this.close;
	}

	public ParseInfo getParseInfo() {
		
		return null;
	}

	@Override
	public boolean asVariable() {
		return false;
	}

}
