/*
 * Describes the point a limit approaches: the variable, the value, the side of approach and a
 * refinement level. next() yields the same point one level deeper until level 5, after which it
 * returns null, so any caller that steps through levels stops after at most five steps.
 */
package us.evveno.expression.parse;

import us.evveno.expr.SymbolRef;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;

public class LimitPoint {

  protected SymbolRef variable;
  protected NumericValue value;
  protected boolean right;
  /**
   * Starts at 0 with the three-argument constructor.
   */
  protected int level;

  public LimitPoint(SymbolRef variable, NumericValue value, boolean right) {
    this.variable = variable;
    this.value = value;
    this.right = right;
  }

  public LimitPoint(SymbolRef variable, NumericValue value, boolean right, int level) {
    this.variable = variable;
    this.value = value;
    this.right = right;
    this.level = level;
  }

  public SymbolRef getVariable() {
    return variable;
  }

  public NumericValue getValue() {
    return value;
  }

  public boolean isRight() {
    return right;
  }

  public int getLevel() {
    return level;
  }

  /**
   * True only for a RealNumber holding positive or negative infinity; other numeric types never
   * count as infinite.
   */
  public boolean isInfinite() {
    return value instanceof RealNumber && Double.isInfinite(((RealNumber) value).doubleValue());
  }

  public LimitPoint next() {
    // From level 0, five calls reach level 5 and the sixth returns null.
    return level < 5 ? new LimitPoint(variable, value, right, level + 1) : null;
  }

  @Override public String toString() {
    return "LimitPoint [variable=" + variable + ", value=" + value + ", right=" + right
        + ", level=" + level + "]";
  }
}
