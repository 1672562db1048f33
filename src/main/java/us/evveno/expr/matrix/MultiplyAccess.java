/*
 * Declares an empty package-private class with no members.
 */
package us.evveno.expr.matrix;

class MultiplyAccess {

}
