/*
 * Holds the solution set of a variable as a list of intervals read as their union, printed with "
 * or " between them. A comparison is turned into an interval by intervalFromConstraint when the
 * variable is on the left or intervalFromConstraintReversed when it is on the right.
 * applyConstraint narrows the set by intersection, and unionConstraint widens it by merging;
 * not-equal instead removes or includes a single point. An empty list stands for no restriction in
 * intersect, restrictTo and removePoint, but unionConstraint simply adds to it. The list is
 * changed in place and its order is not kept; sortIntervals puts it back in lower-bound order.
 */
package us.evveno.algebra.exprs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Comparison;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.GreaterOrEqualRelation;
import us.evveno.expr.GreaterThanRelation;
import us.evveno.expr.LessOrEqual;
import us.evveno.expr.LessThan;
import us.evveno.expr.NotEqual;
import us.evveno.expr.RelationChain;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Expr;
import us.evveno.a.number.RealNumber;

public class IntervalSet implements us.evveno.expr.Expr 
{
    /**
     * Compares by lower bound, closed before open on ties; only sortIntervals uses it.
     */
    protected Comparator<Interval> ordering = new IntervalComparator(this);
    protected List<Interval> intervals;
    
    public IntervalSet()
    {
        intervals = new ArrayList<>();
    }
    
    public void sortIntervals()
    {
        Collections.sort(intervals, ordering);
    }

    public IntervalSet intersect(IntervalSet other) throws EvalException
    {
        // An empty list means no restriction, so the other set itself is returned, not a copy.
        if (getCount() == 0)
            return other;
        if (other.getCount() == 0)
            return this;
        List<Interval> newList = new ArrayList<>();
        for(Interval inter : intervals)
        {
            // Every pair of pieces is intersected and only non-empty results are kept: {[0, 2],
            // [4, 6]} with {[1, 5]} gives [1, 2] or [4, 5].
            for(Interval otherInter : other.intervals)
            {
                Interval inters = inter.intersect(otherInter);
                if (!inters.isEmpty())
                {
                    newList.add(inters);
                }
            }
        }
        // The result is a new set, and neither input is changed.
        other = new IntervalSet();
        other.intervals = newList;
        return other;
    }

    public void restrictTo(Interval region) throws EvalException
    {
        // With no pieces yet, the region itself becomes the set.
        if (intervals.size() == 0)
            intervals.add(region);
        else
        {
            for(int ii = 0; ii < intervals.size(); ++ii)
            {
                // Each piece is replaced in place by its intersection with the region; a piece
                // lying outside the region becomes a crossed interval and is not removed here.
                Interval newInter = intervals.get(ii).intersect(region);
                intervals.set(ii, newInter);
            }
        }
    }
    
    public boolean applyConstraints(RelationChain chain, SymbolRef var) throws EvalException
    {
        boolean success = true;
        for(Comparison c : chain.getTerms())
        {
            // &= evaluates every term even after one fails, so all usable constraints are still
            // applied; the result is true only if each term succeeded.
            success &= applyConstraint(c, var);
        }
        return success;
    }
    
    public boolean applyConstraint(Comparison comp, SymbolRef var) throws EvalException
    {
        boolean success = false;
        Expr left = comp.getFormula();
        Expr right = comp.getRight();
        // The variable must be one whole side of the comparison and the other side an
        // ExprComparable; anything else leaves the set unchanged and returns false.
        if (left.sameAs(var))
        {
            if (right instanceof ExprComparable)
            {
                // x < 3 narrows the set to (-inf, 3); a not-equal gives no interval and removes
                // the point instead.
                Interval inter = intervalFromConstraint(comp, (ExprComparable)right);
                if (inter != null)
                {
                    restrictTo(inter);
                    success = true;
                }
                else if (comp instanceof NotEqual)
                {
                    removePoint((ExprComparable)right);
                    success = true;
                }
            }
        }
        else if (right.sameAs(var))
        {
            if (left instanceof ExprComparable)
            {
                // With the variable on the right the relation reads backwards, so 3 < x narrows
                // the set to (3, inf).
                Interval inter = intervalFromConstraintReversed(comp, (ExprComparable)left);
                if (inter != null)
                {
                    restrictTo(inter);
                    success = true;
                }
                else if (comp instanceof NotEqual)
                {
                    removePoint((ExprComparable)left);
                    success = true;
                }
            }
        }
        return success;
    }
    
    protected boolean removePoint(ExprComparable val) throws EvalException
    {
        boolean success = true;
        // With no restriction yet, removing v leaves (-inf, v) or (v, inf).
        if (intervals.size() == 0)
        {
            // Add the two parts of the set
            Interval newInter1 = new Interval(RealNumber.NEGATIVE_INFINITY, val, true, true);
            Interval newInter2 = new Interval(val, RealNumber.POSITIVE_INFINITY, true, true);
            intervals.add(newInter1);
            intervals.add(newInter2);
        }
        else
        {
            for(int ii = 0; ii < intervals.size(); ++ii)
            {
                Interval inter = intervals.get(ii);
                if (inter.contains(val))
                {
                    // When v is a bound of the piece, that end is made open; [v, v] then becomes
                    // empty and is removed, and --ii makes the loop look at the piece that shifted
                    // into its slot.
                    if (inter.getLower().compareWith(val) == 0)
                    {
                        Interval newInter = new Interval(inter.getLower(), inter.getUpper(), true, inter.isUpperOpen());
                        if (newInter.isEmpty())
                        {
                            intervals.remove(ii);
                            --ii;
                        }
                        else
                            intervals.set(ii, newInter);
                    }
                    else if (inter.getUpper().compareWith(val) == 0)
                    {
                        Interval newInter = new Interval(inter.getLower(), inter.getUpper(), inter.isLowerOpen(), true);
                        if (newInter.isEmpty())
                        {
                            intervals.remove(ii);
                            --ii;
                        }
                        else
                            intervals.set(ii, newInter);
                    }
                    else
                    {
                        // An inner point splits the piece, so [1, 5] minus 3 becomes [1, 3) and
                        // (3, 5]; ++ii skips the new second half, which no longer holds the point.
                        Interval newInter1 = new Interval(inter.getLower(), val, inter.isLowerOpen(), true);
                        Interval newInter2 = new Interval(val, inter.getUpper(), true, inter.isUpperOpen());
                        intervals.set(ii, newInter1);
                        intervals.add(ii+1, newInter2);
                        ++ii;
                    }
                }
            }
        }
        // Every path reports success.
        return success;
    }
    
    public void addInterval(Interval range) throws EvalException
    {
        if (intervals.size() == 0)
            intervals.add(range);
        else
        {
            Interval newInter = range;
            for(int ii = 0; ii < intervals.size(); ++ii)
            {
                Interval inter = intervals.get(ii);
                // Pieces merge when they overlap or touch at a bound that at least one of them
                // includes: [1, 2) and [2, 3] merge into [1, 3], but [1, 2) and (2, 3] stay apart.
                if (inter.contains(newInter.getLower()) ||
                    newInter.contains(inter.getLower()) ||
                    inter.contains(newInter.getUpper()) ||
                    (!(inter.isLowerOpen() && newInter.isUpperOpen()) && inter.getLower().compareWith(newInter.getUpper()) == 0) ||
                    (!(inter.isUpperOpen() && newInter.isLowerOpen()) && inter.getUpper().compareWith(newInter.getLower()) == 0))
                {
                    // Merge the intervals
                    newInter = inter.union(newInter);
                    // The merged piece keeps growing and may absorb several existing pieces; each
                    // absorbed one is removed and --ii revisits the slot it left.
                    intervals.remove(ii);
                    --ii;
                }
            }
            // The merged result goes at the end, so the list order changes.
            intervals.add(newInter);
        }
    }
    
    public boolean unionConstraint(Comparison comp, SymbolRef var) throws EvalException
    {
        boolean success = false;
        Expr left = comp.getFormula();
        Expr right = comp.getRight();
        // Same matching as applyConstraint, but the set is widened: intervals are merged in by
        // addInterval and not-equal goes to includePoint.
        if (left.sameAs(var))
        {
            if (right instanceof ExprComparable)
            {
                Interval inter = intervalFromConstraint(comp, (ExprComparable)right);
                if (inter != null)
                {
                    addInterval(inter);
                    success = true;
                }
                else if (comp instanceof NotEqual)
                {
                    includePoint((ExprComparable)right);
                    success = true;
                }
            }
        }
        else if (right.sameAs(var))
        {
            if (left instanceof ExprComparable)
            {
                Interval inter = intervalFromConstraintReversed(comp, (ExprComparable)left);
                if (inter != null)
                {
                    addInterval(inter);
                    success = true;
                }
                else if (comp instanceof NotEqual)
                {
                    includePoint((ExprComparable)left);
                    success = true;
                }
            }
        }
        return success;
    }
    
    protected boolean includePoint(ExprComparable point) throws EvalException
    {
        boolean success = true;
        boolean unrestricted = false;
        // The union with x != p covers every real if some piece already holds p; otherwise every
        // piece lies inside the reals without p, so that is the result.
        for(int cc = 0; cc < intervals.size(); ++cc)
        {
            if (intervals.get(cc).contains(point))
            {
                unrestricted = true;
                break;
            }
        }
        if (unrestricted)
        {
            // Either way the old pieces are dropped, since the new set contains them all.
            intervals.clear();
            Interval newInter = new Interval(RealNumber.NEGATIVE_INFINITY, RealNumber.POSITIVE_INFINITY, true, true);
            intervals.add(newInter);
        }
        else
        {
            intervals.clear();
            Interval newInter1 = new Interval(RealNumber.NEGATIVE_INFINITY, point, true, true);
            Interval newInter2 = new Interval(point, RealNumber.POSITIVE_INFINITY, true, true);
            intervals.add(newInter1);
            intervals.add(newInter2);
        }
        return success;
    }
    
    protected Interval intervalFromConstraint(Comparison comp, ExprComparable val)
    {
        Interval newInter = null;
        // Maps x < v to (-inf, v), x <= v to (-inf, v], x > v to (v, inf), x >= v to [v, inf) and
        // x = v to [v, v], with infinite ends open; any other comparison, not-equal included,
        // gives null.
        if (comp instanceof LessThan)
            newInter = new Interval(RealNumber.NEGATIVE_INFINITY, val, true, true);
        else if (comp instanceof LessOrEqual)
            newInter = new Interval(RealNumber.NEGATIVE_INFINITY, val, true, false);
        else if (comp instanceof GreaterThanRelation)
            newInter = new Interval(val, RealNumber.POSITIVE_INFINITY, true, true);
        else if (comp instanceof GreaterOrEqualRelation)
            newInter = new Interval(val, RealNumber.POSITIVE_INFINITY, false, true);
        else if (comp instanceof EqualsRelation)
            newInter = new Interval(val, val, false, false);
        return newInter;
    }
    
    protected Interval intervalFromConstraintReversed(Comparison comp, ExprComparable val)
    {
        Interval newInter = null;
        // Reads v op x as the mirrored x op v, so v > x gives (-inf, v) and v <= x gives [v, inf).
        if (comp instanceof GreaterThanRelation)
            newInter = new Interval(RealNumber.NEGATIVE_INFINITY, val, true, true);
        else if (comp instanceof GreaterOrEqualRelation)
            newInter = new Interval(RealNumber.NEGATIVE_INFINITY, val, true, false);
        else if (comp instanceof LessThan)
            newInter = new Interval(val, RealNumber.POSITIVE_INFINITY, true, true);
        else if (comp instanceof LessOrEqual)
            newInter = new Interval(val, RealNumber.POSITIVE_INFINITY, false, true);
        else if (comp instanceof EqualsRelation)
            newInter = new Interval(val, val, false, false);
        return newInter;
    }

    @Override
    public Function evaluate(CalcContext cc) {
        // A set of intervals has no value; rethrow lets the checked EvalException leave a method
        // that declares none.
        throw rethrow(new EvalException("IntervalSet"));
    }

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef symbol, us.evveno.expr.Expr valueExpression) {
        return this;
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return this;
    }
    
    @Override
    public int getSeries()
    {
        return 40;
    }

    @Override
    public ExprType getType() {
        return ExprType.Set;
    }

    @Override
    public String toString() {
        return format3(false);
    }

    @Override
    public String format3(boolean useDelta) {
        // An empty set prints as an empty string.
        StringBuilder sb = new StringBuilder();
        for(Interval inter : intervals)
        {
            if (sb.length() > 0)
                sb.append(" or ");
            sb.append(inter.format3(useDelta));
        }
        return sb.toString();
    }
    
    @Override
    public void appendTo(StringBuilder sb, int precd)
    {
        // Measured from the starting length so no " or " comes before the first piece, even when
        // sb already holds text.
        int start = sb.length();
        for(Interval inter : intervals)
        {
            if (sb.length() > start)
                sb.append(" or ");
            // Each piece is appended with precedence 41, whatever precd was passed in.
            inter.appendTo(sb, 41);
        }
    }

    @Override
    public boolean sameAs(us.evveno.expr.Expr o) {
        // Reports no match for any argument, this set included.
        boolean result = false;
        return result;
    }
    
    @Override
    public boolean isEquivalent(us.evveno.expr.Expr value) {
        boolean result = false;
        return result;
    }

    /**
     * Returns the live list, so changes made through it affect this set.
     */
    public List<Interval> getIntervals() { return intervals; }
    public int getCount() { return intervals.size(); }

    // Throws a checked exception from a method that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
