/*
 * Represents an interval between two comparable bounds, each marked open or closed, and gives the
 * operations IntervalSet relies on: emptiness, membership, intersection and a covering union.
 * Bounds are compared with compareWith, which can throw EvalException, so most of these operations
 * pass that exception on. No method here changes the fields after construction; intersect and
 * union build new intervals. toConstraint turns an interval back into a relation on a variable,
 * dropping any side bounded by infinity. As an expression it refuses evaluation and
 * differentiation, and simplification and substitution return it unchanged.
 */
package us.evveno.algebra.exprs;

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
import us.evveno.expr.Proposition;
import us.evveno.expr.RelationChain;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Expr;
import us.evveno.function.VariableRef;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * Represents intervals of Reals
 */
public class Interval implements Expr {

    /**
     * The closed single-point interval [0, 0].
     */
    public static final Interval ZERO = new Interval(IntValue.ZERO, IntValue.ZERO, false, false);
    /**
     * All reals as (-inf, inf); infinite ends are kept open, as in the intervals IntervalSet
     * builds.
     */
    public static final Interval REALS = new Interval(RealNumber.NEGATIVE_INFINITY, RealNumber.POSITIVE_INFINITY, true, true);

    protected ExprComparable lower;
    protected ExprComparable upper;
    /**
     * True means the bound itself is excluded, as the parenthesis in (1, 2] excludes 1.
     */
    protected boolean lowerOpen, upperOpen;

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef symbol, us.evveno.expr.Expr value) {
        return substitute2(symbol, value);
    }

    @Override
    public Function evaluate(CalcContext cc) {
        return evaluateRelation(cc);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    public Interval(ExprComparable loIn, ExprComparable hiIn, boolean loOpen, boolean upOpen)
    {
        lower = loIn;
        upper = hiIn;
        lowerOpen = loOpen;
        upperOpen = upOpen;
    }

    @Override
    public int getSeries() {
        return 190;
    }

    @Override
    public ExprType getType() {
        return ExprType.Set;
    }

    public boolean isEmpty() throws EvalException
    {
        boolean result = false;
        // Empty when the bounds cross, or when they meet and either end is open: [3, 3] holds the
        // point 3, but (3, 3] and [5, 2] hold nothing.
        int compare = lower.compareWith(upper);
        if (compare > 0)
            result = true;
        else if (compare == 0 && (lowerOpen || upperOpen))
            result = true;
        return result;
    }

    public boolean isZero() throws EvalException
    {
        // True only for a closed single point such as [4, 4]; toConstraint turns this case into an
        // equality.
        return lower.compareWith(upper) == 0 && !lowerOpen && !upperOpen;
    }

    public Interval intersect(Interval other) throws EvalException
    {
        boolean opened = false;
        int compareLower = lower.compareWith(other.lower);
        int compareUpper = upper.compareWith(other.upper);
        ExprComparable newLower, newUpper;
        boolean newLowerOpen;
        
        // The intersection starts at the larger lower bound; on a tie it is open if either side is
        // open, since a point must lie in both.
        if (compareLower > 0)
        {
            newLower = lower;
            newLowerOpen = lowerOpen;
        }
        else if (compareLower == 0)
        {
            newLower = lower;
            newLowerOpen = (lowerOpen || other.lowerOpen);
        }
        else
        {
            newLower = other.lower;
            newLowerOpen = other.lowerOpen;
        }
        
        // It ends at the smaller upper bound, again open on a tie if either side is open. For [0,
        // 5] and (2, 7] this gives (2, 5]; disjoint inputs give crossed bounds, which isEmpty
        // reports as empty.
        if (compareUpper < 0)
        {
            newUpper = upper;
            opened = upperOpen;
        }
        else if (compareUpper == 0)
        {
            newUpper = upper;
            opened = (upperOpen || other.upperOpen);
        }
        else
        {
            newUpper = other.upper;
            opened = other.upperOpen;
        }
        
        return new Interval(newLower, newUpper, newLowerOpen, opened);
    }

    public Interval union(Interval other) throws EvalException
    {
        boolean opened = true;
        int compareLower = lower.compareWith(other.lower);
        int compareUpper = upper.compareWith(other.upper);
        ExprComparable newLower, newUpper;
        boolean newLowerOpen;
        
        // The result spans from the smaller lower bound to the larger upper bound, covering any
        // gap between the inputs; on a tie an end is open only if both sides are open, since the
        // point is kept when either holds it.
        if (compareLower < 0)
        {
            newLower = lower;
            newLowerOpen = lowerOpen;
        }
        else if (compareLower == 0)
        {
            newLower = lower;
            newLowerOpen = (lowerOpen && other.lowerOpen);
        }
        else
        {
            newLower = other.lower;
            newLowerOpen = other.lowerOpen;
        }
        
        // [0, 2) and [1, 3) give [0, 3), while [0, 1] and [4, 5] give [0, 5], which is why
        // IntervalSet only unions pieces that overlap or touch.
        if (compareUpper > 0)
        {
            newUpper = upper;
            opened = upperOpen;
        }
        else if (compareUpper == 0)
        {
            newUpper = upper;
            opened = (upperOpen && other.upperOpen);
        }
        else
        {
            newUpper = other.upper;
            opened = other.upperOpen;
        }
        
        return new Interval(newLower, newUpper, newLowerOpen, opened);
    }
    
    public boolean contains(ExprComparable value) throws EvalException
    {
        boolean result = false;
        // The value must be at or above the lower bound, strictly above when that end is open;
        // only then is the upper side checked the same way. For (1, 4], 1 is outside and 4 is
        // inside.
        int compare = lower.compareWith(value);
        if (compare <= 0 && !(compare == 0 && lowerOpen))
        {
            compare = upper.compareWith(value);
            if (compare >= 0 && !(compare == 0 && upperOpen))
                result = true;
        }
        return result;
    }
    
    @Override
    public String toString() {
        return format3(false);
    }

    @Override
    public String format3(boolean useDelta) {
        // Brackets mark closed ends and parentheses open ones, giving text such as [1, 4).
        return (lowerOpen ? "(" : "[") + lower.format3(useDelta) + ", " + upper.format3(useDelta) + (upperOpen ? ")" : "]");
    }
    
    @Override
    public void appendTo(StringBuilder sb, int precd)
    {
        sb.append(lowerOpen ? '(' : '['); 
        // No space after the comma here, unlike format3; both bounds are appended with precedence
        // 11 regardless of precd.
        lower.appendTo(sb, 11);
        sb.append(",");
        upper.appendTo(sb, 11);
        sb.append(upperOpen ? ')' : ']');
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Interval)
        {
            result = equalsInterval((Interval)o);
        }
        return result;
    }
    
    @Override
    public boolean sameAs(us.evveno.expr.Expr o) {
        boolean result = false;
        if (o instanceof Interval)
        {
            result = equalsInterval((Interval)o);
        }
        return result;
    }
    
    public boolean equalsInterval(Interval other) {
        boolean result = false;
        // Two intervals match when their open flags agree and their bounds are sameAs each other;
        // the upper bound is only compared once the lower one matches.
        if (this == other)
        {
            result = true;
        }
        else if (lowerOpen == other.lowerOpen && upperOpen == other.upperOpen)
        {
            result = lower.sameAs(other.lower);
            if (result)
                result = upper.sameAs(other.upper);
        }
        return result;
    }

    @Override
    public boolean isEquivalent(us.evveno.expr.Expr value) {
        boolean result = false;
        if (value instanceof Interval)
        {
            Interval other = (Interval)value;
            if (this == other)
            {
                result = true;
            }
            else if (lowerOpen == other.lowerOpen && upperOpen == other.upperOpen)
            {
                // Same steps as equalsInterval, but the bounds are compared with isEquivalent.
                result = lower.isEquivalent(other.lower);
                if (result)
                    result = upper.isEquivalent(other.upper);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines only the bounds; the open flags do not affect the hash.
        return lower.hashCode() ^ upper.hashCode();
    }
    
    @Override
    public NumericValue evaluateRelation(CalcContext cc) {
        // An interval has no single numeric value; rethrow lets the checked EvalException leave a
        // method that declares none.
        throw rethrow(new EvalException("Interval"));
    }

    @Override
    public Expr differentiate(SymbolRef symbol) {
        throw rethrow(new EvalException("Interval"));
    }

    @Override
    public LimitValue evaluateAt(LimitPoint limitPoint) throws EvalException {
        throw new EvalException("Not supported");
    }

    @Override
    public Expr simplify() {
        // Treated as already simple, so the bounds are not simplified.
        return this;
    }

    @Override
    public Expr substitute2(SymbolRef symbol, us.evveno.expr.Expr value) {
        // Returns this unchanged, so symbols inside the bounds are not replaced.
        return this;
    }
    
    public ExprComparable getLower() { return lower; }
    public ExprComparable getUpper() { return upper; }
    public boolean isLowerOpen() { return lowerOpen; }
    public boolean isUpperOpen() { return upperOpen; }

    public Proposition toConstraint(VariableRef varRef, boolean doEvaluation) throws EvalException
    {
        Proposition result;
        Comparison compLower, compUpper;
        Expr newLower = lower;
        Expr newUpper = upper;
        if (doEvaluation)
        {
            // The bounds are evaluated with no CalcContext passed.
            newLower = lower.evaluateRelation(null);
            newUpper = upper.evaluateRelation(null);
        }
        if (isZero())
        {
            // A closed point interval such as [4, 4] becomes x = 4.
            result = new EqualsRelation(varRef, newLower);
        }
        else
        {
            // True when both bounds are infinite or both are finite; then both sides are kept and
            // joined into a chain. Otherwise exactly one side is infinite and only the finite side
            // is kept.
            boolean isInfInc = (newLower.isEquivalent(RealNumber.NEGATIVE_INFINITY) && newUpper.isEquivalent(RealNumber.POSITIVE_INFINITY)) ||
                             (!newLower.isEquivalent(RealNumber.NEGATIVE_INFINITY) && !newUpper.isEquivalent(RealNumber.POSITIVE_INFINITY));
            
            if (lowerOpen)
            {
                // In the chain case the lower comparison puts the bound first so the chain reads
                // lower < x < upper; otherwise the variable comes first, as x > lower.
                if (isInfInc) 
                    result = compLower = new LessThan(newLower, varRef);
                else
                    result = compLower = new GreaterThanRelation(varRef, newLower);
            }
            else
            {
                if (isInfInc) 
                    result = compLower =  new LessOrEqual(newLower, varRef);
                else
                    result = compLower =  new GreaterOrEqualRelation(varRef, newLower);
            }
            if (upperOpen)
                compUpper = new LessThan(varRef, newUpper);
            else
                compUpper = new LessOrEqual(varRef, newUpper);
            
            // [2, 5) gives 2 <= x < 5, (-inf, 3] gives x <= 3, and (1, inf) gives x > 1; REALS
            // gives a chain with both infinite ends.
            if (isInfInc)
                result = new RelationChain(compLower, compUpper);
            else if (newLower.isEquivalent(RealNumber.NEGATIVE_INFINITY))
            {
                // Drop the redundant negative infinity part
                result = compUpper;
            }
            else
            {
                // Drop the redundant positive infinity part
                result = compLower;
            }
        }
        return result;
    }

    // Throws a checked exception from a method that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception passes through at
        // runtime; callers infer T as RuntimeException, and the RuntimeException return type lets
        // them write throw rethrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
