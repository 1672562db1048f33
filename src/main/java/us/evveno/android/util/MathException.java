/*
 * Checked exception that carries only an optional message, with no cause.
 */
package us.evveno.android.util;

public class MathException
	extends Exception
{
	public MathException() {
		
	}

	public MathException(String message) {
		super(message);
	}
}
