/*
 * Turns touch gestures on the MathView into selection, cursor and zoom changes. Every touch point
 * is converted to document coordinates by subtracting the view padding and dividing by the zoom
 * scale. onDown tries a cursor handle first, then records the entry under the finger and whether
 * it differs from the focused one. onSingleTapUp reads that state to move focus and report a
 * range, then handles taps on an entry's trailing icon, on link nodes and on cursor placement. A
 * double tap resets the zoom to 1.
 */
package us.evveno.android.math;

import android.app.Dialog;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;

import us.evveno.android.layout.LayoutNode;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.ErrorReport;

final class TapListener extends GestureDetector.SimpleOnGestureListener {
    final MathView view;

    /**
     * Set by onDown when the touch lands on an entry other than the focused one, and read by the
     * following onSingleTapUp.
     */
    boolean moved = false;

    TapListener(MathView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        moved = false;

        final LineLayout document = view.document;
        if (document == null) {
            return false;
        }

        final int x = (int) e.getX();
        final int y = (int) e.getY();

        // Example: x 130 with padding 10 at zoom 2 gives 60.
        final float absoluteX = (x - view.padding) / view.zoomScale;
        final float absoluteY = (y - view.padding) / view.zoomScale;

        /*
         * Check if the user is selecting a cursor handle.
         */
        if (view.visualEditing && view.handleFader.isShown()) {
            FormulaBox current = document.getEntry(view.focusedItem);
            if (current != null && current.isCursorFound()) {
                // The touch position relative to the cursor point, which is what handleBounds is
                // tested against.
                int offsetX = (int) (absoluteX -
                        current.getCursorX() - current.getTotalOffsetX());
                int offsetY = (int) (absoluteY -
                        current.getCursorY() - current.getTotalOffsetY());
                view.selecting = view.handleBounds.contains(offsetX, offsetY);
                if (view.selecting) {
                    view.handleFader.show();
                    view.invalidate();
                    return false;
                }
            }
        }

        /*
         * Check if there is a formula under the coordinate x, y.
         */
        view.selectedItem = document.indexAt(absoluteX, absoluteY);
        if (view.selectedItem != -1) {
            if (view.selectedItem != view.focusedItem) {
                moved = true;

                // redraw if the focused item changed
                view.invalidate();
            }
            // Stops the parent from taking over the rest of this gesture once it has started on an
            // entry.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /*
     * Handles a tap on an entry, on a node inside it or on the icon next to it.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        final LineLayout document = view.document;
        if (document == null || view.selectedItem == -1) {
            return false;
        }

        final int x = (int) e.getX();
        final int y = (int) e.getY();

        final float absoluteX = (x - view.padding) / view.zoomScale;
        final float absoluteY = (y - view.padding) / view.zoomScale;

        // Focus changes only when the tap landed on an entry other than the focused one.
        if (moved) {
            view.focusedItem = view.selectedItem;
            document.setSelectedIndex(view.focusedItem);

            // redraw
            view.invalidate();

            if (view.listener != null) {
                view.listener.onEntrySelected(view.selectedItem, true);
                LayoutNode formulaNode = document.getEntry(view.selectedItem).getCursorNode();
                if (formulaNode != null) {
                    // At a line start the click gives one collapsed position; at a line end it
                    // gives a start and end range.
                    if (formulaNode.isLineStart()) {
                        int cursorStart =
                                formulaNode.getCursorFlagsAt(absoluteX - formulaNode.getTotalOffsetX());
                        if (cursorStart != -1) {
                            view.listener.onRangeSelected(formulaNode.getName(), cursorStart, cursorStart);
                        }
                    } else if (formulaNode.isLineEnd()) {
                        float start = absoluteX - formulaNode.getTotalOffsetX();
                        int cursorEnd = formulaNode.getEndIndexAt(start);
                        if (cursorEnd != -1) {
                            int cursorStart = formulaNode.getStartIndexAt(start);
                            view.listener.onRangeSelected(formulaNode.getName(), cursorStart, cursorEnd);
                        }
                    }
                }
            }
        }

        final FormulaBox entry = document.getSelected();

        final ErrorReport errorInfo = entry.getMetrics();
        if (errorInfo != null) {
            // Example: an entry at offset 20 with width 300 and right padding 12 counts as an icon
            // tap for absoluteX above 332.
            float width = entry.getTotalOffsetX() +
                    entry.getBounds().width();
            if (absoluteX > width + document.getPaddingRight()) {
                Dialog dialog = Defaults.navigationHooks.buildErrorDialog(view.getContext(), errorInfo, null);
                Defaults.navigationHooks.captureScreenshot(null, view.getRootView());
                dialog.show();
            }
        } else if (entry.focused) {
            float width = entry.getTotalOffsetX() +
                    entry.getBounds().width();
            if (absoluteX > width + document.getPaddingRight()) {
                if (view.listener != null) {
                    view.listener.onEntryClicked(view.selectedItem);
                }
            }
        }

        /*
         * Check if there is a node under x, y
        */
        LayoutNode hit = entry.findNodeAt(absoluteX, absoluteY);
        if (hit != null) {
            /*
             * A link node gets selected and shows the copy popup.
             */
            if (hit.hasLinkPadding()) {
                // Link nodes are selected only when this tap did not change focus. Link hits
                // always return here, so the cursor is never placed on them.
                if (!moved) {
                    if (hit != entry.activeNode) {
                        entry.setSelectedNode(hit);
                        view.invalidate();
                    }
                    if (view.listener != null && hit.getLinkLabel() != null) {
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        // The popup is placed at the window position of the view plus the raw
                        // touch pixels, not document coordinates.
                        view.copyPopup.showAtLocation(view, Gravity.NO_GRAVITY,
                                location[0] + x, location[1] + y);
                    }
                }
                return false;
            }

            /*
             * Otherwise place the cursor at the hit node.
             */
            if (view.placeCursor(entry, hit, absoluteX, absoluteY, true)) {
                // Shows the cursor handle and queues it to fade after 2000 ms unless a later show
                // cancels that.
                view.handleFader.show();
                view.handleFader.hideDelayed(2000);
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Returns true whether or not the zoom changed.
        if (view.zoomScale != 1f) {
            view.applyZoom(1f);
            view.invalidate();
        }
        return true;
    }
}
