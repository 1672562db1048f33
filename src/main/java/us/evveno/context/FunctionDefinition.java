/*
 * Represents a named user function with parameters and a body of one or more statements, kept as
 * source text and parsed on first need. Parsing declares the parameters in a throwaway child
 * scope, so the caller's context is not changed. evaluate then runs the statements in order
 * against the caller's context, and a statement of the form name=... with an undefined name binds
 * that name there. format3 and appendTo print the header followed by the body.
 */
package us.evveno.context;

import java.util.ArrayList;
import java.util.List;

import us.evveno.display.Displayable;
import us.evveno.display.ExpressionParser;
import us.evveno.display.ParseInfo;
import us.evveno.display.UnaryInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.Placeholder;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.Wrapped;

/**
 * A function definition
 *
 */
public class FunctionDefinition implements Expr, Displayable {
    private String name;
    private List<SymbolRef> params;
    /**
     * Source text of each statement. The two-argument constructor starts it empty, and
     * getExpressionStrings hands out this same list.
     */
    private List<String> expressionStrings;
    /**
     * Parsed statements. This is null until parseExpressions runs, so the two-argument constructor
     * defers parsing.
     */
    private List<Expr> expressions;
    private UnaryInfo info;
    
	public ParseInfo getDescriptor() {
		return getInfo();
	}

    public FunctionDefinition(String name, List<SymbolRef> params) {
		this.name = name;
		this.params = params;
		this.expressionStrings = new ArrayList<String>();
	}
    
    public FunctionDefinition(String name, List<SymbolRef> params, List<Expr> expressions, UnaryInfo info) {
        this.name = name;
        this.params = params;
        this.expressions = expressions;
        this.info = info;
        // Keeps the source strings in step with the given expressions, so a copy, which re-parses
        // from text, gets the same statements back.
        expressionStrings = new ArrayList<String>();
        for (Expr expression : expressions) {
            expressionStrings.add(expression.toString());
        }
    }

	public String getName() {
        return name;
    }
    
    public List<SymbolRef> getParams() {
        return params;
    }
    
    public List<String> getExpressionStrings() {
        return expressionStrings;
    }
    
    public List<Expr> getExpressions(CalcContext ctx) {
        // Only the first call parses, so the context passed then decides how names resolve. Later
        // calls reuse the cached list, including those from format3 and appendTo, which pass null.
        if (expressions == null) {
            parseExpressions(ctx);
        }
        return expressions;
    }

    public void parseExpressions(CalcContext ctx) {
        List<Expr> expressions = new ArrayList<Expr>();
        ExpressionParser parser;
        if (ctx == null) {
            parser = new ExpressionParser(params);
        } else {
            // Parameters are bound to null in a fresh child scope, so the parser treats them as
            // defined without adding them to the caller's context.
            ctx = new ChildContext(ctx);
            for (SymbolRef param : params) {
                ctx.bind(param, null);
            }
            parser = new ExpressionParser(ctx);
        }
        for (String es : expressionStrings) {
            Expr e;
            try {
                e = parser.parse(es);
                if (e instanceof Wrapped) {
                    e = ((Wrapped) e).getOperand();
                }
            } catch (EvalException ex) {
                e = new Placeholder(es);
            }
            expressions.add(e);
        }
        this.expressions = expressions;
    }
    
    public UnaryInfo getInfo() {
        return info;
    }

    @Override
    public int getSeries() {
        return 20;
    }

    @Override
    public ExprType getType() {
        return ExprType.Any;
    }

    @Override
    public String toString() {
        return format3(false);
    }
    
    @Override
    public String format3(boolean wrapped) {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append("(");
        boolean first = true;
        for (SymbolRef param : params) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(param);
        }
        sb.append(")");
        // One statement prints as name(params)=body, and several print as name(params){;A;B;},
        // with each followed by a semicolon. An empty body leaves just name(params).
        List<Expr> expressions = getExpressions(null);
        if (expressions.size() != 0) {
            if (expressions.size() == 1) {
                sb.append("=");
                sb.append(expressions.get(0).format3(wrapped));
            } else {
                sb.append("{;");
                for (Expr expression : expressions) {
                    sb.append(expression.format3(wrapped));
                    sb.append(";");
                }
                sb.append("}");
            }
        }
        return sb.toString();
    }
    
    @Override
    public void appendTo(StringBuilder sb, int p) {
        sb.append(name);
        sb.append("(");
        boolean first = true;
        for (SymbolRef param : params) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            param.appendTo(sb, 10);
        }
        sb.append(")");
        List<Expr> expressions = getExpressions(null);
        if (expressions.size() != 0) {
            if (expressions.size() == 1) {
                sb.append("=");
                expressions.get(0).appendTo(sb, 20);
            } else {
                sb.append("{;");
                for (Expr expression : expressions) {
                    expression.appendTo(sb, 10);
                    sb.append(";");
                }
                sb.append("}");
            }
        }
    }
    
    @Override
    public Function evaluate(CalcContext ctx) {
        try {
            List<Expr> expressions = getExpressions(ctx);
            Function result = null;
            for (int i = 0; i < expressions.size(); i++) {
                Expr expression = expressions.get(i);
                // An assignment statement: when the left side is a symbol not yet defined in ctx,
                // the right side is evaluated and bound in ctx itself, so later statements and the
                // caller see it. If the left side is already defined, the whole equation is
                // evaluated normally instead.
                if (expression instanceof EqualsRelation) {
                    EqualsRelation eq = (EqualsRelation) expression;
                    us.evveno.function.Expr target = eq.getFormula();
                    if (target instanceof SymbolRef) {
                        if (!ctx.isDefined((SymbolRef) target)) {
                            result = eq.getRight().evaluateRelation(ctx);
                            ctx.bind((SymbolRef) target, result);
                            continue;
                        }
                    }
                }
                result = expression.evaluate(ctx);
            }
            // The result is the last statement's value, so an empty body, or a last statement that
            // evaluates to null, ends here.
            if (result == null) {
                throw new EvalException("No result");
            }
            return result;
        } catch (Throwable t) {
            // Rethrows the original throwable unwrapped, whether checked or not; the throw keyword
            // only tells the compiler that this path ends.
            throw sneakyThrow(t);
        }
    }
    
    @Override
    public Expr isNumeric() {
        return this;
    }

    @Override
    public Expr substitute(SymbolRef name, Expr expression) {
        return this;
    }

	@Override
	public boolean sameAs(Expr expr) {
		return this == expr;
	}
    
	@Override
    public boolean isEquivalent(Expr expr) {
		return this == expr;
    }

    public FunctionDefinition copy() {
        // The copy shares the source-string list with this definition and has null expressions and
        // info, so it re-parses on first use.
        FunctionDefinition copy = new FunctionDefinition(name, params);
        copy.expressionStrings = this.expressionStrings;
        return copy;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
