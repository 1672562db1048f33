/*
 * Holds an ordered list of expressions together with how to print it: opening and closing text, a
 * separator, and ordered and bare flags. The constructor leaves these fields empty, so the static
 * factories set them. of and ofList give a brace-delimited comma list, separatedBy gives an
 * undelimited list, and opening gives a bare list with only opening text. Items appended through
 * add drop an item that prints the same as the one before it. The set cannot be evaluated, and
 * substitution builds a new set with the same printing fields.
 */
package us.evveno.algebra.exprs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.NodeLists;

/**
 * Expression Set list represents a list of expressions that is not a
 * {@link Function}. Thus it cannot be converted to a {@link Function} object.
 */
public class ExpressionSet
        implements Expr {

    /**
     * The live item list; getItems returns this same object, so changes made through it show up
     * here.
     */
    protected List<Expr> items;
    /**
     * When not null, open and close are printed around the items; format3 leaves a null one out,
     * while appendTo puts a brace in its place.
     */
    protected String open;
    protected String close;
    protected String separator;
    /**
     * ordered is false in every factory here and is only copied by substitute; bare is true only
     * for sets made by opening.
     */
    protected boolean ordered;
    protected boolean bare;

    /**
     * Used by the factories and by substitute, which fill in every field afterwards.
     */
    protected ExpressionSet() {
    }

    public static ExpressionSet of(Expr... items) {
        ExpressionSet set = new ExpressionSet();
        // The items go into a new ArrayList directly, without the duplicate check that add
        // applies.
        set.items = new ArrayList<>(Arrays.asList(items));
        set.open = "{";
        set.close = "}";
        set.separator = ",";
        set.ordered = false;
        set.bare = false;
        return set;
    }

    public static ExpressionSet ofList(List<? extends Expr> items) {
        ExpressionSet set = new ExpressionSet();
        // The list is copied, so later changes to the argument do not reach this set.
        set.items = new ArrayList<>(items);
        set.open = "{";
        set.close = "}";
        set.separator = ",";
        set.ordered = false;
        set.bare = false;
        return set;
    }

    public static ExpressionSet separatedBy(String separator) {
        ExpressionSet set = new ExpressionSet();
        set.items = new ArrayList<>();
        set.open = null;
        set.close = null;
        set.separator = separator;
        set.ordered = false;
        set.bare = false;
        return set;
    }

    public static ExpressionSet opening(String open) {
        ExpressionSet set = new ExpressionSet();
        set.items = new ArrayList<>();
        set.open = open;
        set.close = null;
        set.separator = null;
        set.ordered = false;
        set.bare = true;
        return set;
    }

    public boolean add(Expr expr) {
        // skip an item that prints the same as the previous one
        if (items.size() > 0 && items.get(items.size()-1).toString().equals(expr.toString())) {
            // Returning false tells the caller the item was dropped; only the last item is
            // compared, so adding a, b, a keeps all three.
            return false;
        }
        return items.add(expr);
    }

    public void insert(int idx, Expr expr) {
        // Inserts without the duplicate check; an index outside 0..size() throws
        // IndexOutOfBoundsException.
        items.add(idx, expr);
    }

    public void addAll(List<Expr> items) {
        // Each item passes through add, so an item is dropped when it prints the same as the one
        // just kept, whether that came from the argument or was already last in the set.
        for (Expr expr : items) {
            add(expr);
        }
    }

    public int size() {
        return items.size();
    }

    @Override
    public int getSeries() {
        // 190 for a bare set or one with both delimiters; otherwise a single item lends its own
        // series, e.g. separatedBy(";") holding only x reports x's series, and two or more items
        // give 10.
        return bare || (open != null && close != null)
                ? 190
                : (items.size() == 1 ? items.get(0).getSeries() : 10);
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
    public String format3(boolean simplify) {
        StringBuilder buf = new StringBuilder();
        if (open != null) {
            buf.append(open);
        }
        boolean sameSeries = true;
        // sameSeries is true only before the first item, so separators go between items; a comma
        // gets a trailing space and a null separator becomes one space. Example: of(a, b) prints
        // {a, b}, while opening("[") with x and y prints [x y.
        for (Expr item : items) {
            if (!sameSeries) {
                if (separator != null) {
                    buf.append(separator);
                    if (",".equals(separator)) {
                        buf.append(" ");
                    }
                } else {
                    buf.append(" ");
                }
            }
            buf.append(item.format3(simplify));
            sameSeries = false;
        }
        if (close != null) {
            buf.append(close);
        }
        return buf.toString();
    }

    @Override
    public void appendTo(StringBuilder buf, int ctx) {
        // Unlike format3, missing delimiters become braces and a null separator becomes a comma,
        // with no space after any separator, so of(a, b) appends {a,b}; each item is appended with
        // context 11.
        if (open != null) {
            buf.append(open);
        } else {
            buf.append('{');
        }
        boolean sameSeries = true;
        for (Expr item : items) {
            if (!sameSeries) {
                if (separator != null) {
                    buf.append(separator);
                } else {
                    buf.append(",");
                }
            }
            item.appendTo(buf, 11);
            sameSeries = false;
        }
        if (close != null) {
            buf.append(close);
        } else {
            buf.append('}');
        }
    }

    public List<Expr> getItems() {
        return items;
    }

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    public String getSeparator() {
        return separator;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public boolean isBare() {
        return bare;
    }

    @Override
    @SneakyThrows
    public Function evaluate(CalcContext c) {
        // Always throws; Lombok's @SneakyThrows lets the checked EvalException pass without a
        // throws clause.
        throw new EvalException("ExpressionSet");
    }

    @Override
    public Expr isNumeric() {
        return this;
    }

    @Override
    public Expr substitute(SymbolRef ref, Expr n2) {
        // need to apply substitute to each item in the expression list
        List<Expr> subbedValues = new ArrayList<>();
        for (Expr item : items) {
            subbedValues.add(item.substitute(ref, n2));
        }
        // The new list is assigned directly, so substituted items that now print alike are all
        // kept, and this set is left unchanged.
        ExpressionSet set = new ExpressionSet();
        set.items = subbedValues;
        set.open = this.open;
        set.close = this.close;
        set.separator = this.separator;
        set.ordered = this.ordered;
        set.bare = this.bare;
        return set;
    }

    @Override
    public boolean sameAs(Expr expr) {
        return expr instanceof ExpressionSet
                ? sameItems((ExpressionSet) expr)
                : false;
    }

    /**
     * Compare the contents of this set or tuple with another for equality.
     *
     * @param es the list to compare to
     */
    protected boolean sameItems(ExpressionSet es) {
        // Order matters: {a, b} and {b, a} differ because items are compared pairwise by index
        // with sameAs, and sets of different sizes fail at once.
        int n = items.size();
        if (n == es.items.size()) {
            for (int i = 0; i < n; i++) {
                if (!items.get(i).sameAs(es.items.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isEquivalent(Expr expr) {
        return expr instanceof ExpressionSet
                ? NodeLists.equalLists(this.items, ((ExpressionSet)expr).items)
                : false;
    }

    @Override
    public int hashCode() {
        // Follows List.hashCode, so the result depends on each item's hashCode and on their order.
        return items.hashCode();
    }

    public int count() {
        return items.size();
    }

}
