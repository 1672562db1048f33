/*
 * Represents a mixed derivative of its operand. The operand is differentiated with respect to each
 * symbol in `bases` the number of times given by the matching entry in `exponents`, and `exponent`
 * must equal the sum of those counts. Evaluation, differentiation, limits and simplification all
 * expand the node through `applyOrders` first and then work on the explicit result. Two printers
 * render it: `format3` and `appendTo`.
 */
package us.evveno.expression.parse;

import java.util.List;

import lombok.SneakyThrows;
import us.evveno.display.BracketInfo;
import us.evveno.display.ParseInfo;
import us.evveno.display.SeriesInfo;
import us.evveno.display.TokenTable;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.function.ConstantFunction;
import us.evveno.function.Expr;
import us.evveno.function.UnaryFunction;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

public class QuotientOfPowers extends UnaryFunction {
    /**
     * Total order; null means 1.
     */
    protected Expr exponent;
    /**
     * Parallel to `exponents`: index i pairs a symbol with its order, and a null order means 1.
     */
    protected List<SymbolRef> bases;
    protected List<Expr> exponents;
    private boolean normalized;

    @Override
    public Function evaluate(CalcContext ctx) {
        return this.evaluateRelation(ctx);
    }

    @Override
    public ParseInfo getStyle() {
        return this.getFraction();
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return this.simplify();
    }

    @Override
    public BracketInfo getContext() {
        return this.getFraction();
    }

    public QuotientOfPowers(Expr fun, Expr exponent, List<SymbolRef> bases, List<Expr> exponents, boolean normalized) {
        super(fun);
        this.exponent = exponent;
        this.bases = bases;
        this.exponents = exponents;
        this.normalized = normalized;
    }

    /**
     * Takes the `normalized` flag from the style's `isList` field.
     */
    public QuotientOfPowers(Expr fun, Expr exponent, List<SymbolRef> bases, List<Expr> exponents, SeriesInfo style) {
        super(fun, style);
        this.exponent = exponent;
        this.bases = bases;
        this.exponents = exponents;
        this.normalized = style.isList;
    }

    @Override
    @SneakyThrows
    public NumericValue evaluateRelation(CalcContext ctx) {
        if (null == this.operand) {
            throw new EvalException();
        }
        Expr fun = applyOrders(this.operand, ctx);
        return fun.evaluateRelation(ctx);
    }

    @Override
    @SneakyThrows
    public Expr differentiate(SymbolRef var) {
        if (null == this.operand) {
            throw new EvalException();
        }
        // The operand is expanded first, so the result is one order higher than this node.
        Expr dd = this.transformExpr(this.operand);
        return dd.differentiate(var).simplify();
    }

    /**
     * Order expressions are evaluated in a new `CalcContext`, not a caller's one.
     */
    protected Expr transformExpr(Expr fun) {
        // differentiate with respect to each variable the given number of times
        return applyOrders(fun, new CalcContext());
    }

    /**
     * Example: total order 3, bases [x, y], orders [2, null] differentiates by x twice and by y
     * once, leaving 3−2−1 = 0, which is accepted. A total order of 2 would end at −1 and throw
     * "Orders don't match". Any non-integer order becomes −1 and is rejected as invalid.
     */
    @SneakyThrows
    protected Expr applyOrders(Expr fun, CalcContext ctx) {
        // a non-integer order counts as invalid
        int order;
        if (exponent != null) {
            NumericValue value = exponent.evaluateRelation(ctx);
            order = NumberConversions.isInteger(value) ? NumberConversions.toInteger(value).bigIntegerValue().intValue() : -1;
        } else {
            order = 1;
        }
        if (order <= 0) {
            throw new EvalException("Invalid order");
        }
        for (int i = 0; i < this.bases.size(); i++) {
            SymbolRef var = this.bases.get(i);
            Expr expr = exponents.get(i);
            int ord;
            if (expr != null) {
                NumericValue value = expr.evaluateRelation(ctx);
                ord = NumberConversions.isInteger(value) ? NumberConversions.toInteger(value).bigIntegerValue().intValue() : -1;
            } else {
                ord = 1;
            }
            // Each per-variable order must lie in 1..20; the total order has no cap beyond having
            // to match the sum.
            if (ord <= 0 || ord > 20) {
                throw new EvalException("Invalid order");
            }
            for (int k = 0; k < ord; k++) {
                fun = fun.differentiate(var);
            }
            order -= ord;
        }
        if (order != 0) {
            throw new EvalException("Orders don't match");
        }
        return fun;
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
        Expr dd = this.transformExpr(this.operand);
        return dd.evaluateAt(point);
    }

    /**
     * Limits always go through `evaluateAt`, which expands the derivative first, so this path is
     * not supported.
     */
    @Override
    protected LimitValue evaluateWith(LimitValue val, LimitPoint x0) throws EvalException {
        throw new EvalException();
    }

    /**
     * A constant operand gives zero, since every order is at least 1. Otherwise the expanded
     * derivative is simplified, so order errors surface here as `EvalException`.
     */
    @Override
    public Expr simplify() {
        // get inner function
        Expr fun = this.operand.simplify();
        // check value is constant
        if (fun instanceof ConstantFunction) {
            return IntValue.ZERO;
        } else {
            return this.transformExpr(fun).simplify();
        }
    }

    /**
     * The new node shares this node's `bases` and `exponents` list objects.
     */
    @Override
    protected Expr rebuild(Expr fun) {
        // new node with the same orders around the given function
        return new QuotientOfPowers(fun, this.exponent, this.bases, this.exponents, this.normalized);
    }

    @Override
    protected Expr wrapNew(Expr fun) {
        return rebuild(fun);
    }

    @Override
    public String getName() {
        return TokenTable.partial.getText();
    }

    @Override
    public boolean isPrefix() {
        return true;
    }

    @Override
    public int getSeries() {
        // Compared with the operand's series in `format3` to decide whether the operand needs
        // parentheses.
        return 130;
    }

    /**
     * Prints the token text, an optional ^order, a '/', then each variable with its own token and
     * optional ^order, with no separator between variables. For example, with token P, order 2 and
     * bases x, y, the header is P^2/PxPy.
     */
    @Override
    public String format3(boolean unicode) {
        StringBuilder bb = new StringBuilder();
        bb.append(TokenTable.partial.getText());
        if (exponent != null) {
            bb.append('^');
            bb.append(exponent.format3(unicode));
        }
        bb.append('/');
        for (int i = 0; i < bases.size(); i++) {
            SymbolRef var = bases.get(i);
            bb.append(TokenTable.partial.getText());
            bb.append(var.format3(unicode));
            Expr expr = exponents.get(i);
            if (expr != null) {
                bb.append('^');
                bb.append(expr.format3(unicode));
            }
        }
        bb.append(' ');
        // Operands whose series is at least 130 print bare; lower ones are parenthesized.
        if (operand.getSeries() >= this.getSeries()) {
            bb.append(operand.format3(unicode));
        } else {
            bb.append("(");
            bb.append(operand.format3(unicode));
            bb.append(")");
        }
        return bb.toString();
    }

    /**
     * Unlike `format3`, variables are joined with '*' and the operand is always parenthesized.
     * Orders are appended at precedence 180 and variables at 140.
     */
    @Override
    public void appendTo(StringBuilder bb, int prec) {
        bb.append(TokenTable.partial.getText());
        if (exponent != null) {
            bb.append('^');
            exponent.appendTo(bb, 180);
        }
        bb.append('/');
        for (int i = 0; i < bases.size(); i++) {
            if (i > 0) {
                bb.append('*');
            }
            SymbolRef var = bases.get(i);
            bb.append(TokenTable.partial.getText());
            var.appendTo(bb, 140);
            Expr expr = exponents.get(i);
            if (expr != null) {
                bb.append('^');
                expr.appendTo(bb, 180);
            }
        }
        bb.append('(');
        operand.appendTo(bb, 0);
        bb.append(')');
    }

    public Expr getExponent() {
        return this.exponent;
    }

    public List<SymbolRef> getBases() {
        return this.bases;
    }

    public List<Expr> getExponents() {
        return this.exponents;
    }

    public boolean isNormalized() {
        return this.normalized;
    }

    /**
     * Casts the stored context to `SeriesInfo`; both `getStyle` and `getContext` return this.
     */
    public SeriesInfo getFraction() {
        return (SeriesInfo) context;
    }
}
