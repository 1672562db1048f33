/*
 * Lays out a stacked group with up to two extra children, a left one and a right one, placed
 * around it in the pattern chosen by the context's layout type. applyStyle must run first, because
 * it takes the first two group children out as leftChild and rightChild. measure then positions
 * them, adds connector lines or colon and equals operators, grows bounds and shifts the group
 * right by offsetX. draw paints the group through the superclass, then the children and
 * decorations at those offsets.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

public class MNestedLayout extends StackElement {

	protected Block leftChild;
	protected Block rightChild;

	private RectF leftBounds;
	private RectF parentBounds;
	private Line connector;
	private MOperator colonOperator;
	private MOperator equalsOperator;

	protected MLayoutContext context;

	public MNestedLayout(MLayoutContext context) {
		super(context);
		this.context = context;
	}

	@Override
	public void applyStyle(MathStyle style) {
		List<Block> children = group.getChildren();
		if (children.size() > 0) {
			// At most two children are taken; with only one child, rightChild stays null.
			leftChild = children.remove(0);
		}
		if (children.size() > 0) {
			rightChild = children.remove(0);
		}
		super.applyStyle(style);
		if (leftChild != null) {
			leftChild.applyStyle(style);
		}
		if (rightChild != null) {
			rightChild.applyStyle(style);
		}
	}

	@Override
	public void measure(MeasureContext mc, LayoutNode p) {
		// For leftTop and rightTop the right child goes back into the group as its first row,
		// followed by a connector line. rightChild is then null, so later measures skip this step
		// and the original first row sits at index 2.
		if (context.layoutType == LayoutType.leftTop
				|| context.layoutType == LayoutType.rightTop) {
			if (rightChild != null) {
				NumberStyle contractionStyle = new NumberStyle();
				connector = new Line(contractionStyle);
				connector.applyStyle(page);
				group.children.add(0, connector);
				group.children.add(0, rightChild);
				rightChild = null;
			}
		}

		super.measure(mc, p);

		// Captured after the group is measured, because every case below places children relative
		// to it.
		parentBounds = group.getBounds();

		if (leftChild != null) {
			leftChild.measure(mc, this);
			leftChild.arrange(leftChild.getWidths(), scriptHeight,
					style.lineAlign);
		}

		if (rightChild != null) {
			rightChild.measure(mc, this);
			rightChild.arrange(rightChild.getWidths(), scriptHeight,
					style.lineAlign);
		}

		float offsetX = 0f;
		if (leftChild != null) {
			leftBounds = leftChild.getBounds();

			switch (context.layoutType) {
			case stackedLeftLineTop:
				break;
			case stackedLeftLeft: {
				float offsetY;

				// The left child starts half a scriptHeight in from the left edge, on the group's
				// first row.
				offsetX = scriptHeight / 2 - leftBounds.left;
				offsetY = group.children.get(0).offsetY + group.offsetY;
				leftChild.offsetX = offsetX;
				leftChild.offsetY = offsetY;

				NumberStyle box = new NumberStyle();
				connector = new Line(box);
				connector.applyStyle(page);
				connector.setAlignmentAt(context.alignment, leftChild.getHeight(), 0);
				connector.measure(mc, this);

				rightChild.arrange(rightChild.getWidths(), scriptHeight,
						style.lineAlign);
				RectF rightBounds = rightChild.getBounds();

				// The right child sits on the second group row if there is one. Otherwise it goes
				// under the left child, group.gap below.
				rightChild.offsetX = offsetX;
				if (group.children.size() > 1) {
					rightChild.offsetY = group.children.get(1).offsetY
							+ group.offsetY;
				} else {
					rightChild.offsetY = leftBounds.bottom + offsetY
							+ group.gap - rightBounds.top;
				}

				// The connector's bounds are edited in place, so it spans the left child plus one
				// scriptHeight and sits group.gap below it.
				RectF b = connector.getBounds();
				b.left = leftBounds.left;
				b.right = leftBounds.right + scriptHeight;
				connector.offsetX = offsetX - scriptHeight / 2;
				connector.offsetY = leftBounds.bottom + offsetY + group.gap;

				float sizeX = leftBounds.width();

				// The height difference decides which side moves. Example: left height 1, right
				// height 3, first left width 20 and scriptHeight 8 give a shift of 2 × 28 = 56,
				// added to the left child, sizeX and the connector.
				int cDiff = leftChild.getHeight() - rightChild.getHeight();
				if (cDiff > 0) {
					rightChild.offsetX += cDiff
							* (leftChild.getWidths().get(0) + scriptHeight);
				} else if (cDiff < 0) {
					float shift = -cDiff
							* (leftChild.getWidths().get(0) + scriptHeight);
					leftChild.offsetX += shift;
					sizeX += shift;
					b.right += shift;
				}

				// The group starts after the left column plus 1.5 scriptHeight.
				offsetX = 3 * scriptHeight / 2 + sizeX - parentBounds.left;
				bounds.right += sizeX + 3 * scriptHeight / 2;
				bounds.bottom = Math.max(bounds.bottom, rightBounds.bottom
						+ rightChild.offsetY);
				break;
			}

			case leftTop: {
				// connector is set only when a right child was moved into the group, so without
				// one nothing is placed.
				if (connector == null) {
					break;
				}
				RectF b = connector.getBounds();
				b.left -= 5 * scriptHeight / 4;
				b.right = parentBounds.right;

				float offsetY = group.children.get(2).offsetY + group.offsetY;
				// Example: left width 30, scriptHeight 8 and parent left 0 shift the group 42 to
				// the right, and the left child's left edge goes to 0.
				offsetX = leftBounds.width() + 3 * scriptHeight / 2
						- parentBounds.left;
				bounds.right += leftBounds.width() + 3 * scriptHeight / 2;
				leftChild.offsetX = -leftBounds.left;
				leftChild.offsetY = offsetY;
				break;
			}
			case leftRight2: {
				// This connector is never drawn; it only supplies the paint for the two arcs.
				connector = new Line(new NumberStyle());
				connector.applyStyle(page);
				connector.measure(mc, this);

				offsetX = leftBounds.width() + 3 * scriptHeight / 2
						- parentBounds.left;
				bounds.right += leftBounds.width() + 3 * scriptHeight / 2;
				float offsetY = group.offsetY + group.children.get(0).offsetY;
				leftChild.offsetX = -leftBounds.left;
				leftChild.offsetY = offsetY;

				rightChild.arrange(rightChild.getWidths(), scriptHeight,
						style.lineAlign);
				RectF rightBounds = rightChild.getBounds();
				// The right child follows the group's first row plus 1.5 scriptHeight, on the same
				// row as the left child, and bounds.right is reset to its right edge.
				rightChild.offsetX = group.children.get(0).getBounds().width()
						+ offsetX + 3 * scriptHeight / 2 + parentBounds.left;
				rightChild.offsetY = offsetY;
				bounds.right = rightChild.offsetX + rightBounds.width();
				break;
			}
			case rightTop: {
				if (connector == null) {
					break;
				}
				RectF b = connector.getBounds();
				b.left = parentBounds.left;
				// The connector runs from the group's left edge past the left child, which sits
				// one scriptHeight to the right of the group on the original first row.
				b.right = parentBounds.right + leftBounds.width() + scriptHeight;

				float offsetY = group.children.get(2).offsetY + group.offsetY;
				offsetX = -parentBounds.left;
				bounds.right += leftBounds.width() + scriptHeight;
				leftChild.offsetX = parentBounds.right + scriptHeight
						- leftBounds.left + offsetX;
				leftChild.offsetY = offsetY;
				break;
			}

			case rightRight: {
				float offsetY;

				offsetX = -parentBounds.left;
				// Order from left to right is group, colon, left child, equals, right child, with
				// gaps of scriptHeight/4. Example: parent left 0, width 40, scriptHeight 8, colon
				// 6, left 20 and equals 10 put the colon at 42, the left child at 50, equals at 72
				// and the right child at 84.
				float x = parentBounds.width() + scriptHeight / 4;

				// top alignment
				offsetY = group.children.get(0).offsetY + group.offsetY;

				colonOperator = new MOperator(new OperatorAttributes(), ":",
						OperatorForm.Infix);
				colonOperator.applyStyle(page);
				colonOperator.measure(mc, this);
				RectF colonBounds = colonOperator.getBounds();
				colonOperator.offsetX = x;
				colonOperator.offsetY = offsetY;
				x += colonBounds.width() + offsetX + scriptHeight / 4;

				leftChild.offsetX = x;
				leftChild.offsetY = offsetY;

				equalsOperator = new MOperator(new OperatorAttributes(), "=",
						OperatorForm.Infix);
				equalsOperator.applyStyle(page);
				equalsOperator.measure(mc, this);
				RectF equalsBounds = equalsOperator.getBounds();
				x += leftBounds.width() - offsetX + scriptHeight / 4;
				equalsOperator.offsetX = x;
				equalsOperator.offsetY = offsetY;
				x += equalsBounds.width() + scriptHeight / 4;

				rightChild.arrange(rightChild.getWidths(), scriptHeight,
						style.lineAlign);
				RectF rightBounds = rightChild.getBounds();

				rightChild.offsetX = x;
				rightChild.offsetY = offsetY;

				bounds.right = rightChild.offsetX + rightBounds.width();

				break;
			}

			case mediumStackedRightRight: {
				float offsetY;
				offsetX = 0f;
				offsetX += -parentBounds.left;
				// Both children go one scriptHeight to the right of the group, whose own shift is
				// later set back to -parentBounds.left.
				offsetX += parentBounds.width() + scriptHeight;
				offsetY = group.children.get(0).offsetY + group.offsetY;
				leftChild.offsetX = offsetX;
				leftChild.offsetY = offsetY;

				NumberStyle contractionStyle = new NumberStyle();
				connector = new Line(contractionStyle);
				connector.applyStyle(page);
				connector.setAlignmentAt(context.alignment, leftChild.getHeight(), 0);
				connector.measure(mc, this);

				rightChild.arrange(rightChild.getWidths(), scriptHeight,
						style.lineAlign);
				RectF rightBounds = rightChild.getBounds();
				rightChild.offsetX = offsetX;
				if (group.children.size() > 1) {
					rightChild.offsetY = group.children.get(1).offsetY
							+ group.offsetY;
				} else {
					rightChild.offsetY = leftBounds.bottom + offsetY
							+ group.gap - rightBounds.top;
				}

				RectF b = connector.getBounds();
				b.left = leftBounds.left;
				b.right = Math.max(leftBounds.right, rightBounds.right)
						+ scriptHeight;
				connector.offsetX = offsetX - scriptHeight / 2;
				connector.offsetY = leftBounds.bottom + offsetY + group.gap;

				/* both children have the same x-offsetX now */
				float sizeX = Math.max(leftBounds.width(),
						rightBounds.width() - leftBounds.left);
				offsetX = -parentBounds.left;
				bounds.right += sizeX + 3 * scriptHeight / 2;
				bounds.bottom = Math.max(bounds.bottom, rightBounds.bottom
						+ rightChild.offsetY);
				break;
			}

			default:
				break;
			}
		}
		// Applies the chosen shift to the group, then moves bounds so that their left edge is 0.
		group.offsetX = offsetX;
		bounds.offset(-bounds.left, 0);
	}

	@Override
	public void draw(Canvas canvas) {
		// Uses offsets set by measure, so measure must have run; the final restore undoes all
		// translations.
		super.draw(canvas);
		if (leftChild == null) {
			return;
		}
		canvas.save();

		canvas.translate(leftChild.offsetX, leftChild.offsetY);
		leftChild.draw(canvas);
		switch (context.layoutType) {
		case stackedLeftLeft: {
			// A vertical divider half a scriptHeight right of the left child, running down to the
			// layout's bottom in left-child coordinates; each later item is translated in and back
			// out.
			float x = leftBounds.right + scriptHeight / 2;
			canvas.drawLine(x, leftBounds.top, x, bounds.bottom
					- leftChild.offsetY, connector.paint);
			canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
			canvas.translate(connector.offsetX, connector.offsetY);
			connector.draw(canvas);
			canvas.translate(-connector.offsetX, -connector.offsetY);
			canvas.translate(rightChild.offsetX, rightChild.offsetY);
			rightChild.draw(canvas);
			canvas.translate(-rightChild.offsetX, -rightChild.offsetY);
			break;
		}
		case leftTop: {
			if (connector == null) {
				break;
			}
			canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
			// Drops the left child's x offset but keeps its y, so the arc lines up with the left
			// child's rows.
			canvas.translate(0, leftChild.offsetY);
			float offsetX = group.offsetX + parentBounds.left;
			// A clockwise 180 degree sweep from 270 draws the right half of the oval, a bracket
			// opening toward the left child, just left of the group.
			canvas.drawArc(
					new RectF(offsetX - 8 * scriptHeight / 4, leftBounds.top
							- group.gap, offsetX - 2 * scriptHeight / 4,
							leftBounds.bottom + group.gap), 270, 180,
					false, connector.paint);
			break;
		}

		case leftRight2: {
			canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
			canvas.translate(0, leftChild.offsetY);
			float offsetX = group.offsetX + parentBounds.left;
			canvas.drawArc(
					new RectF(offsetX - 8 * scriptHeight / 4, leftBounds.top,
							offsetX - 2 * scriptHeight / 4, leftBounds.bottom),
					270, 180, false, connector.paint);
			// Moves to the right child relative to the current translation, so its y offset
			// cancels the left child's.
			canvas.translate(rightChild.offsetX, rightChild.offsetY
					- leftChild.offsetY);
			rightChild.draw(canvas);
			offsetX = -4 * scriptHeight / 4;
			// Starting from 90, the sweep draws the left half of the oval, a bracket opening
			// toward the right child, at the right child's left edge.
			canvas.drawArc(
					new RectF(offsetX, leftBounds.top, 2 * scriptHeight / 4,
							leftBounds.bottom), 90, 180,
					false, connector.paint);
			break;
		}

		case rightTop: {
			if (connector == null) {
				break;
			}
			// An L-shaped line that goes down the left side of the left child and then along its
			// bottom, extending group.gap past its top and bottom.
			float x = leftBounds.left - scriptHeight / 2;
			float y = leftBounds.bottom + group.gap;
			canvas.drawLine(x, leftBounds.top - group.gap, x, y,
					connector.paint);
			canvas.drawLine(x, y, leftBounds.right, y, connector.paint);
			break;
		}

		case rightRight: {
			// Undoes the left-child translation so that the colon, equals and right child use
			// their layout-level offsets.
			canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
			canvas.translate(colonOperator.offsetX, colonOperator.offsetY);
			colonOperator.draw(canvas);
			canvas.translate(-colonOperator.offsetX, -colonOperator.offsetY);
			canvas.translate(equalsOperator.offsetX, equalsOperator.offsetY);
			equalsOperator.draw(canvas);
			canvas.translate(-equalsOperator.offsetX, -equalsOperator.offsetY);
			canvas.translate(rightChild.offsetX, rightChild.offsetY);
			rightChild.draw(canvas);
			canvas.translate(-rightChild.offsetX, -rightChild.offsetY);
			break;
		}

		case mediumStackedRightRight: {
			float x = leftBounds.left - scriptHeight / 2;
			// The divider runs from the left child's top to the right child's bottom, converted
			// into left-child coordinates.
			canvas.drawLine(x, leftBounds.top, x, rightChild.offsetY
					- leftChild.offsetY + rightChild.getBounds().bottom,
					connector.paint);
			canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
			canvas.translate(connector.offsetX, connector.offsetY);
			connector.draw(canvas);
			canvas.translate(-connector.offsetX, -connector.offsetY);
			canvas.translate(rightChild.offsetX, rightChild.offsetY);
			rightChild.draw(canvas);
			canvas.translate(-rightChild.offsetX, -rightChild.offsetY);
			break;
		}

		default:
			break;
		}
		canvas.restore();
	}
}
