/*
 * Complex number held as a modulus and an angle, with the inherited rectangular parts computed
 * once from cos and sin in the constructor. Multiplication, division, negation and conjugation
 * work on modulus and angle. They then make a negative modulus positive by turning the angle a
 * half turn, and fold the angle into the range above -180 and up to 180 degrees. The ComplexNumber
 * and NumericValue overrides route to these polar versions. A display format, when set, guides
 * format3; simplifyParts builds a new value without it.
 */
package us.evveno.a.number;

import us.evveno.display.DisplayFormat;
import us.evveno.display.TokenTable;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;
import us.evveno.expr.LimitException;
import us.evveno.complex.Argument;
import us.evveno.function.Abs;
import us.evveno.a.trig.Cos;
import us.evveno.a.trig.Sin;
import us.evveno.units.AngleMeasure;
import us.evveno.units.Quantity;

public class PolarComplex extends ComplexNumber {

	/**
	 * One half turn; angle folding and negation are measured against this.
	 */
	public static final Quantity HALF_TURN = new Quantity (180.0, AngleMeasure.DEGREE);
	
	private RealValue angle;
	private RealValue modulus;
	/** How the number was written; null when it was computed. */
	protected DisplayFormat format;
	
	public PolarComplex (RealValue c, RealValue arg) {
		super (c.multiply(Cos.cosReal (arg)), c.multiply(Sin.sinReal (arg)));
		this.modulus = c;
		this.angle = arg;
	}

	public RealValue getModulus () {
		return modulus;
	}

	@Override
	public int sign () {
		return modulus.sign ();
	}

	public RealValue getAngle () {
		return angle;
	}
	
	@Override
	public int precedence() {
		return 135;
	}

	@Override
	public String format3 (boolean tex) {
		StringBuilder sb = new StringBuilder();
		if (format != null) {
			if (format.third != null) {
				sb.append (modulus.format3(tex));
			}
			// The angle is shown only when the format recorded an angle token, and that token's
			// text is used.
			if (format.fourth != null && format.fourth != null) {
				sb.append (format.fourth.text);
				sb.append (angle.format3(tex));
			}
		} else {
			sb.append (modulus.format3(tex));
			sb.append (TokenTable.angleSign.getText());
			sb.append (angle.format3(tex));
		}
		return sb.toString();
	}
	
	@Override
	public void appendTo (StringBuilder sb, int precedence) {
		// Parentheses are added only when the surrounding context binds tighter than 135.
		if (precedence > 135) sb.append ('(');
		modulus.appendTo (sb, 135);
		sb.append (TokenTable.angleSign.getText());
		angle.appendTo (sb, 135);
		if (precedence > 135) sb.append (')');
	}

	@Override
	public NumericValue convert (NumericValue a) {
		return a instanceof RealValue ? 
			new PolarComplex ((RealValue) a, IntValue.ZERO) : a;
	}

	public PolarComplex negatePolar() {
		// Negation is a half-turn rotation kept in range: -30 becomes 150 and 30 becomes -150; the
		// positive case converts the angle to HALF_TURN's type before subtracting.
		RealValue t = angle.sign() <= 0 ? 
			HALF_TURN.add(angle) :
			HALF_TURN.convert(angle).subtract(HALF_TURN);
		return new PolarComplex (modulus, t);
	}

	public PolarComplex conjugate() {
		RealValue t = normalizeAngle(angle.negate());
		return new PolarComplex (modulus, t);
	}

	public PolarComplex multiplyPolar (NumericValue a) {
		RealValue c = modulus, arg = angle;
		if (a instanceof RealValue) {
			c = c.multiply((RealValue) a);
		} else if (a instanceof PolarComplex) {
			PolarComplex n2 = (PolarComplex) a;
			c = c.multiply(n2.getModulus());
			arg = arg.add(n2.getAngle());
		} else if (a instanceof ComplexNumber) {
			ComplexNumber n = (ComplexNumber) a;
			// A rectangular factor is first turned into its magnitude and radian argument.
			c = c.multiply(Abs.magnitude(n));
			arg = arg.add(Argument.argumentOf(n, 
				AngleMeasure.RADIAN));			
		} else 
		throw new LimitException ("Missing multiply case: " + a.getClass());
		// A negative modulus, as from a negative real factor, is made positive with a half turn
		// added to the angle.
		if (c.sign() < 0) {
			c = c.negate();
			arg = arg.sign() <= 0 ? 
				HALF_TURN.add(arg) :
				HALF_TURN.convert(arg).subtract(HALF_TURN);
		}
		arg = normalizeAngle(arg);
		return new PolarComplex (c, arg);
	}
	
	public PolarComplex dividePolar (NumericValue a) {
		RealValue c = modulus, arg = angle;
		if (a instanceof RealValue) {
			c = c.divide((RealValue) a);
		} else if (a instanceof PolarComplex) {
			PolarComplex n2 = (PolarComplex) a;
			c = c.divide(n2.getModulus());
			arg = arg.subtract(n2.getAngle());
		} else if (a instanceof ComplexNumber) {
			ComplexNumber n = (ComplexNumber) a;
			c = c.divide(Abs.magnitude(n));
			arg = arg.subtract(Argument.argumentOf(n, 
				AngleMeasure.RADIAN));			
		} else 
		throw new LimitException ("Missing multiply case: " + a.getClass());
		if (c.sign() < 0) {
			c = c.negate();
			arg = arg.sign() <= 0 ? 
				HALF_TURN.add(arg) :
				HALF_TURN.convert(arg).subtract(HALF_TURN);
		}
		arg = normalizeAngle(arg);
		return new PolarComplex (c, arg);
	}
	
	protected RealValue normalizeAngle (RealValue arg) {
		if (arg.compareValue(HALF_TURN) > 0) {
			// An angle of 400 degrees gives ratio 2.22, t = ceil(1.22 / 2) = 1, and 360 is
			// subtracted to give 40; 540 gives t = 1 and ends at 180, the top of the range.
			double t = NumberConversions.toDouble(arg.divide(HALF_TURN)) - 1;
			t = Math.ceil(t / 2);
			arg = arg.subtract(HALF_TURN.multiply(new RealNumber (2 * t)));
		} else if (arg.sign() < 0 && 
		arg.compareValue(HALF_TURN.negate()) <= 0) {
			// For -400 degrees the ratio is -2.22, t = floor(3.22 / 2) = 1, and 360 is added to
			// give -40; -180 itself becomes 180.
			double t = 1 - NumberConversions.toDouble(arg.divide(HALF_TURN));
			t = Math.floor(t / 2);
			arg = arg.add(HALF_TURN.multiply(new RealNumber (2 * t)));
		}
		return arg;
	}
	
	public PolarComplex evaluatePolar (CalcContext context) {
		return this;
	}

	public PolarComplex normalize () {
		RealValue c = modulus, arg = angle;
		PolarComplex n = this;
		if (c.sign() < 0) {
			c = c.negate();
			arg = arg.sign() <= 0 ? 
				HALF_TURN.add(arg) :
				HALF_TURN.convert(arg).subtract(HALF_TURN);
		}
		arg = normalizeAngle (arg);
		// Identity comparison works because normalizeAngle returns its argument when no folding is
		// needed, so an already normal value returns itself.
		if (c != modulus || arg != angle) {
			n = new PolarComplex (c, arg);
		}
		return n;
	}

	@Override
	public NumericValue dropNegligible () {
		NumericValue n = this;
		// The angle is compared as a double, whatever its unit.
		if (Math.abs (NumberConversions.toDouble (angle)) < 5e-14) {
			// this is just to ignore rounding errors
			n = modulus;
		}
		return n;
	}

	@Override
	public NumericValue simplifyParts () {
		NumericValue real = modulus.normalizeReal();
		NumericValue imag = angle.normalizeReal();
		// The constructor leaves format null, so a parsed value loses its display format here.
		if (real != modulus || imag != angle || format != null) 
			return new PolarComplex (
				(RealValue) real, (RealValue) imag);
		return this;
	}
	
	@Override
	public boolean isSimilar (NumericValue a) {
		// Two polar values compare part by part; any other value falls back to ComplexNumber's
		// comparison.
		if (a instanceof PolarComplex) {
			PolarComplex n2 = (PolarComplex) a;
			return modulus.isSimilar(n2.modulus) && angle.isSimilar(n2.angle);
		} else {
			return super.isSimilar (a);
		}
	}	
	
	@Override
	public boolean sameValue(NumericValue a) {
		if (a instanceof PolarComplex) {
			PolarComplex n2 = (PolarComplex) a;
			return modulus.sameValue(n2.modulus) && angle.sameValue(n2.angle);
		}
		// Only another PolarComplex can have the same value.
		return false;
	}

	@Override
	public int hashCode () {
		return modulus.hashCode() ^ angle.hashCode ();
	}

	@Override
	public boolean asVariable() {
		return modulus.asVariable() || angle.asVariable();
	}
	
	@Override
	public NumericValue divide(NumericValue b) {
		return dividePolar(b);
	}

	@Override
	public NumericValue multiply(NumericValue n) {
		return multiplyPolar(n);
	}

	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		return evaluatePolar(context);
	}

	@Override
	public ComplexNumber multiplyComplex(NumericValue n) {
		return multiplyPolar (n);
	}

	@Override
	public ComplexNumber resolve(CalcContext context) {
		return evaluatePolar(context);
	}

	@Override
	public NumericValue negateValue() {
		return negatePolar ();
	}

	@Override
	public ComplexNumber negate() {
		return negatePolar ();
	}

	@Override
	public ComplexNumber negateImaginary() {
		return conjugate ();
	}

	@Override
	public Function evaluate(CalcContext context) {
		return evaluatePolar (context);
	}

	@Override
	public Expr isNumeric() {
		return simplifyParts ();
	}

	@Override
	public us.evveno.function.Expr simplify() {
		return simplifyParts ();
	}

}
