/*
 * The constant e, held as a shared singleton and as labelled instances created while parsing; its
 * value is StrictMath.E.
 */
package us.evveno.function;

import us.evveno.display.ParseInfo;
import us.evveno.display.TokenTable;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;

public class EulerFunction extends ConstantFunction {
	public final static EulerFunction INSTANCE = new EulerFunction();

	static final RealNumber E_VALUE = new RealNumber(StrictMath.E);

	private EulerFunction() {
	}

	public EulerFunction(ParseInfo label) {
		super(label);
	}

	@Override
	public NumericValue getValue() {
		return E_VALUE;
	}

	@Override
	public String format3(boolean unicode) {
		// Always plain "e", whether or not unicode is requested; appendTo uses the euler token
		// instead.
		return "e";
	}

	@Override
	public void appendTo(StringBuilder builder, int priority) {
		builder.append(TokenTable.euler.getText());
	}
}
