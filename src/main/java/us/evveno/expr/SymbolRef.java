/*
 * Named symbol, optionally carrying an argument that acts as an index, resolved against a
 * CalcContext. Evaluation first looks up the symbol itself; failing that, an indexed symbol looks
 * up its bare name and, if that is bound to a matrix value, picks a vector element, matrix row or
 * matrix element using 1-based integer indices. Equality, hashing and ordering are driven by kind,
 * name and argument.
 */
package us.evveno.expr;

import lombok.SneakyThrows;
import us.evveno.display.Displayable;
import us.evveno.display.GroupInfo;
import us.evveno.display.ParseInfo;
import us.evveno.function.VariableRef;
import us.evveno.expr.matrix.Expression;
import us.evveno.expr.matrix.Matrix;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixFunction;
import us.evveno.expr.matrix.VectorExpr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;

/*
 * A symbolic value without a numeric value
 * (variable or symbolic function signature)
 */
public class SymbolRef implements Comparable, Expr, Displayable {
    protected String name;
    /**
     * Null for a plain name; otherwise a single index expression or an index vector, printed after
     * the name.
     */
    protected Expr argument;
    protected GroupInfo assumptions;

    public SymbolRef(String name, Expr argument) {
        this.name = name;
        this.argument = argument;
    }

    public SymbolRef(String name, Expr argument, GroupInfo assumptions) {
        this.name = name;
        this.argument = argument;
        this.assumptions = assumptions;
    }

    public ParseInfo getParseInfo() {
        return getAssumptions();
    }

    // substitutions
    public Expr substitute(SymbolRef symbol, Expr expr) {
        // Matches only the whole symbol, including its kind and argument; symbols inside the
        // argument are not replaced.
        return equalsSymbol(symbol) ? expr : this;
    }

    // calculation

    @SneakyThrows
    public Function evaluate(CalcContext ctx) {
        Expr value = ctx.lookup(this);
        SymbolRef var = this;
        Expr bound = value;
        // Only an indexed symbol without a binding of its own falls back to its bare name; bound
        // keeps that name's original binding so it can be put back afterwards.
        if (value == null) {
            if (argument != null) {
                var = new MatrixFunction(name, null);
                bound = ctx.lookup(var);
                value = resolveApplication(var, ctx);
            }
        }
        if (value == null) {
            throw new UndefinedVariableException(this);
        } else if (value instanceof Function) {
            return value.evaluate(ctx);
        } else {
            // Values that are not a Function are evaluated with their name unbound; for an indexed
            // lookup that name is the bare matrix name, not this symbol.
            try {
                // unbind so that the definition won't resolve to itself
                ctx.unbind(var);
                return value.evaluate(ctx);
            } finally {
                // Puts the binding back even if evaluation throws, since var and bound come from
                // the same lookup.
                ctx.bind(var, bound);
            }
        }
    }

    public Expr resolve(CalcContext ctx) {
        // Same lookup as evaluate, but returns the bound value unevaluated, and null rather than
        // an exception when nothing resolves.
        Expr value = ctx.lookup(this);
        if (value == null && argument != null) {
            MatrixFunction var = new MatrixFunction(name, null);
            value = resolveApplication(var, ctx);
        }
        return value;
    }

    protected Expr resolveApplication(SymbolRef var, CalcContext ctx) {
        Expr value = ctx.lookup(var);
        // Only a MatrixExpr binding can be indexed; anything else, including no binding at all,
        // yields null.
        if (value instanceof MatrixExpr) {
            Expression valMatrix = ((MatrixExpr) value).derivativeValue();
            int dim = getValue();
            // One index selects from a vector or takes a whole matrix row; two indices select a
            // matrix element, so a[2,3] over a matrix reads elementAt(1, 2).
            if (dim == 1) {
                int row = evaluateIndex(ctx, 0);
                // Indices are 1-based; zero, negative or non-integer indices, for which
                // evaluateIndex gives 0, leave the result null.
                if (row > 0) {
                    if (valMatrix instanceof VectorExpr) {
                        return ((VectorExpr) valMatrix).elementAt(row-1);
                    } else if (valMatrix instanceof Matrix) {
                        return valMatrix.rowAt(row-1);
                    }
                }
            } else if (dim == 2) {
                if (valMatrix instanceof Matrix) {
                    int row = evaluateIndex(ctx, 0);
                    int column = evaluateIndex(ctx, 1);
                    if (row > 0 && column > 0) {
                        Expr element = valMatrix.elementAt(row-1, column-1);
                        return element;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts indices: none without an argument, 1 for a function.Expr (checked first), and the
     * column count for a VectorExpr, so a[i,j] gives 2. Anything else counts as 0.
     */
    public int getValue() {
        if (argument == null) {
            return 0;
        } else if (argument instanceof us.evveno.function.Expr) {
            return 1;
        } else if (argument instanceof VectorExpr) {
            return ((VectorExpr) argument).columnCount();
        } else {
            return 0;
        }
    }

    public int evaluateIndex(CalcContext ctx, int i) {
        // Gives 0 whenever no integer index exists at position i, which resolveApplication reads
        // as no selection.
        if (argument == null) return 0;
        // A single-expression argument has only position 0; asking for position 1 falls through to
        // 0.
        if (argument instanceof us.evveno.function.Expr && i == 0) {
            NumericValue argInt = ((us.evveno.function.Expr) argument).evaluateRelation(ctx);
            if (argInt instanceof IntValue) {
                // BigInteger.intValue keeps only the low 32 bits, so an index too large for an int
                // wraps.
                return ((IntValue) argInt).bigIntegerValue().intValue();
            }
        } else if (argument instanceof VectorExpr) {
            VectorExpr argVec = (VectorExpr) argument;
            if (i < argVec.columnCount()) {
                NumericValue el = argVec.elementAt(i).evaluateRelation(ctx);
                if (el instanceof IntValue) {
                    return ((IntValue) el).bigIntegerValue().intValue();
                }
            }
        }
        return 0;
    }

    public Expr isNumeric() {
        return this;
    }

    // meta
    public int getSeries() {
        return 200;
    }

    public ExprType getType() {
        return ExprType.Variable;
    }

    public SymbolKind getFormula() {
        // This class reports Normal; the kind takes part in equality, equivalence and ordering.
        return SymbolKind.Normal;
    }

    // output

    public String toString() {
        return format3(false);
    }

    public String format3(boolean linear) {
        if (argument == null) {
            return name;
        } else if (argument.getSeries() == 190) {
            return name + argument.format3(linear);
        } else if (argument instanceof IntValue && ((IntValue) argument).sign() >= 0) {
            return name + argument.format3(linear);
        } else {
            return name + "[" + argument.format3(linear) + "]";
        }
    }

    public void appendTo(StringBuilder result, int parens) {
        result.append(name);
        if (argument != null) {
            if (argument.getSeries() == 190) {
                argument.appendTo(result, 190);
            } else if (argument instanceof IntValue && ((IntValue) argument).sign() >= 0) {
                argument.appendTo(result, 190);
            } else {
                result.append("[");
                argument.appendTo(result, 0);
                result.append("]");
            }
        }
    }

    public String getName() {
        return name;
    }

    public Expr getArgument() {
        return argument;
    }

    public GroupInfo getAssumptions() {
        return assumptions;
    }

    public VariableRef asAxis() {
        // Returns this object when it is already of the requested subtype, otherwise wraps it in a
        // new one; asVariable does the same for MatrixFunction.
        return this instanceof VariableRef ? (VariableRef) this : new VariableRef(this);
    }

    public MatrixFunction asVariable() {
        return this instanceof MatrixFunction ? (MatrixFunction) this : new MatrixFunction(this);
    }

    // comparison
    public boolean equals(Object x) {
        return x instanceof SymbolRef && equalsSymbol((SymbolRef) x);
    }

    public boolean sameAs(Expr x) {
        return x instanceof SymbolRef && equalsSymbol((SymbolRef) x);
    }

    protected boolean equalsSymbol(SymbolRef x) {
        // Kind and name must match; the arguments must then be the same reference, both null
        // included, or this argument must be sameAs the other.
        return getFormula().equals(x.getFormula()) && name.equals(x.name)
                ? argument == x.argument || argument != null && argument.sameAs(x.argument)
                : false;
    }

    public int compareTo(Object o) {
        return compareWith((SymbolRef) o);
    }

    @Override
    public boolean isEquivalent(Expr x) {
        // Same structure as equalsSymbol, but compares arguments with isEquivalent instead of
        // sameAs.
        return x instanceof SymbolRef && getFormula().equals((((SymbolRef) x).getFormula())) && name.equals(((SymbolRef) x).name)
                ? argument == ((SymbolRef) x).argument || argument != null && argument.isEquivalent(((SymbolRef) x).argument)
                : false;
    }

    public int hashCode() {
        // Uses only the name, which stays consistent with equals since equal symbols share a name;
        // x[1] and x[2] therefore share a hash.
        return name.hashCode();
    }

    public int compareWith(SymbolRef symbol) {
        // Orders by kind first, in SymbolKind declaration order Normal, Substitute, Fixed, then by
        // name.
        int result = getFormula().compareTo(symbol.getFormula());
        if (result == 0) {
            result = name.compareTo(symbol.name);
            if (result == 0) {
                // A symbol without an argument sorts before one with an argument of the same kind
                // and name.
                if (argument == null) {
                    result = symbol.argument == null ? 0 : -1;
                } else {
                    if (symbol.argument == null) {
                        result = 1;
                    } else {
                        // Arguments compare by their text, so the order is lexical: text "10"
                        // sorts before "2".
                        result = argument.toString().compareTo(symbol.argument.toString());
                    }
                }
            }
        }
        return result;
    }

}
