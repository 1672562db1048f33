/*
 * Chained comparison such as c > b > a, stored as consecutive Comparison terms and true only when
 * every term holds. Evaluation, substitution and output walk the terms in order; printing shows
 * the first term whole and, for each later one, just its operator and right operand. Equality and
 * sameAs compare terms pairwise in order, and the hash depends only on the term count.
 */
package us.evveno.expr;

import java.util.ArrayList;
import java.util.List;

import us.evveno.display.Displayable;
import us.evveno.display.ParseInfo;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.BooleanConstant;

/*
 * Chained relation terms
 */
public class RelationChain implements Proposition, Displayable {

    private List<Comparison> terms = new ArrayList();
    private ParseInfo meta;

    protected RelationChain(List<Comparison> terms2) {
        // The given list is kept as is, not copied, so later changes the caller makes to it show
        // up in this chain.
        this.terms = terms2;
    }

    // construction

    public RelationChain(Comparison left, Comparison right) {
        terms.add(left);
        terms.add(right);
    }

    public RelationChain(Comparison left, Comparison right, ParseInfo formula) {
        this.meta = formula;
        terms.add(left);
        terms.add(right);
    }

    // calculation

    public BooleanConstant evaluateRelation(CalcContext ctx) {
        for (Comparison cmp : terms) {
            // Stops at the first false term; the remaining terms are then not evaluated.
            if (!cmp.evaluateRelation(ctx).booleanValue()) return BooleanConstant.FALSE;
        }
        return BooleanConstant.TRUE;
    }

    public Proposition normalize() {
        return this;
    }

    public Expr isNumeric() {
        return normalize();
    }

    // substitutions

    public Proposition substitute2(SymbolRef symbol, Expr expr) {
        boolean any = false;
        // A new chain is built only when some term came back as a different object; otherwise this
        // same chain is returned. The rebuilt chain carries no ParseInfo.
        List<Comparison> cmps = new ArrayList(terms.size());
        for (Comparison cmp : terms) {
            Comparison cmp1 = cmp.substituteOperands(symbol, expr);
            cmps.add(cmp1);
            if (cmp1 != cmp) {
                any = true;
            }
        }
        if (any) {
            return new RelationChain(cmps);
        } else {
            return this;
        }
    }

    public Expr substitute(SymbolRef symbol, Expr expr) {
        return substitute2(symbol, expr);
    }

    public Function evaluate(CalcContext ctx) {
        return evaluateRelation(ctx);
    }

    // meta

    public int getSeries() {
        return 90;
    }

    public ExprType getType() {
        return ExprType.Boolean;
    }

    public List<Comparison> getTerms() {
        // Returns the live list, so changes made through it alter this chain.
        return terms;
    }

    // output

    public String toString() {
        return format3(false);
    }

    public String format3(boolean linear) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < terms.size(); i++) {
            Comparison right = terms.get(i);
            // The first term prints both operands; later terms omit their left operand, so for
            // terms c>b and b>a only ">" and "a" follow the first term's text.
            if (i == 0) {
                result.append(right.format3(linear));
            } else {
                result.append(right.getOperator());
                us.evveno.function.Expr expr = right.getRight();
                // A right operand of higher series than the comparison prints bare, otherwise it
                // is wrapped: under a series-100 ">", a symbol at series 200 stays bare, while a
                // series-90 equality, or another series-100 comparison, gets parentheses.
                if (expr.getSeries() > right.getSeries()) {
                    result.append(expr.format3(linear));
                } else {
                    result.append("(");
                    result.append(expr.format3(linear));
                    result.append(")");
                }
            }
        }
        return result.toString();
    }

    public void appendTo(StringBuilder result, int parens) {
        for (int i = 0; i < terms.size(); i++) {
            Comparison right = terms.get(i);
            if (i == 0) {
                right.appendTo(result, parens);
            } else {
                result.append(right.getOperator());
                us.evveno.function.Expr expr = right.getRight();
                if (expr.getSeries() > right.getSeries()) {
                    // Passes one above the comparison's series as the parenthesis level for an
                    // unwrapped operand, and 0 inside explicit parentheses.
                    expr.appendTo(result, right.getSeries() + 1);
                } else {
                    result.append("(");
                    expr.appendTo(result, 0);
                    result.append(")");
                }
            }
        }
    }

    // comparison

    public boolean equals(Object x) {
        return x instanceof RelationChain && sameTerms((RelationChain) x);
    }

    public boolean sameAs(Expr x) {
        return x instanceof RelationChain && sameTerms((RelationChain) x);
    }

    protected boolean sameTerms(RelationChain x) {
        int n = terms.size();
        // Chains of different length differ at once; otherwise each position is compared with
        // sameAs, so term order matters.
        if (n != x.terms.size()) return false;
        for (int i = 0; i < n; i++) {
            Comparison left = terms.get(i);
            Comparison right = x.terms.get(i);
            if (!left.sameAs(right)) return false;
        }
        return true;
    }

    public boolean isEquivalent(Expr x) {
        return x instanceof RelationChain ? NodeLists.equalLists(terms, ((RelationChain) x).terms) : false;
    }

    public int hashCode() {
        // Depends only on the term count, staying consistent with equals, which requires equal
        // length; a two-term chain hashes to 69.
        return 31 * terms.size() + 7;
    }

    // annotation

    public ParseInfo getParseInfo() {
        return meta;
    }
}
