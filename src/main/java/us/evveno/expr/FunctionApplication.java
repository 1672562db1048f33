/*
 * Represents a call of a defined function, holding the definition and the argument expressions.
 * evaluate evaluates every argument in the caller's context, binds the results to the definition's
 * parameters in a ChildContext and evaluates the definition there. getBody instead inlines the
 * unevaluated arguments into the definition's first expression by substitution.
 */
package us.evveno.expr;

import java.util.ArrayList;
import java.util.List;

import us.evveno.context.ChildContext;
import us.evveno.context.FunctionDefinition;
import us.evveno.display.ExprInfo;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.expr.node.FunctionListNode;
import us.evveno.expr.node.NodeLists;

public class FunctionApplication extends FunctionListNode<Expr, Function> {
	protected FunctionDefinition definition;

	public FunctionApplication(FunctionDefinition definition, List<Expr> arguments) {
		super(definition.getName(), arguments);
		this.definition = definition;
	}

	public FunctionApplication(FunctionDefinition definition, List<Expr> arguments, ExprInfo info) {
		super(definition.getName(), arguments, info);
		this.definition = definition;
	}

  @Override
	public Function evaluate(CalcContext ctx) {
		try {
			if (arguments == null) {
				throw new EvalException();
			}

			// Arguments are evaluated eagerly in the caller's context before any parameter is
			// bound.
			List<Expr> args = new ArrayList<>(arguments.size());
			for (Expr argument : arguments) {
				args.add(argument.evaluate(ctx));
			}

			ChildContext childContext = new ChildContext(ctx);
			List<SymbolRef> params = definition.getParams();
			// The loop runs over parameters, not arguments. With params (x, y) and one argument, y
			// is bound to an EmptyExpr, and any arguments beyond the parameter count are never
			// bound.
			for (int i = 0; i < params.size(); i++) {
				Expr arg;
				if (i >= args.size()) {
					arg = new EmptyExpr();
				} else {
					arg = args.get(i);
				}
				SymbolRef param = params.get(i);
				if (arg instanceof MatrixExpr) {
					// Matrix arguments are bound to the parameter as a plain variable
					param = param.asVariable();
				}
				childContext.bind(param, arg);
			}

			return definition.evaluate(childContext);
		}
		catch (EvalException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public Expr isNumeric() {
		return this;
	}

  @Override
  public Expr substitute(SymbolRef ref, Expr expr) {
    // A call with no arguments is returned unchanged. Otherwise every argument is substituted and
    // a new node is always built, through the constructor that takes no ExprInfo.
    if (arguments == null || arguments.size() <= 0) {
      return this;
    }
    List<Expr> args = new ArrayList<>();
    for (Expr arg : arguments) {
      args.add(arg.substitute(ref, expr));
    }
    return new FunctionApplication(definition, args);
  }

	@Override
	protected boolean sameValue(FunctionListNode<?, ?> node) {
		if (node instanceof FunctionApplication) {
			FunctionApplication applyNode = (FunctionApplication)node;
			return name.equals(node.isLimited()) && (arguments == null ? applyNode.arguments == null : arguments.equals(applyNode.arguments));
		} else {
			return false;
		}
	}

	@Override
	protected boolean sameLimit(FunctionListNode<?, ?> node) {
		if (node instanceof FunctionApplication) {
			FunctionApplication applyNode = (FunctionApplication)node;
			return name.equals(node.isLimited()) && (arguments == null ? applyNode.arguments == null : NodeLists.equalLists(arguments, applyNode.arguments));
		} else {
			return false;
		}
	}

	/**
	 * True only when the definition has exactly one expression and it is a scalar
	 * us.evveno.function.Expr, which is the case getBody reads.
	 */
	public boolean isSingleValue() {
		List<Expr> expressions = definition.getExpressions(null);
		return expressions.size() == 1 && expressions.get(0) instanceof us.evveno.function.Expr;
	}

	public us.evveno.function.Expr getBody() {
		// get(0) throws on an empty expression list, so this relies on the definition having at
		// least one expression.
		us.evveno.function.Expr body = MatrixOps.toScalarExpression(definition.getExpressions(null).get(0));
		if (arguments != null && arguments.size() > 0) {
			List<SymbolRef> params = definition.getParams();
			// Pairs are taken up to the shorter list: for f(x, y) applied to (3), only x is
			// replaced by 3 and y stays in the body.
			int argSize = Math.min(arguments.size(), params.size());
			for (int i = 0; i < argSize; i++) {
				SymbolRef param = params.get(i);
				Expr arg = arguments.get(i);
				// A parameter whose argument is that same symbol, as in f(x) called with x, is
				// skipped because substituting it would change nothing.
				if (!param.sameAs(arg)) {
					body = body.substitute2(param, arg);
				}
			}
		}
		return body;
	}

  @Override
  public ExprType getType() {
    return ExprType.Any;
  }

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
