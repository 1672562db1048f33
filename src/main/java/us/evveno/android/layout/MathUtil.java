/*
 * Final class that declares no members.
 */
package us.evveno.android.layout;

public final class MathUtil {
}
