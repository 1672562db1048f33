/*
 * Pairs the two layout steps a node takes, styling and measuring within a parent.
 */
package us.evveno.android.layout;

public interface NodeLayout {

    public void measure(MeasureContext c, LayoutNode parent);

    public void applyStyle(MathStyle style);

}
