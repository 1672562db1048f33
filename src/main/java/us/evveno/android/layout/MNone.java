/*
 * A shared empty node that measures through LayoutNode, keeps empty bounds, draws nothing and adds
 * no cursor leaves. The constructor is private, so INSTANCE is its only instance.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

public class MNone extends LayoutNode {
	public static final MNone INSTANCE = new MNone(new StyleAttributes());
	private StyleAttributes model;

	private MNone(StyleAttributes model) {
		super(model);
		this.model = model;
		this.bounds = new RectF();
	}

	@Override
	public void measure(MeasureContext mc, LayoutNode p) {
		super.measure(mc, p);
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public StyleAttributes getSpec() {
		return model;
	}

	@Override
	public void collectChildren(List<LayoutNode> leaves) {
	}

	@Override
	public String toString() {
		return "MNone []";
	}

}
