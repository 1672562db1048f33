/*
 * Applies a per-value mapping to an evaluated operand. create evaluates the operand and passes a
 * plain value straight to mapTerm, while an IntervalCollection is mapped element by element into a
 * SetList; subclasses supply only mapTerm.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.algebra.exprs.IntervalCollection;
import us.evveno.algebra.exprs.SetList;
import us.evveno.expr.node.UnaryFactory;
import us.evveno.a.number.NumericValue;

public abstract class TermMapper implements UnaryFactory<Expr, NumericValue> {
    @Override
    public NumericValue create(Expr operand, CalcContext context) {
        NumericValue x = operand.evaluateRelation(context);
        NumericValue a;
        if (x instanceof IntervalCollection) {
            //map each item and flatten nested collections
            IntervalCollection collection = (IntervalCollection) x;
            // Example: elements a and b, where mapTerm(a) returns a collection of c and d, give a
            // SetList of c, d and mapTerm(b); only one level is flattened.
            List items = new ArrayList();
            for (NumericValue f : collection.getName()) {
                NumericValue term = this.mapTerm(f);
                if (term instanceof IntervalCollection) {
                    items.addAll(((IntervalCollection) term).getName());
                } else {
                    items.add(term);
                }
            }
            a = new SetList(items);
        } else {
            a = this.mapTerm(x);
        }
        return a;
    }

    public abstract NumericValue mapTerm(NumericValue item);
}
