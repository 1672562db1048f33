/*
 * Holds a concrete matrix as a list of VectorExpr rows and answers the shape and element queries
 * that the element-wise operations use. Within a row, a missing element reads as ZERO; past the
 * last row it reads as null, which the combine loops turn into padding. Simplification and
 * substitution build a new Matrix row by row. Numeric evaluation goes to MatrixOps.evaluateMatrix,
 * and derivativeValue and getFormula return the instance itself.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.display.BoundedInfo;
import us.evveno.display.ParseInfo;

public class Matrix extends Expression {
  /**
   * The caller's list is stored as given, not copied.
   */
  protected List<VectorExpr> rows;
  /**
   * Set only by the two-argument constructor; matrices built by simplify2 and substitute3 leave it
   * null.
   */
  protected BoundedInfo context2;

  public MatrixExpr substitute2(SymbolRef ref, Expr newVal) {
    return this.substitute3(ref, newVal);
  }

  public Expr substitute(SymbolRef ref, Expr newVal) {
    return this.substitute3(ref, newVal);
  }

  public Function evaluate(CalcContext context) {
    return this.evaluateRelation(context);
  }

  public ParseInfo getParseInfo() {
    return this.getContext2();
  }

  public Expression bind(SymbolRef ref, Expr newVal) {
    return this.substitute3(ref, newVal);
  }

  public Expr isNumeric() {
    return this.simplify2();
  }

  public Expression simplify() {
    return this.simplify2();
  }

  public MatrixExpr derivative() {
    return this.simplify2();
  }

  public Matrix(List<VectorExpr> rows) {
    this.rows = rows;
  }
  
  public Matrix(List<VectorExpr> rows, BoundedInfo context2) {
    this.rows = rows;
    this.context2 = context2;
  }

  public int getRight() {
    return this.rows.size();
  }

  public int columnCount() {
    int max = 0;
    
    for (VectorExpr row : this.rows) {
      max = Math.max(max, row.columnCount());
    }
    
    return max;
  }
  
  public int lengthAt(int row) {
    // A row past the end reads as length 0, so the max in the combine loops picks the other
    // operand's length.
    return row >= this.rows.size() ? 0 : this.rows.get(row).elements.size();
  }
  
  public VectorExpr rowAt(int row) {
    return row >= this.rows.size() ? null : this.rows.get(row);
  }

  public us.evveno.function.Expr elementAt(int row, int column) {
    if (row >= this.rows.size()) {
      return null;
    }
    // A null element from the row reads as ZERO, while a row past the end stays null, so callers
    // can tell the two apart.
    us.evveno.function.Expr val = this.rows.get(row).elementAt(column);
    return val != null ? val : IntValue.ZERO;
  }

  public Expression evaluateRelation(CalcContext context) {
    return MatrixOps.evaluateMatrix(this, context);
  }

  public Expression derivativeValue() {
    return this;
  }

  public Matrix simplify2() {
    List<VectorExpr> simpl = new ArrayList<VectorExpr>();
    
    for (VectorExpr e : this.rows) {
      simpl.add(e.simplifyAll());
    }
    
    // The result is built with the one-argument constructor, so its getParseInfo is null.
    return new Matrix(simpl);
  }


  public Matrix substitute3(SymbolRef sym, Expr val) {
    List<VectorExpr> rows = new ArrayList<VectorExpr>();
    
    for (VectorExpr e : this.rows) {
      rows.add(e.substituteExpr(sym, val));
    }
    
    return new Matrix(rows);
  }


  public int getSeries() {
    return 190;
  }
  
  public String toString() {
    return format3(false);
  }
  
  public String format3(boolean inList) {
    StringBuilder buf = new StringBuilder();
    buf.append('[');
    for (int ii = 0; ii < rows.size(); ii++) {
      buf.append(rows.get(ii).format3(inList));
    }
    buf.append(']');
    
    return buf.toString();
  }
  
  public void appendTo(StringBuilder buf, int context) {
    buf.append('[');
    for (int ii = 0; ii < rows.size(); ii++) {
      rows.get(ii).appendTo(buf, context);
    }
    buf.append(']');
  }

  public List<VectorExpr> getRows() {
    return rows;
  }

  public NumericValue getValue() {
    // A matrix has no single numeric value, so this always throws EvalException.
    throw rethrow(new EvalException("Matrixable"));
  }
  
  public Expression getFormula() {
    return this;
  }

  public boolean equals(Object obj) {
    // Equality and hashCode both use the rows list, so equal matrices hash alike; sameAs applies
    // the same test.
    return obj instanceof Matrix ? equalRows((Matrix)obj) : false;
  }

  public boolean sameAs(Expr obj) {
    return obj instanceof Matrix ? equalRows((Matrix)obj) : false;
  }

  protected boolean equalRows(Matrix obj) {
    return rows.equals(obj.rows);
  }
  
  public boolean isEquivalent(Expr obj) {
    return obj instanceof Matrix ? NodeLists.equalLists(rows, ((Matrix)obj).rows) : false;
  }

  public int hashCode() {
    return rows.hashCode();
  }
  
  public Iterator<us.evveno.function.Expr> iterator() {
    return new Iterator<us.evveno.function.Expr>() {
      // The initializer skips leading empty rows, so hasNext is already false for a matrix whose
      // rows are all empty.
      int ir = 0;
      int ic = 0;
      
      {skipEmptyRows();}

      public us.evveno.function.Expr next() {
        return nextElement();
      }
      
      private void skipEmptyRows() {
        while (ir < rows.size() && rows.get(ir).columnCount() <= 0) {
          ir++;
        }
      }

      // Valid because skipEmptyRows leaves ir on a non-empty row or past the end; for rows [a,b],
      // [], [c] the elements come out a, b, c.
      public boolean hasNext() {
        return ir < rows.size();
      }

      public us.evveno.function.Expr nextElement() {
        if (ir >= rows.size()) {
          throw new NoSuchElementException();
        }
        VectorExpr row = rows.get(ir);
        us.evveno.function.Expr val = row.elementAt(ic);
        ic++;
        if (ic >= row.columnCount()) {
          ir++;
          ic = 0;
          skipEmptyRows();
        }
        return val;
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  public BoundedInfo getContext2() {
    return context2;
  }

  /**
   * Throws a checked exception without declaring it
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so the original exception is thrown unchanged while T is
    // inferred as an unchecked type at the call site.
    throw (T) thrown;
  }
}
