/*
 * Turns a formula string into an expression tree and records the source span of each part in the
 * locations list as it goes. parse resets the per-call state and drives parseSequence, a
 * precedence-climbing loop that keeps operands on a local stack, recurses for right operands that
 * bind tighter, and hands looser tokens back to its caller through the tokenizer's unread.
 * Relations left over at the top level are joined in parse through applyRelation, and operands
 * left side by side on a stack are folded into implicit products by reduceStack. Function names,
 * roots, logarithms, limits, integrals, sums and bracketed lists each have a branch that builds
 * their node and display brackets, with parseOperandRaw, parseArgs and parseList reading
 * arguments. The variables map and the symbol table outlive a single parse, so names seen or
 * registered in one call change how later calls classify them.
 */
package us.evveno.display;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.a.stats.CorrelationFunction;
import us.evveno.a.stats.CovarianceFunction;
import us.evveno.a.stats.LengthFunction;
import us.evveno.a.stats.MaxFunction;
import us.evveno.a.stats.MinFunction;
import us.evveno.a.stats.QuantileFunction;
import us.evveno.a.stats.SortFunction;
import us.evveno.a.trig.ToDms;
import us.evveno.complex.Argument;
import us.evveno.expr.matrix.Adjugate;
import us.evveno.expr.matrix.MatrixUnary;
import us.evveno.function.BinaryFunction;
import us.evveno.function.DecimalFunction;
import us.evveno.function.Hex;
import us.evveno.function.OctalFunction;
import us.evveno.special.DigammaFunction;
import us.evveno.special.LnGammaFunction;
import us.evveno.a.stats.MeanFunction;
import us.evveno.a.stats.MedianFunction;
import us.evveno.a.stats.ModeFunction;
import us.evveno.a.stats.Sum;
import us.evveno.a.stats.GeometricMean;
import us.evveno.a.stats.HarmonicMean;
import us.evveno.a.stats.Range;
import us.evveno.a.stats.StandardError;
import us.evveno.a.stats.WeightedMean;
import us.evveno.a.trig.ArcCos;
import us.evveno.a.trig.ArcCot;
import us.evveno.a.trig.ArcCsc;
import us.evveno.a.trig.ArcSec;
import us.evveno.a.trig.ArcSin;
import us.evveno.a.trig.ArcTan;
import us.evveno.a.trig.Cos;
import us.evveno.a.trig.Cot;
import us.evveno.a.trig.Csc;
import us.evveno.a.trig.Sec;
import us.evveno.a.trig.Sin;
import us.evveno.a.trig.TanFunction;
import us.evveno.algebra.exprs.ExpressionList;
import us.evveno.complex.Imaginary;
import us.evveno.complex.Real;
import us.evveno.expr.matrix.Grouped;
import us.evveno.expr.matrix.Matrix;
import us.evveno.expr.matrix.MatrixFunction;
import us.evveno.expr.matrix.NamedExpression;
import us.evveno.expr.matrix.Norm;
import us.evveno.expr.matrix.Power;
import us.evveno.expr.matrix.UnknownExpr;
import us.evveno.expr.node.BinaryNodes;
import us.evveno.expr.node.BinaryProperties;
import us.evveno.expr.node.BinaryPropertyFactory;
import us.evveno.expr.node.BinaryRelationFactory;
import us.evveno.expr.node.ComparisonNodes;
import us.evveno.expr.node.UnaryNodeFactory;
import us.evveno.expression.parse.QuotientOfPowers;
import us.evveno.function.Abs;
import us.evveno.function.CbrtFunction;
import us.evveno.function.CeilFunction;
import us.evveno.function.ConstantFunction;
import us.evveno.function.DerivativeFunction;
import us.evveno.function.EulerFunction;
import us.evveno.function.ExponentialFunction;
import us.evveno.function.ExpressionSum;
import us.evveno.function.FactorialFunction;
import us.evveno.function.Frac;
import us.evveno.function.NthRootFunction;
import us.evveno.function.PercentFunction;
import us.evveno.function.Plus;
import us.evveno.function.PowerFunction;
import us.evveno.function.ProductFunction;
import us.evveno.function.ReferenceFunction;
import us.evveno.function.RootFunction;
import us.evveno.function.RoundFunction;
import us.evveno.function.SignFunction;
import us.evveno.function.SqrtFunction;
import us.evveno.function.SubtractNode;
import us.evveno.function.SumFunction;
import us.evveno.function.TruncFunction;
import us.evveno.function.VariableRef;
import us.evveno.hyperbolic.ArcCosh;
import us.evveno.hyperbolic.ArcCoth;
import us.evveno.hyperbolic.ArcCsch;
import us.evveno.hyperbolic.ArcSech;
import us.evveno.hyperbolic.ArcSinh;
import us.evveno.hyperbolic.ArcTanh;
import us.evveno.hyperbolic.Cosh;
import us.evveno.hyperbolic.Coth;
import us.evveno.hyperbolic.Csch;
import us.evveno.hyperbolic.Sech;
import us.evveno.hyperbolic.Sinh;
import us.evveno.hyperbolic.Tanh;
import us.evveno.settings.Format;
import us.evveno.special.GammaFunction;
import us.evveno.units.Measure;
import us.evveno.units.Quantity;
import us.evveno.context.FunctionDefinition;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CommentedExpr;
import us.evveno.expr.Comparison;
import us.evveno.expr.EmptyExpr;
import us.evveno.expr.EqualsRelation;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.FunctionApplication;
import us.evveno.expr.GreaterOrEqualRelation;
import us.evveno.expr.GreaterThanRelation;
import us.evveno.expr.LessOrEqual;
import us.evveno.expr.LessThan;
import us.evveno.expr.NotEqual;
import us.evveno.expr.Placeholder;
import us.evveno.expr.RelationChain;
import us.evveno.expr.SymbolRef;
import us.evveno.units.AngleMeasure;
import us.evveno.expression.parse.Integral;
import us.evveno.expression.parse.Limit;
import us.evveno.complex.Conjugate;
import us.evveno.expr.matrix.Determinant;
import us.evveno.expr.matrix.Equation;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixInverse;
import us.evveno.expr.matrix.MatrixOps;
import us.evveno.expr.matrix.Rank;
import us.evveno.expr.matrix.ScalarExpr;
import us.evveno.expr.matrix.Trace;
import us.evveno.expr.matrix.Transpose;
import us.evveno.expr.matrix.VectorExpr;
import us.evveno.expr.node.BinaryOperation;
import us.evveno.a.number.ComplexNumber;
import us.evveno.a.number.DecimalValue;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.MixedFraction;
import us.evveno.a.number.Rational;
import us.evveno.a.number.RealNumber;
import us.evveno.function.Floor;
import us.evveno.function.DigitSum;
import us.evveno.function.ErrorFunction;
import us.evveno.function.NextPrime;
import us.evveno.function.PrimeFactors;
import us.evveno.a.stats.StandardDeviation;
import us.evveno.a.stats.Variance;
import us.evveno.a.trig.ToDegrees;
import us.evveno.a.trig.ToRadians;
import us.evveno.a.trig.ToGradians;
import us.evveno.settings.AngleUnit;
import us.evveno.settings.FormatSettings;
import us.evveno.settings.Grouping;
import us.evveno.settings.Sign;
import us.evveno.function.Combination;
import us.evveno.function.DegreeFunction;
import us.evveno.function.Gcd;
import us.evveno.function.Lcm;
import us.evveno.function.Logarithm;
import us.evveno.function.Modulo;
import us.evveno.function.NaturalLog;
import us.evveno.function.Parenthesized;
import us.evveno.function.Permutation;
import us.evveno.function.PiConstant;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.Times;
import us.evveno.function.UnaryPlus;

/**
 * Parser of mathematical expressions.
 */
public class ExpressionParser {

    /**
     * Token table handed to each new Tokenizer; buildSymbolTable replaces it, and the change takes
     * effect at the next parse call, which creates the tokenizer.
     */
    private TokenTable symbols;
    /**
     * Created anew by each parse call over the formula. Every parsing method reads, unreads, marks
     * and seeks on this one shared cursor, so a branch that looks ahead must put back or seek past
     * whatever it does not use, or the next branch starts at the wrong token.
     */
    private Tokenizer tokenizer;

    /**
     * Set to true whenever an ans token is parsed and reported by hasError. parse does not reset
     * it, so once set it stays set for every later call on the same parser.
     */
    private boolean hasSpecialVar;

    /**
     * Text after a comment token, taken from the tokenizer's rest; parse resets it to null, so it
     * reflects only the last parse. withLabel and endLocation read it together with labelLocation.
     */
    private String label;
    /**
     * Span from the start of the comment token to the end of the input; null when the last parse
     * met no comment.
     */
    private ParseInfo labelLocation;

    private int index;

    /**
     * Known variables.
     */
    protected Map<SymbolRef, SymbolRef> variables = new HashMap<>();

    /**
     * Location info of the parsed parts.
     */
    protected List<ParseInfo> locations = new ArrayList<>();

    /**
     * Source of user-defined functions, bound names and the ans target. It is null for the first
     * two constructors, which then skip function lookup, function definitions and the custom
     * symbol table.
     */
    private CalcContext context;
    /**
     * Measure applied to plain numbers in trigonometric arguments. Only the format-settings
     * constructor sets it, to DEGREE when the angle unit is degrees, so it is null otherwise; the
     * integral branch clears it while the integrand is parsed and then restores it.
     */
    private Measure angleMode;

    /**
     * Whether plus and minus treat a percentage operand specially.
     */
    private boolean implicitMult;

    /**
     * If true, a minus before a positive number that is raised to a power
     * belongs to the base.
     */
    private boolean allowUnaryMinus;

    /**
     * Create a parser with the default token table.
     */
    public ExpressionParser() {
        // context is null here, so buildSymbolTable picks the shared default table.
        buildSymbolTable();
    }

    /**
     * Create a parser with the specified variables.
     *
     * @param variables
     *            known variables
     */
    public ExpressionParser(Collection<SymbolRef> variables) {
        // Each variable is stored as both key and value, so a later get with an equal SymbolRef
        // returns the instance registered here, which keeps its kind (scalar or matrix).
        for (SymbolRef v : variables) {
            this.variables.put(v, v);
        }
        // context is still null at this point, so the default table is used; the context
        // constructors below rebuild it.
        buildSymbolTable();
    }

    /**
     * Create a parser using the context.
     *
     * @param context
     *            the context of the parser
     */
    public ExpressionParser(CalcContext context) {
        // The delegated constructor has already built the default table with context null. context
        // must be assigned before the second buildSymbolTable call, or the context's function
        // names and multi-letter variables would not be registered as tokens.
        this(context.variableNames());
        this.context = context;
        buildSymbolTable();
    }

    /**
     * Create a parser using the context and format settings.
     *
     * @param context
     *            the context of the parser
     * @param f
     *            the format settings
     */
    public ExpressionParser(CalcContext context, FormatSettings f) {
        this(context.variableNames());
        this.context = context;
        // Any other angle unit leaves angleMode null, so no trigonometric argument is turned into
        // a degree quantity.
        if (f.getAngleUnit() == AngleUnit.DEGREES) {
            this.angleMode = AngleMeasure.DEGREE;
        }
        // Both flags are read only by parseSequence, so they must be set before parse runs;
        // buildSymbolTable does not use them and could run in either order.
        this.implicitMult = f.getGrouping() == Grouping.ON;
        // Any sign setting other than NEG turns on the rewrite of a leading minus before a
        // positive power base; the other constructors leave it false.
        this.allowUnaryMinus = f.getSign() != Sign.NEG;
        buildSymbolTable();
    }

    /**
     * Create and initialize the symbol table.
     */
    protected void buildSymbolTable() {
        // With a context, a fresh table receives one FUNCTION token per context function, so the
        // tokenizer reads those names as single function tokens rather than as letters.
        if (this.context != null) {
            this.symbols = new TokenTable();
            for (FunctionDefinition fd : context.functions()) {
                this.symbols.registerToken(new Token(fd.getName(), TokenType.FUNCTION));
            }
            if (this.variables.size() > 0) {
                for (SymbolRef var : this.variables.values()) {
                    String name = var.getName();
                    // Only names longer than one character become VARIABLE tokens; single letters
                    // are resolved by the one-letter branch of parseSequence through the variables
                    // map.
                    if (name.length() > 1) {
                        this.symbols.registerToken(new Token(name, TokenType.VARIABLE));
                    }
                }
            }
        } else {
            // Without a context the shared default table is used and nothing is added to it.
            this.symbols = TokenTable.defaultTable;
        }
    }

    /**
     * Parse the specified expression into a node.
     *
     * @param formula
     *            to parse
     *
     * @return the parsed node
     */
    public Expr parse(String formula) throws EvalException {
        // Per-call state is reset here; the variables map is not, so names registered by earlier
        // calls are still known and keep their kind.
        this.tokenizer = new Tokenizer(formula, symbols);
        this.index = 0;
        this.locations.clear();
        this.label = null;
        this.labelLocation = null;
        // Precedence 0 with no stop token runs until the input ends or until a token the sequence
        // does not take, such as a top-level relation, is left unread for the loop below.
        Expr node = parseSequence(null, 0);
        // The loop runs until the input is used up: relation tokens join the running node through
        // applyRelation, and any other token left over is kept in the tree as a Placeholder.
        for (Token t = tokenizer.nextToken(); t != null; t = tokenizer.nextToken()) {
            final int location = tokenizer.getPosition();
            // Example: for a < b < c the first sequence yields a, the first < gives LessThan(a,
            // b), and the second < sees a Comparison on the left and turns it into a RelationChain
            // ending in LessThan(b, c).
            if (t.getType() == TokenType.RELATION) {
                node = applyRelation(t, node, parseSequence(null, 0),
                        new FractionInfo(t, 0, location, tokenizer.getPosition()));
            } else {
                // A token no sequence accepts, such as a stray comma, is joined to the node as a
                // Placeholder of its text; what follows is parsed and joined in turn, and an empty
                // remainder adds nothing more.
                FractionInfo info = new FractionInfo(0, location - t.getLength(), tokenizer.getPosition());
                node = BinaryPropertyFactory.create(node, new Placeholder(t.getText()), info);
                Expr next = parseSequence(null, 0);
                if (!(next instanceof EmptyExpr)) {
                    node = BinaryPropertyFactory.create(node, next,
                            new FractionInfo(0, location, tokenizer.getPosition()));
                }
            }
        }
        return node;
    }

    /**
     * Apply relation to operands.
     *
     * @param t
     *            the relation token
     * @param left
     *            the left operand
     * @param right
     *            the right operand
     * @param info
     *            the locations of the relation in the formula
     *
     * @return the new relation
     */
    public Expr applyRelation(Token t, Expr left, Expr right, FractionInfo info) throws EvalException {
        // The new comparison takes as its left side the rightmost operand so far: the right side
        // of a single comparison, the right side of the chain's last term, or the plain left node.
        RelationChain chain = null;
        Expr node = null;
        Comparison comparison;
        Expr last;
        if (left instanceof Comparison) {
            comparison = (Comparison) left;
            last = comparison.getRight();
        } else if (left instanceof RelationChain) {
            // A chain is extended in place further down: its terms list gets the new comparison
            // and its end position moves to the new right side, so the same RelationChain object
            // is returned.
            chain = (RelationChain) left;
            List<Comparison> c = chain.getTerms();
            last = c.get(c.size() - 1).getRight();
            node = chain;
            comparison = null;
        } else {
            last = left;
            comparison = null;
        }

        Comparison last2;
        // An equals sign between plain operands goes to makeBinary, which may build a matrix
        // Equation; after a comparison or chain it becomes one more EqualsRelation link instead.
        if (t == TokenTable.equal) {
            if (comparison == null && node == null) {
                return makeBinary(last, right, info);
            }
            last2 = new EqualsRelation(toNode(last), toNode(right), info);
        } else if (t == TokenTable.greater) {
            last2 = new GreaterThanRelation(toNode(last), toNode(right), info);
        } else if (t == TokenTable.greaterEqual) {
            last2 = new GreaterOrEqualRelation(toNode(last), toNode(right), info);
        } else if (t == TokenTable.less) {
            last2 = new LessThan(toNode(last), toNode(right), info);
        } else if (t == TokenTable.lessEqual) {
            last2 = new LessOrEqual(toNode(last), toNode(right), info);
        } else if (t == TokenTable.notEqual) {
            last2 = new NotEqual(toNode(last), toNode(right), info);
        } else {
            // Any relation token not listed here fails the whole parse with an EvalException.
            throw new EvalException("Not supported: " + t);
        }

        if (comparison != null) {
            // A single comparison followed by another becomes a two-term RelationChain that spans
            // from the first comparison's left side to the new right side.
            ParseInfo meta = new ParseInfo(comparison.getContext().numerator.start, info.denominator.end);
            node = new RelationChain(comparison, last2, meta);
        } else if (node != null) {
            chain.getTerms().add(last2);
            chain.getParseInfo().end = info.denominator.end;
        } else {
            node = last2;
        }
        return node;
    }

    /**
     * Create an equation of the operands.
     *
     * @param left
     *            node
     * @param right
     *            node
     * @param info
     *            location of the operator
     *
     * @return equation node
     */
    public Expr makeBinary(Expr left, Expr right, FractionInfo info) {
        // When both sides share a type, Matrix gives a matrix Equation and Number or Variable give
        // an EqualsRelation; other shared types fall through to the mixed-type rule below.
        ExprType lType = left.getType();
        if (lType == right.getType()) {
            switch (lType) {
            case Matrix:
                return new Equation(toMatrixNode(left), toMatrixNode(right), info);
            case Number:
                return new EqualsRelation(toNode(left), toNode(right), info);
            case Variable:
                return new EqualsRelation(toNode(left), toNode(right), info);
            default:
                break;
            }
        }

        BinaryOperation node;
        // A matrix Equation is built only when one side is matrix-typed; otherwise the result is a
        // scalar EqualsRelation. Example: for A = [1 2] with A a new single-letter name, A is
        // Variable-typed and the right side Matrix-typed, so the else branch runs.
        if (lType != ExprType.Matrix && right.getType() != ExprType.Matrix) {
            node = new EqualsRelation(toNode(left), toNode(right), info);
        } else {
            MatrixExpr m1;
            // A bare symbol on either side is rebuilt as a MatrixFunction and put in the variables
            // map; the raw cast admits it as a key since MatrixFunction is also a SymbolRef. Later
            // lookups of that name, in this or a later parse, then find the matrix kind.
            if (left instanceof SymbolRef) {
                m1 = toConstant((SymbolRef) left);
                ((Map) this.variables).put(m1, m1);
            } else {
                m1 = toMatrixNode(left);
            }
            MatrixExpr m2;
            if (right instanceof SymbolRef) {
                m2 = toConstant((SymbolRef) right);
                ((Map) this.variables).put(m2, m2);
            } else {
                m2 = toMatrixNode(right);
            }
            node = new Equation(m1, m2, info);
        }
        return node;
    }

    /**
     * Parse a sequence of tokens into a node.
     *
     * @param stop
     *            the stop token
     * @param precedence
     *            the current precedence (or 0 for lowest)
     *
     * @return the parsed node
     */
    protected Expr parseSequence(Token stop, int precedence) throws EvalException {
        // Operands parsed at this level wait on this stack; an operator pops what it needs and
        // pushes its result, and whatever is left at the end is folded into implicit products. s
        // is where this sequence starts and is used for empty operands and operator spans.
        Stack stack = new Stack<>();
        int s = tokenizer.getPosition();
        Token t = tokenizer.nextToken();
        Token lastToken;
        // Precedence rule shared by the branches: a token that binds no tighter than the caller's
        // level is unread and ends this sequence. + and - stop at level 1 or above; *, ÷, a space
        // product and opening brackets after an operand stop at 2; the angle sign, primes,
        // seconds, / and function names stop at 3; plain atoms after an operand stop at 4; ^ stops
        // only at 5, the subscript level.
        while (true) {
            // Reaching the stop token or the end of input ends the loop; the stop token is handed
            // back below so the caller can consume it.
            if (t == stop || t == null) {
                lastToken = t;
                break;
            }

            // location is the tokenizer position just after t, so most spans below run from s or
            // location to the position after the operand.
            final int location = tokenizer.getPosition();
            if (t == TokenTable.plus) {
                if (stack.isEmpty()) { // Unary plus
                    // The operand is parsed at level 4 so the sign binds only to the next factor
                    // or power; negateTerm folds the + into a number literal's text, and anything
                    // else is wrapped in UnaryPlus.
                    Expr node = parseSequence(stop, 4);
                    Expr n = negateTerm(node, t, false);
                    if (n != null) {
                        stack.push(n);
                    } else {
                        BracketInfo info = new BracketInfo(t, true, location, tokenizer.getPosition());
                        stack.push(new UnaryPlus(toNode(node), info));
                    }
                } else {
                    // Binary plus ends a sequence that is itself an operand of + or -, so a+b+c
                    // groups as (a+b)+c: the right operand, parsed at level 1, stops at the second
                    // +, which this loop then reads.
                    if (precedence >= 1) {
                        lastToken = tokenizer.unread(t);
                        break;
                    }
                    // Reducing first turns implicit products on the left, such as 2x in 2x+1, into
                    // a single left operand.
                    reduceStack(stack, s);
                    Expr op1 = (Expr) stack.pop();
                    Expr op2 = parseSequence(stop, 1);
                    FractionInfo info = new FractionInfo(t, s, location, tokenizer.getPosition());
                    // With implicitMult on and a percentage as the right operand, a PowerFunction
                    // node is built from the two operands in place of the node the factory would
                    // give.
                    if (implicitMult && op2 instanceof PercentFunction && op1 instanceof us.evveno.function.Expr) {
                        stack.push(new PowerFunction((us.evveno.function.Expr) op1, (us.evveno.function.Expr) op2, info));
                    } else {
                        stack.push(BinaryNodes.create(op1, op2, info));
                    }
                }
            } else if (t == TokenTable.minus) {
                if (stack.isEmpty()) { // Negating term
                    // Example: for -5 negateTerm returns the literal -5 with its text and start
                    // widened over the sign; for --5 the inner literal already reads -5, so
                    // negateTerm returns null and the outer minus becomes a negation node.
                    Expr op = parseSequence(stop, 4);
                    Expr n = negateTerm(op, t, true);
                    if (n != null) {
                        stack.push(n);
                    } else {
                        Object node = null;
                        // Only a PowerNode whose base is a positive real value is rewritten, and
                        // only when allowUnaryMinus is on; the power's recorded start moves one
                        // place left so its span covers the minus.
                        if (op instanceof PowerNode && allowUnaryMinus) {
                            PowerNode pnode = (PowerNode) op;
                            us.evveno.function.Expr base = pnode.getFormula();
                            if (base instanceof RealValue && ((RealValue) base).sign() > 0) {
                                // -4^2 == (-4)^2
                                RealValue q = (RealValue) base;
                                Expr k = negateTerm(q, t, true);
                                // negateTerm returns null for values it cannot sign, and
                                // q.negate() supplies the negative base for those.
                                Expr negated = k == null ? q.negate() : k;
                                FractionInfo pinfo = pnode.getContext();
                                if (pinfo != null) {
                                    pinfo.numerator.start--;
                                }
                                node = new PowerNode((us.evveno.function.Expr) negated, pnode.getRight(), pinfo);
                            }
                        }
                        // Any operand not rewritten above becomes the node UnaryNodeFactory builds
                        // from it, with a bracket info covering the minus.
                        if (node == null) {
                            node = UnaryNodeFactory.create(op,
                                    new BracketInfo(t, true, location, tokenizer.getPosition()));
                        }
                        stack.push(node);
                    }
                } else {
                    // Binary minus follows the same precedence and left grouping as binary plus,
                    // so a-b-c is (a-b)-c.
                    if (precedence >= 1) {
                        lastToken = tokenizer.unread(t);
                        break;
                    }
                    reduceStack(stack, s);
                    Expr op1 = (Expr) stack.pop();
                    Expr op2 = parseSequence(stop, 1);
                    FractionInfo info = new FractionInfo(t, s, location, tokenizer.getPosition());
                    // As with plus, implicitMult and a percentage right operand select a
                    // NthRootFunction node instead of the factory result.
                    if (implicitMult && op2 instanceof PercentFunction && op1 instanceof us.evveno.function.Expr) {
                        stack.push(new NthRootFunction((us.evveno.function.Expr) op1, (us.evveno.function.Expr) op2, info));
                    } else {
                        stack.push(BinaryRelationFactory.create(op1, op2, info));
                    }
                }
            } else if (t == TokenTable.times || t == TokenTable.dot) {
                // Times and dot end a sequence at level 2 or above, which keeps a*b*c grouped from
                // the left; info.dot records which of the two signs was written.
                if (precedence >= 2) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // Any implicit product already on the stack is reduced into the left operand
                // first, so 2x*y multiplies 2x by y.
                Expr op1 = popOperandOrReduce(stack, s, location);
                Expr op2 = parseSequence(stop, 2);
                FractionInfo info = new FractionInfo(t, s, location, tokenizer.getPosition());
                info.dot = t == TokenTable.dot;
                stack.push(BinaryPropertyFactory.create(op1, op2, info));
            } else if (t == TokenTable.slash) {
                // The slash binds tighter than *, and its right operand is parsed at level 4:
                // a/b^2 keeps b^2 as the denominator, while in a/2x the denominator ends at 2 and
                // x multiplies the fraction afterwards.
                if (precedence >= 3) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                Rational node = null;

                // Parse for top of stack operand
                Expr op1 = popOperand(stack, s, location);
                Expr op2a = parseSequence(stop, 4);
                // Two integer literals make an exact Rational; both get hidden, compact, inline
                // parentheses recorded in locations so the numerator and denominator can be drawn
                // stacked.
                if (op1 instanceof IntValue && op2a instanceof IntValue) {
                    IntValue numerator;
                    ParseInfo numeratorLocation;
                    if (op1 instanceof IntValue) {
                        numerator = (IntValue) op1;
                        numeratorLocation = numerator.getFormatInfo();

                        BoundedInfo bounded = new BoundedInfo(numeratorLocation.start, numeratorLocation.end,
                                TokenTable.openParen, TokenTable.closeParen);
                        bounded.openMissing = true;
                        bounded.closeMissing = true;
                        bounded.nested = true;
                        bounded.scale = 170;
                        bounded.compact = true;
                        bounded.inline = true;
                        locations.add(bounded);
                    } else {
                        numerator = (IntValue) ((Parenthesized) op1).getOperand();
                        numeratorLocation = numerator.getFormatInfo();
                    }

                    IntValue denom;
                    ParseInfo denomLocation;
                    if (op2a instanceof IntValue) {
                        denom = (IntValue) op2a;
                        denomLocation = denom.getFormatInfo();

                        BoundedInfo bounded = new BoundedInfo(denomLocation.start, denomLocation.end,
                                TokenTable.openParen, TokenTable.closeParen);
                        bounded.openMissing = true;
                        bounded.closeMissing = true;
                        bounded.nested = true;
                        bounded.scale = 170;
                        bounded.compact = true;
                        bounded.inline = true;
                        locations.add(bounded);
                    } else {
                        denom = (IntValue) ((Parenthesized) op2a).getOperand();
                        denomLocation = denom.getFormatInfo();
                    }

                    TernaryInfo info = new TernaryInfo(t, location);
                    info.first = numeratorLocation;
                    info.second = denomLocation;
                    Rational fraction = new Rational(numerator, denom, info);

                    // See if we have an integer to the left
                    if (!stack.isEmpty()) {
                        // An integer directly below on the stack becomes the whole part of a
                        // MixedFraction and is popped; the space branch builds the usual written
                        // form such as 1 1/2, where this stack is empty.
                        Expr top = (Expr) stack.peek();
                        if (top instanceof IntValue) {
                            IntValue intpart = (IntValue) top;
                            info.third = intpart.getFormatInfo();
                            MixedFraction mixed = new MixedFraction(intpart, fraction, info);
                            stack.pop();
                            node = mixed;
                        } else {
                            node = fraction;
                        }
                    } else {
                        node = fraction;
                    }
                }

                if (node == null) {
                    // Inside a product operand (level 2 or above) a matrix numerator gives the
                    // slash back: the denominator already parsed is dropped by seeking to just
                    // after the slash, the slash is unread, and the numerator is pushed back for
                    // the enclosing level.
                    if (precedence >= 2 && op1.getType() == ExprType.Matrix) {
                        stack.push(op1);
                        tokenizer.seek(location);
                        lastToken = tokenizer.unread(t);
                        break;
                    }

                    // Example: in 2x/3 the slash pops x while 2 is still stacked, so reducing
                    // makes the numerator 2x and the result is (2x)/3.
                    if (!stack.isEmpty()) {
                        stack.push(op1);
                        reduceStack(stack, s);
                        op1 = (Expr) stack.pop();
                    }

                    BoundedInfo df1;
                    // Parentheses written around an operand are reused as the fraction's bracket
                    // and restyled for stacked display; otherwise hidden brackets are made, from s
                    // to just before the slash for the numerator and from the slash to the current
                    // position for the denominator.
                    if (op1 instanceof Parenthesized) {
                        df1 = (BoundedInfo) ((Parenthesized) op1).parseInfo();
                        df1.nested = true;
                        df1.scale = 170;
                        df1.compact = true;
                        df1.inline = true;
                    } else {
                        df1 = new BoundedInfo(s, location - 1, TokenTable.openParen, TokenTable.closeParen);
                        df1.openMissing = true;
                        df1.closeMissing = true;
                        df1.nested = true;
                        df1.scale = 170;
                        df1.compact = true;
                        df1.inline = true;
                        locations.add(df1);
                    }

                    BoundedInfo df2;
                    if (op2a instanceof Parenthesized) {
                        df2 = (BoundedInfo) ((Parenthesized) op2a).parseInfo();
                        df2.nested = true;
                        df2.scale = 170;
                        df2.compact = true;
                        df2.inline = true;
                    } else {
                        df2 = new BoundedInfo(location, tokenizer.getPosition(), TokenTable.openParen,
                                TokenTable.closeParen);
                        df2.openMissing = true;
                        df2.closeMissing = true;
                        df2.nested = true;
                        df2.scale = 170;
                        df2.compact = true;
                        df2.inline = true;
                        locations.add(df2);
                    }

                    // The FractionInfo is marked as a fraction with both bracket infos attached,
                    // and ComparisonNodes builds the division node from the two operands.
                    FractionInfo f = new FractionInfo(t, s, location, tokenizer.getPosition());
                    f.fraction = true;
                    f.numerator = df1;
                    f.denominator = df2;
                    locations.add(f);
                    stack.push(ComparisonNodes.create(op1, op2a, f));
                } else {
                    stack.push(node);
                }
            } else if (t == TokenTable.divideSign || t == TokenTable.colonDivide) {
                // The divide sign and the colon sign work like *: same level, right operand parsed
                // at level 2, left grouping, and no stacked layout.
                if (precedence >= 2) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                stack.push(ComparisonNodes.create(popOperandOrReduce(stack, s, location), parseSequence(stop, 2),
                        new FractionInfo(t, s, location, tokenizer.getPosition())));
            } else if (t == TokenTable.angleSign) {
                // The right operand of the angle sign goes through applyAngleMode, so in degree
                // mode a plain number there becomes a degree Quantity before it is multiplied with
                // the left operand.
                if (precedence > 2) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                Expr op1 = popOperandOrReduce(stack, s, location);
                Expr l2 = parseSequence(stop, 2);
                FractionInfo f = new FractionInfo(t, s, location, tokenizer.getPosition());
                stack.push(new Times(toNode(op1), applyAngleMode(toNode(l2)), f));
            } else if (t == TokenTable.percent) {
                // Percent and factorial are postfix and take only the top operand, so 2x! is 2
                // times x!; on an empty stack the operand is an EmptyExpr at s.
                us.evveno.function.Expr op1 = toNode(popOperand(stack, s, location));
                BracketInfo bracket = new BracketInfo(t, false, location, location);
                stack.push(new PercentFunction(op1, bracket));
            } else if (t == TokenTable.factorial) {
                us.evveno.function.Expr op1 = toNode(popOperand(stack, s, location));
                BracketInfo bracket = new BracketInfo(t, false, location, location);
                stack.push(new FactorialFunction(op1, bracket));
            } else if (t.getType() == TokenType.RELATION) {
                // Inside brackets or argument lists a relation is built on the spot with its right
                // side parsed at the same level, so a second relation there nests into that right
                // side: (a<b<c) gives LessThan(a, LessThan(b, c)). At the top level the token goes
                // back to parse, which chains it.
                if (stop != null) {
                    stack.push(applyRelation(t, popOperandOrReduce(stack, s, location),
                            parseSequence(stop, precedence),
                            new FractionInfo(t, s, location, tokenizer.getPosition())));
                } else if (precedence >= 0) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
            } else if (t == TokenTable.degreeSign) {
                // The degree sign ends a sequence only at subscript level with an operand present.
                // A plain RealValue becomes a one-part DEGREE Quantity whose display items begin
                // with the degree mark; anything else is wrapped in DegreeFunction.
                if (precedence > 4 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                us.evveno.function.Expr op1 = toNode(popOperand(stack, s, location));
                if (op1 instanceof RealValue && !(op1 instanceof Quantity)) {
                    RealValue val = (RealValue) op1;
                    DisplayFormat info = new DisplayFormat(Displayable.infoOf(val).start, location);
                    info.items = new ArrayList<>();
                    info.items.add(new ParseInfo(t, location));
                    stack.push(new Quantity(Arrays.asList(new RealValue[] { val }), AngleMeasure.DEGREE, info));
                } else {
                    BracketInfo info = new BracketInfo(t, false, location, location);
                    stack.push(new DegreeFunction(op1, info));
                }
            } else if (t == TokenTable.minutes || t == TokenTable.prime) {
                if (precedence > 2) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                boolean combined = false;
                // Degrees followed by a number: add the minutes to the angle
                if (stack.size() > 1) {
                    // Example: after 30°15 the stack holds the degree Quantity for 30 and the
                    // number 15; both are popped and replaced by a DEGREE_MINUTE Quantity with
                    // parts 30 and 15 and display items for both marks.
                    Expr last = (Expr) stack.get(stack.size() - 1);
                    if (last instanceof RealValue && !(last instanceof Quantity)) {
                        Expr previous = (Expr) stack.get(stack.size() - 2);
                        if (previous instanceof Quantity) {
                            Quantity angle = (Quantity) previous;
                            if (angle.getMeasure() == AngleMeasure.DEGREE) {
                                combined = true;
                                stack.pop();
                                stack.pop();
                                List parts = new ArrayList<>(angle.getParts());
                                parts.add((RealValue) last);
                                DisplayFormat format = angle.getFormat();
                                DisplayFormat info = new DisplayFormat(format.start, location);
                                info.items = new ArrayList<>(format.items);
                                info.items.add(new ParseInfo(t, location));
                                stack.push(new Quantity(parts, AngleMeasure.DEGREE_MINUTE, info));
                            }
                        }
                    }
                }
                // Otherwise the mark is the prime of a derivative of the reduced operand, so a lone
                // 15′ is the derivative of 15, that is 0. The seconds branch uses the same class
                // with the flag true.
                if (!combined) {
                    // With no degree angle below, the stack is reduced and the whole operand
                    // becomes the derivative node; false selects the first derivative.
                    us.evveno.function.Expr op1 = toNode(popOperandOrReduce(stack, s, location));
                    BracketInfo info = new BracketInfo(t, false, s, location);
                    stack.push(new DerivativeFunction(op1, null, false, info));
                }
            } else if (t == TokenTable.seconds || t == TokenTable.quote) {
                if (precedence > 2) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                boolean combined = false;
                // Degrees or minutes followed by a number: add the seconds to the angle
                if (stack.size() > 1) {
                    Expr last = (Expr) stack.get(stack.size() - 1);
                    if (last instanceof RealValue && !(last instanceof Quantity)) {
                        Expr previous = (Expr) stack.get(stack.size() - 2);
                        if (previous instanceof Quantity) {
                            Quantity angle = (Quantity) previous;
                            if (angle.getMeasure() == AngleMeasure.DEGREE || angle.getMeasure() == AngleMeasure.DEGREE_MINUTE) {
                                combined = true;
                                stack.pop();
                                stack.pop();
                                List parts = new ArrayList<>(angle.getParts());
                                // Seconds after a bare degree angle get a null minutes part and a
                                // null display item, so parts keep the degree, minute, second
                                // order: 30°20″ gives parts 30, null, 20.
                                if (angle.getMeasure() == AngleMeasure.DEGREE) {
                                    parts.add(null);
                                }
                                parts.add((RealValue) last);
                                DisplayFormat format = angle.getFormat();
                                DisplayFormat info = new DisplayFormat(format.start, location);
                                info.items = new ArrayList<>(format.items);
                                if (angle.getMeasure() == AngleMeasure.DEGREE) {
                                    info.items.add(null);
                                }
                                info.items.add(new ParseInfo(t, location));
                                stack.push(new Quantity(parts, AngleMeasure.DEGREE_MINUTE_SECOND, info));
                            }
                        }
                    }
                }
                if (!combined) {
                    us.evveno.function.Expr op1 = toNode(popOperandOrReduce(stack, s, location));
                    BracketInfo info = new BracketInfo(t, false, s, location);
                    // true selects the second derivative for a double prime or seconds sign.
                    stack.push(new DerivativeFunction(op1, null, true, info));
                }
            } else if (t == TokenTable.verticalBar || t == TokenTable.partial) {
                // A bar ends a sequence only at level 4 or above once an operand is present;
                // otherwise it may open an evaluation bar.
                if (precedence >= 4 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // A vertical bar (or ∂, as QuotientOfPowers prints it) may start an evaluation bar.
                // It takes an optional ^ upper bound, an optional body, then a slash and one or more
                // entries written as | name or | name^term, with the same sign as the first. If no
                // entry parses, the input rewinds to just after the first bar, and the bar is read
                // as a plain symbol registered like a new letter.
                SeriesInfo info = new SeriesInfo(t, location);
                info.boundInfo = new FractionInfo(location);
                info.boundInfo.numerator = new ParseInfo(t, location);
                us.evveno.function.Expr upper = null;
                // s2 is the rewind point: just after the first bar while nothing has matched, and
                // after each accepted entry it moves to the position before the next token, so a
                // failed later entry rewinds to the end of the last good one.
                int s2 = tokenizer.getPosition();
                Token next = tokenizer.nextToken();
                // An optional ^ right after the bar gives the upper bound, parsed at level 4, with
                // its span kept in boundInfo.denominator.
                if (next == TokenTable.power) {
                    int upperStart = tokenizer.getPosition();
                    upper = toNode(parseSequence(stop, 4));
                    info.boundInfo.denominator = new ParseInfo(upperStart, tokenizer.getPosition());
                    next = tokenizer.nextToken();
                }

                us.evveno.function.Expr op2a;
                // Any token other than a slash or the end starts the body; an empty body counts as
                // none, and the token after it is read to look for the slash.
                if (next != TokenTable.slash && next != null) {
                    tokenizer.unread(next);
                    info.bodyStart = tokenizer.getPosition();
                    us.evveno.function.Expr body = toNode(parseSequence(stop, 4));
                    if (body instanceof EmptyExpr) {
                        body = null;
                    } else {
                        info.hasBody = true;
                    }
                    next = tokenizer.nextToken();
                    op2a = body;
                } else {
                    op2a = null;
                }

                QuotientOfPowers node = null;
                if (next == TokenTable.slash) {
                    List<SymbolRef> vars = new ArrayList<>();
                    List<us.evveno.function.Expr> terms = new ArrayList<>();
                    info.variableInfos = new ArrayList<>();
                    Token lastToken2 = tokenizer.nextToken();
                    // Each entry must begin with the same token as the opening bar; an entry
                    // parsed as name^term yields the name and the term, a bare name yields a null
                    // term, and anything else stops the loop and rewinds to s2.
                    while (lastToken2 == t) {
                        FractionInfo e = new FractionInfo(tokenizer.getPosition());
                        e.numerator = new ParseInfo(t, tokenizer.getPosition());
                        Expr op1a = parseSequence(stop, 4);
                        SymbolRef var = null;
                        us.evveno.function.Expr term;
                        if (op1a instanceof PowerNode) {
                            PowerNode v = (PowerNode) op1a;
                            if (v.getFormula() instanceof SymbolRef) {
                                var = (SymbolRef) v.getFormula();
                            }
                            term = v.getRight();
                        } else if (op1a instanceof SymbolRef) {
                            var = (SymbolRef) op1a;
                            term = null;
                        } else {
                            term = null;
                        }
                        if (var == null) {
                            tokenizer.seek(s2);
                            lastToken2 = null;
                            break;
                        }
                        vars.add(var);
                        terms.add(term);
                        info.variableInfos.add(e);
                        int position = tokenizer.getPosition();
                        lastToken2 = tokenizer.nextToken();
                        s2 = position;
                    }

                    // At least one entry yields a QuotientOfPowers; with no body before the slash,
                    // the body is parsed after the entries at the current level.
                    if (vars.size() > 0) {
                        if (lastToken2 != null && lastToken2 != t) {
                            tokenizer.unread(lastToken2);
                        }
                        us.evveno.function.Expr op2b;
                        if (op2a == null) {
                            info.bodyStart = tokenizer.getPosition();
                            op2b = toNode(parseSequence(stop, precedence));
                        } else {
                            op2b = op2a;
                        }
                        node = new QuotientOfPowers(op2b, upper, vars, terms, info);
                    }
                }

                // No entry matched: the tokenizer rewinds to s2, and the bar is pushed as a
                // VariableRef named by its text and registered in variables.
                if (node == null) {
                    tokenizer.seek(s2);
                    GroupInfo varInfo = new GroupInfo(t, location);
                    VariableRef symbol = new VariableRef(t.getText(), null, varInfo);
                    stack.push(symbol);
                    this.variables.put(symbol, symbol);
                } else {
                    stack.push(node);
                }
            } else if (t == TokenTable.infinity) {
                if (precedence >= 4 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // Infinity becomes a positive infinite RealNumber; like the other atoms it ends a
                // level 4 operand that is already filled.
                ParseInfo info = new ParseInfo(t, location);
                stack.push(new RealNumber(Double.POSITIVE_INFINITY, info));
            } else if (t == TokenTable.power) {
                // ^ ends only a subscript, so its exponent, parsed at level 4, takes in a further
                // ^ and 2^3^2 groups as 2^(3^2). The base is just the top operand, so 2x^2 is 2
                // times x^2, and the exponent stops at the next atom, so 2^3x is (2^3)x.
                if (precedence > 4) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                Expr op1 = popOperand(stack, s, location);
                Expr op2 = parseSequence(stop, 4);
                FractionInfo info = new FractionInfo(t, s, location, tokenizer.getPosition());

                // A parenthesized exponent reuses its brackets at scale 170; a bare exponent gets
                // hidden brackets at scale 180 from the ^ to the current position.
                if (op2 instanceof Parenthesized) {
                    BoundedInfo df = (BoundedInfo) ((Parenthesized) op2).parseInfo();
                    df.nested = true;
                    df.scale = 170;
                    df.compact = true;
                    df.inline = true;
                    info.denominator = df;
                } else {
                    BoundedInfo df = new BoundedInfo(location, tokenizer.getPosition(), TokenTable.openParen,
                            TokenTable.closeParen);
                    df.openMissing = true;
                    df.closeMissing = true;
                    df.nested = true;
                    df.scale = 180;
                    df.compact = true;
                    df.inline = true;
                    info.denominator = df;
                    locations.add(df);
                }
                locations.add(info);
                Object node;
                // An EulerFunction base makes an ExponentialFunction whose span starts at the e;
                // without a recorded location for it the start is moved back by one from the ^.
                if (op1 instanceof EulerFunction) {
                    ParseInfo wordLocation = ((EulerFunction) op1).getParseInfo();
                    BracketInfo a = new BracketInfo(t, true, location, tokenizer.getPosition());
                    if (wordLocation != null) {
                        a.start = wordLocation.start;
                    } else {
                        a.start--;
                    }
                    node = new ExponentialFunction(toNode(op2), a);
                } else if (op1 instanceof MatrixExpr) {
                    // A matrix raised to the single letter T becomes a transpose; T was registered
                    // as a variable when it was read as a letter, so it is removed again. Any
                    // other exponent gives a matrix Power with a scalar exponent.
                    if (op2 instanceof SymbolRef && ((SymbolRef) op2).getName().equals("T")) {
                        BracketInfo a = new BracketInfo(location - 1, tokenizer.getPosition());
                        a.baseRange = new ParseInfo(s, location - 1);
                        variables.remove(op2);
                        node = new Transpose((MatrixExpr) op1, a);
                    } else {
                        node = new Power((MatrixExpr) op1, new ScalarExpr(toNode(op2)), info);
                    }
                } else {
                    node = new PowerNode(toNode(op1), toNode(op2), info);
                }
                stack.push(node);
            } else if (t == TokenTable.imaginaryUnit) {
                // The imaginary unit becomes the complex number 0 + 1i. A real operand on top of
                // the stack is multiplied with it at once, as in 3i; a matrix operand gives a
                // matrix product; any other operand stays for the implicit product at the end.
                if (precedence >= 4 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                int s2 = location - 1;
                CompoundInfo info = new CompoundInfo(s2);
                info.unitInfo = new FractionInfo(s2, s2, location);
                info.unitInfo.numerator = null;
                ComplexNumber cn = new ComplexNumber(IntValue.ZERO, IntValue.ONE, info);

                if (stack.isEmpty()) {
                    stack.push(cn);
                } else {
                    Expr node = (Expr) stack.pop();
                    if (node instanceof RealValue) {
                        RealValue operand1 = (RealValue) node;
                        FractionInfo f = new FractionInfo(Displayable.infoOf(operand1).start, s2, location);
                        stack.push(new Product(operand1, cn, f));
                    } else if (node.getType() == ExprType.Matrix) {
                        FractionInfo f = new FractionInfo(s, s2, location);
                        stack.push(new us.evveno.expr.matrix.Product((MatrixExpr) node, toMatrixNode(cn), f));
                    } else {
                        stack.push(node);
                        stack.push(cn);
                    }
                }
            } else if (t == TokenTable.pi || t == TokenTable.piSymbol) {
                if (precedence >= 4 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                stack.push(new PiConstant(new ParseInfo(t, location)));
            } else if (t == TokenTable.ans) {
                if (precedence >= 4 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                GroupInfo info = new GroupInfo(t, location);
                Expr ans;
                if (this.context != null) {
                    // ans refers to the context's target: a scalar target gives a
                    // ReferenceFunction, a matrix target a NamedExpression, and no context or any
                    // other target a ReferenceFunction with a null value.
                    ans = this.context.getTarget();
                } else {
                    ans = null;
                }
                SymbolRef node;
                if (ans instanceof us.evveno.function.Expr) {
                    node = new ReferenceFunction(TokenTable.ans.getText(), null, (us.evveno.function.Expr) ans, info);
                } else if (ans instanceof MatrixExpr) {
                    node = new NamedExpression(TokenTable.ans.getText(), null, (MatrixExpr) ans, info);
                } else {
                    node = new ReferenceFunction(TokenTable.ans.getText(), null, null, info);
                }
                hasSpecialVar = true;
                stack.push(node);
            } else if (t.getType() == TokenType.FUNCTION) {
                // Function names end a level 3 or higher sequence that already has an operand, so
                // in sin 2cos x the argument of sin stops before cos and the two calls are
                // multiplied.
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }

                ExprInfo afi = new ExprInfo(t, location);
                Object node = null;
                if (this.context != null) {
                    // A context definition takes priority; when there is none, the operand path
                    // further down builds a built-in function or a Placeholder.
                    FunctionDefinition fd = this.context.findFunction(t.getText());
                    if (fd != null) {
                        // f'(a) and f''(a): the derivative of a one-parameter function, called
                        // with a. Primes not followed by ( are left to the postfix prime below.
                        int mark = tokenizer.getPosition();
                        int order = 0;
                        Token peek1 = tokenizer.nextToken();
                        while (peek1 == TokenTable.prime || peek1 == TokenTable.minutes
                                || peek1 == TokenTable.quote || peek1 == TokenTable.seconds) {
                            // A prime or minutes sign counts 1 and a double prime or seconds sign
                            // counts 2, so f′′ and f″ both give order 2 and f′″ gives 3.
                            order += peek1 == TokenTable.quote || peek1 == TokenTable.seconds ? 2 : 1;
                            peek1 = tokenizer.nextToken();
                        }
                        if (order > 0) {
                            List<Expr> bodies = fd.getExpressions(this.context);
                            // The derivative definition is built only for order 1 or 2 with (
                            // next, one parameter and one scalar body; it keeps the parameters
                            // under the name with primes appended. Otherwise the tokenizer returns
                            // to just after the name, and the primes are read again later.
                            if (peek1 == TokenTable.openParen && order <= 2 && fd.getParams().size() == 1
                                    && bodies.size() == 1 && bodies.get(0) instanceof us.evveno.function.Expr) {
                                Expr derivative = new DerivativeFunction((us.evveno.function.Expr) bodies.get(0),
                                        fd.getParams().get(0), order == 2, null);
                                fd = new FunctionDefinition(fd.getName() + (order == 2 ? "''" : "'"),
                                        fd.getParams(), Collections.singletonList(derivative), fd.getInfo());
                            } else {
                                tokenizer.seek(mark);
                                peek1 = tokenizer.nextToken();
                            }
                        }
                        // The token after the name or primes is put back so that parseArgs reads
                        // the ( itself.
                        if (peek1 != null) {
                            tokenizer.unread(peek1);
                        }
                        List<Expr> args;
                        if (peek1 == TokenTable.openParen) {
                            int nargs = fd.getParams().size();
                            List<Expr> parsed = parseArgs(stop, 0, afi);
                            // Omitted arguments become EmptyExpr placeholders with hint keys ",",
                            // ",," and so on, placed before the closing parenthesis when one was
                            // written. Example: g(1) for a two-parameter g gets one placeholder
                            // keyed ",".
                            if (nargs > parsed.size()) {
                                // Placeholders for the missing arguments
                                String key = ",";
                                int s2 = tokenizer.getPosition();
                                if (!afi.upper.closeMissing) {
                                    s2--;
                                }
                                for (int i = parsed.size(); i < nargs; i++) {
                                    Info info = new Info(key, s2);
                                    parsed.add(new EmptyExpr(info));
                                    locations.add(info);
                                    key = key + ",";
                                }
                            } else if (nargs == 0 && parsed.size() == 1 && parsed.get(0) instanceof EmptyExpr) {
                                parsed.clear();
                            }
                            args = parsed;
                        } else {
                            // Without ( the call has no argument list at all and args stays null.
                            args = null;
                        }

                        // An ExpressionSum is built only when every argument is a scalar
                        // expression and the definition has exactly one scalar body; otherwise a
                        // FunctionApplication gets a copy of the definition.
                        boolean simple = true;
                        if (args != null && args.size() > 0) {
                            for (Expr arg : args) {
                                if (!(arg instanceof us.evveno.function.Expr)) {
                                    simple = false;
                                    break;
                                }
                            }
                        }
                        if (simple) {
                            List<Expr> params = fd.getExpressions(this.context);
                            if (params.size() != 1 || !(params.get(0) instanceof us.evveno.function.Expr)) {
                                simple = false;
                            }
                        }
                        if (simple) {
                            node = new ExpressionSum(fd, args, afi);
                        } else {
                            FunctionDefinition def = fd.copy();
                            node = new FunctionApplication(def, args, afi);
                        }
                    }
                }

                Object result;
                if (node == null) {
                    // parseOperandRaw returns a FractionAdapter or FunctionAdapter when a ^
                    // exponent or primes stand between the name and its argument; for an
                    // ExprConverter operand, getLeft is the argument the function is built on.
                    us.evveno.function.Expr operand = parseOperand(stop, afi);
                    if (operand instanceof ExprConverter) {
                        ExprConverter p = (ExprConverter) operand;
                        us.evveno.function.Expr inner = p.getLeft();
                        // makeFunction's inverse counterpart is tried only when the wrapper
                        // reports isConstant; a non-null inverse replaces the whole form and flags
                        // afi as inverse, and the wrapper is then not applied. A null inverse
                        // falls through to the ordinary function.
                        if (p.isConstant()) {
                            us.evveno.function.Expr inverse = makeInverseFunction(t, inner, afi);
                            if (inverse != null) {
                                afi.inverse = true;
                                us.evveno.function.Expr exponent = p.getRight();
                                if (exponent instanceof Parenthesized) {
                                    ((Parenthesized) exponent).getOperand();
                                }
                            }
                            node = inverse;
                        }
                        if (node == null) {
                            // Otherwise the built function is passed to the wrapper's wrap, whose
                            // result becomes the node; for sin^2 x the wrapper holds x and 2 and
                            // receives sin x.
                            us.evveno.function.Expr func = makeFunction(t, inner, afi);
                            if (func != null) {
                                result = p.wrap(func);
                            } else {
                                result = node;
                            }
                        } else {
                            result = node;
                        }
                    } else {
                        result = makeFunction(t, operand, afi);
                    }
                    // A token without a built-in function or context definition is kept as a
                    // Placeholder of its text, so parsing continues.
                    if (result == null) {
                        result = new Placeholder(t.getText(), afi);
                    }
                } else {
                    result = node;
                }
                locations.add(afi);
                stack.push(result);
            } else if (t == TokenTable.root) {
                // root takes its index either in square brackets or as an integer literal token
                // right after the name, then reads the radicand as a function operand.
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                us.evveno.function.Expr root = null;
                us.evveno.function.Expr radicand = null;
                Token peek1 = tokenizer.nextToken();
                if (peek1 == TokenTable.openBracket) {
                    // parseBracketArgument reads up to ] and stores the bracket span in afi.lower,
                    // which the hint code below checks.
                    us.evveno.function.Expr rootIndex = toNode(parseBracketArgument(afi));
                    radicand = parseOperand(stop, afi);
                    if (radicand instanceof ExprConverter) {
                        ExprConverter p = (ExprConverter) radicand;
                        us.evveno.function.Expr inner = p.getLeft();
                        root = p.wrap(new RootFunction(inner, rootIndex, afi));
                        radicand = inner;
                    } else {
                        root = new RootFunction(radicand, rootIndex, afi);
                    }
                } else if (peek1 != null) {
                    // plain keeps the index from taking in an exponent suffix or a decimal point;
                    // a token that is not an integer is put back and no root is built.
                    us.evveno.function.Expr rootIndex = parseNumber(peek1, true);
                    if (rootIndex instanceof IntValue) {
                        radicand = parseOperand(stop, afi);
                        if (radicand instanceof ExprConverter) {
                            ExprConverter p = (ExprConverter) radicand;
                            us.evveno.function.Expr inner = p.getLeft();
                            root = p.wrap(new RootFunction(inner, rootIndex, afi));
                            radicand = inner;
                        } else {
                            root = new RootFunction(radicand, rootIndex, afi);
                        }
                    } else {
                        tokenizer.unread(peek1);
                    }
                }

                us.evveno.function.Expr result;
                // Without an index the result is a RootFunction with an empty index and an empty
                // radicand, both carrying hints that show the omitted [ and ]( parts.
                if (root == null) {
                    Info left = new Info("[", tokenizer.getPosition());
                    EmptyExpr emptyIndex = new EmptyExpr(left);
                    Info all = new Info("[](", tokenizer.getPosition());
                    EmptyExpr emptyRadicand = new EmptyExpr(all);
                    result = new RootFunction(emptyRadicand, emptyIndex, afi);
                    locations.add(left);
                    locations.add(all);
                } else if (radicand instanceof EmptyExpr) {
                    Info hint = ((EmptyExpr) radicand).getMeta();
                    if (afi.lower == null) {
                        hint.hint = "[](";
                        locations.add(hint);
                    } else if (afi.lower.closeMissing) {
                        hint.hint = "](";
                        locations.add(hint);
                    }
                    result = root;
                } else {
                    result = root;
                }
                locations.add(afi);
                stack.push(result);
            } else if (t == TokenTable.log || t == TokenTable.lg) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // afi starts at the position after the token, which is the same value as location
                // here.
                ExprInfo afi = new ExprInfo(t, tokenizer.getPosition());
                us.evveno.function.Expr base;
                Token peek1 = tokenizer.nextToken();
                // log[b] x takes b as base; without a bracket the token is put back and the
                // default base is used. lg goes through the same steps.
                if (peek1 == TokenTable.openBracket) {
                    base = toNode(parseBracketArgument(afi));
                } else {
                    tokenizer.unread(peek1);
                    base = Logarithm.DEFAULT_BASE;
                }
                us.evveno.function.Expr arg = parseOperand(stop, afi);
                // An empty argument after an unclosed base bracket gets a "](" hint.
                if (arg instanceof EmptyExpr) {
                    Info hint = ((EmptyExpr) arg).getMeta();
                    if (afi.lower != null && afi.lower.closeMissing) {
                        hint.hint = "](";
                        locations.add(hint);
                    }
                }
                if (arg instanceof ExprConverter) {
                    ExprConverter p = (ExprConverter) arg;
                    us.evveno.function.Expr inner = p.getLeft();
                    us.evveno.function.Expr result = p.wrap(new Logarithm(inner, base, afi));
                    locations.add(afi);
                    stack.push(result);
                } else {
                    Logarithm fa = new Logarithm(arg, base, afi);
                    locations.add(afi);
                    stack.push(fa);
                }
            } else if (t == TokenTable.logSubscript) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // The token after the subscripted log must be an integer literal, read as the
                // base; otherwise it is put back and the name is kept as a Placeholder.
                ExprInfo afi = new ExprInfo(t, location);
                Token peek1 = tokenizer.nextToken();
                if (peek1 != null) {
                    us.evveno.function.Expr base = parseNumber(peek1, true);
                    if (base instanceof IntValue) {
                        us.evveno.function.Expr operand1 = parseOperand(stop, afi);
                        if (operand1 instanceof ExprConverter) {
                            ExprConverter p = (ExprConverter) operand1;
                            us.evveno.function.Expr inner = p.getLeft();
                            stack.push(p.wrap(new Logarithm(inner, base, afi)));
                        } else {
                            stack.push(new Logarithm(operand1, base, afi));
                        }
                    } else {
                        tokenizer.unread(peek1);
                        stack.push(new Placeholder(t.getText(), afi));
                    }
                } else {
                    stack.push(new Placeholder(t.getText(), afi));
                }
            } else if (t == TokenTable.limit) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // lim[approach] body: the bracket may hold var = value, var = value+ or var =
                // value- for a one-sided limit, a bare variable, or some other condition; omitted
                // parts get hint placeholders.
                LimitInfo afi = new LimitInfo(t, location);
                VariableRef var1 = null;
                us.evveno.function.Expr b1 = null;
                SymbolRef replaced = null;
                Expr condition = null;
                Token peek1 = tokenizer.nextToken();
                SymbolRef previous;
                us.evveno.function.Expr target;
                VariableRef variable;
                if (peek1 == TokenTable.openBracket) { // Approach
                    int bracketStart = tokenizer.getPosition();
                    Expr operand = parseBracketArgument(afi);
                    // A matrix Equation appears when the name before = is currently known as a
                    // matrix; the name is then mapped to a scalar VariableRef, the bracket is
                    // parsed a second time, and the old mapping is kept in replaced to be restored
                    // after the body.
                    if (operand instanceof Equation) {
                        Equation f = (Equation) operand;
                        if (f.getFormula() instanceof SymbolRef) {
                            // Parse again with the name known as a scalar variable
                            VariableRef scalar = toVariable((SymbolRef) f.getFormula());
                            SymbolRef old = this.variables.put(scalar, scalar);
                            tokenizer.seek(bracketStart);
                            operand = parseBracketArgument(afi);
                            replaced = old;
                        }
                    }

                    // var = value with a symbol on the left gives the variable and the target;
                    // with any other left side the relation stays as the condition.
                    if (operand instanceof EqualsRelation) {
                        EqualsRelation f = (EqualsRelation) operand;
                        VariableRef scalar;
                        us.evveno.function.Expr value;
                        if (f.getFormula() instanceof SymbolRef) {
                            scalar = toVariable((SymbolRef) f.getFormula());
                            value = f.getRight();
                            operand = null;
                        } else {
                            value = null;
                            scalar = null;
                        }
                        afi.assignment = f.getContext();
                        var1 = scalar;
                        b1 = value;
                    } else if (operand instanceof Equation) {
                        Equation f = (Equation) operand;
                        if (f.getFormula() instanceof SymbolRef) {
                            var1 = toVariable((SymbolRef) f.getFormula());
                            b1 = toNode(f.getRight());
                        } else {
                            condition = operand;
                        }
                        afi.assignment = f.getContext();
                        operand = condition;
                    } else if (operand instanceof SymbolRef) {
                        var1 = toVariable((SymbolRef) operand);
                        operand = null;
                    }
                    condition = operand;
                    previous = replaced;
                    target = b1;
                    variable = var1;
                } else if (peek1 != null) {
                    tokenizer.unread(peek1);
                    previous = null;
                    target = null;
                    variable = null;
                } else {
                    previous = null;
                    target = null;
                    variable = null;
                }

                int direction = 0;
                Expr assignment;
                us.evveno.function.Expr value;
                if (target != null && variable != null) {
                    // A target written value+ parses as a Plus with an empty right operand and
                    // marks an approach from above, direction 1; value- gives a SubtractNode and
                    // direction -1. Example: lim[x=0+] yields variable x, value 0 and direction 1.
                    if (target instanceof Plus) {
                        if (((Plus) target).getRight() instanceof EmptyExpr) {
                            // Approach from above
                            afi.directionInfo = ((Plus) target).getContext();
                            us.evveno.function.Expr left = ((Plus) target).getFormula();
                            direction = 1;
                            assignment = condition;
                            value = left;
                        } else {
                            assignment = condition;
                            value = target;
                        }
                    } else if (target instanceof SubtractNode
                            && ((SubtractNode) target).getRight() instanceof EmptyExpr) {
                        // Approach from below
                        afi.directionInfo = ((SubtractNode) target).getContext();
                        us.evveno.function.Expr left = ((SubtractNode) target).getFormula();
                        direction = -1;
                        assignment = condition;
                        value = left;
                    } else {
                        assignment = condition;
                        value = target;
                    }
                } else if (variable != null) {
                    // The "=" hint goes after the variable: at the end of the name when no bracket
                    // was read, at the bracket end when it is unclosed, and one place earlier,
                    // before ], when it is closed.
                    Info hint;
                    if (afi.lower == null) {
                        hint = new Info("[=", afi.end);
                    } else if (afi.lower.closeMissing) {
                        hint = new Info("=", afi.lower.end);
                    } else {
                        hint = new Info("=", afi.lower.end - 1);
                    }
                    locations.add(hint);
                    assignment = condition;
                    value = new EmptyExpr(hint);
                } else if (condition == null) {
                    Info left;
                    if (afi.lower == null) {
                        left = new Info("[", afi.end);
                    } else {
                        left = new Info(afi.lower.start + 1);
                    }
                    locations.add(left);
                    EmptyExpr emptyLeft = new EmptyExpr(left);
                    if (target == null) {
                        Info right;
                        if (afi.lower == null) {
                            right = new Info("[=", afi.end);
                        } else if (afi.lower.closeMissing) {
                            right = new Info("=", afi.lower.end);
                        } else {
                            right = new Info("=", afi.lower.end - 1);
                        }
                        locations.add(right);
                        target = new EmptyExpr(right);
                    }
                    assignment = new EqualsRelation(emptyLeft, target);
                    value = target;
                } else {
                    assignment = condition;
                    value = target;
                }

                // The body is parsed as a function operand; an empty body gets the same "[](" or
                // "](" hint rule as root.
                us.evveno.function.Expr body = parseOperand(stop, afi);
                if (body instanceof EmptyExpr) {
                    Info hint = ((EmptyExpr) body).getMeta();
                    if (afi.lower == null) {
                        hint.hint = "[](";
                        locations.add(hint);
                    } else if (afi.lower.closeMissing) {
                        hint.hint = "](";
                        locations.add(hint);
                    }
                }
                us.evveno.function.Expr result;
                if (body instanceof ExprConverter) {
                    ExprConverter p = (ExprConverter) body;
                    us.evveno.function.Expr inner = p.getLeft();
                    // With a condition the Limit keeps it as written; without one it gets the
                    // variable, value and direction.
                    result = p.wrap(assignment != null ? new Limit(inner, assignment, afi)
                            : new Limit(inner, variable, value, direction, afi));
                } else {
                    result = assignment != null ? new Limit(body, assignment, afi)
                            : new Limit(body, variable, value, direction, afi);
                }
                locations.add(afi);
                stack.push(result);
                // The mapping replaced for the bracket's second parse is put back only after the
                // body, so the body also sees the name as a scalar.
                if (previous != null) {
                    this.variables.put(previous, previous);
                }
            } else if (t == TokenTable.integral) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                IntegralInfo afi = new IntegralInfo(t, location);
                Token peek1 = tokenizer.nextToken();
                List bounds;
                ArrayList<ParseInfo> separators;
                // ∫[a, b] f dx: the bounds are read as a list; none gives an empty first bound,
                // and one gives an empty second bound with a "," hint, so bounds holds at least
                // two items and only the first two are used.
                if (peek1 == TokenTable.openBracket) {
                    ArrayList<ParseInfo> parsedSeparators = new ArrayList<>();
                    List<Expr> parsed = parseList(TokenTable.comma, TokenTable.closeBracket, false, parsedSeparators);
                    if (parsed.size() == 0) {
                        Info empty = new Info(tokenizer.getPosition());
                        parsed.add(new EmptyExpr(empty));
                    }
                    if (parsed.size() == 1) {
                        Info comma = new Info(",", tokenizer.getPosition());
                        locations.add(comma);
                        parsed.add(new EmptyExpr(comma));
                    }
                    // A closing ] is consumed; any other token is put back, and the bracket counts
                    // as unclosed only when the input ended.
                    Token closing = tokenizer.nextToken();
                    if (closing != TokenTable.closeBracket && closing != null) {
                        peek1 = tokenizer.unread(closing);
                    } else {
                        peek1 = closing;
                    }
                    bounds = parsed;
                    separators = parsedSeparators;
                } else {
                    // Without a bracket both bounds are empty placeholders with "[" and "[,"
                    // hints, and the bracket is marked as not opened.
                    if (peek1 != null) {
                        peek1 = tokenizer.unread(peek1);
                    }
                    Info lower = new Info("[", tokenizer.getPosition());
                    Info upper = new Info("[,", tokenizer.getPosition());
                    locations.add(lower);
                    locations.add(upper);
                    List<Expr> emptyBounds = new ArrayList<>();
                    emptyBounds.add(new EmptyExpr(lower));
                    emptyBounds.add(new EmptyExpr(upper));
                    bounds = emptyBounds;
                    separators = null;
                }
                ListInfo brackets = new ListInfo(location, tokenizer.getPosition(), TokenTable.openBracket,
                        TokenTable.closeBracket);
                if (separators == null) {
                    brackets.openMissing = true;
                }
                if (peek1 == null) {
                    brackets.closeMissing = true;
                }
                brackets.separators = separators;
                brackets.compact = true;
                afi.lower = brackets;
                locations.add(brackets);

                // The integrand is parsed without the angle mode
                Measure savedAngleMode = this.angleMode;
                this.angleMode = null;
                us.evveno.function.Expr integrand = parseOperand(stop, afi);
                SymbolRef differentialFactor = null;
                this.angleMode = savedAngleMode;
                // The integrand counts as unbracketed when parseOperandRaw left both its open and
                // close marks missing; only then is a trailing d searched inside it.
                boolean implicitBrackets = afi.upper.openMissing && afi.upper.closeMissing;

                // Look for a trailing "d x" inside the integrand
                us.evveno.function.Expr body = null;
                // Example: when d and x follow x^2 as two letters, the integrand is the implicit
                // product (x^2·d)·x; its right factor x is not d, but the inner product ends in d,
                // so the body is x^2 and x is the integration variable.
                if (implicitBrackets && integrand instanceof Product) {
                    Product product = (Product) integrand;
                    if (product.getRight() instanceof SymbolRef) {
                        SymbolRef right = (SymbolRef) product.getRight();
                        if ("d".equals(right.toString())) {
                            body = product.getFormula();
                            afi.differential = right.getAssumptions();
                        } else if (product.getFormula() instanceof Product) {
                            Product inner = (Product) product.getFormula();
                            if (inner.getRight() instanceof SymbolRef) {
                                SymbolRef innerRight = (SymbolRef) inner.getRight();
                                if ("d".equals(innerRight.toString())) {
                                    body = inner.getFormula();
                                    afi.differential = innerRight.getAssumptions();
                                    differentialFactor = right;
                                }
                            }
                        }
                    }
                }
                if (body == null) {
                    body = integrand;
                }

                int position = tokenizer.getPosition();
                // When no d was found inside the integrand, the next factor is parsed at level 4
                // and taken as the differential only if it is the symbol d.
                if (afi.differential == null) {
                    Expr next = parseSequence(stop, 4);
                    if (next instanceof SymbolRef) {
                        SymbolRef symbol = (SymbolRef) next;
                        if (symbol.getName().equals("d")) {
                            afi.differential = symbol.getAssumptions();
                            position = tokenizer.getPosition();
                        }
                    }
                }
                Expr following;
                SymbolRef var;
                // With a d found and no variable yet, the following factor becomes the integration
                // variable if it is a symbol; position records how far the input was accepted.
                if (differentialFactor == null && afi.differential != null
                        && (following = parseSequence(stop, 4)) instanceof SymbolRef) {
                    var = (SymbolRef) following;
                    position = tokenizer.getPosition();
                } else {
                    var = differentialFactor;
                }

                SymbolRef integrationVariable;
                if (var == null) {
                    // Tokens read past the accepted input are given back by seeking to position.
                    if (position != tokenizer.getPosition()) {
                        tokenizer.seek(position);
                    }
                    Info hint;
                    // Omitted parts get hints: "()d" when the integrand is empty and unbracketed,
                    // "d" when the differential is absent. The variable becomes an ExprSymbol
                    // around an EmptyExpr, and an absent differential is recorded as an implicit
                    // Info at the current position.
                    if (integrand instanceof EmptyExpr && implicitBrackets) {
                        hint = new Info("()d", tokenizer.getPosition());
                        locations.add(hint);
                    } else if (afi.differential == null) {
                        hint = new Info("d", tokenizer.getPosition());
                        locations.add(hint);
                    } else {
                        hint = new Info(tokenizer.getPosition());
                    }
                    integrationVariable = new ExprSymbol(new EmptyExpr(hint));
                    if (afi.differential == null) {
                        afi.differential = new Info(tokenizer.getPosition());
                        ((Info) afi.differential).implicit = true;
                    }
                } else {
                    integrationVariable = var;
                }
                afi.upper.compact = true;
                Integral integral = new Integral(body, integrationVariable, toNode((Expr) bounds.get(0)),
                        toNode((Expr) bounds.get(1)), afi);
                locations.add(afi);
                stack.push(integral);
            } else if (t == TokenTable.max || t == TokenTable.min) {
                // Each named statistic or number-theory function from here on follows one pattern:
                // end a level 3 sequence that has an operand, read arguments with
                // parseFunctionArgs, record afi and push the node.
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                // minCount is 1 for max and for the single-list statistics. It is 2 for gcd, lcm,
                // mod, nCr, nPr, the weighted mean, quantile, covariance and correlation. Missing
                // arguments become empty nodes.
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                // max and min share this branch; the token picks the node class.
                us.evveno.function.Expr node = t == TokenTable.max ? new MaxFunction(args, afi) : new MinFunction(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.round) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                // round(x) or round(x, digits)
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                RoundFunction node = new RoundFunction(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.gcd) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 2);
                Gcd node = new Gcd(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.lcm) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 2);
                Lcm node = new Lcm(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.mod) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 2);
                Modulo node = new Modulo(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.nCr) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 2);
                Combination node = new Combination(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.nPr) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 2);
                Permutation node = new Permutation(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.mean || t == TokenTable.avg) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                // The flag is true for mean and false for avg.
                MeanFunction node = new MeanFunction(args, t == TokenTable.mean, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.median || t == TokenTable.sortFunction) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                Expr node = t == TokenTable.median ? new MedianFunction(args, afi) : new SortFunction(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.mode) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                ModeFunction node = new ModeFunction(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.range || t == TokenTable.lengthFunction) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                us.evveno.function.Expr node = t == TokenTable.range ? new Range(args, afi) : new LengthFunction(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.total) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                Sum node = new Sum(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.stdevPop || t == TokenTable.stdev) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                // The flag is true only for stdev, so stdevPop passes false.
                StandardDeviation node = new StandardDeviation(args, t == TokenTable.stdev, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.geoMean) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                GeometricMean node = new GeometricMean(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.harmMean) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                HarmonicMean node = new HarmonicMean(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.weightedMean || t == TokenTable.quantile) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 2);
                us.evveno.function.Expr node = t == TokenTable.weightedMean ? new WeightedMean(args, afi) : new QuantileFunction(args, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.variance || t == TokenTable.variancePop) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                // The flag is true for variance and false for variancePop.
                Variance node = new Variance(args, t == TokenTable.variance, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.stdError || t == TokenTable.stdErrorPop) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 1);
                // The flag is true for stdError and false for stdErrorPop.
                StandardError node = new StandardError(args, t == TokenTable.stdError, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.covariance || t == TokenTable.covariancePop) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 2);
                // The flag is true for covariance and false for covariancePop.
                CovarianceFunction node = new CovarianceFunction(args, t == TokenTable.covariance, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.correlation || t == TokenTable.correlationPop) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                List<us.evveno.function.Expr> args = parseFunctionArgs(stop, afi, 2);
                // The flag is true for correlation and false for correlationPop.
                CorrelationFunction node = new CorrelationFunction(args, t == TokenTable.correlation, afi);
                locations.add(afi);
                stack.push(node);
            } else if (t == TokenTable.det) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                // The operand is kept raw so that a matrix-typed argument reaches toMatrixNode
                // unchanged.
                Expr operand = parseOperandRaw(stop, afi);
                // With a written argument bracket, det and norm mark it spanned, with an empty
                // range covering afi's span.
                if (afi.upper != null) {
                    afi.upper.emptyRange = new ParseInfo(afi.start, afi.end);
                    afi.upper.spanned = true;
                }
                if (operand instanceof ExprConverter) {
                    ExprConverter p = (ExprConverter) operand;
                    us.evveno.function.Expr inner = p.getLeft();
                    us.evveno.function.Expr result = p.wrap(new Determinant(toMatrixNode(inner), afi));
                    locations.add(afi);
                    stack.push(result);
                } else {
                    Determinant node = new Determinant(toMatrixNode(operand), afi);
                    locations.add(afi);
                    stack.push(node);
                }
            } else if (t == TokenTable.norm) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                Expr operand = parseOperandRaw(stop, afi);
                if (afi.upper != null) {
                    afi.upper.emptyRange = new ParseInfo(afi.start, afi.end);
                    afi.upper.spanned = true;
                }
                if (operand instanceof ExprConverter) {
                    ExprConverter p = (ExprConverter) operand;
                    us.evveno.function.Expr inner = p.getLeft();
                    us.evveno.function.Expr result = p.wrap(new Norm(toMatrixNode(inner), afi));
                    locations.add(afi);
                    stack.push(result);
                } else {
                    Norm node = new Norm(toMatrixNode(operand), afi);
                    locations.add(afi);
                    stack.push(node);
                }
            } else if (t == TokenTable.trace) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                Expr operand = parseOperandRaw(stop, afi);
                // Trace and rank take their operand the same way as det but leave the bracket
                // flags as parsed.
                if (operand instanceof ExprConverter) {
                    ExprConverter p = (ExprConverter) operand;
                    us.evveno.function.Expr inner = p.getLeft();
                    us.evveno.function.Expr result = p.wrap(new Trace(toMatrixNode(inner), afi));
                    locations.add(afi);
                    stack.push(result);
                } else {
                    Trace node = new Trace(toMatrixNode(operand), afi);
                    locations.add(afi);
                    stack.push(node);
                }
            } else if (t == TokenTable.inverse || t == TokenTable.adjugate) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                Expr operand = parseOperandRaw(stop, afi);
                if (operand instanceof ExprConverter) {
                    ExprConverter p = (ExprConverter) operand;
                    us.evveno.function.Expr inner = p.getLeft();
                    // The result is a matrix node, so the wrapper's toExpression is used in place
                    // of wrap.
                    MatrixExpr result = p.toExpression(t == TokenTable.inverse ? new MatrixInverse(toMatrixNode(inner), afi)
                            : new Adjugate(toMatrixNode(inner), afi));
                    locations.add(afi);
                    stack.push(result);
                } else {
                    MatrixUnary node = t == TokenTable.inverse ? new MatrixInverse(toMatrixNode(operand), afi)
                            : new Adjugate(toMatrixNode(operand), afi);
                    locations.add(afi);
                    stack.push(node);
                }
            } else if (t == TokenTable.rank) {
                if (precedence >= 3 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                ExprInfo afi = new ExprInfo(t, location);
                Expr operand = parseOperandRaw(stop, afi);
                if (operand instanceof ExprConverter) {
                    ExprConverter p = (ExprConverter) operand;
                    us.evveno.function.Expr inner = p.getLeft();
                    us.evveno.function.Expr result = p.wrap(new Rank(toMatrixNode(inner), afi));
                    locations.add(afi);
                    stack.push(result);
                } else {
                    Rank node = new Rank(toMatrixNode(operand), afi);
                    locations.add(afi);
                    stack.push(node);
                }
            } else if (t == TokenTable.openParen) {
                // An opening parenthesis after an operand ends a level 2 or higher sequence, so in
                // 2*3(4) the group is multiplied in by the enclosing level, giving (2*3)(4).
                if (precedence >= 2 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // open is the position of the ( itself, one before the tokenizer position.
                int open = tokenizer.getPosition() - 1;
                Expr inner = parseSequence(TokenTable.closeParen, 0);
                Token closing = tokenizer.nextToken();
                List<Expr> items = null;
                if (closing == TokenTable.comma) {
                    // (a, b, c) is a list; its first item is the one already parsed.
                    tokenizer.unread(closing);
                    // parseList sees the comma first and inserts an empty first item for it, which
                    // is then replaced by the item already parsed.
                    items = parseList(TokenTable.comma, TokenTable.closeParen, false, new ArrayList<ParseInfo>());
                    items.set(0, inner);
                    closing = tokenizer.nextToken();
                }
                // A token other than ) is put back; the group counts as unclosed only when the
                // input ended.
                if (closing != TokenTable.closeParen && closing != null) {
                    closing = tokenizer.unread(closing);
                }
                BoundedInfo bounded = new BoundedInfo(open, tokenizer.getPosition(), TokenTable.openParen,
                        TokenTable.closeParen);
                if (closing == null) {
                    bounded.closeMissing = true;
                }
                // An empty group records its whole span as empty range, a filled one is marked
                // spanned; nested is set only when this sequence has a stop token, that is, inside
                // other brackets or arguments.
                if (inner instanceof EmptyExpr) {
                    bounded.emptyRange = new ParseInfo(bounded.start, bounded.end);
                } else {
                    bounded.spanned = true;
                }
                bounded.nested = stop != null;
                locations.add(bounded);
                // A comma list becomes an ExpressionList in parentheses, a matrix inside becomes
                // Grouped, and anything else becomes a Parenthesized scalar.
                if (items != null) {
                    stack.push(toList(items, "(", ")"));
                } else if (inner instanceof MatrixExpr) {
                    stack.push(new Grouped((MatrixExpr) inner, bounded));
                } else {
                    stack.push(new Parenthesized(toNode(inner), bounded));
                }
            } else if (t == TokenTable.openBrace) {
                // {a, b, c} is a set: a list in braces, whose values evaluate to a sorted set.
                if (precedence >= 2 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // The braces are read as a comma list with its separators recorded for display;
                // the brace counts as unclosed only when the input ended.
                int open = tokenizer.getPosition() - 1;
                ArrayList<ParseInfo> separators = new ArrayList<>();
                List<Expr> items = parseList(TokenTable.comma, TokenTable.closeBrace, false, separators);
                Token closing = tokenizer.nextToken();
                if (closing != TokenTable.closeBrace && closing != null) {
                    closing = tokenizer.unread(closing);
                }
                ListInfo brackets = new ListInfo(open, tokenizer.getPosition(), TokenTable.openBrace,
                        TokenTable.closeBrace);
                brackets.closeMissing = closing == null;
                brackets.separators = separators;
                locations.add(brackets);
                stack.push(toList(items, "{", "}"));
            } else if (t == TokenTable.closeParen) {
                // Inside a list item the ) belongs to the list, so it ends the item and is handed
                // back below for parseList.
                if (stop == TokenTable.comma) {
                    lastToken = t;
                    break;
                }
                int size = stack.size();
                // A ) with nothing before it becomes an empty group with its opening parenthesis
                // marked absent and a "(" hint.
                if (size == 0) {
                    int open = tokenizer.getPosition() - 1;
                    BoundedInfo bounded = new BoundedInfo(open, tokenizer.getPosition(), TokenTable.openParen,
                            TokenTable.closeParen);
                    bounded.openMissing = true;
                    Info hint = new Info("(", open);
                    locations.add(hint);
                    locations.add(bounded);
                    stack.push(new Parenthesized(new EmptyExpr(hint), bounded));
                } else {
                    // With exactly one operand the ) closes an implied group starting at s; with
                    // several, the ) is unread and the sequence ends, reducing them first.
                    if (size != 1) {
                        lastToken = tokenizer.unread(t);
                        break;
                    }
                    BoundedInfo bounded = new BoundedInfo(s, tokenizer.getPosition(), TokenTable.openParen,
                            TokenTable.closeParen);
                    bounded.openMissing = true;
                    Expr inner = (Expr) stack.pop();
                    if (inner instanceof MatrixExpr) {
                        stack.push(new Grouped((MatrixExpr) inner, bounded));
                    } else {
                        stack.push(new Parenthesized(toNode(inner), bounded));
                    }
                }
            } else if (t == TokenTable.openBracket) {
                // An opening bracket after an operand ends a level 2 or higher sequence, like an
                // opening parenthesis.
                if (precedence >= 2 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                int open = tokenizer.getPosition() - 1;
                ArrayList<ParseInfo> separators = new ArrayList<>();
                // Row items are divided by spaces or commas; parseRowList stops at ], ) or the end
                // and leaves that token unread.
                List<Expr> items = parseRowList(TokenTable.space, TokenTable.closeBracket, false, separators);
                Token closing = tokenizer.nextToken();
                int end = tokenizer.getPosition();
                boolean endsRow = false;
                // When this bracket closes properly while a row item is parsed (stop is space),
                // the item ends right after it, so [[1 2][3 4]] yields two row items and not one
                // implicit product.
                if (closing != null) {
                    if (closing != TokenTable.closeBracket) {
                        closing = tokenizer.unread(closing);
                        end--;
                    } else if (stop == TokenTable.space) {
                        endsRow = true;
                    }
                }
                ListInfo brackets = new ListInfo(open, end, TokenTable.openBracket, TokenTable.closeBracket);
                if (closing == null) {
                    brackets.closeMissing = true;
                }
                brackets.separators = separators;
                locations.add(brackets);
                boolean hasVector = false;
                boolean hasMatrix = false;
                // A Matrix among the items makes a vector of elements; otherwise any VectorExpr
                // item makes the items rows of a Matrix, with other items wrapped as one-element
                // rows in hidden brackets; with neither, the items form a plain vector, and an
                // empty bracket holds one empty element.
                for (Expr item : items) {
                    if (item instanceof VectorExpr) {
                        hasVector = true;
                    } else if (item instanceof Matrix) {
                        hasMatrix = true;
                    }
                }
                if (hasMatrix) {
                    List<us.evveno.function.Expr> elements = new ArrayList<>(items.size());
                    for (Expr item : items) {
                        elements.add(toNode(item));
                    }
                    stack.push(new VectorExpr(elements, brackets));
                } else if (hasVector) {
                    // Rows of a matrix
                    List<VectorExpr> rows = new ArrayList<>();
                    for (Expr item : items) {
                        if (item instanceof VectorExpr) {
                            VectorExpr row = (VectorExpr) item;
                            row.getStyle2().inline = true;
                            rows.add(row);
                            continue;
                        }
                        ParseInfo itemLocation = Displayable.infoOf(item);
                        ListInfo rowBrackets = new ListInfo(itemLocation.start, itemLocation.end,
                                TokenTable.openBracket, TokenTable.closeBracket);
                        rowBrackets.openMissing = true;
                        rowBrackets.closeMissing = true;
                        rowBrackets.scale = 0;
                        rowBrackets.compact = false;
                        rowBrackets.inline = true;
                        rows.add(new VectorExpr(Collections.singletonList(toNode(item)), rowBrackets));
                    }
                    stack.push(new Matrix(rows, brackets));
                } else {
                    List<us.evveno.function.Expr> elements = new ArrayList<>(items.size());
                    if (items.size() == 0) {
                        Info empty = new Info(brackets.start + 1);
                        elements.add(new EmptyExpr(empty));
                        brackets.emptyRange = new ParseInfo(brackets.start, brackets.end);
                    } else {
                        for (Expr item : items) {
                            elements.add(toNode(item));
                        }
                    }
                    stack.push(new VectorExpr(elements, brackets));
                }
                if (endsRow) {
                    // lastToken is null so nothing is handed back, and the row item ends right
                    // after the ].
                    lastToken = null;
                    break;
                }
            } else if (t == TokenTable.closeBracket) {
                // Inside list or row items a ] ends the item and is handed back for the list
                // parser.
                if (stop == TokenTable.comma) {
                    lastToken = t;
                    break;
                }
                if (stop == TokenTable.space) {
                    lastToken = t;
                    break;
                }
                int size = stack.size();
                // A ] with no operand gives an empty group with a "[" hint; one operand becomes a
                // one-element vector or a Grouped matrix with its [ marked absent; several
                // operands end the sequence.
                if (size == 0) {
                    int open = tokenizer.getPosition() - 1;
                    BoundedInfo bounded = new BoundedInfo(open, tokenizer.getPosition(), TokenTable.openBracket,
                            TokenTable.closeBracket);
                    bounded.openMissing = true;
                    Info hint = new Info("[", open);
                    locations.add(hint);
                    locations.add(bounded);
                    stack.push(new Parenthesized(new EmptyExpr(hint), bounded));
                } else {
                    if (size != 1) {
                        lastToken = tokenizer.unread(t);
                        break;
                    }
                    ListInfo brackets = new ListInfo(s, tokenizer.getPosition(), TokenTable.openBracket,
                            TokenTable.closeBracket);
                    brackets.openMissing = true;
                    Expr inner = (Expr) stack.pop();
                    if (inner instanceof MatrixExpr) {
                        stack.push(new Grouped((MatrixExpr) inner, brackets));
                    } else {
                        stack.push(new VectorExpr(Arrays.asList(new us.evveno.function.Expr[] { toNode(inner) }), brackets));
                    }
                }
            } else if (t == TokenTable.space) {
                // A leading space is ignored. After an operand the space ends the sequence at
                // level 3 or above, and at level 2 once more than one operand is stacked.
                if (!stack.isEmpty()) {
                    if (precedence > 2 || precedence == 2 && stack.size() > 1) {
                        lastToken = tokenizer.unread(t);
                        break;
                    }
                    // The token after the space is peeked and the tokenizer goes back to just
                    // after the space; a following +, - or further space makes this space a no-op,
                    // so a + b stays an ordinary sum.
                    Token next = tokenizer.nextToken();
                    tokenizer.seek(location);
                    if (next != TokenTable.plus && next != TokenTable.minus && next != TokenTable.space) {
                        Expr op1 = popOperandOrReduce(stack, s, location);
                        // The right factor is parsed at level 2, which lets 1 1/2 read 1/2 as a
                        // Rational and join it with the integer into a MixedFraction.
                        Expr op2 = parseSequence(stop, 2);
                        if (op1 instanceof IntValue && op2 instanceof Rational) {
                            // Mixed number such as "1 1/2"
                            IntValue intpart = (IntValue) op1;
                            Rational fraction = (Rational) op2;
                            TernaryInfo info = fraction.getFormat();
                            info.third = intpart.getFormatInfo();
                            stack.push(new MixedFraction(intpart, fraction, info));
                        } else {
                            // At level 2 the space product is not built here: the left operand
                            // goes back on the stack and the tokenizer returns to before the
                            // space, so inside a product operand only the mixed-number case is
                            // taken.
                            if (precedence == 2) {
                                stack.push(op1);
                                tokenizer.seek(location);
                                lastToken = tokenizer.unread(t);
                                break;
                            }
                            // A trailing space leaves the operand alone; otherwise a visible
                            // implicit product is recorded and built by the factory.
                            if (op2 instanceof EmptyExpr) {
                                stack.push(op1);
                            } else {
                                FractionInfo info = new FractionInfo(t, s, location, tokenizer.getPosition());
                                info.implicit = true;
                                info.invisible = false;
                                locations.add(info);
                                stack.push(BinaryPropertyFactory.create(op1, op2, info));
                            }
                        }
                    }
                }
            } else if (t == TokenTable.newline) {
                // A newline inside a sequence is skipped, except that it ends an operand at level
                // 3 or above.
                if (precedence > 2) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
            } else if (t == TokenTable.comment) {
                // A comment ends an operand of an operator. Otherwise the rest of the input
                // becomes the label, and a comment at the very start of the input pushes
                // EmptyExpr(true) as the operand.
                if (precedence >= 1 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                int labelStart = tokenizer.getPosition() - t.getLength();
                labelLocation = new ParseInfo(labelStart, tokenizer.getEnd());
                label = tokenizer.rest();
                if (labelStart == 0) {
                    stack.push(new EmptyExpr(true));
                }
            } else {
                // A comma or a closing brace ends the item of a list or set.
                if (t == TokenTable.comma || t == TokenTable.closeBrace) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                // Any other token after an operand ends a level 4 sequence; this is the rule that
                // stops exponents and slash denominators at the next atom.
                if (precedence >= 4 && !stack.isEmpty()) {
                    lastToken = tokenizer.unread(t);
                    break;
                }
                if (t == TokenTable.sum || t == TokenTable.product || t == TokenTable.sigma || t == TokenTable.bigPi) {
                    ExprInfo afi = new ExprInfo(t, location);
                    Token peek1 = tokenizer.nextToken();
                    // The first bracket item is the counter. One more item is the bound; several
                    // are joined into one comma list; none gives an empty bound with a , hint.
                    // Without a bracket, sum is the sum of its arguments (as Sum prints itself),
                    // and the other tokens fall through to the name and number handling below.
                    if (peek1 == TokenTable.openBracket) {
                        int open = tokenizer.getPosition() - 1;
                        ArrayList<ParseInfo> separators = new ArrayList<>();
                        List<Expr> items = parseList(TokenTable.comma, TokenTable.closeBracket, false, separators);
                        Expr counter;
                        if (items.size() > 0) {
                            counter = items.get(0);
                        } else {
                            counter = new EmptyExpr(new Info(open + 1));
                        }
                        us.evveno.function.Expr bounds;
                        // Example: sum[k, 1, n] has three items, so the bound is the list 1, n in
                        // an ExpressionList; sum[k, n] has n alone as bound; sum[k] gets an empty
                        // bound with a "," hint.
                        if (items.size() > 2) {
                            ExpressionList sequence = new ExpressionList(new ArrayList(items.subList(1, items.size())));
                            bounds = toNode(sequence);
                        } else if (items.size() > 1) {
                            bounds = toNode(items.get(1));
                        } else {
                            Info comma = new Info(",", tokenizer.getPosition());
                            locations.add(comma);
                            bounds = new EmptyExpr(comma);
                        }
                        Token closing = tokenizer.nextToken();
                        if (closing != null && closing != TokenTable.closeBracket) {
                            closing = tokenizer.unread(closing);
                        }
                        ListInfo brackets = new ListInfo(open, tokenizer.getPosition(), TokenTable.openBracket,
                                TokenTable.closeBracket);
                        if (closing == null) {
                            brackets.closeMissing = true;
                        }
                        brackets.separators = separators;
                        brackets.compact = true;
                        if (items.size() == 0) {
                            brackets.spanned = true;
                        }
                        afi.lower = brackets;
                        locations.add(brackets);
                        us.evveno.function.Expr body = parseOperand(stop, afi);
                        // An empty body after an unclosed bracket gets a "](" hint.
                        if (body instanceof EmptyExpr && closing == null) {
                            Info hint = ((EmptyExpr) body).getMeta();
                            hint.hint = "](";
                            locations.add(hint);
                        }
                        if (t == TokenTable.sum || t == TokenTable.sigma) {
                            SumFunction node = new SumFunction(counter, bounds, body, afi);
                            locations.add(afi);
                            stack.push(node);
                        } else {
                            ProductFunction node = new ProductFunction(counter, bounds, body, afi);
                            locations.add(afi);
                            stack.push(node);
                        }
                        // The next token is read here and the loop restarts, skipping the shared
                        // read at its end.
                        t = tokenizer.nextToken();
                        continue;
                    }
                    if (peek1 != null) {
                        tokenizer.unread(peek1);
                    }
                    // Without a bracket only sum has its own meaning, as the Sum of its arguments
                    // read by parseFunctionArgs.
                    if (t == TokenTable.sum) {
                        stack.push(new Sum(parseFunctionArgs(stop, afi, 1), afi));
                        locations.add(afi);
                        t = tokenizer.nextToken();
                        continue;
                    }
                } else if (t == TokenTable.re || t == TokenTable.im) {
                    ExprInfo afi = new ExprInfo(t, location);
                    Token peek1 = tokenizer.nextToken();
                    if (peek1 != null) {
                        tokenizer.unread(peek1);
                    }
                    // re and im become functions only when ( comes next; otherwise their letters
                    // are read one by one (r, e; the imaginary unit, m).
                    if (peek1 == TokenTable.openParen) {
                        us.evveno.function.Expr operand = parseOperand(stop, afi);
                        us.evveno.function.Expr node = t == TokenTable.re ? new Real(operand, afi) : new Imaginary(operand, afi);
                        locations.add(afi);
                        stack.push(node);
                        t = tokenizer.nextToken();
                    } else {
                        // The tokenizer returns to just after the first letter, and t becomes that
                        // letter: the imaginary unit for im, a new r token for re; continue then
                        // handles it without reading another token.
                        tokenizer.seek(location - 1);
                        t = t == TokenTable.im ? TokenTable.imaginaryUnit : new Token("r");
                    }
                    continue;
                }

                String text = t.getText();
                // A single letter or a registered multi-letter name becomes a symbol, with an
                // optional subscript taken from the token after it.
                if (text.length() == 1 && Character.isLetter(text.charAt(0)) || t.getType() == TokenType.VARIABLE) {
                    Token peek1 = tokenizer.nextToken();
                    boolean matrixIndex = false;
                    Expr subscript;
                    BoundedInfo subscriptBrackets;
                    // An underscore takes the next atom, parsed at level 5, as subscript, shown in
                    // hidden inline brackets.
                    if (peek1 == TokenTable.underscore) {
                        subscript = parseSequence(stop, 5);
                        subscriptBrackets = new BoundedInfo(location + 1, tokenizer.getPosition());
                        subscriptBrackets.openMissing = true;
                        subscriptBrackets.closeMissing = true;
                        subscriptBrackets.inline = true;
                    } else if (peek1 == TokenTable.openBracket) {
                        BoundedInfo brackets;
                        boolean isMatrix;
                        // For a name whose stored value is a MatrixFunction, the bracket is parsed
                        // as a vector at level 5 and, when it is one, used as a matrix index with
                        // its own brackets; for any other name the bracket contents up to ] are a
                        // subscript.
                        if ((SymbolRef) variables.get(new SymbolRef(text, null)) instanceof MatrixFunction) {
                            tokenizer.unread(peek1);
                            subscript = parseSequence(stop, 5);
                            if (subscript instanceof VectorExpr) {
                                brackets = ((VectorExpr) subscript).getStyle2();
                                isMatrix = true;
                            } else {
                                brackets = new BoundedInfo(location, tokenizer.getPosition(), TokenTable.openBracket,
                                        TokenTable.closeBracket);
                                isMatrix = false;
                            }
                            brackets.nested = true;
                            brackets.scale = 200;
                            brackets.compact = true;
                        } else {
                            subscript = parseSequence(TokenTable.closeBracket, 0);
                            Token closing = tokenizer.nextToken();
                            if (closing != TokenTable.closeBracket && closing != null) {
                                closing = tokenizer.unread(closing);
                            }
                            BoundedInfo bounded = new BoundedInfo(location, tokenizer.getPosition(),
                                    TokenTable.openBracket, TokenTable.closeBracket);
                            if (closing == null) {
                                bounded.closeMissing = true;
                            }
                            bounded.nested = true;
                            bounded.scale = 200;
                            bounded.compact = true;
                            bounded.spanned = true;
                            bounded.inline = true;
                            locations.add(bounded);
                            isMatrix = false;
                            brackets = bounded;
                        }
                        subscriptBrackets = brackets;
                        matrixIndex = isMatrix;
                    } else if (peek1 == TokenTable.openParen && s == 0) {
                        // Definition of a function such as "f(x) = ..."
                        VariableRef candidate = new VariableRef(text, null);
                        FunctionDefinition definition;
                        // A definition is tried only at the very start of the input, with a
                        // context, and for a name that is not a context function, not bound in the
                        // context and not a known variable.
                        if (this.context != null && this.context.findFunction(text) == null
                                && this.context.lookup(candidate) == null && variables.get(candidate) == null) {
                            tokenizer.unread(peek1);
                            DefinitionInfo definitionInfo = new DefinitionInfo(t, location);
                            List<Expr> params = parseArgs(stop, 0, definitionInfo);
                            List<SymbolRef> paramSymbols = new ArrayList<>();
                            boolean allSymbols = true;
                            // Symbols are kept as parameters, empty arguments become an ExprSymbol
                            // around the EmptyExpr, and any other argument becomes an ExprSymbol
                            // around its scalar node and clears allSymbols.
                            for (Expr param : params) {
                                if (param instanceof SymbolRef) {
                                    paramSymbols.add((SymbolRef) param);
                                    continue;
                                }
                                if (param instanceof EmptyExpr) {
                                    paramSymbols.add(new ExprSymbol((EmptyExpr) param));
                                    continue;
                                }
                                paramSymbols.add(new ExprSymbol(toNode(param)));
                                allSymbols = false;
                            }
                            // It is a definition when all arguments are symbols and there is at
                            // least one, or when there are two or more arguments of any kind.
                            // Example: f(x) = x^2 defines f with body x^2; f(2) does not; f(x) at
                            // the end of input gets an empty body with an "=" hint.
                            if (allSymbols && params.size() > 0 || params.size() > 1) {
                                Token assign = tokenizer.nextToken();
                                Expr body = null;
                                if (assign == TokenTable.equal) {
                                    definitionInfo.assignRange = new ParseInfo(assign, tokenizer.getPosition());
                                    body = parseSequence(stop, 0);
                                } else if (assign == null) {
                                    definitionInfo.assignRange = new ParseInfo(tokenizer.getPosition());
                                    Info hint = new Info("=", tokenizer.getPosition());
                                    body = new EmptyExpr(hint);
                                    locations.add(hint);
                                } else {
                                    tokenizer.unread(assign);
                                }
                                List bodies = body == null ? Collections.emptyList()
                                        : Collections.singletonList(body);
                                definition = new FunctionDefinition(text, paramSymbols, bodies, definitionInfo);
                            } else {
                                // Rejected: the argument bracket recorded by parseArgs is removed
                                // from locations and the input returns to just after the name, so
                                // the name is read as a plain symbol and the parenthesis next as a
                                // group multiplied with it.
                                locations.remove(definitionInfo.upper);
                                definition = null;
                            }
                        } else {
                            definition = null;
                        }
                        if (definition != null) {
                            // The definition is registered in the context at once and pushed as an
                            // operand of this sequence.
                            this.context.register(definition);
                            locations.add(definition.getInfo());
                            stack.add(definition);
                            t = tokenizer.nextToken();
                            continue;
                        }
                        tokenizer.seek(location);
                        subscript = null;
                        subscriptBrackets = null;
                    } else if (peek1 != null) {
                        // Another token right after the name is tried as an integer subscript, as
                        // in x1, shown in hidden compact brackets; a token that is not an integer
                        // is put back.
                        subscript = parseNumber(peek1, true);
                        if (subscript instanceof IntValue) {
                            subscriptBrackets = new BoundedInfo(location, tokenizer.getPosition(),
                                    TokenTable.openBracket, TokenTable.closeBracket);
                            subscriptBrackets.openMissing = true;
                            subscriptBrackets.closeMissing = true;
                            subscriptBrackets.nested = true;
                            subscriptBrackets.scale = 200;
                            subscriptBrackets.compact = true;
                            subscriptBrackets.inline = true;
                            locations.add(subscriptBrackets);
                        } else {
                            tokenizer.unread(peek1);
                            subscript = null;
                            subscriptBrackets = null;
                        }
                    } else {
                        subscript = null;
                        subscriptBrackets = null;
                    }

                    GroupInfo info = new GroupInfo(t, location);
                    info.bracket = subscriptBrackets;
                    SymbolRef symbol;
                    if (matrixIndex) {
                        symbol = new MatrixFunction(text, subscript, info);
                    } else {
                        symbol = new VariableRef(text, subscript, info);
                    }
                    // A known name keeps the kind it was registered with: when the new symbol's
                    // type differs, the other kind is pushed with the same name, subscript and
                    // info.
                    SymbolRef known = variables.get(symbol);
                    if (known != null) {
                        if (symbol.getType() != known.getType()) {
                            if (!matrixIndex) {
                                stack.push(new MatrixFunction(text, subscript, info));
                            } else {
                                stack.push(new VariableRef(text, subscript, info));
                            }
                        } else {
                            stack.push(symbol);
                        }
                    } else if (t == TokenTable.euler) {
                        if (subscript != null) {
                            tokenizer.seek(location);
                        }
                        stack.push(new EulerFunction(new ParseInfo(t, location)));
                    } else if (t.getType() == TokenType.VARIABLE) {
                        if (subscript != null) {
                            tokenizer.seek(location);
                            VariableRef plain = new VariableRef(text, null, info);
                            if ((SymbolRef) variables.get(plain) != null) {
                                stack.push(plain);
                            } else {
                                stack.push(plain);
                            }
                        } else {
                            stack.push(symbol);
                        }
                    } else {
                        // Any other new letter is pushed and registered, so its later occurrences
                        // in this and later parses are found as known.
                        stack.push(symbol);
                        variables.put(symbol, symbol);
                    }
                } else {
                    // Everything else goes to parseNumber, which gives a number literal or a
                    // Placeholder when the text does not start with a digit or point.
                    stack.push(parseNumber(t, false));
                }
            }
            t = tokenizer.nextToken();
        }

        // With a stop token set, lastToken is passed to unread so the caller reads it next; at the
        // top level nothing more is handed back.
        if (stop != null && lastToken != null) {
            tokenizer.unread(lastToken);
        }

        // Operands left side by side, as in 2x, are folded into implicit products.
        if (stack.size() > 1) {
            reduceStack(stack, s);
        }

        Expr result;
        if (stack.size() == 1) {
            result = (Expr) stack.pop();
        } else {
            // An empty sequence yields an EmptyExpr at the current position instead of failing.
            Info info = new Info(tokenizer.getPosition());
            result = new EmptyExpr(info);
        }
        return result;
    }

    /**
     * Pop the top operand or an empty operand if the stack is empty.
     */
    protected Expr popOperand(Stack<Expr> stack, int start, int location) {
        Expr operand;
        // An empty stack yields an EmptyExpr at the sequence start, so a postfix or binary
        // operator with no left side still builds a node.
        if (stack.isEmpty()) {
            Info info = new Info(start);
            operand = new EmptyExpr(info);
        } else {
            operand = stack.pop();
        }
        return operand;
    }

    /**
     * Reduce the stack to a single operand and pop it, or an empty operand
     * if the stack is empty.
     */
    protected Expr popOperandOrReduce(Stack<Expr> stack, int start, int location) {
        Expr operand;
        if (stack.isEmpty()) {
            Info info = new Info(start);
            operand = new EmptyExpr(info);
        } else {
            // Unlike popOperand, several stacked operands are first folded into one implicit
            // product, so the operator applies to all of them.
            if (stack.size() > 1) {
                reduceStack(stack, start);
            }
            operand = stack.pop();
        }
        return operand;
    }

    /**
     * Parse the argument in square brackets after a function name.
     */
    protected Expr parseBracketArgument(ExprInfo info) throws EvalException {
        // Called after [ has been consumed, so the bracket's start is one before the current
        // position; the contents run to ], which is consumed when it is present.
        int open = tokenizer.getPosition() - 1;
        Expr argument = parseSequence(TokenTable.closeBracket, 0);
        Token closing = tokenizer.nextToken();
        Token last = closing != null && closing != TokenTable.closeBracket ? tokenizer.unread(closing) : closing;
        ListInfo brackets = new ListInfo(open, tokenizer.getPosition(), TokenTable.openBracket,
                TokenTable.closeBracket);
        if (last == null) {
            brackets.closeMissing = true;
        }
        brackets.compact = true;
        // The bracket span goes to info.lower, which root, log and limit check when placing their
        // hints.
        info.lower = brackets;
        locations.add(brackets);
        return argument;
    }

    /**
     * Attach the sign to a number literal.
     *
     * @return the signed number, or null if the term is not a number
     *         literal or already has a sign
     */
    protected Expr negateTerm(Expr term, Token sign, boolean negate) {
        ParseInfo location;
        Expr result;
        if (term instanceof IntValue) {
            // The literal's ParseInfo object is reused for the result and edited below, so its
            // text and start come to cover the sign.
            location = ((IntValue) term).getFormatInfo();
            result = negate ? new IntValue(((IntValue) term).bigIntegerValue().negate(), location) : term;
        } else if (term instanceof DecimalValue) {
            DecimalValue decimal = (DecimalValue) term;
            location = decimal.getUnit();
            result = negate ? new DecimalValue(decimal.getDecimal().negate(), decimal.getFormat(), location) : term;
        } else {
            // For an angle Quantity only the first part is signed; when that succeeds a new
            // Quantity is returned with the same measure and format.
            if (term instanceof Quantity) {
                Quantity angle = (Quantity) term;
                List<RealValue> parts = angle.getParts();
                if (parts != null) {
                    RealValue first = (RealValue) negateTerm(parts.get(0), sign, negate);
                    if (first != null) {
                        parts.set(0, first);
                        return new Quantity(parts, angle.getMeasure(), angle.getFormat());
                    }
                }
            }
            location = null;
            result = term;
        }
        // The sign is prepended to the literal text and start moves one place left; text already
        // starting with - or + gives null, so a second sign becomes an operator node. Example:
        // -2.5 gives text "-2.5" starting at the minus.
        if (location != null && location.text.charAt(0) != '-' && location.text.charAt(0) != '+') {
            location.text = sign.getText() + location.text;
            location.start--;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Create the function node for the function token.
     *
     * @return the function, or null if the token is not a supported function
     */
    protected us.evveno.function.Expr makeFunction(Token t, us.evveno.function.Expr operand, ExprInfo info) {
        us.evveno.function.Expr function;
        // sqrt, cbrt and abs mark their argument bracket as spanned, with an empty range over the
        // function's span.
        if (t == TokenTable.sqrtFunction || t == TokenTable.sqrtSymbol) {
            if (info.upper != null) {
                info.upper.emptyRange = new ParseInfo(info.start, info.end);
                info.upper.spanned = true;
            }
            function = new SqrtFunction(operand, info);
        } else if (t == TokenTable.cbrt) {
            if (info.upper != null) {
                info.upper.emptyRange = new ParseInfo(info.start, info.end);
                info.upper.spanned = true;
            }
            function = new CbrtFunction(operand, info);
        } else if (t == TokenTable.ln) {
            function = new NaturalLog(operand, info);
        } else if (t == TokenTable.log) {
            function = new Logarithm(operand, info);
        } else if (t == TokenTable.sin) {
            // Direct trigonometric functions turn a plain numeric argument into a degree Quantity
            // in degree mode, and all of them receive angleMode, which is null unless the format
            // settings chose degrees. Example: in degree mode sin 30 gets a degree Quantity of 30.
            us.evveno.function.Expr argument = applyAngleMode(operand);
            function = new Sin(argument, angleMode, info);
        } else if (t == TokenTable.cos) {
            us.evveno.function.Expr argument = applyAngleMode(operand);
            function = new Cos(argument, angleMode, info);
        } else if (t == TokenTable.tan) {
            us.evveno.function.Expr argument = applyAngleMode(operand);
            function = new TanFunction(argument, angleMode, info);
        } else if (t == TokenTable.cot) {
            us.evveno.function.Expr argument = applyAngleMode(operand);
            function = new Cot(argument, angleMode, info);
        } else if (t == TokenTable.sec) {
            us.evveno.function.Expr argument = applyAngleMode(operand);
            function = new Sec(argument, angleMode, info);
        } else if (t == TokenTable.csc) {
            us.evveno.function.Expr argument = applyAngleMode(operand);
            function = new Csc(argument, angleMode, info);
        } else if (t == TokenTable.arcsin) {
            // Inverse trigonometric functions keep the operand as written and receive only
            // angleMode.
            function = new ArcSin(operand, angleMode, info);
        } else if (t == TokenTable.arccos) {
            function = new ArcCos(operand, angleMode, info);
        } else if (t == TokenTable.arctan) {
            function = new ArcTan(operand, angleMode, info);
        } else if (t == TokenTable.arccot) {
            function = new ArcCot(operand, angleMode, info);
        } else if (t == TokenTable.arcsec) {
            function = new ArcSec(operand, angleMode, info);
        } else if (t == TokenTable.arccsc) {
            function = new ArcCsc(operand, angleMode, info);
        } else if (t == TokenTable.sinh) {
            function = new Sinh(operand, info);
        } else if (t == TokenTable.cosh) {
            function = new Cosh(operand, info);
        } else if (t == TokenTable.tanh) {
            function = new Tanh(operand, info);
        } else if (t == TokenTable.coth) {
            function = new Coth(operand, info);
        } else if (t == TokenTable.sech) {
            function = new Sech(operand, info);
        } else if (t == TokenTable.csch) {
            function = new Csch(operand, info);
        } else if (t == TokenTable.arsinh) {
            function = new ArcSinh(operand, info);
        } else if (t == TokenTable.arcosh) {
            function = new ArcCosh(operand, info);
        } else if (t == TokenTable.artanh) {
            function = new ArcTanh(operand, info);
        } else if (t == TokenTable.arcoth) {
            function = new ArcCoth(operand, info);
        } else if (t == TokenTable.arsech) {
            function = new ArcSech(operand, info);
        } else if (t == TokenTable.arcsch) {
            function = new ArcCsch(operand, info);
        } else if (t == TokenTable.abs) {
            if (info.upper != null) {
                info.upper.emptyRange = new ParseInfo(info.start, info.end);
                info.upper.spanned = true;
            }
            function = new Abs(operand, info);
        } else if (t == TokenTable.exp) {
            // exp is built without the info.
            function = new ExponentialFunction(operand);
        } else if (t == TokenTable.floor) {
            function = new Floor(operand, info);
        } else if (t == TokenTable.ceil) {
            function = new CeilFunction(operand, info);
        } else if (t == TokenTable.round) {
            // Reached with a single operand, round gets a one-element argument list.
            function = new RoundFunction(Collections.singletonList(operand), info);
        } else if (t == TokenTable.trunc) {
            function = new TruncFunction(operand, info);
        } else if (t == TokenTable.rad) {
            function = new ToRadians(operand, info);
        } else if (t == TokenTable.deg) {
            function = new ToDegrees(operand, info);
        } else if (t == TokenTable.toGradians) {
            function = new ToGradians(operand, info);
        } else if (t == TokenTable.sgn) {
            function = new SignFunction(operand, false, info);
        } else if (t == TokenTable.frac) {
            function = new Frac(operand, info);
        } else if (t == TokenTable.intPart) {
            // intPart builds the same TruncFunction as trunc.
            function = new TruncFunction(operand, info);
        } else if (t == TokenTable.gamma) {
            function = new GammaFunction(operand, info);
        } else if (t == TokenTable.erf) {
            function = new ErrorFunction(operand, info);
        } else if (t == TokenTable.primeFactors) {
            function = new PrimeFactors(operand, info);
        } else if (t == TokenTable.nextPrime) {
            function = new NextPrime(operand, info);
        } else if (t == TokenTable.digitSum) {
            function = new DigitSum(operand, info);
        } else if (t == TokenTable.real) {
            function = new Real(operand, info);
        } else if (t == TokenTable.imaginary) {
            function = new Imaginary(operand, info);
        } else if (t == TokenTable.conjugate) {
            function = new Conjugate(operand, info);
        } else if (t == TokenTable.argument) {
            function = new Argument(operand, info);
        } else if (t == TokenTable.dms) {
            // dms applies the angle mode to its operand, as the direct trigonometric functions do.
            function = new ToDms(applyAngleMode(operand), info);
        } else if (t == TokenTable.bin) {
            function = new BinaryFunction(operand, info);
        } else if (t == TokenTable.oct) {
            function = new OctalFunction(operand, info);
        } else if (t == TokenTable.dec) {
            function = new DecimalFunction(operand, info);
        } else if (t == TokenTable.hex) {
            function = new Hex(operand, info);
        } else if (t == TokenTable.digamma) {
            function = new DigammaFunction(operand, info);
        } else if (t == TokenTable.lngamma || t == TokenTable.lnGamma) {
            function = new LnGammaFunction(operand, info);
        } else {
            // Unknown tokens give null, which the caller turns into a Placeholder.
            function = null;
        }
        return function;
    }

    /**
     * Create the inverse of the function token, as written with the power -1.
     *
     * @return the inverse function, or null if there is none
     */
    protected us.evveno.function.Expr makeInverseFunction(Token t, us.evveno.function.Expr operand, ExprInfo info) {
        // Only the six trigonometric and six hyperbolic function tokens have an inverse here, and
        // only the trigonometric ones receive angleMode; any other token gives null.
        return t == TokenTable.sin ? new ArcSin(operand, angleMode, info)
                : t == TokenTable.cos ? new ArcCos(operand, angleMode, info)
                : t == TokenTable.tan ? new ArcTan(operand, angleMode, info)
                : t == TokenTable.cot ? new ArcCot(operand, angleMode, info)
                : t == TokenTable.sec ? new ArcSec(operand, angleMode, info)
                : t == TokenTable.csc ? new ArcCsc(operand, angleMode, info)
                : t == TokenTable.sinh ? new ArcSinh(operand, info)
                : t == TokenTable.cosh ? new ArcCosh(operand, info)
                : t == TokenTable.tanh ? new ArcTanh(operand, info)
                : t == TokenTable.coth ? new ArcCoth(operand, info)
                : t == TokenTable.sech ? new ArcSech(operand, info)
                : t == TokenTable.csch ? new ArcCsch(operand, info) : null;
    }

    /**
     * Turn a plain number into an angle in degree mode.
     */
    protected us.evveno.function.Expr applyAngleMode(us.evveno.function.Expr function) {
        // Only DEGREE mode changes anything: a RealValue that is not already a Quantity is wrapped
        // in a Quantity with that measure, and other nodes or modes pass through unchanged.
        return angleMode == AngleMeasure.DEGREE && function instanceof RealValue
                && !(function instanceof Quantity) ? new Quantity((RealValue) function, angleMode)
                        : function;
    }

    /**
     * Converts a parsed node to a scalar expression: scalar nodes are returned as they are, a
     * one-element vector that is not Variable-typed becomes a Parenthesized of its element with
     * the vector's brackets, and anything else goes through MatrixOps.toScalarExpression.
     */
    protected us.evveno.function.Expr toNode(Expr node) {
        us.evveno.function.Expr function;
        if (node instanceof us.evveno.function.Expr) {
            function = (us.evveno.function.Expr) node;
        } else {
            if (node.getType() != ExprType.Variable && node instanceof VectorExpr) {
                VectorExpr vector = (VectorExpr) node;
                if (vector.getElements().size() == 1) {
                    return new Parenthesized(vector.getElements().get(0), vector.getStyle2());
                }
            }
            function = MatrixOps.toScalarExpression(node);
        }
        return function;
    }

    /**
     * Each item becomes a scalar node; open and close are the bracket strings for the
     * ExpressionList, "(" and ")" for a comma group, "{" and "}" for a set.
     */
    protected ExpressionList toList(List<Expr> items, String open, String close) {
        List<us.evveno.function.Expr> elements = new ArrayList<>(items.size());
        for (Expr item : items) {
            elements.add(toNode(item));
        }
        return new ExpressionList(elements, open, close);
    }

    /**
     * Converts a parsed node for matrix operations: a number-typed Placeholder becomes an
     * UnknownExpr, a scalar EmptyExpr the matrix EmptyExpr, any other number-typed node a
     * ScalarExpr; matrix nodes pass through; a variable is rebuilt as a VariableRef, registered
     * and wrapped in a ScalarExpr; other types go through MatrixOps.
     */
    protected MatrixExpr toMatrixNode(Expr node) {
        MatrixExpr matrix;
        if (node.getType() == ExprType.Number) {
            if (node instanceof Placeholder) {
                matrix = new UnknownExpr(((Placeholder) node).getName(), ((Placeholder) node).getMetadata());
            } else if (node instanceof EmptyExpr) {
                matrix = new us.evveno.expr.matrix.EmptyExpr(((EmptyExpr) node).getMeta());
            } else {
                matrix = new ScalarExpr((us.evveno.function.Expr) node);
            }
        } else if (node.getType() == ExprType.Matrix) {
            matrix = (MatrixExpr) node;
        } else if (node.getType() == ExprType.Variable) {
            VariableRef variable = toVariable((SymbolRef) node);
            variables.put(variable, variable);
            matrix = new ScalarExpr(variable);
        } else {
            matrix = MatrixOps.toMatrixExpression(node);
        }
        return matrix;
    }

    /**
     * Keeps the name, argument and assumptions but rebuilds the symbol as the matrix kind;
     * toVariable below does the reverse.
     */
    protected MatrixFunction toConstant(SymbolRef symbol) {
        return new MatrixFunction(symbol.getName(), symbol.getArgument(), symbol.getAssumptions());
    }

    protected VariableRef toVariable(SymbolRef symbol) {
        return new VariableRef(symbol.getName(), symbol.getArgument(), symbol.getAssumptions());
    }

    /**
     * Combine the stacked operands by implicit multiplication.
     */
    private void reduceStack(Stack<Expr> stack, int start) {
        // The stack is folded from the bottom: with 2, x and y stacked the result is (2·x)·y. Each
        // operator's position comes from the adjacent pair, not from the product built so far, and
        // a position of -1 makes it invisible.
        if (stack.size() > 1) {
            Expr previous = stack.get(0);
            int i = 1;
            Expr result = previous;
            while (i < stack.size()) {
                Expr next = stack.get(i);
                int position = implicitOperatorPosition(previous, next);
                FractionInfo info = new FractionInfo(position);
                info.invisible = position == -1;
                info.implicit = true;
                BinaryProperties product = BinaryPropertyFactory.create(result, next, info);
                i++;
                result = product;
                previous = next;
            }
            stack.clear();
            stack.push(result);
        }
    }

    /**
     * Position of an implicit multiplication between two operands, or -1 if
     * it is not shown.
     */
    protected int implicitOperatorPosition(Expr left, Expr right) {
        // A visible operator goes at the start of the right operand when the left is a numeric
        // value or constant and the right is a number, a Rational or a power of a number; a number
        // followed by a letter returns -1 and stays invisible. A node.Comparison on the left gets
        // a position only next to a Rational or another node.Comparison.
        int position = -1;
        if (!(left instanceof NumericValue) && !(left instanceof ConstantFunction)) {
            if (left instanceof us.evveno.expr.node.Comparison) {
                if (right instanceof Rational) {
                    position = ((Rational) right).getFormat().first.start;
                } else if (right instanceof us.evveno.expr.node.Comparison) {
                    position = ((us.evveno.expr.node.Comparison) right).getContext().numerator.start;
                }
            }
        } else if (right instanceof Rational) {
            position = ((Rational) right).getFormat().first.start;
        } else if (right instanceof NumericValue) {
            position = Displayable.infoOf(right).start;
        } else if (right instanceof PowerNode) {
            PowerNode power = (PowerNode) right;
            if (power.getFormula() instanceof NumericValue) {
                position = Displayable.infoOf(power.getFormula()).start;
            }
        } else if (left instanceof Rational && right instanceof us.evveno.expr.node.Comparison) {
            position = ((us.evveno.expr.node.Comparison) right).getContext().numerator.start;
        }
        return position;
    }

    /**
     * parseOperandRaw with the result made scalar through toNode.
     */
    private us.evveno.function.Expr parseOperand(Token stop, ExprInfo info) throws EvalException {
        return toNode(parseOperandRaw(stop, info));
    }

    /**
     * Parse the operand of a function, with an optional power or prime before
     * it.
     */
    private Expr parseOperandRaw(Token stop, ExprInfo info) throws EvalException {
        Expr operand;
        // Spaces and newlines before the argument are skipped; the first other token decides which
        // form is read.
        for (Token t = tokenizer.nextToken(); t != null; t = tokenizer.nextToken()) {
            // A ( right after the name makes a bracketed argument list; its span becomes
            // info.upper with scale 170.
            if (t == TokenTable.openParen) {
                int open = tokenizer.getPosition() - 1;
                operand = parseSequence(TokenTable.closeParen, 0);
                Token closing = tokenizer.nextToken();
                Token last = closing != TokenTable.closeParen && closing != null ? tokenizer.unread(closing)
                        : closing;
                ListInfo brackets = new ListInfo(open, tokenizer.getPosition(), TokenTable.openParen,
                        TokenTable.closeParen);
                if (last == null) {
                    brackets.closeMissing = true;
                }
                brackets.scale = 170;
                brackets.argumentList = true;
                locations.add(brackets);
                info.upper = brackets;
                return operand;
            }
            // A ^ before the argument is an exponent for the whole function: for sin^2(x) it
            // parses 2 at level 4, then the argument, and returns a FractionAdapter holding x and
            // 2 for the caller to apply around sin(x).
            if (t == TokenTable.power) {
                FractionInfo powerInfo = new FractionInfo(t, tokenizer.getPosition());
                int exponentStart = tokenizer.getPosition();
                Expr exponent = parseSequence(stop, 4);
                if (exponent instanceof Parenthesized) {
                    Parenthesized p = (Parenthesized) exponent;
                    BoundedInfo brackets = (BoundedInfo) p.parseInfo();
                    brackets.nested = true;
                    brackets.scale = 170;
                    brackets.compact = true;
                    brackets.inline = true;
                    powerInfo.denominator = brackets;
                    info.powerRange = Displayable.infoOf(p.getOperand());
                } else {
                    BoundedInfo brackets = new BoundedInfo(exponentStart, tokenizer.getPosition(),
                            TokenTable.openParen, TokenTable.closeParen);
                    brackets.openMissing = true;
                    brackets.closeMissing = true;
                    brackets.nested = true;
                    brackets.scale = 140;
                    brackets.compact = true;
                    brackets.inline = true;
                    powerInfo.denominator = brackets;
                    locations.add(brackets);
                    info.powerRange = Displayable.infoOf(exponent);
                }
                info.powerBracket = powerInfo.denominator;
                Expr inner = parseOperandRaw(stop, info);
                return new FractionAdapter(toNode(inner), toNode(exponent), powerInfo);
            }
            // Primes before the argument mark a derivative; a double prime, a seconds sign, or two
            // single primes make it second order.
            if (t == TokenTable.minutes || t == TokenTable.prime || t == TokenTable.quote
                    || t == TokenTable.seconds) {
                BracketInfo primeInfo = new BracketInfo(t, tokenizer.getPosition());
                // f'' (two primes, or one double prime) is the second derivative
                boolean second = t == TokenTable.quote || t == TokenTable.seconds;
                Token t2 = second ? null : tokenizer.nextToken();
                if (t2 == TokenTable.minutes || t2 == TokenTable.prime) {
                    second = true;
                } else if (t2 != null) {
                    tokenizer.unread(t2);
                }
                Expr inner = parseOperandRaw(stop, info);
                return new FunctionAdapter(toNode(inner), null, second, primeInfo);
            }
            if (t != TokenTable.space && t != TokenTable.newline) {
                tokenizer.unread(t);
                break;
            }
        }
        int argStart = tokenizer.getPosition();
        // An unbracketed argument is parsed at level 3: it keeps powers, postfix marks and
        // adjacent atoms, but stops at a space, *, / or another function name. Example: sin 2x is
        // sin(2x), sin 2 x is sin(2)·x, and sin x/2 is (sin x)/2.
        operand = parseSequence(stop, 3);
        ListInfo brackets = new ListInfo(argStart, tokenizer.getPosition(), TokenTable.openParen,
                TokenTable.closeParen);
        // A group whose ( was absent is unwrapped, and its missing flags carry over to the
        // argument bracket; any other argument gets hidden inline brackets.
        if (operand instanceof Parenthesized) {
            Parenthesized p = (Parenthesized) operand;
            BoundedInfo parsed = (BoundedInfo) p.parseInfo();
            brackets.openMissing = parsed.openMissing;
            brackets.closeMissing = parsed.closeMissing;
            operand = p.getOperand();
        } else {
            brackets.openMissing = true;
            brackets.closeMissing = true;
            brackets.inline = true;
        }
        brackets.scale = 140;
        brackets.argumentList = false;
        info.upper = brackets;
        locations.add(brackets);
        return operand;
    }

    /**
     * Parses the arguments with parseArgs and converts each one to a scalar node.
     */
    private List<us.evveno.function.Expr> parseFunctionArgs(Token stop, ExprInfo info, int minCount) throws EvalException {
        List<Expr> args = parseArgs(stop, minCount, info);
        List<us.evveno.function.Expr> functions = new ArrayList<>(args.size());
        for (Expr arg : args) {
            functions.add(toNode(arg));
        }
        return functions;
    }

    /**
     * Parse function arguments, adding placeholders up to the minimum count.
     */
    private List<Expr> parseArgs(Token stop, int minCount, ExprInfo info) throws EvalException {
        List<Expr> args;
        for (Token t = tokenizer.nextToken(); t != null; t = tokenizer.nextToken()) {
            // A parenthesized list is read with parseList; with fewer items than minCount,
            // placeholders fill it with hint keys "", ",", ",," and so on. Example: gcd(4) gets
            // one placeholder keyed ","; gcd() gets two, keyed "" and ",".
            if (t == TokenTable.openParen) {
                int open = tokenizer.getPosition() - 1;
                ArrayList<ParseInfo> separators = new ArrayList<>();
                args = parseList(TokenTable.comma, TokenTable.closeParen, false, separators);
                Token closing = tokenizer.nextToken();
                if (closing != TokenTable.closeParen && closing != null) {
                    closing = tokenizer.unread(closing);
                }
                int count = args.size();
                if (minCount > count) {
                    String key = "";
                    for (; count < minCount; count++) {
                        if (count > 0) {
                            key = key + ",";
                        }
                        Info comma = new Info(key, tokenizer.getPosition());
                        locations.add(comma);
                        args.add(new EmptyExpr(comma));
                    }
                }
                ListInfo brackets = new ListInfo(open, tokenizer.getPosition(), TokenTable.openParen,
                        TokenTable.closeParen);
                brackets.separators = separators;
                if (closing == null) {
                    brackets.closeMissing = true;
                }
                brackets.scale = 170;
                brackets.argumentList = true;
                locations.add(brackets);
                info.upper = brackets;
                return args;
            }
            if (t != TokenTable.space && t != TokenTable.newline) {
                tokenizer.unread(t);
                break;
            }
        }
        int argStart = tokenizer.getPosition();
        args = new ArrayList<>();
        // Without parentheses one argument is parsed at level 3 when minCount is at least 1, and
        // the rest up to minCount are placeholders; with minCount 0 the list stays empty.
        if (minCount > 0) {
            args.add(parseSequence(stop, 3));
            if (minCount > 1) {
                String key = "";
                for (int i = 1; i < minCount; i++) {
                    key = key + ",";
                    args.add(new EmptyExpr(new Info(key, tokenizer.getPosition())));
                }
            }
        }
        ListInfo brackets = new ListInfo(argStart, tokenizer.getPosition(), TokenTable.openParen,
                TokenTable.closeParen);
        // The implied bracket spans the unbracketed argument and is hidden and inline.
        brackets.openMissing = true;
        brackets.closeMissing = true;
        brackets.scale = 140;
        brackets.argumentList = false;
        brackets.inline = true;
        info.upper = brackets;
        locations.add(brackets);
        return args;
    }

    /**
     * Parse a list of items up to the end token.
     */
    private List<Expr> parseList(Token separator, Token end, boolean skipEmpty, List<ParseInfo> separators)
            throws EvalException {
        // Reads items divided by the separator or a comma until end, ), ] or the end of input; the
        // closing token is handed back, not consumed.
        List<Expr> items = new ArrayList<>();
        while (true) {
            Token t = tokenizer.nextToken();
            if (t == end || t == TokenTable.closeParen || t == TokenTable.closeBracket) {
                tokenizer.unread(t);
                return items;
            }
            if (t == null) {
                break;
            }
            if (t != separator && t != TokenTable.comma) {
                // A semicolon is recorded as a separator and turns skipEmpty on, so empty items
                // after it are dropped.
                if (t == TokenTable.semicolon) {
                    separators.add(new ParseInfo(t, tokenizer.getPosition()));
                    skipEmpty = true;
                    continue;
                }
                tokenizer.unread(t);
            } else {
                // A separator before any item means the first item was left empty, so an EmptyExpr
                // is added for it unless empty items are skipped. Example: (,2) gives an empty
                // item and 2.
                if (items.size() == 0 && !skipEmpty) {
                    Info empty = new Info(tokenizer.getPosition() - t.getLength());
                    items.add(new EmptyExpr(empty));
                }
                separators.add(new ParseInfo(t, tokenizer.getPosition()));
            }
            // Each item is parsed with the separator as stop token, which returns at the next
            // separator and leaves it for this loop.
            Expr item = parseSequence(separator, 0);
            if (item instanceof EmptyExpr && skipEmpty) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Parse the items of a vector row up to the end token.
     */
    private List<Expr> parseRowList(Token separator, Token end, boolean skipEmpty, List<ParseInfo> separators)
            throws EvalException {
        // Same loop as parseList; the openBracket branch calls it with the space token as
        // separator, so spaces as well as commas divide row items.
        List<Expr> items = new ArrayList<>();
        while (true) {
            Token t = tokenizer.nextToken();
            if (t == end || t == TokenTable.closeParen || t == TokenTable.closeBracket) {
                tokenizer.unread(t);
                return items;
            }
            if (t == null) {
                break;
            }
            if (t != separator && t != TokenTable.comma) {
                if (t == TokenTable.semicolon) {
                    separators.add(new ParseInfo(t, tokenizer.getPosition()));
                    skipEmpty = true;
                    continue;
                }
                tokenizer.unread(t);
            } else {
                if (items.size() == 0 && !skipEmpty) {
                    Info empty = new Info(tokenizer.getPosition() - t.getLength());
                    items.add(new EmptyExpr(empty));
                }
                separators.add(new ParseInfo(t, tokenizer.getPosition()));
            }
            Expr item = parseSequence(separator, 0);
            if (item instanceof EmptyExpr && skipEmpty) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Parse a number literal, including exponent suffixes and hexadecimal,
     * octal and binary forms unless plain is set.
     */
    private us.evveno.function.Expr parseNumber(Token t, boolean plain) {
        String text = t.getText();
        us.evveno.function.Expr number;
        // A token that starts with neither a digit nor a point is kept as a Placeholder of its
        // text.
        if (!Character.isDigit(text.charAt(0)) && text.charAt(0) != '.') {
            number = new Placeholder(text, new ParseInfo(t, tokenizer.getPosition()));
        } else if (text.indexOf('.') != -1) {
            // A lone point, or any decimal when plain is set, stays a Placeholder; otherwise it
            // becomes a DecimalValue, with a following exponent suffix appended. Example: 1.5 then
            // E-3 gives the text 1.5E-3, the value 0.0015.
            if (text.length() != 1 && !plain) {
                String exponent = parseExponentSuffix();
                if (exponent != null) {
                    text = text + exponent;
                }
                number = new DecimalValue(new BigDecimal(text), new ParseInfo(text, tokenizer.getPosition()));
            } else {
                number = new Placeholder(text, new ParseInfo(text, tokenizer.getPosition()));
            }
        } else {
            // An exponent suffix turns an integer into a DecimalValue, so 3E2 is the decimal 300
            // and not a product of 3, E and 2.
            if (!plain) {
                String exponent = parseExponentSuffix();
                if (exponent != null) {
                    String full = text + exponent;
                    return new DecimalValue(new BigDecimal(full), new ParseInfo(full, tokenizer.getPosition()));
                }
            }
            // A lone 0 followed by a one-letter token x, o or b starts a hexadecimal, octal or
            // binary literal; mark lets reset undo the lookahead when no such literal follows or
            // its digits do not parse. Example: 0x1F gives 31 with HEXADECIMAL format and text
            // 0x1F. These forms are read whether or not plain is set.
            if (text.length() == 1 && text.charAt(0) == '0') {
                tokenizer.mark();
                Token prefix = tokenizer.nextToken();
                if (prefix != null && prefix.getText().length() == 1) {
                    String letter = prefix.getText();
                    if (letter.charAt(0) == 'x') {
                        Token digits = tokenizer.readHexNumber();
                        try {
                            String value = digits.getText();
                            BigInteger integer = new BigInteger(value, 16);
                            ParseInfo location = new ParseInfo(text + letter + value, tokenizer.getPosition());
                            return new DecimalValue(integer, Format.HEXADECIMAL, location);
                        } catch (NumberFormatException e) {
                            // not a hexadecimal literal
                        }
                    } else if (letter.charAt(0) == 'o') {
                        Token digits = tokenizer.readOctalNumber();
                        try {
                            String value = digits.getText();
                            BigInteger integer = new BigInteger(value, 8);
                            ParseInfo location = new ParseInfo(text + letter + value, tokenizer.getPosition());
                            return new DecimalValue(integer, Format.OCTAL, location);
                        } catch (NumberFormatException e) {
                            // not an octal literal
                        }
                    } else if (letter.charAt(0) == 'b') {
                        Token digits = tokenizer.readBinaryNumber();
                        try {
                            String value = digits.getText();
                            BigInteger integer = new BigInteger(value, 2);
                            ParseInfo location = new ParseInfo(text + letter + value, tokenizer.getPosition());
                            return new DecimalValue(integer, Format.BINARY, location);
                        } catch (NumberFormatException e) {
                            // not a binary literal
                        }
                    }
                }
                tokenizer.reset();
            }
            // Any other digit token becomes an IntValue of unbounded size.
            number = new IntValue(new BigInteger(text), new ParseInfo(text, tokenizer.getPosition()));
        }
        return number;
    }

    /**
     * Read an exponent suffix such as "E-5".
     *
     * @return the suffix, or null if there is none
     */
    private String parseExponentSuffix() {
        // The mark lets the whole lookahead be undone by reset when no valid suffix follows.
        tokenizer.mark();
        Token t = tokenizer.nextToken();
        // The marker is the e token or an E, then an optional sign, then a digit token without a
        // point whose value fits in an int. Example: E, -, 5 gives "E-5"; E followed by a letter,
        // or an exponent too large for an int, resets and returns null.
        if (t == TokenTable.euler || t != null && "E".equals(t.getText())) {
            String marker = t.getText();
            String sign = "";
            Token digits = tokenizer.nextToken();
            if (digits == TokenTable.minus) {
                digits = tokenizer.nextToken();
                sign = "-";
            } else if (digits == TokenTable.plus) {
                digits = tokenizer.nextToken();
                sign = "+";
            }
            if (digits != null) {
                String value = digits.getText();
                if (Character.isDigit(value.charAt(0)) && value.indexOf('.') == -1) {
                    String exponent = sign + value;
                    try {
                        Integer.parseInt(exponent);
                        return marker + exponent;
                    } catch (NumberFormatException e) {
                        // exponent out of range
                    }
                }
            }
        }
        tokenizer.reset();
        return null;
    }

    /**
     * Live key view of the variables map, which keeps growing across parse calls.
     */
    public Set<SymbolRef> variableSet() {
        return variables.keySet();
    }

    /**
     * Returns hasSpecialVar, which is true once any ans token has been parsed by this parser.
     */
    public boolean hasError() {
        return hasSpecialVar;
    }

    /**
     * Wraps the node with the comment text from the last parse, if any, keeping the comment's
     * location.
     */
    public Expr withLabel(Expr node) {
        return label != null ? new CommentedExpr(label, node, labelLocation) : node;
    }

    /**
     * Span from 0 to where the comment starts, or to the end of input when the last parse had no
     * comment; it needs a prior parse call, since the tokenizer is created there.
     */
    public ParseInfo endLocation() {
        return new ParseInfo(0, labelLocation == null ? tokenizer.getEnd() : labelLocation.start);
    }

    /**
     * The list itself, not a copy; the next parse call clears and refills it.
     */
    public List<ParseInfo> locationList() {
        return locations;
    }
}
