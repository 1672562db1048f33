/*
 * Tracks the cursor in an editable text. As a span covering the whole text, it is told of
 * selection changes. Each time the selection end moves, it reports the range to the selection
 * listener and the count of newlines before the end to the line count listener. The line count is
 * sent only when it differs from the last one.
 */
package us.evveno.android.util;

import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Watches the selection of a TextView and reports the number of line breaks before the cursor.
 */
public class LineCountWatcher
	implements SpanWatcher
{

    /**
     * Starts at -1 so the first count, which is never negative, is always reported.
     */
    int lastLines = -1;
    LineCountListener listener;
    SelectionRangeListener selectionListener;
    
    public LineCountWatcher() {
    	
    }

    public LineCountWatcher(TextView text) {
    	attach(text);
    }
    
    public void attach(TextView text) {
        Editable edit = text.getEditableText();
        // INCLUSIVE_INCLUSIVE keeps the span stretched over text typed at either end.
        edit.setSpan(this, 0, edit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

	@Override
	public void onSpanAdded(Spannable text, Object what, int start, int end) {
	}

	@Override
	public void onSpanRemoved(Spannable text, Object what, int start, int end) {
	}

	@Override
	public void onSpanChanged(Spannable text, Object what, int ostart,
	                          int oend, int nstart, int nend) {
        if (what == Selection.SELECTION_END) {
        	notifyChange(text, Selection.getSelectionStart(text), nend); 
        }
	}

    private void notifyChange(Spannable text, int start, int end) {
        if (selectionListener != null) {
        	selectionListener.onRangeChanged(start, end);
        }
        if (listener != null) {
            int lines = countLines(text, end);
            if (lines != lastLines) {
                listener.onLineCountChanged(lines);
            }
            lastLines = lines;
        }
    }

    /**
     * Counts '\n' among the first min(length, end) characters, and null text gives 0. Example:
     * "a\nb\nc" with end 3 gives 1.
     */
    public static int countLines(CharSequence text, int end) {
        int lines = 0;
        if (text != null) {
            for (int length = Math.min(text.length(), end), i = 0; i < length; i++) {
                if (text.charAt(i) == '\n') {
                    lines++;
                }
            }
        }
        return lines;
    }

	public void setSelectionListener(SelectionRangeListener selectionListener) {
		this.selectionListener = selectionListener;
	}
}
