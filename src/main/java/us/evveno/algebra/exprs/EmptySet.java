/*
 * Models the empty set as one shared numeric value: the private constructor makes INSTANCE the
 * only object, and simplify, negation and all arithmetic return it. It prints as {} in both
 * format3 and appendTo, has no elements, and matches any IntervalCollection whose size is zero.
 * withIntervals leads back to non-empty sets by handing a non-empty list to SetList.create.
 */
package us.evveno.algebra.exprs;

import java.util.Collections;
import java.util.List;

import us.evveno.expr.Expr;
import us.evveno.a.number.NumericValue;
import us.evveno.display.ParseInfo;

public class EmptySet
    extends NumericValue
    implements IntervalCollection {

    public static final EmptySet INSTANCE = new EmptySet();

    @Override
    public Expr isNumeric() {
        return self();
    }

    @Override
    public us.evveno.function.Expr simplify() {
        return self();
    }

    private EmptySet() {
    }

    public NumericValue self() {
        return this;
    }
    
    @Override
    public int getSeries() {
        return 200;
    }

    @Override
    public String format3(boolean simplify) {
        return "{}";
    }

    @Override
    public void appendTo(StringBuilder buf, int ctx) {
        buf.append("{}");
    }
    
    @Override
    public List<NumericValue> getElements() {
        return Collections.emptyList();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public int sign() {
        return 0;
    }

    @Override
    public NumericValue negateValue() {
        return self();
    }

    @Override
    public NumericValue convert(NumericValue value) {
        // Conversion to a set: a collection is returned unchanged, and any other value is
        // wrapped in a one-item SetList.
        return value instanceof IntervalCollection ? value: new SetList(value);
    }

    @Override
    public NumericValue add(NumericValue value) {
        // Add, subtract, multiply, divide and raising to a power all return the empty set.
        return self();
    }

    @Override
    public NumericValue subtract(NumericValue value) {
        return self();
    }

    @Override
    public NumericValue multiply(NumericValue value) {
        return self();
    }

    @Override
    public NumericValue divide(NumericValue value) {
        return self();
    }

    @Override
    public NumericValue power(NumericValue value) {
        return self();
    }

    @Override
    public boolean isSimilar(NumericValue value) {
        return sameValue(value);
    }

    @Override
    public boolean sameValue(NumericValue value) {
        // Values that are not collections never match; a collection matches when its size() is 0,
        // whatever its class.
        return value instanceof IntervalCollection
                ? sameValue((IntervalCollection) value)
                : false;
    }

    protected boolean sameValue(IntervalCollection set) {
        return set.size() == 0;
    }
    
    @Override
    public int hashCode() {
        // A fixed hash fits because INSTANCE is the only EmptySet that can exist.
        return 0;
    }

    @Override
    public IntervalCollection withIntervals(List<? extends NumericValue> cols) {
        // An empty list gives back the singleton rather than a new set object, while a list with
        // one or more items goes to SetList.create.
        return cols.size() == 0 ? INSTANCE : SetList.create(cols);
    }

	public ParseInfo parseInfo() {
		return null;
	}

    @Override
    public boolean asVariable() {
        return false;
    }

}
