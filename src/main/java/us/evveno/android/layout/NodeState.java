/*
 * Three states a layout node can hold, starting at Normal.
 */
package us.evveno.android.layout;

public enum NodeState {
    Normal, Active, Inactive
}
