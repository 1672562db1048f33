/*
 * Represents a definite integral node that wraps an integrand, an integration variable and two
 * bound expressions, and evaluates it numerically. evaluateRelation evaluates the bounds and
 * returns exact zero when they match. Otherwise it samples the integrand through a child context
 * that rebinds the variable at each point, and feeds those samples to EstimatingIntegrator under a
 * five-second deadline. The integrator keeps its latest estimate, so a run stopped by an exception
 * can still give a result if it was close to converging. Simplification, substitution and the
 * rebuild methods produce new Integral nodes without a context, and the pointwise transform hooks
 * throw EvalException.
 */
package us.evveno.expression.parse;

import java.math.BigDecimal;

import lombok.SneakyThrows;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.integration.IterativeLegendreGaussIntegrator;
import org.apache.commons.math3.analysis.integration.gauss.GaussIntegratorFactory;
import us.evveno.context.ChildContext;
import us.evveno.display.ApplyInfo;
import us.evveno.display.ExprInfo;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.Parenthesized;
import us.evveno.expr.node.FunctionNode;
import us.evveno.a.number.DecimalValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;

public class Integral extends DelegatingExpr {

  /**
   * Bound to each sample point only inside the child context during integration, so the bounds and
   * the caller's context never see that binding.
   */
  SymbolRef variable;
  private Expr lowerBound;
  private Expr upperBound;

  /**
   * Delegates to substitute2, which leaves the integrand alone when the substituted symbol is the
   * integration variable.
   */
  @Override public us.evveno.expr.Expr substitute(SymbolRef symbol, us.evveno.expr.Expr expr) {
    return substitute2(symbol, expr);
  }

  @Override public Function evaluate(CalcContext ctx) {
    return evaluateRelation(ctx);
  }

  /**
   * getStyle and getContext both return the context cast to ApplyInfo through getIntegrand.
   */
  @Override public ParseInfo getStyle() {
    return getIntegrand();
  }

  /**
   * Returns the simplified node rather than a numeric check.
   */
  @Override public us.evveno.expr.Expr isNumeric() {
    return simplify();
  }

  @Override public ExprInfo getContext() {
    return getIntegrand();
  }

  public Integral(Expr inner, SymbolRef variable, Expr lowerBound, Expr upperBound) {
    super("int", inner);
    this.variable = variable;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  public Integral(Expr inner, SymbolRef variable, Expr lowerBound, Expr upperBound,
      ApplyInfo context) {
    super("int", inner, context);
    this.variable = variable;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  @SneakyThrows
  @Override public NumericValue evaluateRelation(final CalcContext ctx) {
    // Bounds are evaluated in the caller's context, not the child context used for sampling.
    NumericValue lowerBound = this.lowerBound.evaluateRelation(ctx);
    NumericValue upperBound = this.upperBound.evaluateRelation(ctx);
    // Bounds that are similar short-circuit to an exact zero, so no sampling happens and the
    // integrator's interval check is never reached.
    if (lowerBound.isSimilar(upperBound)) {
      return IntValue.ZERO;
    }
    // numeric integration has to finish within five seconds
    long time = System.currentTimeMillis() + 5000L;
    // Five Gauss-Legendre points per subinterval, relative accuracy 5e-7, absolute accuracy 5e-16,
    // and at least 3 and at most 100 refinement iterations.
    EstimatingIntegrator integrator =
        new EstimatingIntegrator(5, 5e-07, 5e-16, 3, 100);
    UnivariateFunction gravitation = new UnivariateFunction() {
      // One child context per function object, reused across all samples; each sample overwrites
      // the previous binding of the variable.
      ChildContext childContext = new ChildContext(ctx);
      @Override public double value(double x) {
        // Checked on every sample, so freezing the context or passing the deadline stops the run
        // within one integrand evaluation. The exception propagates out of integrator.integrate into the
        // catch below.
        if (ctx.isFrozen() || System.currentTimeMillis() > time) {
          throw new IllegalStateException("Cancelled");
        }
        try {
          childContext.bind(variable, new RealNumber(x));
          return NumberConversions.toDouble(argument.evaluateRelation(childContext));
        } catch (RuntimeException ex) {
          throw ex;
        } catch (Exception ex) {
          // value(double) cannot throw the checked EvalException (raised without a throws clause),
          // so it is wrapped here and unwrapped again through getCause in the catch below.
          throw new IllegalStateException("Aborted", ex);
        }
      } };
    double lb = NumberConversions.toDouble(lowerBound);
    double ub = NumberConversions.toDouble(upperBound);
    // The commons-math interval check rejects a lower bound that is not below the upper, so the
    // bounds are swapped and the sign restored afterwards: bounds 3 and 1 integrate over [1, 3]
    // and the result is negated.
    boolean reversed = lb > ub;
    if (reversed) {
      double t = lb;
      lb = ub;
      ub = t;
    }
    try {
      // Allows up to ten million integrand evaluations; exceeding that, or the iteration cap,
      // raises a runtime exception handled below.
      double t = integrator.integrate(10000000, gravitation, lb, ub);
      if (reversed) {
        t = -t;
      }
      // BigDecimal.valueOf goes through the double's shortest decimal string, so the DecimalValue
      // holds the digits Double.toString would print.
      return new DecimalValue(BigDecimal.valueOf(t), true);
    } catch (RuntimeException r) {
      // time holds the deadline, so this prints milliseconds past it, a negative number when the
      // run stopped earlier.
      System.out.println("time: " + (System.currentTimeMillis() - time));
      // An EvalException thrown by the integrand was wrapped in value(double); it is unwrapped
      // here and rethrown as itself.
      if (r.getCause() instanceof EvalException) {
        throw (EvalException) r.getCause();
      } else if (!ctx.isFrozen() && integrator.errorEstimate() < integrator.accuracy() * 10.0) {
        // not cancelled: fall back to the integrator's last result
        double t = integrator.lastEstimate();
        if (reversed) {
          t = -t;
        }
        return new DecimalValue(BigDecimal.valueOf(t), true);
      }
      // Any other failure, including a cancellation by freezing, becomes an EvalException that
      // keeps the runtime exception as its cause.
      throw new EvalException("Failed", r);
    }
  }

  /**
   * Integration has no pointwise transform, so this hook and the two below always throw.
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

  /**
   * SneakyThrows lets this undeclared override throw the checked EvalException.
   */
  @SneakyThrows
  @Override public Expr simplify() {
    if (argument == null) {
      throw new EvalException();
    }
    Expr subInner = argument.simplify();
    Expr lowerBound = this.lowerBound.simplify();
    Expr upperBound = this.upperBound.simplify();
    // Simplification keeps the variable but drops the context, because the four-argument
    // constructor is used.
    return new Integral(subInner, variable, lowerBound, upperBound);
  }

  /**
   * rebuild and rebuildWith both swap only the integrand, keeping variable and bounds and dropping
   * the context.
   */
  @Override protected Expr rebuild(Expr inner) {
    return new Integral(inner, variable, lowerBound, upperBound);
  }

  @Override public Expr substitute2(SymbolRef symbol, us.evveno.expr.Expr expr) {
    // The integrand is left unchanged when the substituted symbol is the integration variable,
    // since that symbol is bound there; the bounds are always substituted because they are
    // evaluated outside the binding.
    Expr innerSub = variable.sameAs(symbol) ? argument : argument.substitute2(symbol, expr);
    Expr lowerSub = lowerBound.substitute2(symbol, expr);
    Expr upperSub = upperBound.substitute2(symbol, expr);
    // Identity checks detect whether any part changed; when nothing did, the same node is returned
    // instead of a copy.
    if (innerSub != argument || lowerSub != lowerBound || upperSub != upperBound) {
      return new Integral(innerSub, variable, lowerSub, upperSub);
    }
    return this;
  }

  @Override protected Expr rebuildWith(Expr inner) {
    return new Integral(inner, variable, lowerBound, upperBound);
  }

  @Override public int getSeries() {
    return 150;
  }

  /**
   * Produces the form int[0,1](x^2)dx, adding parentheses around the integrand only when it is not
   * already a Parenthesized node.
   */
  @Override public String format3(boolean spaces) {
    StringBuilder sb = new StringBuilder();
    sb.append("int[");
    sb.append(lowerBound.format3(spaces));
    sb.append(",");
    sb.append(upperBound.format3(spaces));
    sb.append("]");
    if (argument instanceof Parenthesized) {
      sb.append(argument.format3(spaces));
    } else {
      sb.append("(");
      sb.append(argument.format3(spaces));
      sb.append(")");
    }
    return sb.append("d").append(variable.format3(spaces)).toString();
  }

  /**
   * Unlike format3, always wraps the integrand in its own parentheses.
   */
  @Override public void appendTo(StringBuilder sb, int series) {
    sb.append("int[");
    lowerBound.appendTo(sb, 11);
    sb.append(",");
    upperBound.appendTo(sb, 11);
    sb.append("]");
    sb.append("(");
    argument.appendTo(sb, 0);
    sb.append(")");
    sb.append("d");
    variable.appendTo(sb, 140);
  }

  /**
   * Structural match: another Integral whose base parts match and whose variable and both bounds
   * match by sameAs; equivalentNode below does the same with isEquivalent.
   */
  @Override protected boolean evaluateAt(FunctionNode<?, ?> node) {
    if (node instanceof Integral) {
      Integral x = (Integral) node;
      return super.evaluateAt(node) && variable.sameAs(x.variable) && lowerBound
          .sameAs(x.lowerBound) && upperBound.sameAs(x.upperBound);
    }
    return false;
  }

  @Override protected boolean equivalentNode(FunctionNode<?, ?> node) {
    if (node instanceof Integral) {
      Integral x = (Integral) node;
      return super.equivalentNode(node) && variable.isEquivalent(x.variable) && lowerBound
          .isEquivalent(x.lowerBound) && upperBound.isEquivalent(x.upperBound);
    }
    return false;
  }

  public SymbolRef getVariable() {
    return variable;
  }

  public Expr getLowerBound() {
    return lowerBound;
  }

  public Expr getUpperBound() {
    return upperBound;
  }

  /**
   * Casts the inherited context, so a context of another type raises ClassCastException here and
   * in getStyle and getContext.
   */
  public ApplyInfo getIntegrand() {
    return (ApplyInfo) context;
  }

  /**
   * Iterative Gauss-Legendre integration as commons-math3 does it, keeping the last estimate, its
   * error estimate and the accuracy asked of it, so that a run stopped early can still be used.
   */
  static class EstimatingIntegrator extends IterativeLegendreGaussIntegrator {
    /**
     * One factory shared by all instances to build the per-subinterval Gauss-Legendre rules.
     */
    private static final GaussIntegratorFactory FACTORY = new GaussIntegratorFactory();
    /**
     * Kept for stage, which uses it as the rule size, and for the refinement ratio, which uses it
     * as an exponent divisor.
     */
    private final int points;
    private double estimate = Double.NaN;
    /**
     * Infinite until the first comparison of two stages, so an exception thrown before then never
     * passes the fallback test in evaluateRelation.
     */
    private double error = Double.POSITIVE_INFINITY;
    private double limit;

    EstimatingIntegrator(int n, double relativeAccuracy, double absoluteAccuracy,
        int minimalIterationCount, int maximalIterationCount) {
      super(n, relativeAccuracy, absoluteAccuracy, minimalIterationCount, maximalIterationCount);
      this.points = n;
    }

    @Override protected double doIntegrate() {
      // Reset on every run so that numbers from an earlier integration never reach lastEstimate or
      // the fallback test.
      estimate = Double.NaN;
      error = Double.POSITIVE_INFINITY;
      limit = 0;
      // One subinterval gives the first estimate; convergence is judged on the difference between
      // successive stages.
      double oldt = stage(1);
      estimate = oldt;
      int n = 2;
      while (true) {
        final double t = stage(n);
        final double delta = Math.abs(t - oldt);
        // Allowed error is the larger of the absolute accuracy and the relative accuracy times the
        // mean magnitude: for estimates 1 and 1.000001 it is about 5e-7, below the difference of
        // 1e-6, so refinement continues.
        final double lim = Math.max(getAbsoluteAccuracy(),
            getRelativeAccuracy() * (Math.abs(oldt) + Math.abs(t)) * 0.5);
        // Recorded before the convergence test so that an exception raised later in the loop
        // leaves the latest pair available.
        estimate = t;
        error = delta;
        limit = lim;
        // getIterations counts only completed refinements, hence the +1 for the stage just
        // computed.
        if (getIterations() + 1 >= getMinimalIterationCount() && delta <= lim) {
          return t;
        }
        // Refinement grows with how far the difference is from the limit, capped at fourfold: with
        // 5 points and a difference 1e10 times the limit, (1e10)^0.1 is 10, capped to 4, so n goes
        // from 2 to 8.
        final double ratio = Math.min(4, Math.pow(delta / lim, 0.5 / points));
        // Always at least one more subinterval than before, even when the ratio is near 1.
        n = Math.max((int) (ratio * n), n + 1);
        oldt = t;
        // Past the maximal iteration count this throws a commons-math runtime exception, which
        // evaluateRelation catches.
        incrementCount();
      }
    }

    /**
     * Splits [min, max] into n equal subintervals and sums one Gauss-Legendre rule over each;
     * every sample goes through computeObjectiveValue, which enforces the evaluation cap set in
     * integrate.
     */
    private double stage(int n) {
      final UnivariateFunction f = new UnivariateFunction() {
        @Override public double value(double x) {
          return computeObjectiveValue(x);
        }
      };
      final double min = getMin();
      final double step = (getMax() - min) / n;
      double sum = 0;
      for (int i = 0; i < n; i++) {
        final double a = min + i * step;
        sum += FACTORY.legendreHighPrecision(points, a, a + step).integrate(f);
      }
      return sum;
    }

    /** The last estimate of the integral. */
    double lastEstimate() {
      return estimate;
    }

    /** Difference between the last two estimates. */
    double errorEstimate() {
      return error;
    }

    /** The error the last estimate was allowed. */
    double accuracy() {
      return limit;
    }
  }
}
