/*
 * Represents a product term: a numeric coefficient times named bases raised to term exponents,
 * times radicals keyed by their root index. Multiplying by another product, a radical or a plain
 * term changes a working instance from unshare() through addPoly, applyTerm or addRoot. Those
 * calls multiply coefficients, add exponents per base and multiply radical arguments that share an
 * index. Division and reciprocal go through mulPoly, which divides coefficients, subtracts
 * exponents and multiplies by reciprocal radical arguments. simplify() builds a fresh instance
 * that merges rational radicals into one radical, pulls out perfect powers and lowers the root
 * index; evaluate, format, appendTo and toKey walk both sorted maps in key order.
 */
package us.evveno.algebra.poly;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import us.evveno.expr.LimitException;
import us.evveno.function.ConstantFunction;
import us.evveno.function.Expr;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.Rational;

public class Polynomial2 extends Term {

    // Orders the bases of the powers by their string form.
    protected static final Comparator<ConstantFunction> termOrder = new Comparator() {
        // Raw Comparator: the casts here assume every key put into or looked up in the powers map
        // is a ConstantFunction.
        public int compare(Object x, Object y) {
            return compareKeys((ConstantFunction) x, (ConstantFunction) y);
        }

        public int compareKeys(ConstantFunction x, ConstantFunction y) {
            // Bases whose string forms are equal compare as 0, so the powers map holds them under
            // a single entry.
            return x.toString().compareTo(y.toString());
        }
    };

    /**
     * Coefficient
     */
    protected NumericValue coefficient = IntValue.ONE;

    /**
     * Numerator values with powers
     */
    protected SortedMap<ConstantFunction, Term> powers = new TreeMap<ConstantFunction, Term>(termOrder);

    /**
     * Radicals in the numerator
     * Index is the radical index (def 1=parens)
     * Value is a term.
     */
    protected SortedMap<Integer, Term> rootPowers = new TreeMap<Integer, Term>();

    public Polynomial2() {
    }

    /**
     * A bare base gets exponent Term.ONE while the coefficient stays at its default of one.
     */
    public Polynomial2(ConstantFunction base) {
        powers.put(base, Term.ONE);
    }

    public Polynomial2(ConstantFunction base, Term power) {
        powers.put(base, power);
    }

    public Polynomial2(NumericValue constant) {
        coefficient = constant;
    }

    public Polynomial2(int rootIndex, Term argument) {
        rootPowers.put(rootIndex, argument);
    }

    public Polynomial2(int rootIndex, NumericValue arg) {
        // The constant is wrapped in a coefficient-only product and styled, so the radical
        // argument is stored as a Term.
        rootPowers.put(rootIndex, new Polynomial2(arg).getStyle());
    }

    protected void multiplyCoeff(NumericValue coeff2) {
        // convert runs first, bringing the current coefficient to coeff2's numeric type; that
        // converted value is the receiver of multiply.
        coefficient = coeff2.convert(coefficient).multiply(coeff2);
    }

    protected void divideCoeff(NumericValue coeff2) {
        // Same conversion order as multiplyCoeff; the result is the current coefficient divided by
        // coeff2.
        coefficient = coeff2.convert(coefficient).divide(coeff2);
    }

    /**
     * Multiplying powers of one base adds exponents: x^2 times x^3 stores x^(2+3). A base not yet
     * present keeps exp as given.
     */
    protected void addTerm(ConstantFunction base, Term exp) {
        Term currentExp = powers.get(base);
        if (currentExp == null) {
            powers.put(base, exp);
        } else {
            Term newExp = currentExp.add(exp);
            powers.put(base, newExp);
        }
    }

    /**
     * Division counterpart of addTerm: a missing base is stored with the negated power, so
     * dividing by x^2 gives x^-2, and an existing x^5 becomes x^(5-2).
     */
    protected void mulTerm(ConstantFunction base, Term power) {
        Term currentExp = powers.get(base);
        if (currentExp == null) {
            powers.put(base, power.negated());
        } else {
            Term newExp = currentExp.subtract(power);
            powers.put(base, newExp);
        }
    }

    /**
     * Folds the Radical's coefficient into this one and files its base under the radical's index
     * before the exponent is examined. The result is this, unless the simplified exponent is a
     * Term, in which case the multiplyExpr result is returned; any other Expr type throws
     * LimitException.
     */
    protected Term applyTerm(Radical term) {
        Term result = this;
        multiplyCoeff(term.coefficient);
        Term base = TermBuilder.constant(term.base);
        addRoot(base, term.index);
        Expr pow = term.exponent.simplify();
        if (pow instanceof NumericValue) {
            multiplyCoeff((NumericValue) pow);
        } else if (pow instanceof Term) {
            result = multiplyExpr((Term) pow);
        } else {
            throw new LimitException("Missing multiply case: " + pow.getClass());
        }
        return result;
    }

    /**
     * Product of two products: coefficients multiply, exponents of shared bases add and radical
     * arguments with the same index multiply. p is only read.
     */
    protected void addPoly(Polynomial2 p) {
        multiplyCoeff(p.coefficient);
        for (Map.Entry<ConstantFunction, Term> e : p.powers.entrySet()) {
            addTerm(e.getKey(), e.getValue());
        }
        for (Map.Entry<Integer, Term> e : p.rootPowers.entrySet()) {
            addRoot(e.getValue(), e.getKey());
        }
    }

    /**
     * Divides this by p: the coefficient is divided, p's exponents are subtracted and p's radical
     * arguments enter as reciprocals, which is what lets reciprocal() start from an empty product.
     */
    protected void mulPoly(Polynomial2 p) {
        divideCoeff(p.coefficient);
        for (Map.Entry<ConstantFunction, Term> e : p.powers.entrySet()) {
            mulTerm(e.getKey(), e.getValue());
        }
        for (Map.Entry<Integer, Term> e : p.rootPowers.entrySet()) {
            mulRoot(e.getValue(), e.getKey());
        }
    }

    /**
     * Radicals with the same index share one entry: sqrt(2)*sqrt(3) becomes sqrt(2*3). A new index
     * stores the styled argument.
     */
    protected void addRoot(Term base, int index) {
        Term currentBase = rootPowers.get(index);
        if (currentBase == null) {
            rootPowers.put(index, base.getStyle());
        } else {
            Term newBase = currentBase.multiply(base);
            rootPowers.put(index, newBase);
        }
    }

    protected void mulRoot(Term base, int index) {
        // Dividing by root_n(b) is done as multiplying by root_n(1/b) under the same index.
        addRoot(base.reciprocal(), index);
    }

    /**
     * Optimized to just copy the object and divide the coefficient.
     */
    @Override
    public Term divideScalar(NumericValue divisor) {
        // Only the coefficient changes; powers and radicals pass through as they are.
        Polynomial2 p = (Polynomial2) unshare();
        p.divideCoeff(divisor);
        return p.getStyle();
    }

    /**
     * Optimized to just copy the object and multiply the coefficient.
     */
    @Override
    public Term multiplyScalar(NumericValue multiplier) {
        Polynomial2 p = (Polynomial2) unshare();
        p.multiplyCoeff(multiplier);
        return p.getStyle();
    }

    @Override
    public Term multiply(Term multiplier) {
        return multiplyExpr(multiplier).getStyle();
    }

    protected Term multiplyExpr(Term multiplier) {
        Term result;
        // Any multiplier that is not a product, radical, sum or fraction is kept whole as a
        // degree-1 radical entry, which prints as a parenthesized factor.
        if (multiplier instanceof Polynomial2) {
            Polynomial2 p = (Polynomial2) unshare();
            p.addPoly((Polynomial2) multiplier);
            result = p;
        } else if (multiplier instanceof Radical) {
            Polynomial2 p = ((Polynomial2) unshare());
            result = p.applyTerm((Radical) multiplier);
        } else if (multiplier instanceof SumExpression) {
            // The sum's formula receives this product's styled form through applyToTerms, and that
            // sum becomes the result.
            result = multiplier.getFormula();
            ((SumExpression) result).applyToTerms(getStyle());
        } else if (multiplier instanceof Fraction) {
            // move multiplier to top of fraction
            Fraction fraction = (Fraction) multiplier;
            // Calls the public multiply, so the new numerator is already styled; a*(b/c) becomes
            // (a*b)/c with the denominator left untouched.
            Term newNum = multiply(fraction.numerator());
            result = new Fraction(newNum, fraction.denominator());
        } else {
            Polynomial2 p = (Polynomial2) unshare();
            // If key 1 already holds a factor, addRoot multiplies the new one into it.
            p.addRoot(multiplier, 1);
            result = p;
        }
        return result;
    }

    @Override
    public NumericValue evaluate() {
        // Worked value: coefficient 3, powers {x: 2} with x worth 5, and rootPowers {2: 4} give
        // 3*5^2*4^(1/2) = 150.
        NumericValue value = coefficient;

        if (powers.size() > 0) {
            for (Map.Entry<ConstantFunction, Term> m : powers.entrySet()) {
                NumericValue power = m.getValue().evaluate();
                value = value.multiply(m.getKey().getValue().power(power));
            }
        }

        if (rootPowers.size() > 0) {
            for (Map.Entry<Integer, Term> m : rootPowers.entrySet()) {
                // Index n becomes exponent 1/n; the argument's value is converted to the
                // Rational's type before the fractional power is taken.
                Rational power = new Rational(1, m.getKey());
                value = value.multiply(power.convert(m.getValue().evaluate()).power(power));
            }
        }

        return value;
    }

    @Override
    public int sign() {
        // Bases, exponents and radicals are ignored; the coefficient alone gives the sign.
        return coefficient.sign();
    }

    @Override
    public Term negated() {
        Polynomial2 p = (Polynomial2) unshare();
        p.coefficient = p.coefficient.negateValue();
        return p.getStyle();
    }

    @Override
    public Term reciprocal() {
        // An empty product has coefficient 1 and no factors, so dividing it by this gives 1/this:
        // coefficient inverted, exponents negated, radical arguments inverted.
        Polynomial2 p = new Polynomial2();
        p.mulPoly(this);
        return p.getStyle();
    }

    @Override
    public Term normalize() {
        return this;
    }

    /**
     * Simplifies the product: merges the rational radicals into a single
     * radical, extracts perfect powers from it and drops zero exponents.
     */
    @Override
    public Expr simplify() {
        Expr result;
        // A zero coefficient makes the whole product zero, whatever its factors.
        if (NumberConversions.isZero(coefficient)) {
            result = IntValue.ZERO;
        } else if (powers.size() == 0 && rootPowers.size() == 0) {
            result = coefficient.simplifyParts();
        } else {
            boolean recreate = false;

            // The simplified product is built in p; this object's coefficient and maps are only
            // read.
            Polynomial2 p = new Polynomial2();
            p.coefficient = coefficient.simplifyParts();
            // combined argument and degree of all rational radicals
            NumericValue arg = null;
            int deg = 0;
            for (Map.Entry<Integer, Term> e : rootPowers.entrySet()) {
                int degRad = e.getKey().intValue();
                Expr argRad = e.getValue().simplify();
                // A degree-1 numeric argument is a plain factor and goes straight into the
                // coefficient.
                if (argRad instanceof NumericValue && degRad == 1) {
                    // Multiply out any radicals of degree 1
                    NumericValue nv = (NumericValue) argRad;
                    p.coefficient = p.coefficient.multiply(nv);
                } else if (argRad instanceof IntValue || argRad instanceof Rational) {
                    // Merge rational arguments into one radical over the common degree.
                    NumericValue nv = (NumericValue) argRad;
                    if (arg == null) {
                        arg = nv;
                        deg = degRad;
                    } else {
                        // The common index is lcm(deg, degRad) = deg*degRad/gcd, and each side is
                        // raised so its own index becomes that lcm. For sqrt(2) then cbrt(3): gcd
                        // 1, arg becomes 2^3 = 8, then 8*3^2 = 72 and deg becomes 6, giving
                        // root6(72).
                        int gcd_deg = Factorization.gcd(deg, degRad);
                        if (degRad / gcd_deg > 1) {
                            arg = arg.power(new IntValue(degRad / gcd_deg));
                        }

                        if (deg / gcd_deg > 1) {
                            arg = arg.multiply(nv.power(new IntValue(deg / gcd_deg)));
                        } else {
                            arg = arg.multiply(nv);
                        }
                        deg = (degRad * deg) / gcd_deg;

                    }
                } else {
                    // Non-rational arguments are not merged; each keeps its own degree as a factor
                    // built through Polynomials.toFactor.
                    p.rootPowers.put(degRad, Polynomials.toFactor(argRad).getStyle());
                }
            }

            if (arg != null) {
                // Uses root_n(a/b) = root_n(a*b^(n-1))/b. sqrt(1/2) gives arg 1*2 = 2 and halves
                // the coefficient, i.e. sqrt(2)/2; cbrt(1/2) gives arg 1*2^2 = 4, i.e. cbrt(4)/2.
                if (arg instanceof Rational) {
                    // Move the denominator out of the radical
                    Rational r = (Rational) arg;
                    IntValue num = new IntValue(r.getNumerator());
                    IntValue denom = new IntValue(r.getDenominator());
                    if (deg == 2) {
                        arg = num.multiply(denom);
                    } else {
                        arg = num.multiply(denom.power(new IntValue(deg - 1)));
                    }
                    p.coefficient = p.coefficient.divide(denom);
                }

                // Factor the arg and extract all factors that match the
                // degree.
                int[] factors = Factorization.factorize(arg);
                // When factorize returns null, arg skips extraction and goes unreduced to the
                // final step.
                if (factors != null) {
                    int gcd = Factorization.gcdOfFactors(factors, deg);
                    // A gcd g > 1 moves g into the coefficient and g^deg out of arg, which keeps
                    // the value since root_deg(g^deg) = g. With g = 2, sqrt(12) becomes 2*sqrt(3).
                    if (gcd > 1) {
                        IntValue ng = new IntValue(gcd);
                        p.coefficient = p.coefficient.multiply(ng);
                        for (int i = 0; i < deg; i++) {
                            arg = arg.divide(ng);
                        }
                    }

                    // factorizeInt(deg) is read as pairs of a factor and its remaining count,
                    // ending at a non-positive entry, while factors keeps exponents at odd
                    // positions.
                    if (!NumberConversions.isOne(arg)) {
                        arg = arg.simplifyParts();
                        factors = Factorization.factorize(arg);
                        int x[] = Factorization.factorizeInt(deg);
                        int j = 0;
                        while (x[j] > 0) {
                            // When hasFactor accepts x[j], every exponent and deg are divided by
                            // x[j] and that factor's count drops by one. j moves to the next pair
                            // once the count runs out or the factor is refused. Dividing index and
                            // exponents alike keeps the value: root6(2^3) equals sqrt(2^1).
                            if (Factorization.hasFactor(factors, x[j])) {
                                recreate = true;
                                // Update factors and continue
                                for (int k = 1; k < factors.length; k += 2) {
                                    factors[k] = factors[k] / x[j];
                                }
                                x[j + 1]--;
                                deg = deg / x[j];
                                if (x[j + 1] <= 0) {
                                    j += 2;
                                }
                            } else {
                                j += 2;
                            }
                        }
                        // Rebuilds arg from the reduced exponents, keeping its original sign.
                        if (recreate) {
                            // Recreate the argument as there was a change
                            arg = Factorization.rebuild(factors, arg.sign());
                        }
                    }
                }

                if (!NumberConversions.isOne(arg)) {
                    arg = arg.simplifyParts();
                    // Index 1 means the remaining arg is a plain factor; otherwise it becomes the
                    // single merged radical.
                    if (deg == 1) {
                        p.coefficient = p.coefficient.multiply(arg);
                    } else {
                        p.addRoot(Polynomials.toFactor(arg), deg);
                    }
                }
            }

            // Every change to p.coefficient above happens between this call to simplifyParts() and the
            // one made when p was created. Coefficient updates added later must stay inside that
            // span.
            p.coefficient = p.coefficient.simplifyParts();
            for (Map.Entry<ConstantFunction, Term> e : powers.entrySet()) {
                Term exp = e.getValue();
                // Zero exponents are dropped, since x^0 is 1.
                if (!NumberConversions.isZero(exp)) {
                    ConstantFunction cf = e.getKey();
                    p.powers.put(cf, exp);
                }
            }

            // A lone base with coefficient 1 and exponent 1 is returned as the base itself; with
            // any other exponent, result is replaced by p.getStyle() below.
            if (NumberConversions.isOne(p.coefficient) && p.powers.size() == 1 && p.rootPowers.size() == 0) {
                result = p.powers.firstKey();
                if (NumberConversions.isOne(p.powers.get(result))) {
                    return result;
                }
            }

            result = p.getStyle();
        }
        return result;
    }

    /**
     * The new maps hold the same key and value objects, but adding or removing entries in the copy
     * leaves this product's maps alone. The copy's powers map uses termOrder because the
     * constructor creates it.
     */
    public Polynomial2 copyPolynomial() {
        Polynomial2 result = new Polynomial2();
        result.coefficient = coefficient;
        result.rootPowers.putAll(rootPowers);
        result.powers.putAll(powers);
        return result;
    }

    @Override
    public int precedence() {
        int prec;
        // Any radical gives 130; a coefficient alone uses its own precedence; several bases or a
        // coefficient other than 1 give 140, so 2*x gets 140; a lone base with coefficient 1 uses
        // its series value.
        if (rootPowers.size() != 0) {
            prec = 130;
        } else if (powers.size() == 0) {
            prec = coefficient.precedence();
        } else if (powers.size() != 1 || !NumberConversions.isOne(coefficient)) {
            prec = 140;
        } else {
            prec = powers.firstKey().getSeries();
        }
        return prec;
    }

    @Override
    public String format(boolean ui) {
        StringBuilder s = new StringBuilder();
        boolean first = true;
        String coeff = coefficient.format3(ui);

        // With no factors the coefficient is the whole text; otherwise a coefficient of 1 is left
        // out and -1 prints as a bare minus sign.
        if (powers.size() == 0 && rootPowers.size() == 0) {
            s.append(coeff);
        } else if ("-1".equals(coeff)) {
            s.append("-");
        } else if ("1".equals(coeff)) {
            // ignore
        } else {
            s.append(coeff);
            first = false;
        }

        for (Map.Entry<ConstantFunction, Term> e : powers.entrySet()) {
            first = false;
            ConstantFunction f = e.getKey();
            Term exp = e.getValue();
            s.append(f.format3(ui));

            if (!NumberConversions.isOne(exp)) {
                s.append("^");
                int prec = exp.precedence();
                // An exponent with precedence under 180 is wrapped in parentheses, so x^(a+b)
                // keeps its grouping.
                if (prec < 180)
                    s.append("(");
                s.append(exp.format(ui));
                if (prec < 180)
                    s.append(")");
            }
        }

        for (Map.Entry<Integer, Term> e : rootPowers.entrySet()) {
            first = false;
            int degRad = e.getKey();
            Term argRad = e.getValue();
            // Index 1 prints as plain parentheses, 2 as sqrt, 3 as cbrt, and any other n as
            // root[n](...).
            if (degRad == 1) {
                s.append("(");
            } else if (degRad == 2) {
                s.append("sqrt(");
            } else if (degRad == 3) {
                s.append("cbrt(");
            } else {
                s.append("root[").append(degRad).append("](");
            }
            s.append(argRad.format(ui));
            s.append(")");
        }

        return s.toString();
    }

    @Override
    public void appendTo(StringBuilder s, int prec2) {
        boolean first = true;
        String mstr = coefficient.toString();

        if (powers.size() == 0 && rootPowers.size() == 0) {
            // just write the coefficient if there are no powers
            coefficient.appendTo(s, prec2);
        } else if ("-1".equals(mstr)) {
            s.append("-");
        } else if ("1".equals(mstr)) {
            // ignore
        } else {
            coefficient.appendTo(s, 130);
            first = false;
        }

        for (Map.Entry<ConstantFunction, Term> e : powers.entrySet()) {
            // first stays true after a coefficient of 1 or -1, so no "*" follows the leading sign;
            // every later factor is preceded by "*".
            if (!first) {
                s.append("*");
            }
            first = false;
            ConstantFunction f = e.getKey();
            Term exp = e.getValue();
            f.appendTo(s, 130);

            if (!NumberConversions.isOne(exp)) {
                s.append("^");
                int prec = exp.precedence();
                if (prec < 180) {
                    s.append("(");
                    // The parentheses already group the exponent, so it is written at precedence
                    // 0.
                    exp.appendTo(s, 0);
                    s.append(")");
                } else {
                    exp.appendTo(s, 130);
                }
            }
        }

        for (Map.Entry<Integer, Term> e : rootPowers.entrySet()) {
            if (!first) {
                s.append("*");
            }
            first = false;
            int degRad = e.getKey();
            Term argRad = e.getValue();
            if (degRad == 1) {
                s.append("(");
            } else if (degRad == 2) {
                s.append("sqrt(");
            } else if (degRad == 3) {
                s.append("cbrt(");
            } else {
                s.append("root[").append(degRad).append("](");
            }
            argRad.appendTo(s, 0);
            s.append(")");
        }
    }

    /**
     * Builds a string key from the powers and radicals, ignoring the coefficient.
     */
    public String toKey() {
        // The coefficient is left out, so 3*x^2 and 5*x^2 share a key. Each base adds base^exp*
        // and each radical adds arg_index*.
        StringBuilder c = new StringBuilder();
        for (Map.Entry<ConstantFunction, Term> m : powers.entrySet()) {
            ConstantFunction bas = m.getKey();
            Term pow = m.getValue();
            c.append(bas.toString());
            c.append("^").append(pow.toString());
            c.append("*");
        }

        for (Map.Entry<Integer, Term> e : rootPowers.entrySet()) {
            int degRad = e.getKey();
            Term argRad = e.getValue();
            c.append(argRad.toString()).append("_").append(degRad);
            c.append("*");
        }

        return c.toString();
    }

    public NumericValue getCoeff() {
        return coefficient;
    }

    /**
     * Returns the live map, so changes made through it go straight into this product.
     */
    public SortedMap<ConstantFunction, Term> getPowers() {
        return powers;
    }

    public SortedMap<Integer, Term> getRootPowers() {
        return rootPowers;
    }

    @Override
    public boolean sameForm(Term other) {
        if (other instanceof Polynomial2) {
            Polynomial2 p1 = (Polynomial2) other;
            // Compares coefficients with isSimilar and the maps with NodeLists.equalMaps, whereas
            // sameValue uses coefficient.sameValue and Map.equals.
            return coefficient.isSimilar(p1.coefficient)
                    && NodeLists.equalMaps(powers, p1.powers)
                    && NodeLists.equalMaps(rootPowers, p1.rootPowers);
        }
        return false;
    }

    @Override
    public boolean sameValue(Term other) {
        if (other instanceof Polynomial2) {
            Polynomial2 p1 = (Polynomial2) other;
            return coefficient.sameValue(p1.coefficient)
                    && powers.equals(p1.powers)
                    && rootPowers.equals(p1.rootPowers);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The coefficient's hash is part of the XOR, so products that differ only in coefficient
        // usually hash differently.
        return coefficient.hashCode() ^ powers.hashCode() ^ rootPowers.hashCode();
    }

    @Override
    public us.evveno.expr.Expr isNumeric() {
        return simplify();
    }

    @Override
    public Term getFormula() {
        // Returns a copy from copyPolynomial, the same as toProduct.
        return copyPolynomial();
    }

    public Polynomial2 toProduct() {
        return copyPolynomial();
    }
}
