/*
 * Holds a sum made of a polynomial part plus a list of Fraction2 summands, shared copy-on-write
 * through shareCount. Every add, subtract, multiply and divide helper starts with copyIfShared,
 * changes the Sum it gets, and returns it after acquire(). A Sum returned by one of these helpers
 * is therefore copied before the next one changes it. The public add, subtract, multiply and
 * divide choose a helper from the operand's runtime class (Sum, Fraction2, Polynomial, Monomial)
 * and raise EvalException unchecked for anything else. commonTerm folds everything into one
 * fraction over a combined denominator; simplify and reduce are built on it. evaluateAt combines
 * the limits of the parts one at a time.
 */
package us.evveno.algebra.poly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.ExprType;
import us.evveno.expr.Function;
import us.evveno.expr.SymbolRef;
import us.evveno.function.VariableRef;
import us.evveno.expression.parse.Growth;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class Sum implements us.evveno.function.Expr, Algebraic {

    /**
     * Every assignment in this class goes through share2().
     */
    protected Polynomial constantPart;
    /**
     * Entries are added after retain(); the order is kept for formatting, equality and degree.
     */
    protected List<Fraction2>   terms = new ArrayList();

    /**
     * While true, simplify returns this unchanged.
     */
    protected boolean  normalized;
    /**
     * Counts acquire() calls; this class only increments it. Any positive value makes copyIfShared
     * copy before a change.
     */
    protected int      shareCount;

    @Override
    public us.evveno.function.Expr substitute2(SymbolRef symbol, Expr value) {
        // Both substitute forms delegate to substituteExpr.
        return substituteExpr(symbol, value);
    }

    @Override
    public Expr substitute(SymbolRef symbol, Expr value) {
        return substituteExpr(symbol, value);
    }

    @Override
    public Function evaluate(CalcContext context) {
        return evaluateRelation(context);
    }

    @Override
    public Expr isNumeric() {
        return simplify();
    }

    @Override
    public Shareable copy() {
        // Returns a new Sum whose parts are shared (share2/retain), not rebuilt.
        return deepCopy();
    }

    @Override
    public Shareable share() {
        // Returns this itself with its count raised, not a copy.
        return acquire();
    }

    @Override
    public Algebraic negated() {
        return negate();
    }

    public Sum() {
        this.constantPart = new Polynomial().share2();
    }

    public Sum(Monomial e) {
        this.constantPart = new Polynomial(e).share2();
    }

    public Sum(Polynomial e) {
        this.constantPart = e.share2();
    }

    /**
     * Starts with an empty polynomial part, so the sum is the single fraction.
     */
    public Sum(Fraction2 e) {
        this.constantPart = new Polynomial().share2();
        terms.add(e.retain());
    }

    @Override
    public RealValue numericValue(SymbolRef v1) {
        // Starts from the polynomial part's value. For each term it replaces the running value
        // with a convert call between the two values.
        RealValue z1 = constantPart.numericValue(v1);
        for (Fraction2 m1 : terms) {
            RealValue z2 = m1.numericValue(v1);
            // The value that does not compare greater is always the receiver of convert, and the
            // greater one is the argument.
            z1 = z2.compareValue(z1) > 0 ? z1.convert(z2) : z2.convert(z1);
        }
        return z1;
    }

    @Override
    public Algebraic add(Algebraic h1) {
        Sum z1;
        if (h1 instanceof Sum) {
            // Classes are tested in this order. Any other Algebraic reaches sneakyThrow, which
            // needs no throws clause here.
            z1 = addSum((Sum)h1);
        } else if (h1 instanceof Fraction2) {
            z1 = addTerm((Fraction2)h1);
        } else if (h1 instanceof Polynomial) {
            z1 = addMonomial((Polynomial)h1);
        } else if (h1 instanceof Monomial) {
            z1 = addConstant((Monomial)h1);
        } else {
            throw sneakyThrow(new EvalException("Incompatible class: " + h1.getClass()));
        }
        return z1;
    }

    public Sum addConstant(Monomial e1) {
        // For example, a Sum returned by an earlier add has shareCount 1, so this copies it and
        // the earlier Sum is left unchanged. A freshly constructed Sum has 0 and is changed in
        // place.
        Sum z1 = copyIfShared();
        z1.constantPart = z1.constantPart.plusTerm(e1).share2();
        return z1.acquire();
    }

    public Sum addMonomial(Polynomial i1) {
        Sum z1 = copyIfShared();
        z1.constantPart = z1.constantPart.plusPolynomial(i1).share2();
        return z1.acquire();
    }

    public Sum addTerm(Fraction2 m1) {
        Sum z1 = copyIfShared();
        z1.terms.add(m1.retain());
        return z1.acquire();
    }

    public Sum addSum(Sum d1) {
        Sum z1 = copyIfShared();
        // Adding a Sum with shareCount 0 to itself would otherwise iterate d1's list while adding
        // to that same ArrayList, which throws ConcurrentModificationException.
        if (z1 == d1) {
            z1 = deepCopy(); // Make deep copy
        }
        z1.constantPart = z1.constantPart.plusPolynomial(d1.constantPart).share2();
        for (Fraction2 m1 : d1.getTerms()) {
            z1.terms.add(m1.retain());
        }
        return z1.acquire();
    }

    @Override
    public Algebraic subtract(Algebraic h1) {
        Sum z1;
        if (h1 instanceof Sum) {
            z1 = subtractSum((Sum)h1);
        } else if (h1 instanceof Fraction2) {
            // For a Fraction2 this adds its reciprocal(), for a Polynomial its negate(), and for a
            // Monomial its inverse().
            z1 = addTerm(((Fraction2)h1).reciprocal());
        } else if (h1 instanceof Polynomial) {
            z1 = addMonomial(((Polynomial)h1).negate());
        } else if (h1 instanceof Monomial) {
            z1 = addConstant(((Monomial)h1).inverse());
        } else {
            throw sneakyThrow(new EvalException("Incompatible class: " + h1.getClass()));
        }
        return z1;
    }

    public Sum subtractSum(Sum d1) {
        Sum z1 = copyIfShared();
        // Same self-subtraction guard as in addSum.
        if (z1 == d1) {
            z1 = deepCopy(); // Make deep copy
        }
        z1.constantPart = z1.constantPart.plusPolynomial(d1.constantPart.negate()).share2();
        for (Fraction2 m1 : d1.getTerms()) {
            // Each of d1's fractions enters through reciprocal(), matching the Fraction2 case of
            // subtract.
            z1.terms.add(m1.reciprocal().retain());
        }
        return z1.acquire();
    }

    @Override
    public int degree() {
        // Only the polynomial part, or else the first fraction, is consulted; an empty Sum gives
        // 0.
        int n1 = 0;
        if (constantPart.termCount() > 0) {
            n1 = constantPart.degree();
        } else if (terms.size() != 0) {
            n1 = terms.get(0).degree();
        }
        return n1;
    }

    @Override
    public Algebraic multiply(Algebraic h1) {
        Sum z1;
        if (h1 instanceof Sum) {
            z1 = multiplySum((Sum)h1);
        } else if (h1 instanceof Fraction2) {
            z1 = multiplyTerm((Fraction2)h1);
        } else if (h1 instanceof Polynomial) {
            z1 = multiplyMonomial((Polynomial)h1);
        } else if (h1 instanceof Monomial) {
            z1 = multiplyConstant((Monomial)h1);
        } else {
            throw sneakyThrow(new EvalException("Incompatible class: " + h1.getClass()));
        }
        return z1;
    }

    public Sum multiplyTerm(Fraction2 m2) {
        Sum z1 = copyIfShared();
        // Each existing fraction is replaced in place in the list.
        for (int n1 = 0; n1 < z1.terms.size(); n1++) {
            Fraction2 m1 = z1.terms.get(n1).multiplyFraction(m2);
            z1.terms.set(n1, m1.retain());
        }
        // Runs after the loop so the new fraction is multiplied by m2 only once. The sum is then
        // left with no polynomial part.
        if (z1.constantPart.termCount() > 0) {
            // Convert constant to fraction
            Fraction2 m4 = new Fraction2(z1.constantPart, new Polynomial(new Monomial())).multiplyFraction(m2);
            z1.terms.add(0, m4.retain());
            z1.constantPart = new Polynomial().share2();
        }
        return z1.acquire();
    }

    public Sum multiplyConstant(Monomial e1) {
        Sum z1 = copyIfShared();
        // Unlike multiplyTerm, the polynomial part stays polynomial here, and fractions are scaled
        // term by term.
        if (z1.constantPart.termCount() > 0) {
            z1.constantPart = z1.constantPart.multiplyByTerm(e1).share2();
        }
        for (int n1 = 0; n1 < z1.terms.size(); n1++) {
            Fraction2 m1 = z1.terms.get(n1).multiplyMonomial(e1);
            z1.terms.set(n1, m1.retain());
        }
        return z1.acquire();
    }

    public Sum multiplyMonomial(Polynomial i1) {
        Sum z1 = copyIfShared();
        if (z1.constantPart.termCount() > 0) {
            z1.constantPart = z1.constantPart.multiplyPolynomial(i1).share2();
        }
        for (int n1 = 0; n1 < z1.terms.size(); n1++) {
            Fraction2 m1 = z1.terms.get(n1).multiplyPolynomial(i1);
            z1.terms.set(n1, m1.retain());
        }
        return z1.acquire();
    }

    public Sum multiplySum(Sum d1) {
        // Distributes: (p + f)·(q + g) is built as copy·q + copy·g. A fresh deepCopy per step
        // keeps this unchanged between steps. If d1 is empty the result is an empty Sum.
        Sum c2 = new Sum();
        Sum c3 = c2;
        if (d1.constantPart.termCount() > 0) {
            // The first addSum fills c2 in place (count 0). After it is acquired, each later
            // addSum works on a copy.
            c3 = c3.addSum(deepCopy().multiplyMonomial(d1.constantPart));
        }
        for (Fraction2 m1 : d1.getTerms()) {
            c3 = c3.addSum(deepCopy().multiplyTerm(m1));
        }
        return c3.acquire();
    }

    @Override
    public Algebraic divide(Algebraic h1) {
        Algebraic z1;
        if (h1 instanceof Sum) {
            // Sum and Fraction2 divisors are handled by multiplying with their reduce() result, so
            // the answer can be any Algebraic.
            z1 = multiply(h1.reduce());
        } else if (h1 instanceof Fraction2) {
            z1 = multiply(h1.reduce());
        } else if (h1 instanceof Polynomial) {
            z1 = divideMonomial((Polynomial)h1);
        } else if (h1 instanceof Monomial) {
            z1 = divideConstant((Monomial)h1);
        } else {
            throw sneakyThrow(new EvalException("Incompatible class: " + h1.getClass()));
        }
        return z1;
    }

    public Sum divideConstant(Monomial e1) {
        Sum z1 = copyIfShared();
        // Fractions are divided first. The polynomial part is added afterwards as p/e1 at index 0,
        // so it is not divided twice.
        for (int n1 = 0; n1 < z1.terms.size(); n1++) {
            Fraction2 m1 = z1.terms.get(n1).divideMonomial(e1);
            z1.terms.set(n1, m1.retain());
        }
        if (z1.constantPart.termCount() > 0) {
            // Convert constant to fraction
            z1.terms.add(0, new Fraction2(z1.constantPart, new Polynomial(e1)).retain());
            z1.constantPart = new Polynomial().share2();
        }
        return z1.acquire();
    }

    public Sum divideMonomial(Polynomial i1) {
        Sum z1 = copyIfShared();
        for (int n1 = 0; n1 < z1.terms.size(); n1++) {
            Fraction2 m1 = z1.terms.get(n1).dividePolynomial(i1);
            z1.terms.set(n1, m1.retain());
        }
        if (z1.constantPart.termCount() > 0) {
            // Convert constant to fraction
            z1.terms.add(0, new Fraction2(z1.constantPart, i1).retain());
            z1.constantPart = new Polynomial().share2();
        }
        return z1.acquire();
    }

    @Override
    public Algebraic<?> substituteExpr(SymbolRef v1, Expr e1) {
        Algebraic z1;
        // A value that is not polynomial-like leaves the sum unchanged. Otherwise the converted
        // value is substituted into each part, and the results are added onto the polynomial
        // part's result.
        if (Polynomials.isPolynomialLike(e1)) {
            Algebraic q1 = Polynomials.asFraction(e1);
            z1 = constantPart.substituteExpr(v1, q1);
            for (int n1 = 0; n1 < terms.size(); n1++) {
                Algebraic a1 = terms.get(n1).substituteExpr(v1, q1);
                z1 = z1.add(a1);
            }
        } else {
            z1 = this;
        }
        return z1;
    }

    /**
     * Folds the whole sum into one fraction and returns its reciprocal, as reduce does for every
     * Algebraic (divide relies on it).
     */
    @Override
    public Algebraic<?> reduce() {
        // Returns Fraction2.reduce() of the single fraction that commonTerm builds.
        Fraction2 m1 = commonTerm();
        Algebraic<?> b1 = m1.reduce();
        return b1;
    }

    public Fraction2 commonTerm() {
        Fraction2 m1;
        // With no fractions the result is the polynomial part over the one polynomial.
        if (terms.size() == 0) {
            m1 = new Fraction2(constantPart, new Polynomial(new Monomial(IntValue.ONE))).retain();
        } else {
            // Builds the shared denominator. For each later denominator, a non-empty gcd with the
            // running one multiplies it by extendedGcd(denominator, gcd)[0]; otherwise the whole
            // denominator is multiplied in.
            Polynomial q1 = terms.get(0).denominator.copy3();
            for (int n = 1; n < terms.size(); n++) {
                Fraction2 m2 = terms.get(n);
                Polynomial q2 = Polynomials.gcd(q1, m2.denominator);
                if (q2.termCount() > 0) {
                    Polynomial q3 = Polynomials.extendedGcd(m2.denominator, q2)[0];
                    q1 = q1.multiplyPolynomial(q3);
                } else {
                    q1 = q1.multiplyPolynomial(m2.denominator);
                }
            }
            q1 = Polynomials.toPolynomial(q1.simplify());
            Polynomial d1;
            if (constantPart.termCount() > 0) {
                d1 = constantPart.multiplyPolynomial(q1);
            } else {
                d1 = new Polynomial();
            }
            // With one fraction a/b, q1 is b, so the result is (p·b + a)/b.
            if (terms.size() == 1) {
                Fraction2 m2 = terms.get(0);
                d1 = d1.plusPolynomial(m2.numerator);
            } else {
                // With several fractions, each numerator is scaled by q1 and then replaced by
                // extendedGcd(scaled, its denominator)[0] before it is added.
                for (int n = 0; n < terms.size(); n++) {
                    Fraction2 m3 = terms.get(n);
                    Polynomial n4 = m3.numerator.multiplyPolynomial(q1);
                    Polynomial n5 = Polynomials.extendedGcd(n4, m3.denominator)[0];
                    d1 = d1.plusPolynomial(n5);
                }
            }
            d1 = Polynomials.toPolynomial(d1.simplify());
            // The folded fraction is returned already retained.
            m1 = new Fraction2(d1, q1).retain();
        }
        return m1;
    }

    @Override
    public us.evveno.function.Expr differentiate(SymbolRef v1) {
        us.evveno.function.Expr b1;
        // Without fractions the polynomial's derivative is returned directly. Otherwise the
        // derivatives are accumulated in fraction form, and non-fraction results are wrapped by
        // asFraction first.
        if (terms.size() == 0) {
            b1 = constantPart.differentiate(v1);
        } else {
            Algebraic z1 = Polynomials.asFraction(constantPart.differentiate(v1));
            for (Fraction2 m1 : terms) {
                us.evveno.function.Expr b2 = m1.differentiate(v1);
                if (b2 instanceof Fraction2) {
                    z1 = z1.add((Fraction2)b2);
                } else {
                    z1 = z1.add(Polynomials.asFraction(b2));
                }
            }
            b1 = z1.simplify();
        }
        return b1;
    }

    @Override
    public us.evveno.function.Expr simplify() {
        us.evveno.function.Expr b1 = this;
        if ( ! normalized) {
            // With no fractions the polynomial part simplifies on its own. Otherwise the whole sum
            // is folded by commonTerm and that fraction is simplified.
            if (terms.size() == 0) {
                b1 = constantPart.simplify();
            } else {
                Fraction2 s1 = commonTerm();
                if (true) {
                    b1 = s1.simplify();
                } else {
                    Sum d1 = new Sum();
                    d1.constantPart = constantPart.share2();
                    Map<String,Fraction2> m2 = new HashMap();
                    for (Fraction2 m1 : terms) {
                        us.evveno.function.Expr a1 = m1.simplify();
                        collectLikeTerms(d1, m2, a1);
                    }
                    b1 = d1.constantPart.simplify();
                    if (d1.terms.size() != 0) {
                        d1.constantPart = Polynomials.toPolynomial(b1).share2();
                        d1.normalized = true;
                        b1 = d1.acquire();
                    }
                }
            }
        }
        return b1;
    }

    protected void collectLikeTerms(Sum d1, Map<String,Fraction2> m1, us.evveno.function.Expr a1) {
        us.evveno.function.Expr a2;
        if (a1 instanceof Sum) {
            Sum d2 = (Sum)a1;
            d1 = d1.addMonomial(d2.getConstantPart());
            assert d2.getTerms().size() == 1;
            a2 = d2.getTerms().get(0);
        } else {
            a2 = a1;
        }
        if (a2 instanceof Fraction2) {
            Fraction2 m3 = (Fraction2)a2;
            Polynomial p1 = m3.getDenominator();
            p1.sortTerms();
            int c1 = p1.degree();
            if (c1 < 0) {
                p1 = p1.negate();
            }
            String str = p1.toString();
            if (m1.containsKey(str)) {
                Fraction2 m2 = m1.remove(str);
                d1.terms.remove(m2);
                Polynomial p2 = m2.getNumerator();
                us.evveno.function.Expr a3 = (c1 >= 0)
                    ? p2.plusPolynomial(m3.getNumerator())
                    : p2.minusPolynomial(m3.getNumerator());
                a3 = a3.simplify();
                if ( ! NumberConversions.isZero(a3)) {
                    collectLikeTerms(d1, m1, new Fraction2(Polynomials.toPolynomial(a3), p1).simplify());
                }
            } else {
                if (c1 < 0) {
                    m3 = new Fraction2(m3.numerator.negate(), p1);
                }
                d1.addTerm(m3);
                m1.put(str, m3);
            }
        } else {
            Polynomial i1 = Polynomials.toPolynomial(a2);
            d1.addMonomial(i1);
        }
    }

    @Override
    public LimitValue evaluateAt(LimitPoint point) throws EvalException {
      // Starts from the polynomial's limit and folds in each fraction's limit.
      LimitValue result = constantPart.evaluateAt(point);
      for (Fraction2 m1 : terms) {
        result = combineIntervals(result, m1.evaluateAt(point), point);
        // Stops at the first NaN and returns it without looking at the remaining terms.
        if (result.isNaN()) {
          break;
        }
      }
      return result;
    }

    // Combines the limits of two summands into the limit of their sum
    protected LimitValue combineIntervals(LimitValue a, LimitValue b, LimitPoint point) throws EvalException {
      // Any pairing not matched below returns UNDEFINED.
      LimitValue result = LimitValue.UNDEFINED;
      NumericValue h1 = a.getValue();
      NumericValue h2 = b.getValue();
      if (a.isFinite()) {
        if (b.isFinite()) {
          // finite+finite adds the values, and finite+infinite keeps the infinite side.
          // finite+limited shifts both bounds by the finite value, so 2 and [-1,1] give [1,3].
          result = a.add(b);
        } else if (b.isInfinite()) {
          result = b;
        } else if (b.isLimited()) {
          result = new LimitValue(h1.add(b.getLowerLimit()),
              h1.add(b.getUpperLimit()));
        }
      } else if (a.isInfinite()) {
          // An infinite limit absorbs a finite or limited one.
          if (b.isFinite() || b.isLimited()) {
            result = a;
          } else if (b.isInfinite()) {
            Growth c1 = a.getGrowth();
            Growth c2 = b.getGrowth();
            boolean resolved = false;
            // Between two infinite limits the faster growth wins. Equal growths are added, and
            // a[...]'s value is negated when the combined growth's sign differs from a's. Missing
            // or unaddable growth gives a only when the two values are similar.
            if (c1 != null && c2 != null) {
              int d = c1.compareTo(c2);
              if (d > 0) {
                result = a;
                resolved = true;
              } else if (d < 0) {
                result = b;
                resolved = true;
              } else {
                // Add growth of the same order
                Growth c3 = c1.add(c2);
                if (c3 != null) {
                  if (c3.sign() != c1.sign()) {
                    result = new LimitValue(h1.negateValue(), c3);
                  } else {
                    result = new LimitValue(h1, c3);
                  }
                  resolved = true;
                }
              }
            }
            if ( ! resolved) {
              if (h1.isSimilar(h2)) {
                result = a;
              }
            }
          }
        } else if (a.isLimited()) {
          if (b.isFinite()) {
            // limited+finite shifts both bounds. limited+limited adds lower bounds and upper
            // bounds, so [1,2] and [3,5] give [4,7]. limited+infinite keeps the infinite side.
            result = new LimitValue(a.getLowerLimit().add(h2),
                a.getUpperLimit().add(h2));
          } else if (b.isInfinite()) {
            result = b;
          } else if (b.isLimited()) {
            result = new LimitValue(a.getLowerLimit().add(b.getLowerLimit()),
                a.getUpperLimit().add(b.getUpperLimit()));
          }
        }
        return result;
      }

    // Interface methods

    @Override
    public NumericValue evaluateRelation(CalcContext context) {
        // Adds the numeric values of the polynomial part and then of each fraction, in list order.
        NumericValue z1 = constantPart.evaluateRelation(context);
        for (Fraction2 t1 : terms) {
            z1 = z1.add(t1.evaluateRelation(context));
        }
        return z1;
    }

    @Override
    public int getSeries() {
        // More than one summand overall gives 120. Otherwise the single polynomial term or the
        // first fraction decides. An empty Sum reaches terms.get(0) and throws
        // IndexOutOfBoundsException.
        return (terms.size() + constantPart.termCount() > 1)
                ? 120
                : (constantPart.termCount() == 1)
                    ? constantPart.getSeries()
                    : terms.get(0).getSeries();
    }

    @Override
    public ExprType getType() {
        return ExprType.Number;
    }

    @Override
    public String toString() {
        return format3(false);
    }

    @Override
    public String format3(boolean extended) {
        StringBuilder buf = new StringBuilder();
        // A "+" is inserted only between parts and only when the fraction's text has no leading
        // "-". For example "x" and "-1/y" give "x-1/y", while an empty polynomial part and "1/y"
        // give "1/y".
        if (constantPart.termCount() > 0) {
            buf.append(constantPart.format3(extended));
        }
        for (Fraction2 m1 : terms) {
            String s1 = m1.format3(extended);
            if (buf.length() > 0 && ! s1.startsWith("-")) {
                buf.append("+");
            }
            buf.append(s1);
        }
        return buf.toString();
    }

    @Override
    public void appendTo(StringBuilder buf, int rightPrecedence) {
        boolean firstTerm = true;
        if (constantPart.termCount() > 0) {
            constantPart.appendTo(buf, rightPrecedence);
            firstTerm = false;
        }
        for (Fraction2 m1 : terms) {
            // Chooses the "+" from the fraction's degree rather than from its text, and passes
            // rightPrecedence on to every part.
            if ( ! firstTerm && m1.degree() >= 0) {
                buf.append("+");
            }
            m1.appendTo(buf, rightPrecedence);
            firstTerm = false;
        }
    }

    @Override
    public Set<VariableRef> variables() {
        // Collects the fractions' variables into the set returned by the polynomial part.
        Set<VariableRef> set = constantPart.variables();
        for (Fraction2 m1 : terms) {
            set.addAll(m1.variables());
        }
        return set;
    }

    // Implementation methods

    public Sum acquire() {
        // Does not copy anything; it only marks this Sum as shared, so the next changing operation
        // copies it.
        shareCount++;
        return this;
    }

    public Sum copyIfShared() {
        assert shareCount >= 0;
        // Asserts a non-negative count. Any positive count yields a copy.
        return (shareCount > 0) ? deepCopy() : this;
    }

    public Sum deepCopy() {
        // The copy starts with shareCount 0 and its own list, so setting or adding entries leaves
        // this list unchanged. The polynomial part and each fraction are shared through
        // share2/retain.
        Sum z1 = new Sum();
        z1.constantPart = constantPart.share2();
        for (Fraction2 m1 : terms) {
            z1.terms.add(m1.retain());
        }
        return z1;
    }

    public Polynomial getConstantPart() {
        return constantPart;
    }

    public List<Fraction2> getTerms() {
        return terms;
    }

    public Sum negate() {
        // Negates the polynomial part and takes each fraction's reciprocal(); the result comes
        // back already acquired.
        Sum z1 = new Sum(constantPart.negate());
        for (int n1 = 0; n1 < terms.size(); n1++) {
            Fraction2 m1 = terms.get(n1).reciprocal();
            z1.terms.add(m1.retain());
        }
        return z1.acquire();
    }

    @Override
    public boolean equals(Object h1) {
        // Any non-Sum is unequal.
        return (h1 instanceof Sum)
            ? sameAs((Sum)h1)
            : false;
    }

    @Override
    public boolean sameAs(Expr h1) {
        boolean z1 = false;
        if (h1 instanceof Sum) {
            Sum d1 = (Sum)h1;
            // List.equals is order-sensitive, so the same fractions in another order do not match.
            z1 = constantPart.hasSameTerms(d1.constantPart) && terms.equals(d1.terms);
        }
        return z1;
    }

    @Override
    public boolean isEquivalent(Expr h1) {
        boolean z1 = false;
        if (h1 instanceof Sum) {
            Sum d1 = (Sum)h1;
            // Term counts must match first; then the polynomial parts must be equivalent and the
            // lists equal under NodeLists.equalLists.
            if (terms.size() == d1.terms.size()) {
                z1 = constantPart.isEquivalent(d1.constantPart);
                if (z1) {
                    z1 = NodeLists.equalLists(terms, d1.terms);
                }
            }
        }
        return z1;
    }

    @Override
    public int hashCode() {
        // XOR of the polynomial part's hash and the order-sensitive list hash.
        return constantPart.hashCode() ^ terms.hashCode();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked EvalException leaves without being declared. T is
        // inferred as RuntimeException at each "throw sneakyThrow(...)" call. The method never
        // returns normally.
        throw (T) thrown;
    }
}
