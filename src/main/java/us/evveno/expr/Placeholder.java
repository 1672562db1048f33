/*
 * Represents a named, unknown numeric expression that can be displayed but never computed.
 * Evaluation, differentiation and limit evaluation all raise EvalException with the message
 * Unknown expression. Substitution and simplification return the same instance. Matching and
 * hashing all rest on the text that format3 produces.
 */
package us.evveno.expr;

import us.evveno.a.number.NumericValue;
import us.evveno.display.Displayable;
import us.evveno.display.ParseInfo;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class Placeholder implements us.evveno.function.Expr, Displayable {
  private String name;
  private ParseInfo metadata;

  public Placeholder(String name) {
    this.name = name;
  }

  public Placeholder(String name, ParseInfo metadata) {
    this.name = name;
    this.metadata = metadata;
  }

  @Override
  public Expr substitute(SymbolRef ref, Expr expr) {
    return substitute2(ref, expr);
  }

  @Override
  public Function evaluate(CalcContext ctx) {
    return evaluateRelation(ctx);
  }

  @Override
  public ExprType getType() {
    return ExprType.Number;
  }

  @Override
  public NumericValue evaluateRelation(CalcContext ctx) {
    try {
      // The checked exception is thrown and caught only so that sneakyThrow can rethrow it past a
      // signature that declares none.
      throw new EvalException("Unknown expression");
    } catch (EvalException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public us.evveno.function.Expr differentiate(SymbolRef ref) {
    try {
      throw new EvalException("Unknown expression");
    } catch (EvalException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public LimitValue evaluateAt(LimitPoint point) throws EvalException {
    throw new EvalException("Unknown expression");
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  @Override
  public us.evveno.function.Expr substitute2(SymbolRef ref, Expr expr) {
    // The placeholder holds no sub-expressions, so substitution always returns it unchanged.
    return this;
  }

  @Override
  public Expr isNumeric() {
    return simplify();
  }

  @Override
  public int getSeries() {
    return 190;
  }

  @Override
  public us.evveno.function.Expr simplify() {
    return this;
  }

  @Override
  public String toString() {
    return format3(false);
  }

  @Override
  public String format3(boolean forceFractions) {
    // A null or zero-length name formats as a lone ?, and a name such as a formats as ?a?.
    return name == null || name.length() == 0 ? "?" : "?" + name + "?";
  }

  @Override
  public void appendTo(StringBuilder sb, int style) {
    // Unlike format3, display output has no question marks and is empty when there is no name.
    if (name != null && name.length() > 0) {
      sb.append(name);
    }
  }

  @Override
  public boolean sameAs(Expr expr) {
    // Two placeholders match when their formatted text matches, so their metadata plays no part.
    return expr instanceof Placeholder &&  format3(false).equals(expr.format3(false));
  }

  @Override
  public boolean isEquivalent(Expr expr) {
    return expr instanceof Placeholder && format3(false).equals(expr.format3(false));
  }

	@Override
	public int hashCode() {
		// This uses the same text as sameAs and isEquivalent, so matching placeholders share a
		// hash code.
		return format3(false).hashCode();
	}

  public ParseInfo getMetadata() {
    return metadata;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
