/*
 * Holds an error; toString prefers the cause's text and falls back to the message.
 */
package us.evveno.android.util;

public class ErrorReport {
	
	public String message;
	public Throwable cause;
	public String detail;
	
	public ErrorReport(String message) {
		this.message = message;
	}
	
	/**
	 * This constructor leaves message null, so toString then depends on cause being non-null.
	 */
	public ErrorReport(String detail, Throwable cause) {
		this.detail = detail;
		this.cause = cause;
	}
	
	@Override
	public String toString() {
		return cause != null ? 
				cause.toString() : message;
	}
	
}
