/*
 * Adds the flattened real argument values from first to last and returns the total as a RealValue;
 * rebuilt copies carry no ExprInfo.
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.function.Expr;

////////////////////////////////////////////////////////////////////////////////
//
//  Class:        Sum
//
//  Description:  A list of values for which the sum is calculated
//
////////////////////////////////////////////////////////////////////////////////

public class Sum extends AggregateFunction {

    /**
     * Constructor.
     */
    public Sum(List<Expr> arguments) {
        super("sum", arguments);
    }

    /**
     * Constructor.
     */
    public Sum(List<Expr> arguments, ExprInfo exprInfo) {
        super("sum", arguments, exprInfo);
    }

    @Override
    protected NumericValue evaluate(List<RealValue> values) {
        return sumOf(values);
    }

    protected static RealValue sumOf(List<RealValue> values) {
        RealValue total;
        int size;

        // The total starts at the first element, not at zero, so at least one value is required;
        // an empty list makes get(0) throw. For [1, 2, 3] the total goes 1, 3, 6.
        total = values.get(0);
        size = values.size();
        for (int i = 1; i < size; ++i) {
            total = total.add(values.get(i));
        }
        return total;
    }

    @Override
    protected AggregateFunction withArguments(List<Expr> arguments) {
        return new Sum(arguments);
    }

}
