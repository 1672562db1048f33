package us.evveno.units;

import java.util.Comparator;

/**
 * Sorts units by ascending getOrder, so seconds (order 0) come before degrees (order 2). Equal
 * orders compare as 0, and a stable sort keeps their input order.
 */
final class UnitOrderComparator implements Comparator {

    UnitOrderComparator() {
    }

    /**
     * Compare the objects as Units.
     *
     * @param object the object
     * @param array  the other object
     * @return the result
     */
    @Override
    public int compare(final Object object, final Object array) {
        // Arguments that are not Units throw ClassCastException.
        return compareUnits((Unit) object, (Unit) array);
    }

    /**
     * Compare the units using the unit order.
     *
     * @param unit1 the unit1
     * @param unit2 the unit2
     * @return the result
     */
    public int compareUnits(final Unit unit1, final Unit unit2) {
        int result = 0;
        final int order1 = unit1.getOrder();
        final int order2 = unit2.getOrder();
        if (order1 < order2) {
            result = -1;
        } else if (order1 == order2) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

}
