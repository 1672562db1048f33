/*
 * Holds a node's raw text and attribute map; collectChildren adds nothing and getSpec returns null
 * rather than the style given to the constructor, so callers of getSpec must allow for null.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;

import java.util.List;

/**
 * Placeholder node that keeps raw text and attributes; it neither measures nor draws anything.
 */
class StubElement extends LayoutNode {
    private String text;
    private AttributeMap attrs;

    public StubElement(StyleAttributes styleAttributes, String text, AttributeMap attrs) {
        super(styleAttributes);
        this.text = text;
        this.attrs = attrs;
    }

    @Override
    public void measure(MeasureContext context, LayoutNode parent) {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public StyleAttributes getSpec() {
        return null;
    }

    @Override
    public void collectChildren(List<LayoutNode> tokens) {
    }

    public String getText() {
        return text;
    }

    public AttributeMap getAttrs() {
        return attrs;
    }

    @Override
    public String toString() {
        return "MStub [text=" + text + ", attrs=" + attrs + "]";
    }

}
