/*
 * Wraps one main NumericValue together with a list of alternative forms of it, such as a mixed
 * fraction of a rational or a degree or radian conversion of an angle quantity. All arithmetic,
 * sign, similarity and hashing go to the main value alone. The alternatives therefore affect only
 * text output and the element-count check in sameValue. When alternatives exist, formatting writes
 * the main value followed by each alternative inside braces; otherwise the main value prints as if
 * unwrapped.
 */
package us.evveno.a.number;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import us.evveno.display.ParseInfo;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Measure;
import us.evveno.units.MeasureType;
import us.evveno.units.Quantity;

public class ListExpression extends NumericValue {
    /**
     * Main value; every arithmetic and comparison method delegates to it.
     */
    protected NumericValue expression;
    /**
     * Alternative forms; an empty list makes formatting print the main value alone, and the list
     * passed to the first constructor is stored as given.
     */
    protected List<NumericValue> elements;
        
    public ListExpression(NumericValue expression, List<NumericValue> elements) {
        this.expression = expression;
        this.elements = elements;
    }
    
    public ListExpression(Rational value) {
        // Read before the swap below; a MixedFraction and the plain Rational made from it share
        // numerator and denominator, so the test gives the same answer for either.
        BigInteger denominator = value.getDenominator();
        
        // use the plain fraction
        if (value instanceof MixedFraction) {
            // A MixedFraction input is stored as a plain Rational, so the mixed form appears only
            // among the elements.
            this.expression = new Rational(value.numerator, value.denominator);
        } else {
            this.expression = value;
        }
        this.elements = new ArrayList<NumericValue>();
        
        // add a mixed fraction
        if (denominator.signum() != 0 && value.getNumerator().abs().compareTo(denominator) >= 0) {
            this.elements.add(new MixedFraction(value));
        }
    }
    
    public ListExpression(Quantity value) {
        this.expression = value;
        this.elements = new ArrayList<NumericValue>();
        
        if (value.hasUnit()) {
            Measure measure = value.getMeasure();
            
            // Only angle quantities get an alternative: unit group 0 adds the value converted to
            // degrees, group 1 adds it in radians, and any other group or measure type leaves the
            // list empty.
            if (measure.getType() == MeasureType.Angle) {
                if (measure.getUnitGroup() == 0) {
                    elements.add(value.convertTo(AngleMeasure.DEGREE));
                } else if (measure.getUnitGroup() == 1) {
                    elements.add(value.convertTo(AngleMeasure.RADIAN));
                }
            }
        }
    }
    
    public NumericValue getName() {
        return expression;
    }

    public List<NumericValue> getArgument() {
        // Returns the live list, so changes made by callers show up in formatting and in
        // sameValue.
        return elements;
    }
    
    @Override
    public NumericValue convert(NumericValue other) {
        // Like every arithmetic method below, this delegates to the main value and returns
        // whatever that value returns, so the result is not a ListExpression and the alternatives
        // are dropped.
        return expression.convert(other);
    }

    @Override
    public NumericValue add(NumericValue other) {
        return expression.add(other);
    }

    @Override
    public NumericValue subtract(NumericValue other) {
        return expression.subtract(other);
    }

    @Override
    public NumericValue negateValue() {
        return expression.negateValue();
    }

    @Override
    public NumericValue multiply(NumericValue other) {
        return expression.multiply(other);
    }

    @Override
    public NumericValue divide(NumericValue other) {
        return expression.divide(other);
    }
    
    @Override
    public NumericValue power(NumericValue other) {
        return expression.power(other);
    }

    @Override
    public int sign() {
        return expression.sign();
    }

    @Override
    public String format3(boolean approximate) {
        String s;
        // With alternatives the output puts braces around the main value and each element,
        // separated by a comma and a space; for example, main value A with one element B gives {A,
        // B}.
        if (elements.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append(expression.format3(approximate));
            for (NumericValue e : elements) {
                sb.append(", ");
                sb.append(e.format3(approximate));
            }
            sb.append("}");
            s = sb.toString();
        } else {
            s = expression.format3(approximate);
        }
        return s;
    }

    @Override
    public void appendTo(StringBuilder sb, int bits) {
        // Same layout as format3, but the commas have no space. Inside the braces every part is
        // appended with 11 in place of the caller's bits, which is passed on only when there are
        // no elements.
        if (elements.size() > 0) {
            sb.append('{');
            expression.appendTo(sb, 11);
            for (NumericValue e : elements) {
                sb.append(',');
                e.appendTo(sb, 11);
            }
            sb.append('}');
        } else {
            expression.appendTo(sb, bits);
        }
    }

    public ParseInfo getParseInfo() {
        return null;
    }

    /**
     * Consider the expression only
     */
    @Override
    public boolean isSimilar(NumericValue other) {
        // A wrapped other is unwrapped, so two lists with similar main values are similar whatever
        // their elements.
        if (other instanceof ListExpression) {
            return expression.isSimilar(((ListExpression)other).expression);
        } else {
            return expression.isSimilar(other);
        }
    }

    /**
     * The elements size and expression must be equivalent
     */
    @Override
    public boolean sameValue(NumericValue other) {
        if (other instanceof ListExpression) {
            // Element contents are not compared, only their count; a non-list other is never the
            // same value, even when it equals the main value.
            return elements.size() == ((ListExpression)other).elements.size()
                    && expression.sameValue(((ListExpression)other).expression);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash depends only on the main value, so lists whose main values hash alike do so
        // regardless of their elements.
        return expression.hashCode();
    }

    @Override
    public boolean asVariable() {
        return expression.asVariable();
    }

}
