/*
 * Orders ExprComparable objects by compareWith and reports 0 when that comparison throws
 * EvalException; other argument types fail the cast.
 */
package us.evveno.algebra.exprs;

import java.util.Comparator;

import us.evveno.expr.EvalException;

final class QuietComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareQuietly((ExprComparable) o1, (ExprComparable) o2);
    }
    
    public int compareQuietly(ExprComparable n1, ExprComparable n2) {
        try {
            return n1.compareWith(n2);
        } catch (EvalException e) {
            return 0;
        }
    }
}
