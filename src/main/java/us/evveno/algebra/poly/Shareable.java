/*
 * Lets a value of a self-bound type T be either copied or shared.
 */
package us.evveno.algebra.poly;

public interface Shareable<T extends Shareable<T>> {
    T copy();

    T share();
}
