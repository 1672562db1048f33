/*
 * Static, stateless helpers for matrices made of VectorExpr rows inside a Matrix, plus scalar
 * arithmetic on their entries. Most helpers take an optional CalcContext: with one, entries are
 * evaluated and two NumericValue operands are combined as values; without one, symbolic nodes such
 * as Product, Plus or SubtractNode are built and usually simplified, and null entries usually
 * count as zero. determinant hands sizes above one to determinantExpansion, which recurses down to
 * twoByTwoDeterminant; inverseOf chains determinant, adjugate, transpose and a matrix Product;
 * rank drives scaleRow and addRows through fraction-free elimination. toMatrixExpression and
 * toScalarExpression move values between the matrix and scalar expression types.
 */
package us.evveno.expr.matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EmptyExpr;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.node.Wrapped;
import us.evveno.function.AdditiveExpr;
import us.evveno.function.ExpressionWrapper;
import us.evveno.function.Negation;
import us.evveno.function.Plus;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.SubtractNode;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;

/**
 * Linear algebra and matrix/value conversion helpers.
 * Supplies identity/transpose/determinant/adjugate/inverse, rank, row ops,
 * scalar arithmetic with context evaluation, and adapters from {@link Expr}
 * to {@link MatrixExpr} and {@link us.evveno.function.Expr}.
 */
public class MatrixOps {
    /**
     * Multiplies each entry of the row by factor and keeps the row's width; a null entry becomes
     * zero instead of being scaled. With a context the entry is evaluated and multiplied as a
     * value, without one a simplified Product node is built. rank uses this to bring the pivot row
     * and the current row to a common multiple.
     */
    public static VectorExpr scaleRow(VectorExpr row, NumericValue factor, CalcContext context) {
        int n = row.columnCount();
        List<us.evveno.function.Expr> expressions = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            us.evveno.function.Expr element = row.elementAt(i);
            if (element == null) {
                expressions.add(IntValue.ZERO);
            } else if (context == null) {
                expressions.add(new Product(element, factor).simplify());
            } else {
                expressions.add(element.evaluateRelation(context).multiply(factor));
            }

        }
        return new VectorExpr(expressions);
    }

    /**
     * Square-and-multiply power: result collects the powers of m for the set bits of n while m is
     * squared each round. n must be positive; for zero or less the loop never runs and null is
     * returned. Trace for n = 5: result = m, n becomes 4, m becomes m^2; next round n = 2 and m
     * becomes m^4; next round n = 1, result = m·m^4 = m^5 and the loop stops.
     */
    public static Expression matrixPower(Expression m, int n, CalcContext context) {
        Expression result = null;
        for (; n > 0; n /= 2) {
            if ((n & 1) != 0) {
                if (result == null) {
                    result = m;
                } else {
                    result = multiply(result, m, context);
                }
                // Decrementing an odd n does not change the following n / 2, and breaking at zero
                // skips a last squaring whose result would never be used.
                if (--n == 0) {
                    break;
                }
            }
            m = multiply(m, m, context);
        }
        return result;
    }

    /**
     * Raises left to the power right. Null operands count as zero. When both operands are numeric,
     * right.convert(left) (left in right's type) is the base passed to pow. Otherwise an exponent of 0 gives 1, an
     * exponent of 1 gives the base unchanged, and any other exponent builds a simplified
     * PowerNode.
     */
    public static us.evveno.function.Expr quotient(us.evveno.function.Expr left, us.evveno.function.Expr right, CalcContext context) {
        // Each operand is evaluated only when a context is given; with a null context the numeric
        // path is taken only if both operands already are NumericValue instances.
        us.evveno.function.Expr power = left == null ? IntValue.ZERO
                : context != null ? left.evaluateRelation(context) : left;
        right = right == null ? IntValue.ZERO
            : context != null ? right.evaluateRelation(context) : right;
        return ((power instanceof NumericValue) && (right instanceof NumericValue))
                ? ((NumericValue) right).convert((NumericValue) power).pow((NumericValue) right)
                : NumberConversions.isZero(right)
                ? IntValue.ONE
                : NumberConversions.isOne(right)
                ? power.simplify()
                : new PowerNode(power, right).simplify();
    }

    /**
     * Row-by-column product, returned as a new Matrix even when an input is a vector.
     * m1.getRight() serves as the row count and m2.columnCount() as the result width. Each row's
     * inner length is the smaller of that row's length and m2's row count, so mismatched sizes are
     * truncated rather than rejected: a 2x3 times a 2x2 uses only the first two entries of each m1
     * row.
     */
    public static Expression multiply(Expression m1, Expression m2, CalcContext context) {
        int rowCount = m1.getRight();
        int columnCount = m2.columnCount();
        List<VectorExpr> rows = new ArrayList<>(rowCount);
        for (int i = 0; i < rowCount; i++) {
            int innerCount = Math.min(m1.lengthAt(i), m2.getRight());
            List<us.evveno.function.Expr> columns = new ArrayList<>(innerCount);
            for (int j = 0; j < columnCount; j++) {
                us.evveno.function.Expr element = IntValue.ZERO;
                for (int k = 0; k < innerCount; k++) {
                    us.evveno.function.Expr lhs = m1.elementAt(i, k);
                    us.evveno.function.Expr rhs = m2.elementAt(k, j);
                    lhs = lhs == null ? IntValue.ZERO : context == null ? lhs : lhs.evaluateRelation(context);
                    rhs = rhs == null ? IntValue.ZERO : context == null ? rhs : rhs.evaluateRelation(context);
                    // Numeric factors are multiplied directly after lhs is converted into rhs's
                    // type; otherwise an unsimplified Product is built and left to the Plus
                    // simplification below.
                    us.evveno.function.Expr x = lhs instanceof NumericValue && rhs instanceof NumericValue
                            ? ((NumericValue) rhs).convert((NumericValue) lhs).multiply((NumericValue) rhs)
                            : new Product(lhs, rhs);
                    // The sum starts at integer zero; numeric terms are added with
                    // NumericValue.add, and as soon as either side is symbolic the sum becomes a
                    // simplified Plus node.
                    element = element instanceof NumericValue && x instanceof NumericValue
                            ? ((NumericValue) element).add((NumericValue) x)
                            : new Plus(element, x).simplify();
                }
                columns.add(element);
            }
            rows.add(new VectorExpr(columns));
        }
        return new Matrix(rows);
    }

    /**
     * A non-square input yields zero rather than an error, an empty matrix yields one, and a 1x1
     * matrix returns its entry as stored, without simplification or null replacement. Larger sizes
     * go to determinantExpansion, which takes no context and works only on nodes.
     */
    public static us.evveno.function.Expr determinant(Expression m) {
        int nRows = m.getRight();
        return m.columnCount() != nRows ? IntValue.ZERO
                : nRows == 0 ? IntValue.ONE
                : nRows == 1 ? m.elementAt(0, 0)
                : determinantExpansion(m, nRows);
    }

    /**
     * Negates every entry, evaluating it first when a context is given; a null entry counts as
     * zero. A VectorExpr input comes back as one VectorExpr row, any other input as a Matrix of
     * the same shape.
     */
    public static Expression entriesAsExpressions(Expression m, CalcContext context) {
        int rowCount = m.getRight();
        int columnCount = m.columnCount();
        List<VectorExpr> rows = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            List<us.evveno.function.Expr> columns = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                us.evveno.function.Expr entry = m.elementAt(i, j);
                entry = entry == null ? IntValue.ZERO : context == null ? entry : entry.evaluateRelation(context);
                columns.add(entry instanceof NumericValue ? ((NumericValue) entry).negateValue() : new Negation(entry).simplify());
            }
            rows.add(new VectorExpr(columns));
        }
        return m instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
    }

    /**
     * Scalar form of the negation above: evaluates when a context is given, negates numbers
     * directly and wraps anything else in a simplified Negation; null counts as zero.
     */
    public static us.evveno.function.Expr neg(us.evveno.function.Expr value, CalcContext context) {
        us.evveno.function.Expr power = value == null ? IntValue.ZERO
                : context != null ? value.evaluateRelation(context) : value;
        return power instanceof NumericValue
                ? ((NumericValue) power).negateValue()
                : new Negation(power).simplify();
    }

    /**
     * Entry (j, i) of the input becomes entry (i, j) of the result, so a 2x3 input gives three
     * rows of two. Null entries become zero, nothing is evaluated or simplified, and a vector
     * input becomes a single-column Matrix.
     */
    public static Expression transpose(Expression m) {
        List<VectorExpr> rows = new ArrayList<>();
        int rowCount = m.getRight();
        int columnCount = m.columnCount();
        for (int i = 0; i < columnCount; i++) {
            List<us.evveno.function.Expr> columns = new ArrayList<>();
            for (int j = 0; j < rowCount; j++) {
                us.evveno.function.Expr entry = m.elementAt(j, i);
                entry = entry == null ? IntValue.ZERO : entry;
                columns.add(entry);
            }
            rows.add(new VectorExpr(columns));
        }
        return new Matrix(rows);
    }

    /**
     * Builds the entrywise difference m1 minus m2 over the larger of the two widths; a null entry
     * on either side counts as zero. Without a context a simplified SubtractNode is built, with
     * one both sides are evaluated and subtracted as values. rank relies on this difference to
     * clear the pivot column.
     */
    public static VectorExpr addRows(VectorExpr m1, VectorExpr m2, CalcContext context) {
        int n = Math.max(m1.columnCount(), m2.columnCount());
        List<us.evveno.function.Expr> entries = new ArrayList<>(n);
        for (int j = 0; j < n; j++) {
            us.evveno.function.Expr left = m1.elementAt(j);
            left = left == null ? IntValue.ZERO : left;
            us.evveno.function.Expr right = m2.elementAt(j);
            right = right == null ? IntValue.ZERO : right;
            us.evveno.function.Expr difference = context == null ? new SubtractNode(left, right).simplify()
                : left.evaluateRelation(context).subtract(right.evaluateRelation(context));
            entries.add(difference);
        }
        return new VectorExpr(entries);
    }

    /**
     * The scalar helpers below share one pattern: null operands count as zero, both sides are
     * evaluated when a context is given, two NumericValue operands are combined as values, and
     * anything else yields an unsimplified node. Here left is converted into right's type before
     * subtracting.
     */
    public static us.evveno.function.Expr subtractScalars(us.evveno.function.Expr left, us.evveno.function.Expr right, CalcContext context) {
        us.evveno.function.Expr x = left == null ? IntValue.ZERO
                : context != null ? left.evaluateRelation(context) : left;
        right = right == null ? IntValue.ZERO
                : context != null ? right.evaluateRelation(context) : right;
        return x instanceof NumericValue && right instanceof NumericValue
            ? ((NumericValue) right).convert((NumericValue) x).subtract((NumericValue) right)
            : new SubtractNode(x, right);
    }

    /**
     * Unlike its siblings, the numeric path adds without first converting left into right's type.
     */
    public static us.evveno.function.Expr addScalars(us.evveno.function.Expr left, us.evveno.function.Expr right, CalcContext context) {
        us.evveno.function.Expr x = left == null ? IntValue.ZERO
                : context != null ? left.evaluateRelation(context) : left;
        right = right == null ? IntValue.ZERO
                : context != null ? right.evaluateRelation(context) : right;
        return x instanceof NumericValue && right instanceof NumericValue
            ? ((NumericValue) x).add((NumericValue) right)
            : new Plus(x, right);
    }

    /**
     * Numbers are divided after converting left into right's type; a symbolic pair becomes an
     * AdditiveExpr of left and right.
     */
    public static us.evveno.function.Expr divideScalars(us.evveno.function.Expr left, us.evveno.function.Expr right, CalcContext context) {
        us.evveno.function.Expr x = left == null ? IntValue.ZERO
                : context != null ? left.evaluateRelation(context) : left;
        right = right == null ? IntValue.ZERO
                : context != null ? right.evaluateRelation(context) : right;
        return x instanceof NumericValue && right instanceof NumericValue
            ? ((NumericValue) right).convert((NumericValue) x).divide((NumericValue) right)
            : new AdditiveExpr(x, right);
    }

    /**
     * Numbers are multiplied after converting left into right's type; otherwise a Product node is
     * returned.
     */
    public static us.evveno.function.Expr multiplyScalars(us.evveno.function.Expr left, us.evveno.function.Expr right, CalcContext context) {
        us.evveno.function.Expr x = left == null ? IntValue.ZERO
                : context != null ? left.evaluateRelation(context) : left;
        right = right == null ? IntValue.ZERO
                : context != null ? right.evaluateRelation(context) : right;
        return x instanceof NumericValue && right instanceof NumericValue
            ? ((NumericValue) right).convert((NumericValue) x).multiply((NumericValue) right)
            : new Product(x, right);
    }

    /**
     * Evaluates every entry against context and puts zero in place of null entries. A ScalarExpr
     * is passed to its own evaluateRelation, a VectorExpr returns as one VectorExpr row, anything
     * else as a new Matrix. No path here skips evaluation when context is null.
     */
    public static Expression evaluateMatrix(Expression m, CalcContext context) {
        if (m instanceof ScalarExpr) {
            return m.evaluateRelation(context);
        }
        int rowCount = m.getRight();
        int columnCount = m.columnCount();
        List<VectorExpr> rows = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            List<us.evveno.function.Expr> columns = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                us.evveno.function.Expr entry = m.elementAt(i, j);
                entry = entry == null ? IntValue.ZERO : entry.evaluateRelation(context);
                columns.add(entry);
            }
            rows.add(new VectorExpr(columns));
        }
        return m instanceof VectorExpr ? rows.get(0) : new Matrix(rows);
    }

    /**
     * Special cases first: an empty dimension gives 0, a ScalarExpr gives 1 unless its value is
     * zero, and a VectorExpr with one row or column gives 1 if any entry in its first row is
     * non-zero. Other inputs are cast to Matrix and reduced by forward elimination without
     * division; each entry examined must evaluate to a NumericValue, or EvalException is thrown.
     */
    public static int rank(Expression m, CalcContext context) throws EvalException {
        List<VectorExpr> rows;
        int rowCount;
        int nRows = m.getRight();
        int nColumns = m.columnCount();
        int nRows2 = Math.min(nRows, nColumns);
        if (nRows2 == 0) {
            return 0;
        } else if (nRows2 == 1 && m instanceof ScalarExpr) {
            us.evveno.function.Expr value = ((ScalarExpr) m).getValue2();
            rowCount = !NumberConversions.isZero(value) ? 1 : 0;
            return rowCount;
        } else if (nRows2 == 1 && (m instanceof VectorExpr)) {
            for (int i = 0; i < nColumns; i++) {
                if (!NumberConversions.isZero(m.elementAt(0, i))) {
                    return 1;
                }
            }
            return 0;
        } else {
            // The row list is copied so swaps and replaced rows leave m untouched. rowCount counts
            // pivots found so far and is also the row where the next pivot goes; index is the
            // column being searched.
            rows = new ArrayList<>(((Matrix) m).getRows());
            int index = 0;
            rowCount = 0;
            while (rowCount < nRows) {
                NumericValue value = null;
                VectorExpr row = null;
                // Searches downward from rowCount for the first non-zero entry in column index and
                // swaps that row up to position rowCount; row is reset to null on each zero, so a
                // column without a pivot leaves it null.
                for (int rowCount3 = rowCount; rowCount3 < nRows; rowCount3++) {
                    row = rows.get(rowCount3);
                    us.evveno.function.Expr element = row.elementAt(index);
                    element = element == null ? IntValue.ZERO
                        : context != null ? element.evaluateRelation(context) : element;
                    if (!(element instanceof NumericValue)) {
                        throw new EvalException("Can't compute rank");
                    } else if (!NumberConversions.isZero(element)) {
                        if (rowCount3 != rowCount) {
                            rows.set(rowCount3, rows.get(rowCount));
                            rows.set(rowCount, row);
                        }
                        value = (NumericValue) element;
                        break;
                    } else {
                        row = null;
                    }
                }
                // No pivot in this column: move one column right, and once columns run out the
                // pivots found so far are the rank.
                if (row == null) {
                    index++;
                    if (index >= nColumns) {
                        return rowCount;
                    }
                } else {
                    // row[i] = row[i] * pivot - pivotRow * row[i][index]
                    for (int i = rowCount + 1; i < nRows; i++) {
                        VectorExpr current = rows.get(i);
                        us.evveno.function.Expr entry = current.elementAt(index);
                        entry = entry == null ? IntValue.ZERO
                            : context != null ? entry.evaluateRelation(context) : entry;
                        if (!(entry instanceof NumericValue)) {
                            throw new EvalException("Can't compute rank");
                        }
                        // Scaling the current row by the pivot and the pivot row by the current
                        // entry makes both equal in column index, so the difference built by
                        // addRows is zero there with no division. Example: pivot 2 and entry 3
                        // give 3·2 − 2·3 = 0.
                        VectorExpr scaledPivot = scaleRow(row,
                                (NumericValue) entry, context);
                        rows.set(i, addRows(scaleRow(current, value, context), scaledPivot, context));
                    }
                    // Each pivot adds one to the rank and moves the search one column right; the
                    // loop ends once every row holds a pivot.
                    rowCount = rowCount + 1;
                    index++;
                }
            }
            return rowCount;
        }
    }

    /**
     * Copies m without row skipRow and column skipColumn, keeping entries as stored, nulls
     * included. An index outside the matrix removes nothing, so skipRow = 5 on a 3x3 keeps all
     * three rows. If either dimension is zero the result is an empty Matrix.
     */
    public static Expression minor(Expression m, int skipRow, int skipColumn) {
        int n = m.getRight();
        int columnCount = m.columnCount();
        List<VectorExpr> rows;
        if (n > 0 && columnCount > 0) {
            rows = new ArrayList<>(n - 1);
            for (int i = 0; i < n; i++) {
                if (i != skipRow) {
                    List<us.evveno.function.Expr> entries = new ArrayList<>(columnCount - 1);
                    for (int j = 0; j < columnCount; j++) {
                        if (j != skipColumn) {
                            entries.add(m.elementAt(i, j));
                        }
                    }
                    rows.add(new VectorExpr(entries));
                }
            }
        } else {
            rows = Collections.emptyList();
        }
        return new Matrix(rows);
    }

    /**
     * Requires a square input and throws EvalException otherwise. For n of 2 or more, entry (i, j)
     * is the determinant of minor(i, j), negated when i + j is odd; since + binds tighter than &,
     * i + j & 1 tests the parity of the sum. The result is not transposed here; inverseOf
     * transposes it.
     */
    public static Expression adjugate(Expression m) throws EvalException {
        int n = m.getRight();
        int nRows;
        if (m.columnCount() != n) {
            throw new EvalException("Not square");
        }
        if (n == 0) {
            m = new Matrix(Collections.emptyList());
        } else if (n == 1) {
            // A 1x1 input gives [[1]] unless its single entry is an EmptyExpr, in which case m is
            // returned unchanged.
            m = !(m.elementAt(0, 0) instanceof EmptyExpr)
                ? new Matrix(Collections.singletonList(new VectorExpr(IntValue.ONE)))
                : m;
        } else {
            nRows = n - 1;
            List<VectorExpr> rows = new ArrayList<>(nRows);
            for (int i = 0; i < n; i++) {
                List<us.evveno.function.Expr> entries = new ArrayList<>(nRows);
                for (int j = 0; j < n; j++) {
                    us.evveno.function.Expr minorDeterminant = determinant(minor(m, i, j));
                    entries.add(((i + j & 1) != 0 ? new Negation(minorDeterminant) : minorDeterminant).simplify());
                }
                rows.add(new VectorExpr(entries));
            }
            m = new Matrix(rows);
        }
        return m;
    }

    @SneakyThrows
    protected static Expression inverseOf(Expression m, CalcContext context) {
        // The determinant is built symbolically and evaluated only when a context is given; a zero
        // result throws EvalException, which @SneakyThrows lets escape without a throws clause.
        // Only after this check is the adjugate built and transposed.
        us.evveno.function.Expr det = determinant(m);
        det = context != null ? det.evaluateRelation(context) : det;
        if (NumberConversions.isZero(det)) {
            throw new EvalException("Determinant is zero");
        }
        Expression adjugate = transpose(adjugate(m));
        // factor is AdditiveExpr(1, det) after simplification, wrapped as a ScalarExpr so it can
        // take part in a matrix Product.
        us.evveno.function.Expr factor = new AdditiveExpr(IntValue.ONE, det).simplify();
        // With a context the product is evaluated to concrete entries; without one, the product's
        // derivative() result is cast to Expression.
        return context != null
            ? new us.evveno.expr.matrix.Product(adjugate, new ScalarExpr(factor)).evaluateRelation(context)
            : (Expression) new us.evveno.expr.matrix.Product(adjugate, new ScalarExpr(factor)).derivative();
    }

    /**
     * n x n matrix with IntValue.ONE on the diagonal and IntValue.ZERO elsewhere; n of zero or
     * less gives an empty Matrix.
     */
    public static Matrix identity(int n) {
        List<VectorExpr> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            List<us.evveno.function.Expr> entries = new ArrayList<>();
            for (int j = 0; j < n; j++) {
                if (i == j) {
                    entries.add(IntValue.ONE);
                } else {
                    entries.add(IntValue.ZERO);
                }
            }
            rows.add(new VectorExpr(entries));
        }
        return new Matrix(rows);
    }

    /**
     * Sums the leading diagonal up to the smaller dimension, so a 2x3 input adds entries (0,0) and
     * (1,1). A single diagonal entry is returned as stored; longer sums chain Plus nodes and
     * simplify once at the end. An empty dimension gives zero.
     */
    public static us.evveno.function.Expr trace(Expression m) {
        us.evveno.function.Expr sum;
        int n = Math.min(m.getRight(), m.columnCount());
        if (n == 0) {
            sum = IntValue.ZERO;
        } else if (n == 1) {
            sum = m.elementAt(0, 0);
        } else {
            sum = m.elementAt(0, 0);
            for (int i = 1; i < n; i++) {
                sum = new Plus(sum, m.elementAt(i, i));
            }
            sum = sum.simplify();
        }
        return sum;
    }

    /**
     * The MatrixExpr test comes first, so a MatrixFunction, which is also a SymbolRef, is returned
     * as itself rather than through asVariable(). A scalar function Expr is wrapped in ScalarExpr,
     * Wrapped nodes are unwrapped recursively until another case matches, and anything else is
     * wrapped in MatrixWrapper.
     */
    public static MatrixExpr toMatrixExpression(Expr k) {
        return k instanceof MatrixExpr ? (MatrixExpr)k
                : k instanceof us.evveno.function.Expr ? new ScalarExpr((us.evveno.function.Expr)k)
                : k instanceof SymbolRef ? ((SymbolRef)k).asVariable()
                : k instanceof Wrapped ? toMatrixExpression(((Wrapped)k).getOperand())
                : new MatrixWrapper(k);
    }

    /**
     * A scalar function Expr is returned as is, a ScalarExpr yields its getValue2(), Wrapped nodes
     * are unwrapped recursively, and anything else is wrapped in ExpressionWrapper.
     */
    public static us.evveno.function.Expr toScalarExpression(Expr k) {
        return k instanceof us.evveno.function.Expr ? (us.evveno.function.Expr)k
                : k instanceof ScalarExpr ? ((ScalarExpr)k).getValue2()
                : k instanceof Wrapped ? toScalarExpression(((Wrapped)k).getOperand())
                : new ExpressionWrapper(k);
    }

    // Condenses the matrix around the first non-zero entry of the top row.
    protected static us.evveno.function.Expr determinantExpansion(Expression m, int n) {
        // Reduces an n x n determinant to an (n − 1) x (n − 1) one built around the pivot a =
        // m[0][z], recurses down to the 2x2 case, then combines the smaller determinant with a
        // raised to n − 2 through AdditiveExpr. No context is used; each step builds nodes and
        // simplifies them.
        us.evveno.function.Expr multiplier = null;
        int evenPivot = 0;
        // Recursion base: a 2x2 is computed directly.
        if (n == 2) {
            return twoByTwoDeterminant(m.elementAt(0, 0), m.elementAt(0, 1), m.elementAt(1, 0), m.elementAt(1, 1));
        }
        int z = 0;
        while (z < n) {
            us.evveno.function.Expr element = m.elementAt(0, z);
            // A null or zero top-row entry cannot serve as pivot; if no entry qualifies, the
            // result is zero.
            if (element != null
                    && !NumberConversions.isZero(element)) {
                // sign is 1 for an even pivot column and 0 for an odd one, turned into +1 or −1
                // below. For a top row [0, 2, 5], z = 1, the pivot is 2 and the result is negated.
                int sign = (z & 1) == 0 ? 1 : 0;
                multiplier = element;
                evenPivot = sign;
                break;
            }
            z = z + 1;
        }
        if (multiplier == null) {
            return IntValue.ZERO;
        }
        int nRows = n - 1;
        int sign = evenPivot != 0 ? 1 : -1;
        List<VectorExpr> rows = new ArrayList<>(nRows);
        for (int i = 1; i < n; i++) {
            us.evveno.function.Expr element = m.elementAt(i, z);
            List<us.evveno.function.Expr> entries = new ArrayList<>(nRows);
            for (int j = 0; j < n; j++) {
                if (j != z) {
                    us.evveno.function.Expr topEntry = m.elementAt(0, j);
                    // Each condensed entry is m[i][j]·a − m[i][z]·m[0][j]; column z is dropped, so
                    // every new row has n − 1 entries.
                    entries.add(new SubtractNode(new Product(m.elementAt(i, j), multiplier),
                            new Product(element, topEntry)).simplify());
                }
            }
            rows.add(new VectorExpr(entries));
        }
        us.evveno.function.Expr x = determinantExpansion(new Matrix(rows), nRows);
        // nRows is n − 1, so --nRows makes the exponent n − 2, for example 2 when n = 4; when n =
        // 3 that exponent would be 1, so the multiplier is used directly instead of a PowerNode.
        if (nRows > 2) {
            x = new AdditiveExpr(x, new PowerNode(multiplier, new IntValue(--nRows)));
        } else {
            x = new AdditiveExpr(x, multiplier);
        }
        return (sign < 0 ? new Negation(x) : x).simplify();
    }

    /**
     * Returns a·e − b·c for rows [a, b] and [c, e], simplified; entries are used as given, so
     * nulls are not replaced here.
     */
    protected static us.evveno.function.Expr twoByTwoDeterminant(us.evveno.function.Expr a, us.evveno.function.Expr b, us.evveno.function.Expr c, us.evveno.function.Expr e) {
        return new SubtractNode(new Product(a, e), new Product(b, c)).simplify();
    }
}
