/*
 * Represents a coefficient term multiplied by variables raised to real exponents, and implements
 * its arithmetic, substitution, evaluation, differentiation, limits and printing. Arithmetic
 * methods dispatch on the other operand's type and hand off to Sum, Polynomial or Fraction2 when
 * the result leaves monomial form. The in-place helpers (multiplyPower, dividePower,
 * timesCoefficient and the like) follow one copy-on-write protocol: each calls copyIfShared,
 * changes the object it gets back, then calls markShared on it. The powers map is sorted by
 * variable, so printing and the loops in differentiation and limit evaluation follow that order.
 * Checked exceptions raised inside are rethrown undeclared through sneakyThrow.
 */
package us.evveno.algebra.poly;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolKind;
import us.evveno.expr.SymbolRef;
import us.evveno.function.ConstantFunction;
import us.evveno.function.PowerNode;
import us.evveno.function.Product;
import us.evveno.function.VariableRef;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.expr.node.NodeLists;

/**
 * Value is the coefficient times each variable in powers raised to its exponent; an empty map
 * means a pure constant.
 */
public class Monomial implements us.evveno.function.Expr, Algebraic
{
    /**
     * The arithmetic helpers store the result of getStyle() here after each change.
     */
    protected Term coefficient;
    /**
     * Exponent for each variable, in the sorted order of VariableRef. The TreeMap has no
     * comparator, so its keys must be mutually comparable. Readers such as evaluateRelation and
     * differentiate still skip zero entries.
     */
    protected SortedMap<VariableRef, RealValue> powers = new TreeMap<>();
    /**
     * Set only on monomials produced by simplify(), so a later simplify() on one of them returns
     * the same object.
     */
    protected boolean simplified;

    /**
     * Starts as the constant one with no variables, so later multiplyPower calls can build up the
     * product.
     */
    public Monomial()
    {
        coefficient = Term.ONE;
    }

    /**
     * Both branches store the styled form of the given coefficient, with no variables.
     */
    public Monomial(final Term coeff)
    {
        if (coeff instanceof SumExpression || coeff instanceof Polynomial2)
            coefficient = coeff.getStyle();
        else
            coefficient = coeff.getStyle();
    }

    /**
     * Create a monomial equal to the constant.
     *
     * @param k the constant
     */
    public Monomial(final NumericValue k)
    {
        coefficient  = TermBuilder.constant(k);
    }

    /**
     * Find the combined power of this monomial.
     * @return the power
     */
    public RealValue combinedPower()
    {
        // Sums every exponent, e.g. x^2*y^3 gives 5; with no variables the result is zero.
        RealValue d = IntValue.ZERO;
        for (final RealValue v: powers.values())
            d = d.add(v);
        return d;
    }

    /**
     * Get the power of a specific variable
     * @return the power
     */
    public RealValue powerOf(final SymbolRef a)
    {
        // A variable missing from the map has exponent zero, so powerOf(y) on 3x^2 gives 0. The
        // lookup uses the TreeMap's ordering of the given reference.
        final RealValue d = IntValue.ZERO;
        final RealValue r = powers.get(a);
        if (r == null)
            return d;
        return r;
    }

    /**
     * Same result as powerOf for the given variable.
     */
    public RealValue numericValue(final SymbolRef var)
    {
        return powerOf(var);
    }

    public Algebraic add(final Algebraic h)
    {
        // Type tests run in this order, so an operand that passes several of them takes the first
        // matching branch. Any Throwable, including a checked EvalException, leaves unchanged and
        // undeclared through sneakyThrow.
        try
        {
            // A Sum handles the addition itself, with this monomial passed as its operand.
            if (h instanceof Sum)
            {
                return ((Sum) h).add(this);
            }
            // Fraction2 operands are added by wrapping this monomial in a one-term Sum and marking
            // the result shared.
            if (h instanceof Fraction2)
            {
                return (Algebraic) new Sum(this).add(h).share();
            }
            // Adds this monomial as one more term of the polynomial.
            if (h instanceof Polynomial)
            {
                return ((Polynomial) h).plusTerm(this);
            }
            // Two monomials become a two-term polynomial built from this one.
            if (h instanceof Monomial)
                return (new Polynomial(this)).plusTerm((Monomial)h).share2();
            // Any other Algebraic type is rejected, and the message names its class.
            throw new EvalException("Incompatible class: "+h.getClass());
        }
        catch (final Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public Algebraic subtract(final Algebraic h)
    {
        // Subtraction always wraps this monomial first: in a Sum for Sum and Fraction2 operands,
        // and in a Polynomial for polynomials and monomials. It then subtracts and marks the
        // result shared.
        try
        {
            if (h instanceof Sum)
                return (Algebraic) new Sum(this).subtract(h).share();
            if (h instanceof Fraction2)
                return (Algebraic) new Sum(this).subtract(h).share();
            if (h instanceof Polynomial)
                return (Algebraic) new Polynomial(this).subtract(h).share();
            if (h instanceof Monomial)
                return (Algebraic) new Polynomial(this).subtract(h).share();
            throw new EvalException("Incompatible class: "+h.getClass());
        }
        catch (final Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public int degree()
    {
        return coefficient.sign();
    }

    /**
     * Divide this term by another.
     *
     * @param other the divisor
     * @return this term divided by the other term
     */
    public Monomial divideBy(final Monomial other)
    {
        Monomial quotient;
        // Dividing a monomial by itself, detected by identity, gives the constant one directly.
        if (this == other)
            quotient = new Monomial(IntValue.ONE);
        else
        {
            // Divides the coefficient first, then takes away each exponent of the divisor through
            // dividePower. A variable present only in the divisor gets a negative exponent, so x
            // divided by y gives x*y^-1.
            Monomial result = copyIfShared().divideCoefficient(other.coefficient);
            for (final Map.Entry<VariableRef, RealValue> entry: other.powers.entrySet())
                result = result.dividePower(entry.getKey(), entry.getValue());
            // Marked shared so that later in-place helpers copy it rather than change the returned
            // value.
            quotient = result.markShared();
        }
        return quotient;
    }

    /**
     * Divide this term by a scalar
     *
     * @param other the value to divide this term by
     * @return this term divided by the other term
     */
    public Monomial divideByScalar(final NumericValue other)
    {
        // copyIfShared returns this object itself when nothing has marked it shared, so the
        // receiver may be changed in place and returned. Callers that need the original unchanged
        // must mark it shared first.
        final Monomial ret = copyIfShared();
        ret.coefficient = ret.coefficient.divideScalar(other).getStyle();
        return ret.markShared();
    }

    /**
     * Get the additive inverse of the term, which has the negated coefficient.
     *
     * @return the inverse of the term
     */
    public Monomial inverse()
    {
        // Same copy-on-write steps as divideByScalar, with the coefficient negated, e.g. 3x^2
        // becomes -3x^2.
        final Monomial ret = copyIfShared();
        ret.coefficient = ret.coefficient.negated().getStyle();
        return ret.markShared();
    }

    /**
     * Same as inverse(), widened to Algebraic.
     */
    public Algebraic negated()
    {
        return inverse();
    }

    public Algebraic<?> reduce()
    {
        // Builds the fraction 1 over this monomial and lets Fraction2.simplify and
        // Polynomials.asFraction put it in final form. The result is the reciprocal of this
        // monomial in whatever form asFraction produces.
        return Polynomials.asFraction(new Fraction2(new Polynomial(new Monomial(IntValue.ONE)), new Polynomial(this)).simplify());
    }

    public Algebraic multiply(final Algebraic h)
    {
        // Sum and Fraction2 operands do the multiplication themselves, and a Polynomial multiplies
        // each of its terms by this one. Only a Monomial operand is handled here, through
        // multiplyBy.
        try
        {
            if (h instanceof Sum)
                return h.multiply(this);
            if (h instanceof Fraction2)
                return h.multiply(this);
            if (h instanceof Polynomial)
            {
                return ((Polynomial) h).multiplyByTerm(this);
            }
            if (h instanceof Monomial)
                return multiplyBy((Monomial) h);
            throw new EvalException("Incompatible class: "+h.getClass());
        }
        catch (final Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public Algebraic divide(final Algebraic h)
    {
        try
        {
            // A Sum divisor is handled as multiplication by whatever h.reduce() returns.
            if (h instanceof Sum)
                return multiply(h.reduce());
            if (h instanceof Fraction2)
            {
                // a / (n / d) = (d * a) / n
                final Fraction2 fraction = (Fraction2) h;
                final Polynomial numerator = fraction.denominator.multiplyByTerm(this);
                return Polynomials.asFraction(new Fraction2(numerator, fraction.numerator).simplify());
            }
            // Polynomial and Monomial divisors both become a Fraction2 of two polynomials,
            // simplified and then converted by Polynomials.asFraction, which chooses the form of
            // the result.
            if (h instanceof Polynomial)
                return Polynomials.asFraction(new Fraction2(new Polynomial(this), (Polynomial) h).simplify());
            if (h instanceof Monomial)
                return Polynomials.asFraction(new Fraction2(new Polynomial(this), new Polynomial((Monomial) h)).simplify());
            throw new EvalException("Incompatible class: "+h.getClass());
        }
        catch (final Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Multiply this term by a scalar value
     *
     * @param h the value to multiply this term by
     * @return this term multiplied by the value
     */
    public Monomial multiplyScalar(final NumericValue h)
    {
        // Scales only the coefficient, e.g. 3x with h = 2 gives 6x, using the same copy-on-write
        // steps as the other helpers.
        final Monomial ret = copyIfShared();
        ret.coefficient = ret.coefficient.multiplyScalar(h).getStyle();
        return ret.markShared();
    }

    /**
     * Multiplies the coefficient by a whole Term and leaves the variables as they are; multiplyBy
     * uses it for the other monomial's coefficient.
     */
    public Monomial timesCoefficient(final Term scalar)
    {
        final Monomial ret = copyIfShared();
        ret.coefficient = ret.coefficient.multiply(scalar).getStyle();
        return ret.markShared();
    }

    /**
     * Used by divideBy. When the two terms are not both Polynomial2, the coefficient is multiplied
     * by the divisor's reciprocal, e.g. 6 divided by 2 becomes 6 times 1/2.
     */
    public Monomial divideCoefficient(final Term divisor)
    {
        final Monomial ret = copyIfShared();
        if (ret.coefficient instanceof Polynomial2 && divisor instanceof Polynomial2)
        {
            final Polynomial2 quotient = (Polynomial2) ret.coefficient.getFormula();
            quotient.mulPoly((Polynomial2) divisor);
            ret.coefficient = quotient.getStyle();
        }
        else
            ret.coefficient = ret.coefficient.multiply(divisor.reciprocal()).getStyle();
        return ret.markShared();
    }

    /**
     * Multiply this monomial by a power of a variable. The exponents of the same
     * variable are added; a variable whose exponent becomes zero is removed.
     *
     * @param key the variable
     * @param value the exponent
     * @return the product
     */
    public Monomial multiplyPower(final VariableRef key, final RealValue value)
    {
        final Monomial ret = copyIfShared();

        // For example, x^2 times x^3 stores x^5, x^2 times x^-2 removes x, and a variable not yet
        // present, such as y, is added as y^value.
        final RealValue e2 = ret.powers.get(key);
        if (e2 == null)
            ret.powers.put(key, value);
        else
        {
            final RealValue sum = e2.add(value);
            if (NumberConversions.isZero((us.evveno.function.Expr) sum))
                ret.powers.remove(key);
            else
                ret.powers.put(key, sum);
        }
        return ret.markShared();
    }

    /**
     * Counterpart of multiplyPower, used by divideBy and differentiate. A variable not yet present
     * is stored with the negated exponent. A result that tests as zero removes the variable, so no
     * zero exponent is stored.
     */
    public Monomial dividePower(final VariableRef key, final RealValue value)
    {
        final Monomial ret = copyIfShared();

        final RealValue e2 = ret.powers.get(key);
        if (e2 == null)
            ret.powers.put(key, value.negate());
        else
        {
            final RealValue difference = value.convert(e2).subtract(value);
            if (NumberConversions.isZero((us.evveno.function.Expr) difference))
                ret.powers.remove(key);
            else
                ret.powers.put(key, difference);
        }
        return ret.markShared();
    }

    /**
     * Multiplies the coefficients, then merges the other monomial's exponents one variable at a
     * time, e.g. 2x*y times 3x gives 6x^2*y.
     */
    public Monomial multiplyBy(final Monomial other)
    {
        Monomial product;
        // When other is this same object, a fresh copy is always taken. Otherwise the in-place
        // helpers below could change the monomial that is also being read as the operand.
        if (other != this)
            product = copyIfShared();
        else
            product = copy2();
        product = product.timesCoefficient(other.coefficient);

        for (final Map.Entry<VariableRef, RealValue> entry: other.powers.entrySet())
            product = product.multiplyPower(entry.getKey(), entry.getValue());
        return product.markShared();
    }

    /**
     * Replaces the variables that pat matches. A copy is made only at the first replaced variable,
     * so a monomial with no match comes back as this same object.
     */
    public Algebraic<?> substituteExpr(final SymbolRef pat, final Expr value)
    {
        Algebraic result = this;
        Monomial copy = null;
        Algebraic product = null;
        // factors that turned into expressions which are neither numbers nor variables
        final Map pending = new HashMap<>();
        for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
        {
            final VariableRef key = entry.getKey();
            final us.evveno.function.Expr replaced = key.substitute2(pat, value);
            // The identity test treats a returned reference identical to key as an unchanged
            // variable.
            if (key != replaced)
            {
                // A numeric replacement folds into the coefficient as value^exponent, e.g. x^2*y
                // with x = 3 gives 9y.
                if (replaced instanceof NumericValue)
                {
                    if (product == null)
                    {
                        copy = copy2();
                        product = copy;
                    }
                    copy.powers.remove(key);
                    copy = copy.multiplyScalar(((NumericValue) replaced).pow(entry.getValue()));
                    product = copy;
                    continue;
                }
                // A variable replacement renames the factor and merges exponents, so x*y with x
                // replaced by y gives y^2.
                if (replaced instanceof VariableRef)
                {
                    if (product == null)
                    {
                        copy = copy2();
                        product = copy;
                    }
                    copy.powers.remove(key);
                    copy = copy.multiplyPower((VariableRef) replaced, entry.getValue());
                    product = copy;
                    continue;
                }
                // Any other replacement waits for the second pass, keyed by the original variable.
                pending.put(key, replaced);
            }
        }
        if (pending.isEmpty())
        {
            // Only numbers and renames occurred, so the changed copy is returned, marked shared.
            if (product != null)
                result = copy.markShared();
        }
        else
        {
            if (product == null)
            {
                copy = copy2();
                product = copy;
            }
            // variables() is a live key-set view, so this removes the pending variables from the
            // copy's map before their replacements are multiplied back in.
            copy.variables().removeAll(pending.keySet());
            for (final Map.Entry entry : (Set<Map.Entry>) pending.entrySet())
            {
                // Exponents are read from this monomial, not from the copy, because the copy no
                // longer holds these variables.
                final RealValue exponent = powerOf((VariableRef) entry.getKey());
                // -1 marks an exponent that isn't an IntValue. Such exponents, like negative
                // integers, go through the PowerNode path below.
                int intExponent = -1;
                if (exponent instanceof IntValue)
                    intExponent = ((IntValue) exponent).bigIntegerValue().intValue();
                final us.evveno.function.Expr replacement = (us.evveno.function.Expr) entry.getValue();
                // Positive integer powers multiply by the replacement as converted by asFraction.
                // It is first raised with Polynomials.powerRatio when the power is above one, e.g.
                // x^3 with x = a+b multiplies by (a+b) to the third.
                if (intExponent > 0)
                {
                    final Algebraic factor = Polynomials.asFraction((us.evveno.function.Expr) replacement);
                    product = intExponent == 1 ? product.multiply(factor) : product.multiply(Polynomials.powerRatio(factor, intExponent));
                    continue;
                }
                // A zero exponent contributes the factor one, so it is skipped.
                if (intExponent == 0)
                    continue;
                // Negative or non-integer exponents multiply by a PowerNode of the replacement,
                // converted through asFraction.
                product = product.multiply(Polynomials.asFraction((us.evveno.function.Expr) new PowerNode(replacement, exponent)));
            }
            result = (Algebraic) product.share();
        }
        return result;
    }

    public NumericValue evaluateRelation(final CalcContext context)
    {
        // Starts from the coefficient's value and multiplies in each variable's value raised to
        // its exponent, e.g. 2x^3 with x = 2 gives 16. Zero exponents are skipped, and an exponent
        // identical to IntValue.ONE multiplies without calling pow.
        NumericValue value = coefficient.evaluateRelation(context);
        for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
        {
            final VariableRef key = entry.getKey();
            final RealValue exponent = entry.getValue();
            if (NumberConversions.isZero((us.evveno.function.Expr) exponent))
                continue;
            if (exponent == IntValue.ONE)
            {
                value = value.multiply(key.evaluateRelation(context));
                continue;
            }
            value = value.multiply(key.evaluateRelation(context).pow(exponent));
        }
        return value;
    }

    /**
     * Differentiates with respect to var by the chain rule through key.differentiate, so each
     * variable may itself depend on var.
     */
    public us.evveno.function.Expr differentiate(final SymbolRef var)
    {
        us.evveno.function.Expr result;
        // With no variables the monomial is constant, so its derivative is zero.
        if (powers.size() == 0)
            result = IntValue.ZERO;
        else if (powers.size() > 1)
        {
            // Several variables use the product rule. Starting from an empty Polynomial, it adds,
            // for each variable, the derivative of its power times the untouched rest.
            Algebraic sum = new Polynomial();
            for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
            {
                final VariableRef key = entry.getKey();
                final RealValue value = entry.getValue();
                if (!NumberConversions.isZero((us.evveno.function.Expr) value))
                {
                    // With exponent one, the factor's derivative is just inner. The term is the
                    // rest without key, multiplied by inner unless inner is one.
                    if (NumberConversions.isOne(value))
                    {
                        final us.evveno.function.Expr inner = key.differentiate(var);
                        if (!NumberConversions.isZero(inner))
                        {
                            final Monomial rest = copy2();
                            rest.powers.remove(key);
                            sum = !NumberConversions.isOne(inner) ? sum.add(rest.multiply(Polynomials.asFraction((us.evveno.function.Expr) inner.simplify()))) : sum.add(rest);
                        }
                        continue;
                    }
                    final us.evveno.function.Expr inner = key.differentiate(var);
                    if (!NumberConversions.isZero(inner))
                    {
                        // For other exponents, dividePower takes one power of key out and the
                        // coefficient is scaled by the exponent. The term is multiplied by inner
                        // unless inner is one.
                        final Monomial term = copy2().dividePower(key, IntValue.ONE);
                        // This cast assumes a NumericValue exponent. The coefficient is copied
                        // with getFormula before it is scaled.
                        term.coefficient = term.coefficient.getFormula().multiplyScalar((NumericValue) value).getStyle();
                        sum = (!NumberConversions.isOne(inner) ? sum.add(term.multiply(Polynomials.asFraction((us.evveno.function.Expr) inner.simplify()))) : sum.add(term));
                    }
                }
            }
            result = sum.simplify();
        }
        else
        {
            // Single variable: for 3x^4 with inner 1, the coefficient becomes 3*4 = 12 and the
            // exponent 4-1 = 3, giving 12x^3. A zero inner or zero exponent gives zero, and
            // exponent one gives the coefficient times inner.
            final VariableRef variable = powers.firstKey();
            final RealValue exponent = powers.get(variable);
            final us.evveno.function.Expr inner = variable.differentiate(var);
            if (NumberConversions.isZero(inner))
                result = IntValue.ZERO;
            else if (NumberConversions.isZero((us.evveno.function.Expr) exponent))
                result = IntValue.ZERO;
            else if (NumberConversions.isOne(exponent))
                result = NumberConversions.isOne(inner) ? coefficient : new Product(coefficient, inner).simplify();
            else
            {
                final Monomial term = new Monomial();
                term.coefficient = coefficient.getFormula().multiplyScalar((NumericValue) exponent).getStyle();
                term.powers.put(variable, exponent.subtract(IntValue.ONE));
                result = NumberConversions.isOne(inner) ? term : term.multiply(Polynomials.asFraction((us.evveno.function.Expr) inner.simplify())).simplify();
            }
        }
        return result;
    }

    /**
     * Multiplies the coefficient's limit by each factor's limit. A factor's limit comes from
     * PowerNode.evalPowerWith, and the factors are combined through multiplyLimits. The loop stops
     * at the first NaN product.
     */
    public LimitValue evaluateAt(final LimitPoint context) throws EvalException
    {
        LimitValue result = this.coefficient.evaluateAt(context);
        for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
        {
            final VariableRef key = entry.getKey();
            final RealValue value = entry.getValue();
            result = multiplyLimits(result, PowerNode.evalPowerWith(key.evaluateAt(context), new LimitValue(value), context, key, value), context);
            if (result.isNaN())
                break;
        }
        if (result.isNaN())
        {
            // retry on the whole product when only the limit variable occurs
            us.evveno.function.Expr product = this.coefficient;
            // The rebuilt expression unwraps SubstituteExpression factors and raises them with
            // PowerNode unless the exponent is one. Any other variable that isn't the limit
            // variable sets product to null, and the NaN result stands.
            for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
            {
                final VariableRef key = entry.getKey();
                us.evveno.function.Expr factor = key;
                final RealValue value = entry.getValue();
                if (factor instanceof SubstituteExpression)
                {
                    final us.evveno.function.Expr power = value.isSimilar((NumericValue) IntValue.ONE) ? ((SubstituteExpression) factor).getExpr()
                            : new PowerNode(((SubstituteExpression) factor).getExpr(), value);
                    product = new Product(product, power);
                    continue;
                }
                if (!key.sameAs((Expr) context.getVariable()))
                {
                    product = null;
                    break;
                }
                if (!value.isSimilar((NumericValue) IntValue.ONE))
                    factor = new PowerNode(factor, value);
                product = new Product(product, factor);
            }
            if (product != null)
                result = product.evaluateAt(context);
        }
        // A null result from either stage is reported as LimitValue.UNDEFINED.
        return result == null ? LimitValue.UNDEFINED : result;
    }

    /**
     * Combines two factor limits by cases, each side being finite, infinite or limited, the last
     * being a range read through getLowerLimit and getUpperLimit. Unsettled cases either set
     * signOnly, which gives an infinity with the product of the signs, or fall through to
     * UNDEFINED.
     */
    protected LimitValue multiplyLimits(final LimitValue left, final LimitValue right, final LimitPoint context) throws EvalException
    {
        final NumericValue leftValue = left.getValue();
        final NumericValue rightValue = right.getValue();
        final int leftSign = left.getSignum();
        final int rightSign = right.getSignum();
        // when set, only the sign of the infinite result is known
        boolean signOnly = false;
        if (left.isFinite())
        {
            if (right.isFinite())
            {
                // When both sides are finite and both carry growth data, the growths are
                // multiplied and the sign follows the left growth, flipped when the product's sign
                // differs. Otherwise plain LimitValue multiplication is used.
                final Growth leftAsymptote = left.getGrowth();
                final Growth rightAsymptote = right.getGrowth();
                if (leftAsymptote != null && rightAsymptote != null)
                {
                    final Growth product = leftAsymptote.multiply(rightAsymptote);
                    if (product != null)
                        return product.sign() != leftAsymptote.sign() ? LimitValue.ofSignumGrowth(-leftAsymptote.sign(), product) : LimitValue.ofSignumGrowth(leftAsymptote.sign(), product);
                }
                return left.multiply(right);
            }
            if (right.isInfinite())
            {
                // Finite numeric times infinite compares the reciprocal of the finite growth with
                // the infinite growth. Greater gives a finite value with a sign and growth,
                // smaller gives an infinity, and equal rates ask toLimitBase for a finite ratio.
                if (left.isNumeric())
                {
                    final Growth leftAsymptote = left.getGrowth();
                    final Growth rightAsymptote = right.getGrowth();
                    if (leftAsymptote != null && rightAsymptote != null)
                    {
                        final Growth inverse = leftAsymptote.reciprocal();
                        final int order = inverse.compareTo(rightAsymptote);
                        if (order > 0)
                        {
                            final Growth product = leftAsymptote.multiply(rightAsymptote);
                            if (product != null)
                                return product.sign() != leftAsymptote.sign() ? LimitValue.ofSignumGrowth(-left.getSignum(), product)
                                        : LimitValue.ofSignumGrowth(left.getSignum(), product);
                        }
                        else if (order < 0)
                        {
                            final Growth product = leftAsymptote.multiply(rightAsymptote);
                            if (product != null)
                                return product.sign() != rightAsymptote.sign() ? LimitValue.ofInfinity(-rightAsymptote.sign(), product)
                                        : LimitValue.ofInfinity(rightAsymptote.sign(), product);
                        }
                        else
                        {
                            final Term ratio = inverse.toLimitBase(rightAsymptote);
                            if (ratio != null)
                                return new LimitValue(ratio);
                        }
                    }
                }
                else
                {
                    // Finite non-numeric times infinite rescales the infinite growth by the finite
                    // value; if that yields nothing, only the sign is kept.
                    final Growth rightAsymptote = right.getGrowth();
                    if (rightAsymptote != null)
                    {
                        final Growth scaled = rightAsymptote.withValue(leftValue);
                        if (scaled != null)
                            return scaled.sign() != rightAsymptote.sign() ? LimitValue.ofInfinity(-rightAsymptote.sign(), scaled) : LimitValue.ofInfinity(rightAsymptote.sign(), scaled);
                    }
                    signOnly = true;
                }
            }
            // Finite times a range: a zero finite value gives LimitValue.ofSignum of the two
            // signs, otherwise both bounds are scaled, e.g. 2 times [1,3] gives [2,6].
            if (right.isLimited())
                return NumberConversions.isZero((us.evveno.function.Expr) leftValue) ? LimitValue.ofSignum(leftSign * rightSign)
                        : new LimitValue(leftValue.multiply(right.getLowerLimit()), leftValue.multiply(right.getUpperLimit()));
        }
        else if (left.isInfinite())
        {
            if (right.isFinite())
            {
                // Infinite times finite numeric mirrors the earlier case with the sides swapped:
                // the infinite growth is compared with the reciprocal of the finite one.
                if (right.isNumeric())
                {
                    final Growth leftAsymptote = left.getGrowth();
                    final Growth rightAsymptote = right.getGrowth();
                    if (leftAsymptote != null && rightAsymptote != null)
                    {
                        final Growth inverse = rightAsymptote.reciprocal();
                        final int order = leftAsymptote.compareTo(inverse);
                        if (order > 0)
                        {
                            final Growth product = leftAsymptote.multiply(rightAsymptote);
                            if (product != null)
                                return product.sign() != leftAsymptote.sign() ? LimitValue.ofInfinity(-leftAsymptote.sign(), product)
                                        : LimitValue.ofInfinity(leftAsymptote.sign(), product);
                        }
                        else if (order < 0)
                        {
                            final Growth product = leftAsymptote.multiply(rightAsymptote);
                            if (product != null)
                                return product.sign() != rightAsymptote.sign() ? LimitValue.ofSignumGrowth(-rightAsymptote.sign(), product)
                                        : LimitValue.ofSignumGrowth(rightAsymptote.sign(), product);
                        }
                        else
                        {
                            final Term ratio = leftAsymptote.toLimitBase(inverse);
                            if (ratio != null)
                                return new LimitValue(ratio);
                        }
                    }
                }
                else
                {
                    // Infinite times finite non-numeric rescales the infinite growth by the finite
                    // value, else only the sign is kept.
                    final Growth leftAsymptote = left.getGrowth();
                    if (leftAsymptote != null)
                    {
                        final Growth scaled = leftAsymptote.withValue(rightValue);
                        if (scaled != null)
                            return scaled.sign() != leftAsymptote.sign() ? LimitValue.ofInfinity(-leftAsymptote.sign(), scaled) : LimitValue.ofInfinity(leftAsymptote.sign(), scaled);
                    }
                    signOnly = true;
                }
            }
            else if (right.isInfinite())
            {
                // Two infinities: the multiplied growths give an infinity signed like the left
                // growth, flipped when the product's sign differs. Without growth data only the
                // sign is kept.
                final Growth leftAsymptote = left.getGrowth();
                final Growth rightAsymptote = right.getGrowth();
                if (leftAsymptote != null && rightAsymptote != null)
                {
                    final Growth product = leftAsymptote.multiply(rightAsymptote);
                    if (product != null)
                        return product.sign() != leftAsymptote.sign() ? LimitValue.ofInfinity(-leftAsymptote.sign(), product) : LimitValue.ofInfinity(leftAsymptote.sign(), product);
                }
                signOnly = true;
            }
            else if (right.isLimited() && rightSign != 0)
                signOnly = true;
        }
        else if (left.isLimited())
        {
            // Range times finite: a numeric right side gives only a sign through ofSignum,
            // otherwise both bounds are multiplied by the right value.
            if (right.isFinite())
                return right.isNumeric() ? LimitValue.ofSignum(leftSign * rightSign) : new LimitValue(left.getLowerLimit().multiply(rightValue), left.getUpperLimit().multiply(rightValue));
            if (right.isInfinite())
            {
                // Range times infinity settles to a signed infinity only when the range reports a
                // nonzero sign.
                if (leftSign != 0)
                    signOnly = true;
            }
            else if (right.isLimited())
            {
                RealValue low;
                RealValue high;
                // For two ranges, the pair of bound products is chosen from the sign that each
                // range reports.
                if (rightSign != 0)
                {
                    if (leftSign == rightSign)
                    {
                        low = left.getLowerLimit().multiply(right.getLowerLimit());
                        high = left.getUpperLimit().multiply(right.getUpperLimit());
                    }
                    else if (leftSign == -rightSign)
                    {
                        low = left.getLowerLimit().multiply(right.getUpperLimit());
                        high = left.getUpperLimit().multiply(right.getLowerLimit());
                    }
                    else if (rightSign > 0)
                    {
                        low = left.getLowerLimit().multiply(right.getUpperLimit());
                        high = left.getUpperLimit().multiply(right.getUpperLimit());
                    }
                    else
                    {
                        low = left.getLowerLimit().multiply(right.getLowerLimit());
                        high = left.getUpperLimit().multiply(right.getLowerLimit());
                    }
                }
                else if (leftSign > 0)
                {
                    low = left.getUpperLimit().multiply(right.getLowerLimit());
                    high = left.getUpperLimit().multiply(right.getUpperLimit());
                }
                else if (leftSign < 0)
                {
                    low = left.getLowerLimit().multiply(right.getUpperLimit());
                    high = left.getLowerLimit().multiply(right.getLowerLimit());
                }
                else
                {
                    // When both signs are zero, the upper bound is the larger of lower*lower and
                    // upper*upper, and the lower bound is the smaller of the two cross products.
                    // For example, [-1,2] times [-3,4] gives high = max(3, 8) = 8 and low =
                    // min(-6, -4) = -6.
                    high = left.getLowerLimit().multiply(right.getLowerLimit());
                    final RealValue otherHigh = left.getUpperLimit().multiply(right.getUpperLimit());
                    if (high.compareValue(otherHigh) < 0)
                        high = otherHigh;
                    low = left.getUpperLimit().multiply(right.getLowerLimit());
                    final RealValue otherLow = left.getLowerLimit().multiply(right.getUpperLimit());
                    if (low.compareValue(otherLow) > 0)
                        low = otherLow;
                }
                return new LimitValue(low, high);
            }
        }
        if (signOnly)
        {
            // When only the sign is known, the product of the signs picks positive or negative
            // infinity, and a zero product falls through to UNDEFINED.
            final int sign = leftSign * rightSign;
            if (sign > 0)
                return LimitValue.POSITIVE_INFINITY;
            if (sign < 0)
                return LimitValue.NEGATIVE_INFINITY;
        }
        return LimitValue.UNDEFINED;
    }

    /**
     * Builds a new monomial from a simplified coefficient and the nonzero exponents only. This
     * object is never changed, and its simplified flag stays as it was.
     */
    public us.evveno.function.Expr simplify()
    {
        try
        {
            us.evveno.function.Expr result = this;
            if (!simplified)
            {
                final Monomial simple = new Monomial();
                // Numeric coefficients are stored as constant terms, other Term results through
                // getStyle, and ConstantFunction results through TermBuilder.fromRational. Any
                // other kind trips the assertion when assertions are on.
                final us.evveno.function.Expr coeff = coefficient.simplify();
                if (coeff instanceof NumericValue)
                {
                    // A zero coefficient collapses the whole monomial to zero, whatever its
                    // variables; a NaN real coefficient raises an EvalException.
                    if (NumberConversions.isZero(coeff))
                        return IntValue.ZERO;
                    if (coeff instanceof RealNumber && Double.isNaN(((RealNumber) coeff).doubleValue()))
                        throw new EvalException("NaN factor");
                    simple.coefficient = TermBuilder.constant((NumericValue) coeff);
                }
                else if (coeff instanceof Term)
                    simple.coefficient = ((Term) coeff).getStyle();
                else if (coeff instanceof ConstantFunction)
                    simple.coefficient = TermBuilder.fromRational((ConstantFunction) coeff);
                else
                    assert false : coeff;
                simple.powers = new TreeMap<>();
                for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
                {
                    final VariableRef key = entry.getKey();
                    final RealValue value = entry.getValue();
                    if (!NumberConversions.isZero((us.evveno.function.Expr) value))
                        simple.powers.put(key, value);
                }
                // With every exponent gone, the result is the simplified coefficient alone, so
                // simplify can return a non-Monomial, e.g. 5x^0 gives 5.
                if (simple.powers.size() == 0)
                    result = simple.coefficient.simplify();
                else
                {
                    // Marked simplified so a later simplify returns it as is, and marked shared so
                    // the helpers copy it before changing it.
                    simple.simplified = true;
                    result = simple.markShared();
                }
            }
            return result;
        }
        catch (final Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public int getSeries()
    {
        // Returns a precedence level used for parentheses. That is the coefficient's own level for
        // a constant, the variable's level for a bare variable with coefficient one, 180 for a
        // single variable to another power with coefficient one, and 140 for any other product.
        int p = 0;
        if (powers.size() == 0)
            p = coefficient.precedence();
        else if (powers.size() == 1 && NumberConversions.isOne(coefficient))
        {
            final VariableRef a = powers.firstKey();
            if (NumberConversions.isOne(powers.get(a)))
                p = a.getSeries();
            else
                p = 180;
        }
        else
            p = 140;
        return p;
    }

    public ExprType getType()
    {
        return ExprType.Number;
    }

    @Override
    public String toString()
    {
        return format3(false);
    }

    public String format3(final boolean outputSimple)
    {
        // first tracks whether the next variable still needs no separator. It stays true after a
        // bare "-" or an omitted 1, so no separator follows them.
        boolean first = true;

        final StringBuilder result = new StringBuilder();

        final String s = coefficient.format3(outputSimple);
        final int prec = coefficient.precedence();

        // With variables present, a coefficient printed as -1 becomes a leading minus and one
        // printed as 1 is left out. Without variables the coefficient is printed as is. Other
        // coefficients with precedence below 130 are parenthesized.
        if (powers.size() == 0)
            result.append(s);
        else if ("-1".equals(s))
            result.append("-");
        else if ("1".equals(s))
            first = true;
        else
        {
            first = false;
            if (prec < 130)
                result.append('(');
            result.append(s);
            if (prec < 130)
                result.append(')');
        }

        for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
        {
            final VariableRef key = entry.getKey();

            if (!first)
            {
                // Variables of kind Normal are written next to each other with no operator; other
                // kinds are joined with "*".
                if (key.getFormula() == SymbolKind.Normal)
                    result.append("");
                else
                    result.append("*");
            }
            else
                first = false;

            final RealValue value = entry.getValue();
            boolean valueIsOne = NumberConversions.isOne(value);
            // A variable is parenthesized when its level is at most 180 and it carries a power, or
            // when its level is below 140 in any case. An exponent whose level is below 180 is
            // parenthesized as well.
            if (key.getSeries() <= 180 && !valueIsOne || key.getSeries() < 140)
            {
                result.append("(");
                result.append(key.format3(outputSimple));
                result.append(")");
            }
            else
            {
                result.append(key.format3(outputSimple));
            }

            if (!valueIsOne)
            {
                result.append("^");
                if (value.precedence() < 180)
                {
                    result.append("(");
                    result.append(value.format3(outputSimple));
                    result.append(")");
                }
                else
                {
                    result.append(value.format3(outputSimple));
                }
            }
        }
        return result.toString();
    }

    /**
     * Same layout as format3, but writes into sb and always separates variables with "*". Only the
     * constant case passes the caller's context on; the other parts get fixed levels: 0 inside
     * parentheses, 130 for the coefficient and variables, and 180 for exponents.
     */
    public void appendTo(final StringBuilder sb, final int context)
    {
        boolean first = true;

        // The coefficient's toString decides the -1 and 1 special cases, as format3 does with its
        // own text.
        final String s = coefficient.toString();

        if (powers.size() == 0)
            coefficient.appendTo(sb, context);
        else if ("-1".equals(s))
        {
            first = true;
            sb.append("-");
        }
        else if ("1".equals(s))
            first = true;
        else
        {
            first = false;
            if (coefficient.precedence() < 130)
            {
                sb.append('(');
                coefficient.appendTo(sb, 0);
                sb.append(')');
            }
            else
            {
                coefficient.appendTo(sb, 130);
            }
        }

        for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
        {
            final VariableRef key = entry.getKey();

            if (!first)
            {
                sb.append("*");
            }
            else
            {
                first = false;
            }

            final RealValue value = entry.getValue();
            boolean valueIsOne = NumberConversions.isOne(value);

            if (key.getSeries() <= 180 && !valueIsOne || key.getSeries() < 140)
            {
                sb.append("(");
                key.appendTo(sb, 0);
                sb.append(")");
            }
            else
                key.appendTo(sb, 130);

            if (!valueIsOne)
            {
                sb.append("^");
                if (value.precedence() < 180)
                {
                    sb.append("(");
                    value.appendTo(sb, 0);
                    sb.append(")");
                }
                else
                    value.appendTo(sb, 180);
            }
        }
    }

    /**
     * Format the powers of this term as a string.
     *
     * @return a string in the form <tt>x^4*y^3*z^2*</tt>, each factor followed by <tt>*</tt>
     */
    public String formatPowers()
    {
        // An exponent of one is still written after "^". The coefficient is left out, and an empty
        // map gives an empty string.
        final StringBuilder ret = new StringBuilder();
        for (final Map.Entry<VariableRef, RealValue> entry: powers.entrySet())
        {
            final VariableRef key = entry.getKey();
            final NumericValue value = entry.getValue();
            ret.append(key.toString());
            ret.append("^");
            ret.append(value.toString());
            ret.append("*");
        }
        return ret.toString();
    }

    /**
     * Returns the coefficient of this monomial.
     *
     * @return the coefficient
     */
    public Term getCoefficient()
    {
        return coefficient;
    }

    /**
     * <p>
     * Gets the exponents of this monomial
     * </p>
     *
     * @return the map containing the variables and powers of this monomial
     */
    public SortedMap<VariableRef, RealValue> getPowers()
    {
        // Returns the live map, not a copy, so changes made through it alter this monomial even
        // when it is marked shared.
        return powers;
    }

    public Set<VariableRef> variables()
    {
        // Live key set of powers; removing a variable from it removes that variable's entry, which
        // substituteExpr relies on.
        return powers.keySet();
    }

    /**
     * Count of markShared calls. While it is above zero, copyIfShared, and so every in-place
     * helper, works on a fresh copy. Nothing in this class lowers it.
     */
    protected int sharers;

    public Monomial markShared()
    {
        sharers++;
        return this;
    }

    /**
     * Returns this same object only when it has never been marked shared, which lets a freshly
     * built monomial be updated in place.
     */
    public Monomial copyIfShared()
    {
        final Monomial result = this;
        assert sharers >= 0;
        if (sharers > 0)
            return copy2();
        return result;
    }

    public Monomial copy2()
    {
        // The copy starts unshared. Its coefficient comes through unshare().getStyle(), and its
        // new TreeMap holds the same variable and exponent references, so changing an exponent on
        // the copy leaves this map alone.
        final Monomial copy = new Monomial();
        copy.coefficient = coefficient.unshare().getStyle();
        copy.powers = new TreeMap<>(powers);
        return copy;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o instanceof Monomial)
            return sameFactors((Monomial)o);
        return false;
    }

    public boolean sameAs(final Expr h)
    {
        if (h instanceof Monomial)
            return sameFactors((Monomial)h);
        return false;
    }

    public boolean sameFactors(final Monomial monol)
    {
        // Requires coefficients equal by sameValue and the two power maps equal entry by entry.
        // equals and sameAs both use this for Monomial arguments and return false for anything
        // else.
        if (!coefficient.sameValue(monol.coefficient))
            return false;
        if (!powers.equals(monol.powers))
            return false;
        return true;
    }

    public boolean isEquivalent(final Expr h)
    {
        boolean eq = false;

        if (h instanceof Monomial)
        {
            final Monomial mono = (Monomial) h;
            // Looser than sameFactors: the coefficients need only sameForm, and the maps are
            // compared with NodeLists.equalMaps.
            if (coefficient.sameForm(mono.coefficient))
            {
                if (NodeLists.equalMaps(powers, mono.powers))
                    eq = true;
            }
        }
        return eq;
    }

    public Expr isNumeric()
    {
        return simplify();
    }

    /**
     * Both substitution entry points go to substituteExpr.
     */
    public us.evveno.function.Expr substitute(final SymbolRef pat, final Expr value)
    {
        return substituteExpr(pat, value);
    }

    public us.evveno.function.Expr substitute2(final SymbolRef pat, final Expr value)
    {
        return substituteExpr(pat, value);
    }

    /**
     * Evaluates to the numeric value from evaluateRelation.
     */
    public Function evaluate(final CalcContext engine)
    {
        return evaluateRelation(engine);
    }

    /**
     * The Shareable methods map to copy2 and markShared.
     */
    public Shareable copy()
    {
        return copy2();
    }

    public Shareable share()
    {
        return markShared();
    }

    @Override
    public int hashCode()
    {
        // Combines the coefficient's hash with the map's hash, which is the sum of its entries'
        // hashes.
        return coefficient.hashCode() ^ powers.hashCode();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The unchecked cast lets the original Throwable propagate unchanged, with T inferred at
        // call sites as an unchecked type. The RuntimeException return type lets callers write
        // "throw sneakyThrow(t)", so no return is needed after it.
        throw (T) thrown;
    }

    /**
     * Orders symbol references by their toString text, e.g. "a" before "b". The powers map uses
     * the keys' own ordering, not this comparator.
     */
    protected static final Comparator<SymbolRef> ORDER = new Comparator()
    {
        public int compare(final Object o1, final Object o2)
        {
            return compareNames((SymbolRef) o1, (SymbolRef) o2);
        }

        public int compareNames(final SymbolRef a1, final SymbolRef a2)
        {
            return a1.toString().compareTo(a2.toString());
        }
    };
}
