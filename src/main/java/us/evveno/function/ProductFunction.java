/*
 * Computes an iterated product over an index variable stepping by one from a start to an end.
 * initialValue binds the index to the start and yields one, hasNextTerm tests the index against
 * the end, evaluateTerm evaluates the term under the current binding, combineValues folds it in
 * and advance adds one. All of them share the binding in the CalcContext, so initialValue has to
 * run first. termExpression and combineTerms give the symbolic counterpart using Product.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.RealValue;
import us.evveno.a.number.NumericValue;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.display.ExprInfo;

/**
 * 乘积函数
 */
public class ProductFunction extends IteratedOperation {
    /**
     * Index variable; null when the constructor found none.
     */
    private VariableRef variable;
    private Expr start;
    private Expr end;
    /**
     * The raw first argument of the second constructor, returned by getStart; the first
     * constructor leaves it null.
     */
    private us.evveno.expr.Expr expression;

    /**
     * 乘积函数
     *
     * @param variable   变量
     * @param start      起始值
     * @param end        结束值
     * @param expression 表达式
     */
    public ProductFunction(VariableRef variable, Expr start, Expr end, Expr expression) {
        super("product", expression);
        this.variable = variable;
        this.start = start;
        this.end = end;
    }

    /**
     * The first argument decides the index: k = a gives start a and, when its left side is a
     * VariableRef, the variable k; a bare VariableRef gives only the variable; anything else
     * becomes the start, with no variable.
     */
    public ProductFunction(us.evveno.expr.Expr equation, Expr end, Expr arg, ExprInfo info) {
        super("product", arg, info);
        if (equation instanceof EqualsRelation) {
            EqualsRelation relation = (EqualsRelation) equation;
            Expr eqLeft = relation.getFormula();
            if (eqLeft instanceof VariableRef) {
                variable = (VariableRef) eqLeft;
            }
            start = relation.getRight();
        } else if (equation instanceof VariableRef) {
            variable = (VariableRef) equation;
        } else {
            start = MatrixOps.toScalarExpression(equation);
        }
        this.expression = equation;
        this.end = end;
    }

    @Override
    protected NumericValue transformValue(NumericValue arg) {
        return arg;
    }

    @Override
    protected Expr transformExpr(Expr arg) throws EvalException {
        // Like evaluateWith below, this fails with an EvalException that carries no message.
        throw new EvalException();
    }

    @Override
    protected LimitValue evaluateWith(LimitValue argValue, LimitPoint point) throws EvalException {
        throw new EvalException();
    }

    @Override
    protected Expr rebuild(Expr arg) {
        return arg;
    }

    @Override
    protected Expr rebuildWith(Expr arg) {
        // The copy uses the first constructor, so its expression field, and with it getStart, is
        // null.
        return new ProductFunction(variable, start, end, arg);
    }

    @Override
    protected NumericValue initialValue(CalcContext context) throws EvalException {
        // A bare variable as first argument, for example, leaves start null and fails here.
        if (variable == null || start == null) {
            throw new EvalException("Precondition is missing");
        }
        NumericValue startValue = start.evaluateRelation(context);
        // Only a real start is allowed, because hasNextTerm and advance cast the binding to
        // RealValue.
        if (!(startValue instanceof RealValue)) {
            throw new EvalException("Expected real value");
        }
        context.bind(variable, startValue);
        return IntValue.ONE;
    }

    @Override
    protected boolean hasNextTerm(CalcContext context) throws EvalException {
        // The end is evaluated again on every check, in the current context. The cast of the index
        // lookup to RealValue relies on initialValue and advance binding only RealValue. The
        // loop continues while the index is at most the end.
        if (end == null) {
            throw new EvalException("Postcondition is missing");
        }
        NumericValue endValue = end.evaluateRelation(context);
        if (!(endValue instanceof RealValue)) {
            throw new EvalException("Expected real value");
        }
        RealValue varValue = (RealValue) context.lookup(variable);
        // For k running from 1 to 3 this holds at k = 1, 2 and 3 and fails once advance has set k
        // to 4.
        return varValue.compareValue((RealValue) endValue) <= 0;
    }

    @Override
    protected NumericValue evaluateTerm(CalcContext context) {
        return argument.evaluateRelation(context);
    }

    @Override
    protected Expr termExpression(CalcContext context) {
        us.evveno.expr.Expr varValue = context.lookup(variable);
        // Substitutes the current index value into the term and simplifies it; k+1 with k bound to
        // 2, for example, becomes 2+1 before simplification.
        return argument.substitute2(variable, varValue).simplify();
    }

    @Override
    protected void advance(CalcContext context) {
        RealValue varValue = (RealValue) context.lookup(variable);
        RealValue nextValue = varValue.add(IntValue.ONE);
        context.bind(variable, nextValue);
    }

    @Override
    protected NumericValue combineValues(NumericValue a, NumericValue b) {
        // b.convert(a) is multiplied by b; the argument order decides which value is converted.
        return b.convert(a).multiply(b);
    }

    @Override
    protected Expr combineTerms(Expr a, Expr b) {
        // Symbolic terms are joined in a Product and simplified at each step.
        return new Product(a, b).simplify();
    }

    @Override
    public String format3(boolean isUnicode) {
        // Writes a Unicode capital Pi or the word "product", then "[i=start, end]", then the term.
        // The term is parenthesised unless its text is already wholly enclosed in parentheses, as
        // in "Π[k=1, n](k+1)".
        StringBuilder sb = new StringBuilder();
        if (isUnicode) {
            sb.append("\u03a0");
        } else {
            sb.append("product");
        }
        sb.append("[");
        if (variable != null) {
            sb.append(variable.format3(isUnicode));
        } else {
            sb.append("?");
        }
        sb.append("=");
        if (start != null) {
            sb.append(start.format3(isUnicode));
        } else {
            sb.append("?");
        }
        sb.append(", ");
        if (end != null) {
            sb.append(end.format3(isUnicode));
        } else {
            sb.append("?");
        }
        sb.append("]");
        String exprText = argument.format3(isUnicode);
        if (isWhollyEnclosed(exprText)) {
            sb.append(exprText);
        } else {
            sb.append("(");
            sb.append(exprText);
            sb.append(")");
        }

        return sb.toString();
    }

    static boolean isWhollyEnclosed(String text) {
        // Empty text, or text not starting with '(', is never wholly enclosed.
        if (text.isEmpty() || text.charAt(0) != '(') {
            return false;
        }
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    // Where the first '(' closes, the text counts as enclosed only if that is its
                    // last character: "(a+b)" is enclosed, while "(a)+(b)" closes at index 2 and
                    // is not.
                    return i == text.length() - 1;
                }
            }
        }
        // Reached when the brackets never balance, as in "((a)".
        return false;
    }

    @Override
    public void appendTo(StringBuilder sb, int series) {
        // Unlike format3, this always writes Π, puts no space after the comma and always brackets
        // the term.
        sb.append("\u03a0");
        sb.append("[");
        if (this.variable != null) {
            this.variable.appendTo(sb, 21);
        } else {
            sb.append("?");
        }
        sb.append("=");
        if (this.start != null) {
            this.start.appendTo(sb, 21);
        } else {
            sb.append("?");
        }
        sb.append(",");
        if (this.end != null) {
            this.end.appendTo(sb, 11);
        } else {
            sb.append("?");
        }
        sb.append("]");
        sb.append("(");
        this.argument.appendTo(sb, 0);
        sb.append(")");
    }

    @Override
    public us.evveno.expr.Expr getStart() {
        // Returns the stored first argument, not the start field.
        return expression;
    }

    @Override
    public us.evveno.expr.Expr getEnd() {
        return end;
    }
}
