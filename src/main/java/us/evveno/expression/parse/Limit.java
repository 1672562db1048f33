/*
 * Represents a limit node in one of two forms: a variable approaching a point from a given side,
 * or a stored expression with no variable. Only the variable form evaluates: evaluateRelation asks
 * the argument for its limit at a LimitPoint, one-sided when a direction is set, otherwise from
 * both sides. Matching sides give one value, and differing sides give a list of the left and right
 * values. Simplification, substitution and rebuilding create new nodes, keeping whichever form the
 * node has except in simplify and rebuildWith, which always build the variable form.
 */
package us.evveno.expression.parse;

import java.util.Arrays;

import lombok.SneakyThrows;
import us.evveno.display.ExprInfo;
import us.evveno.display.IntegralInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.algebra.exprs.BracketList;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.VariableRef;
import us.evveno.expr.node.FunctionNode;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.NumericValue;

public class Limit extends DelegatingExpr {

  private VariableRef variable;
  private Expr point;
  /**
   * Positive means approach from the right and is printed as "+", negative from the left as "-",
   * zero means two-sided.
   */
  private int direction;
  /**
   * Set only by the expression constructor, which leaves variable, point and direction unset.
   */
  private us.evveno.expr.Expr expression;

  @Override public us.evveno.expr.Expr substitute(SymbolRef symbol, us.evveno.expr.Expr expr) {
    return substitute2(symbol, expr);
  }

  @Override public Function evaluate(CalcContext ctx) {
    return evaluateRelation(ctx);
  }

  @Override public ParseInfo getStyle() {
    return getLimitFunction();
  }

  @Override public us.evveno.expr.Expr isNumeric() {
    return this.simplify();
  }

  @Override public ExprInfo getContext() {
    return getLimitFunction();
  }

  public Limit(Expr inner, VariableRef variable, Expr point, int direction) {
    super("lim", inner);
    this.variable = variable;
    this.point = point;
    this.direction = direction;
  }

  public Limit(Expr inner, VariableRef variable, Expr point, int direction,
      IntegralInfo context) {
    super("lim", inner, context);
    this.variable = variable;
    this.point = point;
    this.direction = direction;
  }

  /**
   * Expression form: evaluateRelation and simplify throw for it because variable stays null.
   */
  public Limit(Expr inner, us.evveno.expr.Expr expression, IntegralInfo context) {
    super("lim", inner, context);
    this.expression = expression;
  }

  @SneakyThrows
  @Override public NumericValue evaluateRelation(CalcContext ctx) {
    if (variable == null) {
      throw new EvalException();
    }
    // The point is evaluated in the caller's context before any side is examined.
    NumericValue p = point.evaluateRelation(ctx);
    if (direction != 0) {
      LimitValue limit = limitAt(new LimitPoint(variable, p, direction > 0));
      return limit.getValue();
    }
    // Two-sided: both one-sided limits are computed, and they are compared with sameLimit, which
    // ignores signum and growth.
    LimitValue left = limitAt(new LimitPoint(variable, p, false));
    LimitValue right = limitAt(new LimitPoint(variable, p, true));
    if (left.sameLimit(right)) {
      return left.getValue();
    }
    // Differing sides come back as a list, for example {-1, 1} when the left limit is -1 and the
    // right is 1.
    return new BracketList(Arrays.asList(left.getValue(), right.getValue()), "{", "}");
  }

  public LimitValue limitAt(LimitPoint p) throws EvalException {
    // The argument computes its own limit at the point; here any value that is not a RealNumber
    // counts as finite, so every ComplexNumber result becomes UNDEFINED.
    LimitValue series = argument.evaluateAt(p);
    // a finite complex result has no real limit
    if (series.isFinite() && series.getValue() instanceof ComplexNumber) {
      return LimitValue.UNDEFINED;
    } else {
      return series;
    }
  }

  /**
   * A limit has no pointwise transform, so this hook and the two below always throw.
   */
  @Override protected NumericValue transformValue(NumericValue value) throws EvalException {
    throw new EvalException();
  }

  @Override protected Expr transformExpr(Expr expr) throws EvalException {
    throw new EvalException();
  }

  @Override protected LimitValue evaluateWith(LimitValue value, LimitPoint point)
      throws EvalException {
    throw new EvalException();
  }

  @SneakyThrows
  @Override public Expr simplify() {
    if (argument == null || variable == null) {
      throw new EvalException();
    }
    Expr subInner = argument.simplify();
    Expr point = this.point.simplify();
    // The result is always the variable form with no context.
    return new Limit(subInner, variable, point, direction);
  }

  /**
   * Keeps the expression form when present, giving it a null context; the variable form also loses
   * its context.
   */
  @Override protected Expr rebuild(Expr inner) {
    return expression != null ?
        new Limit(inner, expression, null) :
        new Limit(inner, variable, point, direction);
  }

  @Override public Expr substitute2(SymbolRef symbol, us.evveno.expr.Expr expr) {
    // The argument is not substituted when the symbol is the limit variable, since that symbol is
    // bound by the limit.
    Expr inner = variable != null && variable.sameAs(symbol) ? this.argument : this.argument.substitute2(symbol, expr);
    if (expression != null) {
      // In the expression form the stored expression is substituted too, and the node is copied
      // only when something changed.
      us.evveno.expr.Expr x = expression.substitute(symbol, expr);
      return inner != this.argument || x != expression ? new Limit(inner, x, null)
          : this;
    }
    Expr point = this.point.substitute2(symbol, expr);
    // The point is always substituted; the same node is returned when neither part changed.
    return inner != this.argument || point != this.point ? new Limit(inner, variable, point, direction)
        : this;
  }

  @Override protected Expr rebuildWith(Expr inner) {
    return new Limit(inner, variable, point, direction);
  }

  @Override public int getSeries() {
    return 150;
  }

  /**
   * Produces lim[x=0+](body) for the variable form, or lim[expr](body) for the expression form.
   */
  @Override public String format3(boolean spaces) {
    StringBuilder sb = new StringBuilder();
    sb.append("lim[");
    if (expression != null) {
      sb.append(expression.format3(spaces));
    } else {
      sb.append(variable.format3(spaces));
      sb.append("=");
      sb.append(point.format3(spaces));
      if (direction > 0) {
        sb.append("+");
      } else if (direction < 0) {
        sb.append("-");
      }
    }
    return sb.append("](").append(argument.format3(spaces)).append(")").toString();
  }

  @Override public void appendTo(StringBuilder sb, int series) {
    sb.append("lim[");
    if (expression != null) {
      expression.appendTo(sb, 0);
    } else {
      variable.appendTo(sb, 21);
      sb.append('=');
      point.appendTo(sb, 21);
      if (direction > 0) {
        sb.append('+');
      } else if (direction < 0) {
        sb.append('-');
      }
    }
    sb.append("](");
    argument.appendTo(sb, 0);
    sb.append(")");
  }

  /**
   * Structural match on the form's parts; direction takes no part in this comparison or in
   * equivalentNode.
   */
  @Override protected boolean evaluateAt(FunctionNode<?, ?> node) {
    if (node instanceof Limit) {
      Limit x = (Limit) node;
      if (expression != null) {
        return super.evaluateAt(node) && expression.sameAs(x.expression);
      }
      return super.evaluateAt(node) && variable.sameAs(x.variable) && point.sameAs(x.point);
    }
    return false;
  }

  @Override protected boolean equivalentNode(FunctionNode<?, ?> node) {
    if (node instanceof Limit) {
      Limit x = (Limit) node;
      if (expression != null) {
        return super.equivalentNode(node) && expression.isEquivalent(x.expression);
      }
      return super.equivalentNode(node) && variable.isEquivalent(x.variable) && point
          .isEquivalent(x.point);
    }
    return false;
  }

  public SymbolRef getVariable() {
    return variable;
  }

  public Expr getPoint() {
    return point;
  }

  public int getDirection() {
    return direction;
  }

  /**
   * Uses super.getContext because this class's getContext calls back here, which would recurse
   * without end.
   */
  public IntegralInfo getLimitFunction() {
    return (IntegralInfo) super.getContext();
  }

  public us.evveno.expr.Expr getExpression() {
    return expression;
  }
}
