/*
 * Holds an ordered list of expressions shown between delimiters, such as a parenthesized tuple or
 * a braced set, and maps each operation over its items. A list of exactly one item acts as plain
 * grouping: evaluation, differentiation and simplification unwrap it and return the item's own
 * result, while substitution keeps the list. Lists of other sizes evaluate into a SetList of
 * numeric values, and the other operations build a new ExpressionList with the same open and close
 * delimiters, leaving this one unchanged. Equality compares the item lists element by element and
 * ignores the delimiters.
 */
package us.evveno.algebra.exprs;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.function.Expr;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

/**
 * A list of expressions;  e.g. a list of numbers (1, 2, 3)
 */
public class ExpressionList implements Expr {

    /**
     * The caller's list itself, not a copy, so later changes to that list show in this expression
     * and through getItems.
     */
    protected List<Expr> items;
    /**
     * Defaults are "(", ")" and ","; constructors can only change open and close, so every copy
     * built here has separator ",".
     */
    protected String open, close, separator;

    @Override
    public us.evveno.expr.Expr substitute(SymbolRef symbol, us.evveno.expr.Expr valueExpression) {
        return substitute2(symbol, valueExpression);
    }

    @Override
    public Function evaluate(CalcContext cc) {
        return evaluateRelation(cc);
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }
    
    public ExpressionList(List<Expr> in)
    {
        items = in;
        open = "(";
        close = ")";
        separator = ",";
    }

    /**
     * A list between other delimiters, such as a set in braces.
     */
    public ExpressionList(List<Expr> in, String open, String close)
    {
        this(in);
        this.open = open;
        this.close = close;
    }
    
    @Override
    public NumericValue evaluateRelation(CalcContext cc) {
        NumericValue result;
        // With one item the list is a grouping, so (x+1) evaluates exactly as x+1; an empty list
        // falls to the loop and yields an empty SetList.
        if (getSize() == 1)
        {   // If only one entry, then it is a grouping expression
            result = items.get(0).evaluateRelation(cc);
        }
        else
        {
            List<NumericValue> newItems = new ArrayList<>(items.size());
            for(int ii = 0; ii < items.size(); ++ii)
            {
                // Items are evaluated in order with the same context, and any item that throws
                // ends the whole evaluation.
                newItems.add(items.get(ii).evaluateRelation(cc));
            }
            result = new SetList(newItems);
        }
        return result;
    }

    @Override
    public Expr differentiate(SymbolRef symbol) {
        Expr result;
        if (getSize() == 1)
        {   // If only one entry, then it is a grouping expression
            result = items.get(0).differentiate(symbol);
        }
        else
        {
            List<Expr> newItems = new ArrayList<>(items.size());
            for(int ii = 0; ii < items.size(); ++ii)
            {
                newItems.add(items.get(ii).differentiate(symbol));
            }
            // Rebuilt with the same open and close, so a braced set stays braced after
            // differentiation.
            result = new ExpressionList(newItems, open, close);
        }
        return result;
    }

    @Override
    public LimitValue evaluateAt(LimitPoint limitPoint) throws EvalException {
        throw new EvalException("Not supported");
    }

    @Override
    public Expr simplify() {
        Expr result;
        if (getSize() == 1)
        {   // If only one entry, then it is a grouping expression
            result = items.get(0).simplify();
        }
        else
        {
            List<Expr> newItems = new ArrayList<>(items.size());
            for(int ii = 0; ii < items.size(); ++ii)
            {
                newItems.add(items.get(ii).simplify());
            }
            // The one-item case returns the simplified item with no delimiters, so (x) simplifies
            // to x, while longer lists keep theirs.
            result = new ExpressionList(newItems, open, close);
        }
        return result;
        
    }

    @Override
    public Expr substitute2(SymbolRef symbol, us.evveno.expr.Expr valueExpression) {
        // Unlike the other operations, a one-item list is not unwrapped here, so substituting into
        // (x) gives a new one-item list.
        List<Expr> newItems = new ArrayList<>(items.size());
        for(int ii = 0; ii < items.size(); ++ii)
        {
            newItems.add(items.get(ii).substitute2(symbol, valueExpression));
        }
        return new ExpressionList(newItems, open, close);
    }

    @Override
    public int getSeries()
    {
        return 190;
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }

    @Override
    public String toString() {
        return format3(false);
    }

    @Override
    public String format3(boolean useDelta) {
        StringBuilder sb = new StringBuilder();
        sb.append(open);
        boolean first = true;
        for(Expr item : items)
        {
            if (!first)
            {
                // Items are joined by the separator plus a space, so items 1, 2, 3 print as "(1,
                // 2, 3)"; an empty list prints as "()".
                sb.append(separator + " ");
            }
            sb.append(item.format3(useDelta));
            first = false;
        }
        sb.append(close);
        return sb.toString();
    }
    
    @Override
    public void appendTo(StringBuilder sb, int precd)
    {
        sb.append(open); 
        boolean first = true;
        for(Expr item : items)
        {
            if (!first)
            {
                // Unlike format3, no space follows the separator.
                sb.append(separator);
            }
            // Each item is appended with precedence 11, whatever precd was passed in.
            item.appendTo(sb, 11);
            first = false;
        }
        sb.append(close); 
    }
    
    /**
     * Returns the live list, so callers can change this expression through it.
     */
    public List<Expr> getItems() { return items; }
    
    public int getSize() { return items.size(); }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof ExpressionList)
        {
            result = sameItems((ExpressionList)o);
        }
        return result;
    }
    
    @Override
    public boolean sameAs(us.evveno.expr.Expr o) {
        boolean result = false;
        if (o instanceof ExpressionList)
        {
            result = sameItems((ExpressionList)o);
        }
        return result;
    }
    
    protected boolean sameItems(ExpressionList arg)
    {
        // Relies on each item's equals, so two lists match only with the same length and pairwise
        // equal items in the same order; open, close and separator are not compared.
        return items.equals(arg.getItems());
    }

    @Override
    public boolean isEquivalent(us.evveno.expr.Expr value) {
        boolean result = false;
        if (value instanceof ExpressionList)
        {
            ExpressionList listVal = (ExpressionList)value;
            // The item-by-item check is left to NodeLists.equalLists; delimiters are ignored here
            // as well.
            result = NodeLists.equalLists(items, listVal.items);
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        // Built from the item list alone, in line with equals, which also ignores the delimiters.
        return items.hashCode();
    }

}
