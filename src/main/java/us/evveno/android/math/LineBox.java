/*
 * One horizontal line of laid-out nodes: addNode appends nodes left to right and grows bounds, and
 * draw paints each at its offset. measure does nothing, so bounds come only from addNode.
 */
package us.evveno.android.math;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.layout.LayoutNode;
import us.evveno.android.layout.MeasureContext;
import us.evveno.android.layout.StyleAttributes;

public class LineBox extends LayoutNode {

  public List<LayoutNode> nodes = new ArrayList<LayoutNode>();
  public List<LayoutNode> lineNodes = new ArrayList<LayoutNode>();

  public LineBox(String name) {
    super(new StyleAttributes());
    this.name = name;
    bounds = new RectF();
  }

  /**
   * Places the node so its left bound lands on the line's current right edge, e.g. line right 40
   * and node left -2 gives offset 42; the node's children are gathered into lineNodes for neighbor
   * lookups.
   */
  public void addNode(LayoutNode node, MeasureContext context) {
    RectF r = node.getBounds();
    node.setOffsetX(bounds.right - r.left);
    node.setOffsetY(0);
    node.setParent(this);
    node.collectChildren(lineNodes);
    RectF b = new RectF(r);
    b.offset(node.getOffsetX(), 0);
    bounds.union(b);
    nodes.add(node);
  }

  @Override
  public void measure(MeasureContext context, LayoutNode parentNode) {
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.save();
    for (int i = 0; i < nodes.size(); i++) {
      LayoutNode node = nodes.get(i);
      canvas.translate(node.getOffsetX(), node.getOffsetY());
      node.draw(canvas);
      canvas.translate(-node.getOffsetX(), -node.getOffsetY());
    }
    canvas.restore();
  }

  @Override
  public StyleAttributes getSpec() {
    return null;
  }

  @Override
  public void collectChildren(List<LayoutNode> result) {
  }
}
