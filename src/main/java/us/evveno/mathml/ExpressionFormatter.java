/*
 * Walks an expression tree and emits MathML through a MathMLOutput. format opens the math element.
 * writeTop then strips a comment label, a computed-line equation and an input label, and the input
 * label may bring its own output options. write dispatches on the node type to helpers that
 * recurse back into write, passing the binding strength of their slot. The fields out and options
 * are set by each format call and read by every helper, and answer swaps options while it runs, so
 * one instance formats one expression at a time. Ranges come from cover, which merges a ParseInfo
 * with every ParseInfo held in its public fields.
 */
package us.evveno.mathml;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.MixedFraction;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;
import us.evveno.algebra.poly.Polynomial2;
import us.evveno.algebra.poly.Radical;
import us.evveno.algebra.poly.RootOfUnity;
import us.evveno.algebra.poly.SumExpression;
import us.evveno.algebra.poly.Term;
import us.evveno.context.FunctionDefinition;
import us.evveno.display.BoundedInfo;
import us.evveno.display.Displayable;
import us.evveno.display.ExprInfo;
import us.evveno.display.FractionInfo;
import us.evveno.display.Info;
import us.evveno.display.ListInfo;
import us.evveno.display.ParseInfo;
import us.evveno.display.TernaryInfo;
import us.evveno.expr.CommentedExpr;
import us.evveno.expr.EmptyExpr;
import us.evveno.expr.EqualOperator;
import us.evveno.expr.Expr;
import us.evveno.expr.LabeledExpr;
import us.evveno.expr.Placeholder;
import us.evveno.expr.Proposition;
import us.evveno.expr.RelationChain;
import us.evveno.expr.SymbolRef;
import us.evveno.expr.matrix.Matrix;
import us.evveno.expr.matrix.UnknownExpr;
import us.evveno.expr.matrix.VectorExpr;
import us.evveno.expr.node.BinaryNode;
import us.evveno.expr.node.DelegatingNode;
import us.evveno.expr.node.FunctionNodeType;
import us.evveno.expr.node.ListFunctionNode;
import us.evveno.expr.node.UnaryNode2;
import us.evveno.expression.parse.Integral;
import us.evveno.expression.parse.Limit;
import us.evveno.function.ConstantFunction;
import us.evveno.function.Logarithm;
import us.evveno.function.ProductFunction;
import us.evveno.function.SumFunction;
import us.evveno.function.Parenthesized;
import us.evveno.function.RootFunction;
import us.evveno.settings.FormatSettings;
import us.evveno.settings.OutputFormat;

/**
 * Writes an expression as a MathML document. Nodes are walked through their common interfaces
 * (binary, unary, function, function-list, delegating nodes, symbols, numbers); each element
 * carries range="start,end", the source text its node covers (from the node's ParseInfo and the
 * parts it records), and each operator its own position, when the options ask for source ranges,
 * and the parsed input is framed by the empty rows "inputstart" and "inputend"; a computed line
 * follows its input with the answer.
 */
public class ExpressionFormatter {

    /** Invisible operators of MathML. */
    private static final String APPLY = "\u2061";
    private static final String INVISIBLE_TIMES = "\u2062";
    /**
     * placeholder writes this box only when options are expanded or not top-level; a top-level
     * result gets an empty mi instead.
     */
    private static final String PLACEHOLDER = "\u25a1";

    /**
     * Never null after the constructor, which falls back to MathML settings.
     */
    protected final FormatSettings settings;
    /**
     * Set at the start of each format(Expr, MathMLOutput) call; helpers write only to it, so they
     * cannot run before format.
     */
    protected MathMLOutput out;
    /**
     * Reloaded from the settings on each format call, replaced by a labeled input's payload and
     * swapped around the answer. Its flags drive copy attributes (topLevel), range attributes
     * (forced), input markers, digit grouping and placeholder text.
     */
    protected OutputOptions options;

    public ExpressionFormatter(FormatSettings settings) {
        this.settings = settings != null ? settings : new FormatSettings(OutputFormat.MATHML);
    }

    /**
     * The whole document, from {@code <math ...>} to {@code </math>}.
     */
    public String format(Expr expr) {
        StringBuilder sb = new StringBuilder();
        // The writer appends to sb, and the text is read only after format has written closeMath.
        format(expr, new ValidatingMathMLWriter(new MathMLWriter2(sb)));
        return sb.toString();
    }

    public void format(Expr expr, MathMLOutput output) {
        this.out = output;
        // Reset on every call, so a payload taken from an earlier labeled expression does not
        // carry over.
        this.options = settings.getPrintOptions();
        out.openMath();
        writeTop(expr);
        out.closeMath();
    }

    /**
     * Labels and output options around the expression, then the expression.
     */
    protected void writeTop(Expr expr) {
        String label = null;
        ParseInfo labelInfo = null;
        // The label is kept with its own ParseInfo and written last, as gray "//label" text.
        if (expr instanceof CommentedExpr) {
            label = ((CommentedExpr) expr).getLabel();
            labelInfo = ((CommentedExpr) expr).getParseInfo();
            expr = ((CommentedExpr) expr).getOperand();
        }
        LabeledExpr answer = null;
        // Only an equation with a LabeledExpr on both sides counts as a computed line; an ordinary
        // a=b keeps its EqualOperator and is written as a binary node.
        if (expr instanceof EqualOperator && ((EqualOperator) expr).left instanceof LabeledExpr
                && ((EqualOperator) expr).right instanceof LabeledExpr) {
            // a computed line (MathService.evaluate): the typed input, then its answer
            answer = (LabeledExpr) ((EqualOperator) expr).right;
            expr = ((EqualOperator) expr).left;
        }
        ParseInfo inputRange = null;
        if (expr instanceof LabeledExpr) {
            LabeledExpr le = (LabeledExpr) expr;
            // The payload stays in force for the rest of this call, including the label written
            // after the answer.
            if (le.getPayload() != null) {
                options = le.getPayload();
            }
            inputRange = le.getParseInfo();
            expr = le.getOperand();
        }
        out.startTag("mrow");
        // The copy attribute holds the linear text of the whole expression, and only top-level
        // results carry it.
        if (options.topLevel && expr != null) {
            out.writeAttribute("copy", expr.format3(true));
        }
        out.endStartTag();
        // The markers frame parsed input only. inputend gets -1 when the range is unknown, and
        // marker then writes it without a range.
        if (!options.topLevel) {
            marker("inputstart", inputRange != null ? inputRange.start : 0);
        }
        write(expr, 0);
        if (!options.topLevel) {
            marker("inputend", inputRange != null ? inputRange.end : -1);
        }
        if (answer != null) {
            answer(expr, answer);
        }
        // The label comes after the answer, and only for non-top-level output.
        if (label != null && !options.topLevel) {
            {
                out.startTag("mtext");
                out.writeAttribute("mathcolor", "gray");
                range(labelInfo);
                out.endStartTag();
                out.writeText("//" + label);
                out.closeTag("mtext");
            }
        }
        out.closeTag("mrow");
    }

    /**
     * The answer after the typed input, as a copyable row: "= answer"; a definition shows its
     * value only when it differs from the typed one (a=2+3 = 5, a=5), a solved relation shows its
     * solution after a comma (2x=4, x=2).
     */
    protected void answer(Expr input, LabeledExpr answer) {
        OutputOptions inputOptions = options;
        Expr a = answer.getOperand();
        // A proposition such as 2x=4 is followed by its solution after a comma rather than "=".
        String joiner = input instanceof Proposition ? "," : "=";
        // For input a=2+3 and answer a=5, the left sides match as text, so only 5 is shown, after
        // "=". For an answer equal to a=2+3, the right side matches the typed one and nothing is
        // written.
        if (a instanceof EqualOperator && input instanceof BinaryNode && ((EqualOperator) a).left.format3(true)
                .equals(((BinaryNode<?, ?>) input).getFormula().format3(true))) {
            a = ((EqualOperator) a).right;
            joiner = "=";
            if (a.format3(true).equals(((BinaryNode<?, ?>) input).getRight().format3(true))) {
                return;
            }
        }
        // This is a reference comparison: an answer that is the very input object adds nothing.
        if (a == input) {
            return;
        }
        // The answer is written under its own payload, and the input's options are restored
        // afterwards for the label that follows.
        options = answer.getPayload();
        op(joiner);
        out.startTag("mrow");
        out.writeAttribute("copy", a.format3(true));
        out.endStartTag();
        write(a, 0);
        out.closeTag("mrow");
        options = inputOptions;
    }

    /**
     * Writes an empty mrow with an id. Its range is zero-width at the position and is written only
     * when ranges are forced and the position is not negative.
     */
    protected void marker(String id, int position) {
        out.startTag("mrow");
        out.writeAttribute("id", id);
        if (position >= 0 && options.forced) {
            out.writeAttribute("range", position + "," + position);
        }
        out.endEmptyTag();
    }

    /**
     * Writes one node; parentSeries is the binding strength around it, for parentheses.
     */
    protected void write(Expr e, int parentSeries) {
        // A missing node becomes a placeholder box without a range.
        if (e == null) {
            placeholder(null);
            return;
        }
        // numbers bracket only when negative: a stacked fraction or mixed number needs none
        boolean parens = parentSeries > 0 && e.getSeries() < parentSeries
                && !(e instanceof NumericValue && ((NumericValue) e).sign() >= 0);
        // parens holds only inside a context (parentSeries > 0) whose strength exceeds the node's
        // own. A sum as the operand of a product gets brackets; a non-negative number such as 1/2
        // never does.
        if (parens) {
            out.openTag("mrow");
            op("(");
        }
        // When ranges are off, info is null, which also makes binary and unary skip computing
        // span.
        ParseInfo info = options.forced ? Displayable.infoOf(e) : null;
        // The branches are tested in order and the first match wins. The filled EmptyExpr must
        // come before the general EmptyExpr, so that a comment-only line writes nothing rather
        // than a box.
        if (e instanceof EmptyExpr && ((EmptyExpr) e).isFilled()) {
            // a line that is only a comment: nothing before the label
        } else if (e instanceof EmptyExpr || e instanceof us.evveno.expr.matrix.EmptyExpr) {
            placeholder(info);
        } else if (e instanceof NumericValue) {
            number((NumericValue) e, info);
        } else if (e instanceof Placeholder || e instanceof UnknownExpr) {
            token("mi", e instanceof Placeholder ? ((Placeholder) e).getName() : e.format3(true), info);
        } else if (e instanceof FunctionDefinition) {
            definition((FunctionDefinition) e, info);
        } else if (e instanceof SymbolRef) {
            symbol((SymbolRef) e, info);
        } else if (e instanceof BinaryNode) {
            binary((BinaryNode<?, ?>) e, info);
        } else if (e instanceof UnaryNode2) {
            unary((UnaryNode2<?, ?>) e, info);
        } else if (e instanceof FunctionNodeType) {
            function((FunctionNodeType<?, ?>) e, info);
        } else if (e instanceof ListFunctionNode) {
            ListFunctionNode<?, ?> f = (ListFunctionNode<?, ?>) e;
            // Written as name(args) through call, with no range on the name or on the commas.
            call(f.isLimited(), f.getLowerLimit(), info);
        } else if (e instanceof RelationChain) {
            open("mrow", info);
            List<? extends Expr> terms = ((RelationChain) e).getTerms();
            for (int i = 0; i < terms.size(); i++) {
                // Each link of the chain is a BinaryNode. Only the first link writes its left
                // operand, so a<b<c comes out as a < b < c without repeating b. Each operator
                // takes its position from the link's context.
                BinaryNode<?, ?> c = (BinaryNode<?, ?>) terms.get(i);
                if (i == 0) {
                    write(c.getFormula(), c.getSeries());
                }
                op(symbolFor(c.getOperator()), at(c.getContext()));
                write(c.getRight(), c.getSeries());
            }
            out.closeTag("mrow");
        } else if (e instanceof Matrix) {
            matrix((Matrix) e, info);
        } else if (e instanceof VectorExpr) {
            // A vector is a one-column table in parentheses.
            open("mrow", info);
            op("(");
            out.openTag("mtable");
            for (Expr item : ((VectorExpr) e).getElements()) {
                out.openTag("mtr");
                out.openTag("mtd");
                write(item, 0);
                out.closeTag("mtd");
                out.closeTag("mtr");
            }
            out.closeTag("mtable");
            op(")");
            out.closeTag("mrow");
        } else if (e instanceof DelegatingNode) {
            DelegatingNode<?> d = (DelegatingNode<?>) e;
            open("mrow", info);
            String close = null;
            // Only a BoundedInfo records where the brackets were typed; without one, the brackets
            // are written without ranges.
            BoundedInfo b = info instanceof BoundedInfo ? (BoundedInfo) info : null;
            if (e instanceof Parenthesized) {
                op(((Parenthesized) e).getOpen(), bracket(b, true));
                close = ((Parenthesized) e).getClose();
            } else if (e instanceof us.evveno.expr.matrix.Grouped) {
                op(((us.evveno.expr.matrix.Grouped) e).getOpen());
                close = ((us.evveno.expr.matrix.Grouped) e).getClose();
            }
            // The operand is written at strength 0, since the node's own brackets already group
            // it.
            write(d.getOperand(), 0);
            if (close != null) {
                op(close, bracket(b, false));
            }
            out.closeTag("mrow");
        } else if (e instanceof Term) {
            term((Term) e, info);
        } else {
            // Any other node is written from its linear text, split into tokens by text.
            text(e.format3(true), info);
        }
        if (parens) {
            op(")");
            out.closeTag("mrow");
        }
    }

    // ---- numbers

    protected void number(NumericValue n, ParseInfo info) {
        // In a TernaryInfo, first and second are the typed numerator and denominator, and third is
        // the whole part of a mixed number.
        TernaryInfo t = info instanceof TernaryInfo ? (TernaryInfo) info : null;
        if (n instanceof MixedFraction) {
            Rational r = (Rational) n;
            // For -7/2, num is 7 and den is 2. This writes a minus, then the whole part 3 (7 / 2),
            // then the fraction 1/2 (7 mod 2 over 2).
            BigInteger num = r.getNumerator().abs();
            BigInteger den = r.getDenominator();
            open("mrow", info);
            if (r.sign() < 0) {
                op("\u2212");
            }
            token("mn", digits(num.divide(den).toString()), t != null ? t.third : null);
            fraction(num.mod(den).toString(), den.toString(), t);
            out.closeTag("mrow");
        } else if (n instanceof Rational && !(n instanceof IntValue)
                && !BigInteger.ONE.equals(((Rational) n).getDenominator())) {
            // A rational with denominator 1, and any IntValue, goes to the last branch instead.
            // Here -3/4 becomes a minus followed by mfrac 3 over 4.
            Rational r = (Rational) n;
            open("mrow", info);
            if (r.getNumerator().signum() < 0) {
                op("\u2212");
            }
            fraction(r.getNumerator().abs().toString(), r.getDenominator().toString(), t);
            out.closeTag("mrow");
        } else {
            // Integers, reals and other values are split into tokens from their linear text.
            text(n.format3(true), info);
        }
    }

    /** t, when known, gives the typed parts; the fraction of a mixed number spans its own. */
    protected void fraction(String numerator, String denominator, TernaryInfo t) {
        // The mfrac carries its own range only inside a mixed number. For a plain fraction, the
        // enclosing mrow already covers the whole typed text.
        open("mfrac", t != null && t.third != null ? cover(t.first, t.second) : null);
        token("mn", digits(numerator), t != null ? t.first : null);
        token("mn", digits(denominator), t != null ? t.second : null);
        out.closeTag("mfrac");
    }

    // ---- exact constants

    /**
     * An exact constant as MathService keeps it (a sum of terms; a coefficient before powers of
     * constants and roots; a radical), with the coefficient in front and roots as function() writes them.
     */
    protected void term(Term t, ParseInfo info) {
        open("mrow", info);
        if (t instanceof SumExpression) {
            List<Term> terms = ((SumExpression) t).getTerms();
            for (int i = 0; i < terms.size(); i++) {
                // A plus is written only before a non-negative later term; a negative term writes
                // its own minus.
                if (i > 0 && terms.get(i).sign() >= 0) {
                    op("+");
                }
                write(terms.get(i), 0);
            }
        } else if (t instanceof Radical) {
            Radical r = (Radical) t;
            // When the exponent is 1/index (for example 1/2 with index 2), minus is set. The
            // root-of-unity text is then skipped, and the minus goes inside the root before the
            // base.
            RootOfUnity u = r.getExponent();
            // an even root of a negative number keeps its minus inside the root
            boolean minus = u.getNumerator() == 1 && u.getDenominator() == r.getIndex();
            coefficient(r.getCoefficient());
            // A root-of-unity factor with numerator 0 is not written.
            if (u.getNumerator() != 0 && !minus) {
                text(u.format3(true), null);
            }
            root(r.getIndex(), r.getBase(), minus);
        } else if (t instanceof Polynomial2) {
            Polynomial2 p = (Polynomial2) t;
            // A bare coefficient is written as a plain number, so 1 and -1 stay visible. Before
            // other factors, coefficient drops 1 and turns -1 into a minus.
            if (p.getPowers().isEmpty() && p.getRootPowers().isEmpty()) {
                write(p.getCoeff(), 0);
            } else {
                coefficient(p.getCoeff());
            }
            for (Map.Entry<ConstantFunction, Term> e : p.getPowers().entrySet()) {
                // A constant with exponent one is written alone; any other exponent gives an msup
                // of the constant and the exponent.
                if (NumberConversions.isOne(e.getValue())) {
                    write(e.getKey(), 0);
                } else {
                    out.openTag("msup");
                    row(e.getKey());
                    row(e.getValue());
                    out.closeTag("msup");
                }
            }
            // Each key is a root index, so an entry with index 2 is written as a square root of
            // its term.
            for (Map.Entry<Integer, Term> e : p.getRootPowers().entrySet()) {
                root(e.getKey(), e.getValue(), false);
            }
        } else {
            text(t.format3(true), null);
        }
        out.closeTag("mrow");
    }

    /** A coefficient before other factors: none for 1, a minus for -1. */
    protected void coefficient(NumericValue c) {
        // The comparison is on the formatted text, so only a coefficient that prints exactly as
        // "1" or "-1" is treated specially.
        String s = c.format3(true);
        if ("-1".equals(s)) {
            op("\u2212");
        } else if (!"1".equals(s)) {
            write(c, 0);
        }
    }

    /** The root of the given index (index 1: a bracket). */
    protected void root(int index, Expr base, boolean minus) {
        // Index 1 gives a bracketed row, index 2 an msqrt, and any other index an mroot, whose
        // second child is the index.
        String tag = index == 1 ? "mrow" : index == 2 ? "msqrt" : "mroot";
        out.openTag(tag);
        out.openTag("mrow");
        // With index 1, the opening bracket takes the place of the minus, so the minus flag has no
        // effect there.
        if (index == 1 || minus) {
            op(index == 1 ? "(" : "\u2212");
        }
        write(base, 0);
        if (index == 1) {
            op(")");
        }
        out.closeTag("mrow");
        if (index > 2) {
            token("mn", String.valueOf(index), null);
        }
        out.closeTag(tag);
    }

    // ---- operators and functions

    protected void binary(BinaryNode<?, ?> b, ParseInfo info) {
        String operator = b.getOperator();
        int series = b.getSeries();
        FractionInfo fi = b.getContext();
        // When present, the typed operator text is preferred over the node's operator, so a typed
        // "*" shows as a times sign.
        String typed = fi != null ? fi.text : null;
        ParseInfo whole = info != null ? span(b) : null;
        // A division becomes a stacked mfrac only when it was typed as "/" or its typed text is
        // unknown. A typed "÷" or "-:" stays inline and is shown through symbolFor.
        if (("/".equals(operator) || "\u00f7".equals(operator)) && (typed == null || "/".equals(typed))) {
            open("mfrac", whole);
            row(b.getFormula());
            row(b.getRight());
            out.closeTag("mfrac");
        } else if ("^".equals(operator)) {
            open("msup", whole);
            // The base is bracketed below series+1, so a base that is itself a power keeps its
            // brackets, as in (a^b)^c. The exponent needs none, since its raised position shows
            // the grouping.
            group(b.getFormula(), series + 1);
            row(b.getRight());
            out.closeTag("msup");
        } else {
            open("mrow", whole);
            // The left operand is bracketed below the node's series and the right one below
            // series+1. So a-(b-c) keeps its brackets, while (a-b)-c needs none.
            write(b.getFormula(), series);
            // Implicit or exact products, a blank typed operator, and a missing operator are
            // written as invisible times, as in 2x.
            if (fi != null && (fi.exact || fi.implicit || typed != null && typed.trim().length() == 0)
                    || operator == null || operator.trim().length() == 0) {
                op(INVISIBLE_TIMES);
            } else {
                // at(info) gives the operator its own position without the parts the node records,
                // because the node's ParseInfo marks the operator itself.
                op(symbolFor(typed != null && typed.trim().length() > 0 ? typed : operator), at(info));
            }
            write(b.getRight(), series + 1);
            out.closeTag("mrow");
        }
    }

    protected void unary(UnaryNode2<?, ?> u, ParseInfo info) {
        open("mrow", info != null ? span(u) : null);
        // A prefix operand at the same series needs no brackets, as in --a. A postfix operand is
        // bracketed at that series, so (a+b)! and (a!)! keep their brackets.
        if (u.isPrefix()) {
            op(symbolFor(u.getName()), at(info));
            write(u.getOperand(), u.getSeries());
        } else {
            write(u.getOperand(), u.getSeries() + 1);
            op(symbolFor(u.getName()), at(info));
        }
        out.closeTag("mrow");
    }

    /**
     * Roots, sums and products, limits, integrals and abs each have their own layout and return
     * early; every other function is written as a name, an apply sign and a bracketed argument.
     */
    protected void function(FunctionNodeType<?, ?> f, ParseInfo info) {
        String name = f.getName();
        Expr arg = f.getArgument();
        if (f instanceof RootFunction) {
            Expr degree = ((RootFunction) f).getDegree();
            // A square root is used when there is no degree, when the name is sqrt, or when the
            // degree prints as "2".
            if (degree == null || "sqrt".equals(name) || degree.format3(true).equals("2")) {
                open("msqrt", info);
                write(arg, 0);
                out.closeTag("msqrt");
            } else {
                open("mroot", info);
                row(arg);
                row(degree);
                out.closeTag("mroot");
            }
            return;
        }
        if (f instanceof SumFunction || f instanceof ProductFunction) {
            open("mrow", info);
            out.openTag("munderover");
            op(f instanceof SumFunction ? "\u2211" : "\u220f");
            row(f instanceof SumFunction ? ((SumFunction) f).getStart() : ((ProductFunction) f).getStart());
            row(f instanceof SumFunction ? ((SumFunction) f).getEnd() : ((ProductFunction) f).getEnd());
            out.closeTag("munderover");
            // The body is written at the function's series, so a body that binds more weakly gets
            // brackets.
            write(arg, f.getSeries());
            out.closeTag("mrow");
            return;
        }
        if (f instanceof Limit) {
            Limit l = (Limit) f;
            open("mrow", info);
            out.openTag("munder");
            out.writeElement("mi", "lim");
            out.openTag("mrow");
            if (l.getVariable() != null) {
                write(l.getVariable(), 0);
                op("\u2192");
            }
            // A direction other than 0 puts a + or − above the point, as in lim x→0+.
            if (l.getDirection() != 0) {
                out.openTag("msup");
                row(l.getPoint());
                op(l.getDirection() > 0 ? "+" : "\u2212");
                out.closeTag("msup");
            } else {
                write(l.getPoint(), 0);
            }
            out.closeTag("mrow");
            out.closeTag("munder");
            write(arg, f.getSeries());
            out.closeTag("mrow");
            return;
        }
        if (f instanceof Integral) {
            Integral g = (Integral) f;
            open("mrow", info);
            out.openTag("msubsup");
            op("\u222b");
            row(g.getLowerBound());
            row(g.getUpperBound());
            out.closeTag("msubsup");
            write(arg, f.getSeries());
            out.writeElement("mi", "d");
            write(g.getVariable(), 0);
            out.closeTag("mrow");
            return;
        }
        // The bracket positions of the argument list come from the ExprInfo's upper part, when
        // present.
        ListInfo args = info instanceof ExprInfo ? ((ExprInfo) info).upper : null;
        if ("abs".equals(name)) {
            open("mrow", info);
            op("|", bracket(args, true));
            write(arg, 0);
            op("|", bracket(args, false));
            out.closeTag("mrow");
            return;
        }
        open("mrow", info);
        // A base other than one printing as "10" becomes a subscript on log; otherwise the
        // function name alone is shown.
        if (f instanceof Logarithm && ((Logarithm) f).getBase() != null
                && !"10".equals(((Logarithm) f).getBase().format3(true))) {
            out.openTag("msub");
            out.writeElement("mi", "log");
            row(((Logarithm) f).getBase());
            out.closeTag("msub");
        } else {
            token("mi", name, at(info));
        }
        op(APPLY);
        out.openTag("mrow");
        op("(", bracket(args, true));
        write(arg, 0);
        op(")", bracket(args, false));
        out.closeTag("mrow");
        out.closeTag("mrow");
    }

    /**
     * Writes name(a,b,...) with no ranges. A null argument list gives empty brackets.
     */
    protected void call(String name, List<? extends Expr> args, ParseInfo info) {
        open("mrow", info);
        out.writeElement("mi", name);
        op(APPLY);
        out.openTag("mrow");
        op("(");
        if (args != null) {
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) {
                    op(",");
                }
                write(args.get(i), 0);
            }
        }
        op(")");
        out.closeTag("mrow");
        out.closeTag("mrow");
    }

    /**
     * Writes the head f(x), then each body after its own "=". The bodies come from a fresh
     * CalcContext, and a RuntimeException there leaves only the head.
     */
    protected void definition(FunctionDefinition def, ParseInfo info) {
        open("mrow", info);
        call(def.getName(), def.getParams(), null);
        List<Expr> bodies;
        try {
            bodies = def.getExpressions(new us.evveno.expr.CalcContext());
        } catch (RuntimeException e) {
            bodies = java.util.Collections.emptyList();
        }
        for (Expr body : bodies) {
            op("=");
            write(body, 0);
        }
        out.closeTag("mrow");
    }

    /**
     * With an index, the range goes on the msub, and the name inside it carries none.
     */
    protected void symbol(SymbolRef s, ParseInfo info) {
        Expr index = s.getArgument();
        if (index == null) {
            token("mi", s.getName(), info);
        } else {
            open("msub", info);
            out.writeElement("mi", s.getName());
            row(index);
            out.closeTag("msub");
        }
    }

    /**
     * A matrix is a table of its rows in square brackets, one cell per element.
     */
    protected void matrix(Matrix m, ParseInfo info) {
        open("mrow", info);
        op("[");
        out.openTag("mtable");
        for (VectorExpr row : m.getRows()) {
            out.openTag("mtr");
            for (Expr item : row.getElements()) {
                out.openTag("mtd");
                write(item, 0);
                out.closeTag("mtd");
            }
            out.closeTag("mtr");
        }
        out.closeTag("mtable");
        op("]");
        out.closeTag("mrow");
    }

    /**
     * A place where input is still missing: a box, with the completing hint when known.
     */
    protected void placeholder(ParseInfo info) {
        out.startTag("mi");
        out.writeAttribute("mathcolor", "gray");
        range(info);
        // A hint marks the box as an editable field.
        if (info instanceof Info && ((Info) info).hint != null) {
            out.writeAttribute("edit", "field");
        }
        out.endStartTag();
        out.writeText(options.expanded || !options.topLevel ? PLACEHOLDER : "");
        out.closeTag("mi");
    }

    // ---- tokens

    /**
     * Linear text split into MathML tokens: digit runs as mn, letter runs as mi, the rest as mo.
     */
    protected void text(String s, ParseInfo info) {
        open("mrow", info);
        // text as long as the typed text gives each token its position
        ParseInfo typed = info != null && s.length() == info.end - info.start ? info : null;
        // typed is set only when the text is exactly as long as its range, so each character
        // offset maps to a source offset. For "12+x" at 5..9, the mn "12" gets 5,7, "+" gets 7,8
        // and "x" gets 8,9; otherwise no token gets a range.
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int j = i + 1;
            // After a 0, a prefix letter x, o or b followed by a letter or digit starts one number
            // token that runs over letters, digits and points.
            if (c == '0' && j + 1 < s.length() && "xob".indexOf(s.charAt(j)) >= 0
                    && Character.isLetterOrDigit(s.charAt(j + 1))) {
                // 0x1F, 0o17, 0b101: one number
                j++;
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                    j++;
                }
                token("mn", s.substring(i, j), part(typed, i, j));
            } else if (s.startsWith("Infinity", i) || c == '\u221e') {
                // The typed word "Infinity" becomes one ∞ token whose range covers all eight
                // letters.
                j = c == '\u221e' ? j : i + "Infinity".length();
                token("mi", "\u221e", part(typed, i, j));
            } else if (Character.isDigit(c) || c == '.') {
                // digits, a point and an exponent: 1.5E-7, 1e3
                while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'
                        || (Character.toUpperCase(s.charAt(j)) == 'E' && j + 1 < s.length()
                            && (Character.isDigit(s.charAt(j + 1)) || (s.charAt(j + 1) == '-'
                                && j + 2 < s.length() && Character.isDigit(s.charAt(j + 2))))))) {
                    // For "1.5E-7", at the E the next character is '-' followed by a digit, so
                    // both E and '-' are passed before 7 is read.
                    if (Character.toUpperCase(s.charAt(j)) == 'E' && s.charAt(j + 1) == '-') {
                        j++;
                    }
                    j++;
                }
                token("mn", digits(s.substring(i, j)), part(typed, i, j));
            } else if (Character.isLetter(c)) {
                while (j < s.length() && Character.isLetter(s.charAt(j))) {
                    j++;
                }
                token("mi", s.substring(i, j), part(typed, i, j));
            } else if (!Character.isWhitespace(c)) {
                // Whitespace is skipped; every other character is a single operator shown through
                // symbolFor.
                op(symbolFor(String.valueOf(c)), part(typed, i, j));
            }
            i = j;
        }
        out.closeTag("mrow");
    }

    /**
     * A decimal number of a result with the separators of the settings: the decimal separator
     * (output text) and the grouping separator (input text) between groups of three digits.
     * Parsed input keeps the digits as typed, since its positions map to the typed text.
     */
    protected String digits(String number) {
        // Parsed input is returned unchanged, so that its positions still match the typed text.
        if (!options.topLevel) {
            return number;
        }
        String decimal = settings.getOutputText();
        String grouping = settings.getInputText();
        int point = number.indexOf('.');
        int exp = number.indexOf('E');
        // The integer part ends at the point, or else at the E, or else at the end of the string.
        int intEnd = point >= 0 ? point : exp >= 0 ? exp : number.length();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < intEnd; i++) {
            // A separator goes before digit i whenever the number of digits left is a multiple of
            // three. With "1234567" and ",", that happens before i=1 and i=4, giving 1,234,567.
            if (grouping != null && i > 0 && (intEnd - i) % 3 == 0) {
                b.append(grouping);
            }
            b.append(number.charAt(i));
        }
        if (point >= 0) {
            // A null or empty decimal separator falls back to ".". The rest after the point,
            // including any exponent, is copied unchanged.
            b.append(decimal != null && decimal.length() > 0 ? decimal : ".");
            b.append(number, point + 1, number.length());
        } else {
            // With no point, the exponent suffix, if any, is copied as it is.
            b.append(number, intEnd, number.length());
        }
        return b.toString();
    }

    protected void token(String tag, String text, ParseInfo info) {
        open(tag, info);
        // A null text gives an empty element.
        out.writeText(text != null ? text : "");
        out.closeTag(tag);
    }

    /**
     * An operator without a range, used for brackets and separators that were not typed.
     */
    protected void op(String symbol) {
        out.writeElement("mo", symbol);
    }

    /** An operator at its own place in the source text (none when at is null). */
    protected void op(String symbol, ParseInfo at) {
        out.startTag("mo");
        range(at);
        out.endStartTag();
        out.writeText(symbol);
        out.closeTag("mo");
    }

    /** An argument slot (of mfrac, msup, mroot, msub) as one row. */
    protected void row(Expr e) {
        // Each slot of a layout element must be a single child, so the content is wrapped in one
        // mrow.
        out.openTag("mrow");
        write(e, 0);
        out.closeTag("mrow");
    }

    /** An argument slot whose content is bracketed below the given series. */
    protected void group(Expr e, int series) {
        out.openTag("mrow");
        write(e, series);
        out.closeTag("mrow");
    }

    /**
     * cover(info, null) widens the range to every part the info records, such as brackets and
     * arguments.
     */
    protected void open(String tag, ParseInfo info) {
        out.startTag(tag);
        range(cover(info, null));
        out.endStartTag();
    }

    /**
     * The source text a node covers: its ParseInfo with the parts that info records (brackets,
     * arguments); an operator's own position with the spans of its operands.
     */
    protected ParseInfo span(Expr e) {
        // For a binary node, the range joins the operator's own position with the spans of both
        // operands, recursively. A unary node adds its operand's span; any other node uses its
        // ParseInfo and its parts.
        if (e instanceof BinaryNode) {
            BinaryNode<?, ?> b = (BinaryNode<?, ?>) e;
            return cover(at(Displayable.infoOf(e)), cover(span(b.getFormula()), span(b.getRight())));
        }
        return cover(Displayable.infoOf(e), e instanceof UnaryNode2 ? span(((UnaryNode2<?, ?>) e).getOperand()) : null);
    }

    /**
     * The span of a and b with the parts each records; ranges outside the text (not typed)
     * count for nothing.
     */
    protected static ParseInfo cover(ParseInfo a, ParseInfo b) {
        ParseInfo s = null;
        // Each of a and b is merged in turn, so cover(3..4, 5..6) gives 3..6. A range with a
        // negative start, or an end before its start, is skipped, although its parts are still
        // read.
        for (ParseInfo p : new ParseInfo[] { a, b }) {
            if (p != null && p.start >= 0 && p.end >= p.start) {
                s = s == null ? new ParseInfo(p.start, p.end)
                        : new ParseInfo(Math.min(s.start, p.start), Math.max(s.end, p.end));
            }
            for (Field f : p != null ? p.getClass().getFields() : new Field[0]) {
                try {
                    // Every public field that holds a ParseInfo other than the object itself is
                    // merged recursively; the self check prevents endless recursion on a field
                    // that points back to its owner.
                    if (f.get(p) instanceof ParseInfo && f.get(p) != p) {
                        s = cover(s, (ParseInfo) f.get(p));
                    }
                } catch (IllegalAccessException e) {
                    // the fields are public
                }
            }
        }
        return s;
    }

    /** The own position of a node (its symbol), without the parts it records. */
    protected static ParseInfo at(ParseInfo info) {
        // The copy keeps only start and end, so cover adds none of the original's parts.
        return info != null ? new ParseInfo(info.start, info.end) : null;
    }

    /** Characters i to j of a token whose text is as long as the typed text, or null. */
    protected static ParseInfo part(ParseInfo typed, int i, int j) {
        // This is null when the token spans the whole text, because the enclosing mrow already
        // carries that same range.
        return typed != null && (i > 0 || j < typed.end - typed.start) ? new ParseInfo(typed.start + i, typed.start + j) : null;
    }

    /** The opening or closing bracket of a bracketed range, when it was typed. */
    protected static ParseInfo bracket(BoundedInfo b, boolean open) {
        // Null when the bracket is missing or its typed text is unknown.
        if (b == null || (open ? b.openMissing || b.leftText == null : b.closeMissing || b.rightText == null)) {
            return null;
        }
        // For a range 4..9 typed as "(...)", the opening bracket is 4..5 and the closing one is
        // 8..9.
        return open ? new ParseInfo(b.start, b.start + b.leftText.length())
                : new ParseInfo(b.end - b.rightText.length(), b.end);
    }

    protected void range(ParseInfo info) {
        // A range is written only when forced and only for a range that lies inside the text.
        if (info != null && options.forced && info.start >= 0 && info.end >= info.start) {
            out.writeAttribute("range", info.start + "," + info.end);
        }
    }

    /**
     * The symbol shown for an operator as typed.
     */
    protected String symbolFor(String operator) {
        // A missing operator shows as empty. Listed ASCII forms map to their Unicode signs, and
        // anything else is shown as typed.
        if (operator == null) {
            return "";
        }
        switch (operator) {
        case "-":
            return "\u2212";
        case "*":
            return "\u00d7";
        case "<=":
            return "\u2264";
        case ">=":
            return "\u2265";
        case "<>":
        case "!=":
            return "\u2260";
        case "-:":
            return "\u00f7";
        default:
            return operator;
        }
    }
}
