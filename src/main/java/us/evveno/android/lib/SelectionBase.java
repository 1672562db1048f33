package us.evveno.android.lib;

import us.evveno.android.math.SelectionListener;

/**
 * Listener of taps on an editor's preview. The editor's sync listener, when there is one, gets
 * every call; selectRange (a tapped text range) may be overridden to place the caret elsewhere.
 */
class SelectionBase implements SelectionListener {

	final BaseEditorFragment fragment;

	SelectionBase(BaseEditorFragment fragment) {
		this.fragment = fragment;
	}

	public void selectRange(String text, int start, int end) {
		if (fragment.syncListener != null) {
			fragment.syncListener.onRangeSelected(text, start, end);
		}
	}

	@Override
	public void onEntrySelected(int index, boolean byTap) {
		if (fragment.syncListener != null) {
			fragment.syncListener.onEntrySelected(index, byTap);
		}
	}

	@Override
	public void onCursorMoved(int offsetX, int offsetY) {
		if (fragment.syncListener != null) {
			fragment.syncListener.onCursorMoved(offsetX, offsetY);
		}
	}

	@Override
	public void onEntryChanged(int index) {
		if (fragment.syncListener != null) {
			fragment.syncListener.onEntryChanged(index);
		}
	}

	@Override
	public void onEntryClicked(int index) {
		if (fragment.syncListener != null) {
			fragment.syncListener.onEntryClicked(index);
		}
	}

	@Override
	public void onRangeSelected(String name, int selectStart, int selectEnd) {
		selectRange(name, selectStart, selectEnd);
	}

	@Override
	public void onUpdate() {
		if (fragment.syncListener != null) {
			fragment.syncListener.onUpdate();
		}
	}
}
