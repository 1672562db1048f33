/*
 * Holds numeric values as a sorted collection shown in braces and acts as a single NumericValue.
 * The list constructor copies its input and sorts it by ComplexNumber.COMPARATOR. Every arithmetic
 * result is built through that constructor, so results are re-sorted. Arithmetic works element by
 * element: against a plain value each element is combined with it, and against another
 * IntervalCollection every pair is combined. A one-element set collapses to its element when
 * simplified.
 */
package us.evveno.algebra.exprs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.evveno.function.Expr;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ParseInfo;

public class SetList extends NumericValue implements IntervalCollection {
	
	/**
	 * The constructors build this list themselves, so the caller's list is never shared.
	 * Duplicates are kept, since neither addAll nor sort removes them.
	 */
	protected List<NumericValue> elements;

	@Override
	public IntervalCollection withIntervals(List<? extends NumericValue> elements) {
		return create(elements);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplifyParts();
	}

	@Override
	public Expr simplify() {
		return simplifyParts();
	}

	/**
	 * Copies before sorting, so the input list keeps its own order.
	 */
	public SetList(List<? extends NumericValue> items) {
		this.elements = new ArrayList<>();
		this.elements.addAll(items);
		Collections.sort(this.elements, ComplexNumber.COMPARATOR);
	}
	
	/**
	 * Holds a single value, so no sorting is needed.
	 */
	public SetList(NumericValue arg) {
		this.elements = new ArrayList<>();
		this.elements.add(arg);
	}
	
	/**
	 * A one-element set yields its element's simplifyParts. An empty or larger set is returned
	 * unchanged.
	 */
	@Override
	public NumericValue simplifyParts() {
		return size() == 1 ? elements.get(0).simplifyParts() : this;
	}

	@Override
	public int precedence() {
		return 190;
	}

	@Override
	public String format3(boolean simple) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		boolean first = true;
		for (NumericValue o : this.elements) {
			if (!first)
				sb.append(", ");
			sb.append(o.format3(simple));
			first = false;
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Uses "," without a space and gives each child precedence 11, while format3 uses ", ".
	 * parentPrecedence is not used.
	 */
	@Override
	public void appendTo(StringBuilder sb, int parentPrecedence) {
		sb.append("{");
		boolean first = true;
		for (NumericValue o : this.elements) {
			if (!first)
				sb.append(",");
			o.appendTo(sb, 11);
			first = false;
		}
		sb.append("}");
	}

	@Override
	public List<NumericValue> getElements() {
		return elements;
	}

	@Override
	public int size() {
		return elements.size();
	}

	/**
	 * Sign of the first element in comparator order, or 0 when the set is empty.
	 */
	@Override
	public int sign() {
		return elements.size() > 0 ? elements.get(0).sign() : 0;
	}

	@Override
	public NumericValue negateValue() {
		List<NumericValue> negatedValues = new ArrayList<>(size());
		for (NumericValue value : elements) {
			negatedValues.add(value.negateValue());
		}
		return new SetList(negatedValues);
	}

	/**
	 * Non-collection values become one-element sets. Collections are returned unchanged.
	 */
	@Override
	public NumericValue convert(NumericValue other) {
		return !(other instanceof IntervalCollection) ? new SetList(other) : other;
	}

	/**
	 * Against an IntervalCollection this forms size() * other.size() results, each as
	 * first.convert(x).add(first), with the outer loop over the other's elements. Generation order
	 * does not matter because the constructor sorts the results. For example, {a, b} with {p, q}
	 * combines (p,a), (p,b), (q,a), (q,b) into a four-element set, duplicates included. Against a
	 * plain value each element is converted by that value and added. subtract, multiply, divide
	 * and power repeat this shape.
	 */
	@Override
	public NumericValue add(NumericValue other) {

		SetList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).add(first));
				}
			}
			result = new SetList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).add(other));
			}
			result = new SetList(newValues);
		}

		return result;
	}

	@Override
	public NumericValue subtract(NumericValue other) {

		SetList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).subtract(first));
				}
			}
			result = new SetList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).subtract(other));
			}
			result = new SetList(newValues);
		}

		return result;
	}

	@Override
	public NumericValue multiply(NumericValue other) {

		SetList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).multiply(first));
				}
			}
			result = new SetList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).multiply(other));
			}
			result = new SetList(newValues);
		}

		return result;
	}

	@Override
	public NumericValue divide(NumericValue other) {

		SetList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).divide(first));
				}
			}
			result = new SetList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).divide(other));
			}
			result = new SetList(newValues);
		}

		return result;
	}

	@Override
	public NumericValue power(NumericValue other) {

		SetList result;

		if (other instanceof IntervalCollection) {
			IntervalCollection ie = (IntervalCollection) other;
			List<NumericValue> newValues = new ArrayList<>(size() * ie.size());
			for (NumericValue first : ie.getElements()) {
				for (NumericValue x : elements) {
					newValues.add(first.convert(x).power(first));
				}
			}
			result = new SetList(newValues);
		} else {
			List<NumericValue> newValues = new ArrayList<>(size());
			for (NumericValue value : elements) {
				newValues.add(other.convert(value).power(other));
			}
			result = new SetList(newValues);
		}

		return result;
	}

	/**
	 * Compares elements with List.equals against any IntervalCollection, so order matters. This
	 * set's side is always in sorted order, while a BracketList is compared in its build order.
	 */
	@Override
	public boolean sameValue(NumericValue other) {
		boolean b = false;
		if (other instanceof IntervalCollection) {
			IntervalCollection li = (IntervalCollection) other;
			b = this.elements.equals(li.getElements());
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
	 * Static factory used by withIntervals. The result is sorted like any list-built SetList.
	 */
	protected static IntervalCollection create(List<? extends NumericValue> elements) {
		return new SetList(elements);
	}

	public ParseInfo getParseInfo() {
		
		return null;
	}

	@Override
	public boolean asVariable() {
		return false;
	}

}
