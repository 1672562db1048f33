package us.evveno.algebra.exprs;

import java.util.List;

import us.evveno.a.number.NumericValue;

/**
 * Interface for collections of numeric values
 */
public interface IntervalCollection extends Evaluable<NumericValue>
{
    /**
     * Implementations decide whether the passed list is copied or kept.
     */
    IntervalCollection withIntervals(List<? extends NumericValue> intervalList);
    List<NumericValue> getElements();
    int size();

    /**
     * The elements, as getElements.
     */
    default List<NumericValue> getName() {
        return getElements();
    }
}
