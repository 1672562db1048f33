/*
 * Operator forms stored by MOperator and shown by its toString.
 */
package us.evveno.android.layout;

public enum OperatorForm {
	Prefix, Infix, Postfix
}
