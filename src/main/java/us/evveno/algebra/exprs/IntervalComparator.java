/*
 * Orders intervals by lower bound so the pieces of an IntervalSet can be sorted.
 */
package us.evveno.algebra.exprs;

import java.util.Comparator;

import us.evveno.expr.EvalException;

class IntervalComparator implements Comparator
{
    final IntervalSet owner;  // The set this comparator belongs to
    
    IntervalComparator(IntervalSet in)
    {
        owner = in;
    }
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareIntervals((Interval)arg0, (Interval)arg1);
    }
    
    public int compareIntervals(Interval arg0, Interval arg1) {
        int result = 0;
        try {
            result = arg0.getLower().compareWith(arg1.getLower());
        }
        catch(EvalException ee)
        {
            // A bound comparison that throws is treated as a tie.
            result = 0;
        }
        if (result == 0)
        {
            // On equal lower bounds a closed end sorts first: [1, 2] comes before (1, 2], and two
            // open ends tie.
            if (arg0.isLowerOpen()) ++result;
            if (arg1.isLowerOpen()) --result;
        }
        return result;
    }
}
