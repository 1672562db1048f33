/*
 * Keeps an EditText's math entry in step with its parsed structure and with the MathView that
 * draws it. filterInput checks each keystroke against the current entry's parse markers and its
 * packed cursor index. It may rewrite the typed text, and it queues follow-up edits in
 * pendingEdit. handleEquals later applies that queue, flags the brackets and '*' it inserted,
 * reparses the text into the entry list and redraws. onTextChange shifts the entry's flag bits so
 * they stay aligned with characters, while the selection callbacks store the cursor in the entry
 * and recolour the brackets of the enclosing group.
 */
package us.evveno.android.math;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import us.evveno.android.common.ColorIds;
import us.evveno.android.edit.EditController;
import us.evveno.android.edit.TextEdit;
import us.evveno.android.layout.LayoutNode;
import us.evveno.android.layout.MathStyle;
import us.evveno.android.layout.NodeState;
import us.evveno.android.layout.text.BoxList;
import us.evveno.display.BoundedInfo;
import us.evveno.display.ExprInfo;
import us.evveno.display.ExpressionParser;
import us.evveno.display.FractionInfo;
import us.evveno.display.Info;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;

/**
 * Acts both as the entry list's edit controller and as the view's selection listener, so keys
 * typed in the EditText and taps in the MathView update the same current MathItem.
 */
public class MathEditWatcher extends EditController implements SelectionListener {

    /**
     * Colour of the foreground spans on flagged characters, as applied by markBracket and
     * colorizeSelected; it is separate from accentColor, which marks the brackets of the group
     * around the cursor.
     */
    private int highlightColor = MathStyle.defaultColor.getArgb();

    private EditText editor;
    private MathView mathView;
    /**
     * True while this class replaces the editor text itself. filterInput and handleEquals do
     * nothing then, and onTextChange still shifts flags only while a pending edit exists.
     */
    private boolean updatingText;
    private int accentColor;
    /**
     * Chain of edits, linked through next, that filterInput and onInsert queue. Each link's
     * offsets refer to the text as it stands after the earlier links are applied; handleEquals
     * walks the chain and leaves this null.
     */
    private TextEdit pendingEdit;
    /**
     * One span object for each bracket side, reused for whichever group holds the cursor; calling
     * setSpan again moves the span, and removeSpan hides it.
     */
    private Object openSpan, closeSpan;
    /**
     * Smart editing (auto brackets, '*', group-aware delete); set by setVisualEditing.
     */
    private boolean enabled = true;

    public MathEditWatcher(MathItemList entries, EditText editor, MathView mathView) {
        super(entries);
        this.editor = editor;
        this.mathView = mathView;
        // Both bracket spans take the theme accent colour resolved through the editor's context.
        accentColor = editor.getContext().getColor(ColorIds.colorAccent);
        openSpan = new ForegroundColorSpan(accentColor);
        closeSpan = new ForegroundColorSpan(accentColor);
    }

    /**
     * Turning this off makes filterInput and onInsert let keys through untouched; flag tracking,
     * reparsing in handleEquals and recolouring go on.
     */
    public void setVisualEditing(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces the whole text with updatingText set, so the filter leaves it alone, then places
     * the cursor. pos may carry flag bits above the low 12, so only the offset is kept and then
     * clamped: pos 0x20000007 on a 5-character text puts the cursor at 5. A negative pos puts the
     * cursor at the end. Last, the flagged characters of the current entry get highlight spans.
     */
    @Override
    public void insertWithCursor(String text, int pos) {
        Editable editable = editor.getText();
        updatingText = true;
        editable.replace(0, editable.length(), text);
        updatingText = false;
        if (pos >= 0) {
            Selection.setSelection(editable, Math.min(pos & 0xFFF, editable.length()));
        } else {
            Selection.setSelection(editable, editable.length());
        }
        colorizeSelected((MathItem) entries.getCurrent(), editable);
    }

    /**
     * Reloads the view from the whole entry list, or clears it when the list is empty.
     */
    @Override
    public void refresh() {
        if (entries.size() > 0) {
            mathView.loadDocument((MathItemList) entries);
        } else {
            mathView.clearDocument();
        }
    }

    /**
     * Only a tap on an in-range special entry acts: replaceAt with null runs first and then the
     * view is reloaded.
     */
    @Override
    public void onEntryClicked(int position) {
        if (position >= 0 && position < entries.size() && entries.isSpecial(position)) {
            replaceAt(position, null);
            refresh();
        }
    }

    /**
     * A forced selection of a non-negative position calls replaceAt with null; unlike
     * onEntryClicked, it checks neither isSpecial nor the list size, and it does not refresh.
     */
    @Override
    public void onEntrySelected(int position, boolean force) {
        if (force && position >= 0) {
            replaceAt(position, null);
        }
    }

    /**
     * Follows the InputFilter contract: returning null keeps src[start, end) as typed, and
     * returning a sequence replaces it. Besides rewriting input, it queues bracket, operator and
     * wrapping edits in pendingEdit for handleEquals. Nothing happens when the list is empty,
     * smart editing is off or this class is changing the text itself.
     */
    @Override
    public CharSequence filterInput(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence text = null;
        if (entries.size() != 0 && !updatingText && enabled) {
            MathItem entry = (MathItem) entries.getCurrent();
            // low 12 bits: cursor offset, next 12 bits: other end of the selection, high bits: flags
            int index = entry.getIndex();
            // Example: index 0x20003005 has bit 0x20000000 set, other selection end 3 and cursor
            // offset 5.
            boolean paired = (index & 0x20000000) != 0;
            List<ParseInfo> markers = entry.getConstraints();
            Editable editable = editor.getEditableText();
            int length = end - start;
            // With bit 0x10000000 set, a marker whose literal ends at the cursor and whose length
            // equals the other-end field makes typed text go after that literal rather than
            // replace it.
            if (length > 0 && (index & 0x10000000) != 0 && markers != null) {
                for (ParseInfo marker : markers) {
                    if (marker instanceof Info) {
                        String literal = ((Info) marker).literal;
                        if (literal != null && marker.end == (index & 0xFFF) && literal.length() == ((index >> 12) & 0xFFF)) {
                            // Typed text that is a prefix of the literal stops the search, and the
                            // normal handling below runs.
                            if (literal.startsWith(src.subSequence(start, end).toString())) {
                                break;
                            }
                            // keep the selected literal and append the typed text to it
                            text = new SpannableStringBuilder(src, start, end);
                            ((SpannableStringBuilder) text).insert(0, literal);
                            // The returned text is longer by the literal's length, so the queued
                            // offsets move right by that amount; only the first two links are
                            // shifted.
                            if (pendingEdit != null) {
                                pendingEdit.start += literal.length();
                                pendingEdit.end += literal.length();
                                if (pendingEdit.next != null) {
                                    pendingEdit.next.start += literal.length();
                                    pendingEdit.next.end += literal.length();
                                }
                            }
                            return text;
                        }
                    }
                }
            }
            if (length > 0) {
                // Only the last typed character is examined; length exceeds one when a key inserts
                // several characters.
                char character = src.charAt(end - 1);
                // A function key's closing bracket, as in "sin()", is inserted and flagged by
                // this watcher like its own brackets, so a typed ')' steps over it.
                if (character == ')' && length > 1 && src.charAt(end - 2) == '(') {
                    // Worked example: src "sin()" at dstart 2 returns "sin(" and queues ')' at 2 +
                    // 5 - 1 = 6, just after the '('; handleEquals then flags that ')'.
                    pendingEdit = new TextEdit(")", dstart + length - 1, dstart + length - 1);
                    return new SpannableStringBuilder(src, start, end - 1);
                }
                // Plain insertion, with no selected text being replaced.
                if (dstart == dend) {
                    BitSet flags = entry.getFlags();
                    if (character == ')' || character == ']') {
                        // A closing bracket typed right after a flagged copy of itself is dropped,
                        // and that copy loses its flag and highlight.
                        if (length == 1 && dend > 0 && dest.charAt(dend - 1) == character && flags.get(dend - 1)) {
                            unmarkClose(entry, editable, dend - 1);
                            return "";
                        } else if (dend < dest.length() && dest.charAt(dend) == character && flags.get(dend)) {
                            unmarkClose(entry, editable, dend);
                            Selection.setSelection(editable, dend + 1);
                            return (length == 1 ? "" : new SpannableStringBuilder(src, start, end - 1));
                        }
                        if (markers != null) {
                            BoundedInfo info = findNearestGroup(markers, index, null);
                            // Otherwise the first group holding the cursor decides. If its end is
                            // not inclusive and its last character is the same flagged bracket,
                            // that old bracket is deleted at info.end, where the typed character
                            // has pushed it. Otherwise an explicit group gets the matching opening
                            // bracket at its start, one place in when its start is not inclusive.
                            if (info != null && !info.endInclusive) {
                                if (flags.get(info.end - 1) && dest.charAt(info.end - 1) == character) {
                                    pendingEdit = new TextEdit("", info.end, info.end + 1);
                                } else if (info.explicit) {
                                    String bracket = (character == ')' ? "(" : "[");
                                    int pos = info.start;
                                    if (!info.startInclusive) {
                                        pos++;
                                    }
                                    pendingEdit = new TextEdit(bracket, pos, pos);
                                }
                            }
                        }
                    } else if (character == '(' || character == '[') {
                        if (length == 1 && dend > 0 && dest.charAt(dend - 1) == character && flags.get(dend - 1)) {
                            unmarkOpen(entry, editable, dend - 1);
                            return "";
                        } else if (dend < dest.length() && dest.charAt(dend) == character && flags.get(dend)) {
                            unmarkOpen(entry, editable, dend);
                            Selection.setSelection(editable, dend + 1);
                            return (length == 1 ? "" : new SpannableStringBuilder(src, start, end - 1));
                        }
                        if (markers != null) {
                            BoundedInfo info = findNearestGroup(markers, index, null);
                            // An empty group that is not optional is passed over for the next
                            // group found with it excluded.
                            if (info != null && info.start == info.end && !info.optional) {
                                info = findNearestGroup(markers, index, info);
                            }
                            if (info != null && info.explicit) {
                                String bracket = (character == '(' ? ")" : "]");
                                // The closing bracket goes after the typed text, hence + length,
                                // and one place back when the group's end is not inclusive.
                                // Example: info.end 8, length 1, end not inclusive puts ')' at 8.
                                int pos = info.end + length;
                                if (!info.endInclusive) {
                                    pos--;
                                }
                                pendingEdit = new TextEdit(bracket, pos, pos);
                            }
                        }
                    } else if (markers != null) {
                        BoundedInfo info = findNearestGroup(markers, index, null);
                        // The group's text with this edit applied is reparsed. If its series value
                        // falls below the group's precedence, leftText is queued at the group
                        // start, and, for an inclusive end, rightText after the end, shifted by
                        // the typed length and by one more place for the left text.
                        if (info != null && info.precedence > 0 && (paired || info.implicit) && info.startInclusive) {
                            String expr = dest.subSequence(info.start, dstart).toString() + src.subSequence(start, end) + dest.subSequence(dend, info.end);
                            ExpressionParser parser = new ExpressionParser(new CalcContext());
                            try {
                                int precedence = parser.parse(expr).getSeries();
                                if (precedence < info.precedence && info.startInclusive) {
                                    pendingEdit = new TextEdit(info.leftText, info.start, info.start);
                                    if (info.endInclusive) {
                                        int pos = info.end + length + 1;
                                        pendingEdit.next = new TextEdit(info.rightText, pos, pos);
                                    }
                                }
                            } catch (EvalException e) {
                                e.printStackTrace();
                            }
                        }
                        // An optional group starting at the cursor gets leftText after the typed
                        // text when its end is not inclusive; otherwise it gets a space after a
                        // letter or digit.
                        if (pendingEdit == null) {
                            BoundedInfo group = findEnclosingGroup(markers, index, info);
                            if (group != null) {
                                int pos = dend + length;
                                if (group.start != group.end) {
                                    if (!group.endInclusive) {
                                        pendingEdit = new TextEdit(group.leftText, pos, pos);
                                    } else if (Character.isLetterOrDigit(character)) {
                                        pendingEdit = new TextEdit(" ", pos, pos);
                                    }
                                }
                            }
                        }
                        // A group closing at the cursor gets rightText at dend, before the typed
                        // text, when its start is not inclusive; otherwise it gets a '*' there
                        // when the text starts with a letter or digit, and handleEquals flags that
                        // '*'.
                        if (pendingEdit == null) {
                            BoundedInfo group = findClosingGroup(markers, index, info);
                            if (group != null && group.start != group.end) {
                                if (!group.startInclusive) {
                                    pendingEdit = new TextEdit(group.rightText, dend, dend);
                                } else if (Character.isLetterOrDigit(src.charAt(0))) {
                                    pendingEdit = new TextEdit("*", dend, dend);
                                }
                            }
                        }
                        // A flagged space or '*' just before the cursor is deleted when a single
                        // +, -, *, / or ^ is typed, so a '+' after an automatic '*' leaves no
                        // '*+'.
                        if (pendingEdit == null && dend > 0 && flags.get(dend - 1)) {
                            char op = dest.charAt(dend - 1);
                            if ((op == ' ' || op == '*') && length == 1 && (character == '+' || character == '-' || character == '*' || character == '/' || character == '^')) {
                                pendingEdit = new TextEdit("", dend - 1, dend);
                            }
                        }
                    }
                } else {
                    // A selection [dstart, dend) is being replaced, and next is its last
                    // character. Positions past the selection use + length - dend + dstart,
                    // because the replaced characters are gone.
                    char next = dest.charAt(dend - 1);
                    if (character == '(' || character == '[') {
                        // An opening bracket typed over a selection that does not end in one adds
                        // the matching closing bracket at the end of the first explicit group
                        // found.
                        if (next != '(' && next != '[') {
                            BoundedInfo info = markers != null ? findNearestGroup(markers, index, null) : null;
                            if (info != null && info.explicit) {
                                String bracket = (character == '(' ? ")" : "]");
                                int pos = info.end + length - dend + dstart;
                                if (!info.endInclusive) {
                                    pos--;
                                }
                                pendingEdit = new TextEdit(bracket, pos, pos);
                            }
                        } else if (character != next && markers != null) {
                            BoundedInfo info = null;
                            for (ParseInfo constraint : markers) {
                                if (constraint instanceof BoundedInfo && constraint.start == dend - 1 && !((BoundedInfo) constraint).startInclusive) {
                                    info = (BoundedInfo) constraint;
                                    break;
                                }
                            }
                            if (info != null && !info.endInclusive) {
                                int pos = info.end + length - dend + dstart;
                                pendingEdit = new TextEdit(character == '(' ? ")" : "]", pos - 1, pos);
                            }
                        }
                    } else if (character == ')' || character == ']') {
                        // Closing brackets mirror this: an explicit group gets an opening bracket
                        // at its start, and a swap of kinds rewrites the group's opening character
                        // at info.start.
                        if (next != ')' && next != ']') {
                            BoundedInfo info = findNearestGroup(markers, index, null);
                            if (info != null && info.explicit) {
                                String bracket = (character == ')' ? "(" : "[");
                                int pos = info.start;
                                if (!info.startInclusive) {
                                    pos++;
                                }
                                pendingEdit = new TextEdit(bracket, pos, pos);
                            }
                        } else if (character != next && markers != null) {
                            BoundedInfo info = null;
                            for (ParseInfo constraint : markers) {
                                if (constraint instanceof BoundedInfo && constraint.end == dend && !((BoundedInfo) constraint).endInclusive) {
                                    info = (BoundedInfo) constraint;
                                    break;
                                }
                            }
                            if (info != null && !info.startInclusive) {
                                int pos = info.start + 1;
                                pendingEdit = new TextEdit(character == ')' ? "(" : "[", pos - 1, pos);
                            }
                        }
                    } else if (next != '(' && next != '[') {
                        // Any other character typed over a closing bracket deletes the opening
                        // character of the group ending there, provided that character lies before
                        // the selection.
                        if ((next == ')' || next == ']') && markers != null) {
                            BoundedInfo info = null;
                            for (ParseInfo constraint : markers) {
                                if (constraint instanceof BoundedInfo && constraint.end == dend && !((BoundedInfo) constraint).endInclusive) {
                                    info = (BoundedInfo) constraint;
                                    break;
                                }
                            }
                            if (info != null && !info.startInclusive && info.start < dstart) {
                                int pos = info.start + 1;
                                pendingEdit = new TextEdit("", pos - 1, pos);
                            }
                        }
                    } else if (markers != null) {
                        // Typed over an opening bracket, it deletes that group's closing character
                        // instead, at its end shifted by the change in length.
                        BoundedInfo info = null;
                        for (ParseInfo constraint : markers) {
                            if (constraint instanceof BoundedInfo && constraint.start == dend - 1 && !((BoundedInfo) constraint).startInclusive) {
                                info = (BoundedInfo) constraint;
                                break;
                            }
                        }
                        if (info != null && !info.endInclusive) {
                            int pos = info.end + length - dend + dstart;
                            pendingEdit = new TextEdit("", pos - 1, pos);
                        }
                    }
                }
            }
        }
        // At this point text is still null, so the characters stay as typed.
        return text;
    }

    /**
     * Among optional groups with an inclusive start exactly at the cursor, picks the widest: a
     * later candidate replaces the best only when it covers it. With exclude set, exclude itself
     * and any group covering its whole range are skipped. Returns null when nothing fits.
     */
    protected BoundedInfo findEnclosingGroup(List<ParseInfo> constraints, int state, ParseInfo exclude) {
        BoundedInfo bestFit = null;
        int pos = state & 0xFFF;
        for (ParseInfo constraint : constraints) {
            if (constraint instanceof BoundedInfo && constraint != exclude) {
                BoundedInfo info = (BoundedInfo) constraint;
                if (exclude == null || info.start > exclude.start || info.end < exclude.end) {
                    if (info.start == pos && info.startInclusive && info.optional) {
                        if (bestFit == null || (info.start <= bestFit.start && info.end >= bestFit.end)) {
                            bestFit = info;
                        }
                    }
                }
            }
        }
        return bestFit;
    }

    /**
     * Same search for non-empty groups ending exactly at the cursor with an inclusive end, and
     * with either a positive precedence or a start that is not inclusive.
     */
    protected BoundedInfo findClosingGroup(List<ParseInfo> constraints, int state, ParseInfo exclude) {
        BoundedInfo bestFit = null;
        int pos = state & 0xFFF;
        for (ParseInfo constraint : constraints) {
            if (constraint instanceof BoundedInfo && constraint != exclude) {
                BoundedInfo info = (BoundedInfo) constraint;
                if (exclude == null || info.start > exclude.start || info.end < exclude.end) {
                    if (info.end == pos && info.endInclusive && (info.precedence > 0 || !info.startInclusive) && info.end != info.start) {
                        if (bestFit == null || (info.start <= bestFit.start && info.end >= bestFit.end)) {
                            bestFit = info;
                        }
                    }
                }
            }
        }
        return bestFit;
    }

    /**
     * Returns the first group in list order, not necessarily the innermost, that holds a position
     * or a range. With bit 0x4000000 or 0x8000000 set, state carries a range: under 0x8000000 the
     * high field is the start and the low field the end, otherwise the reverse. Otherwise only the
     * cursor offset counts, and it may sit on a group's start or end only when that side is
     * inclusive and bit 0x1000000 or 0x2000000 respectively is set.
     */
    protected BoundedInfo findNearestGroup(List<ParseInfo> constraints, int state, ParseInfo exclude) {
        if ((state & 0xC000000) != 0) {
            int start, end;
            if ((state & 0x8000000) != 0) {
                start = (state >> 12) & 0xFFF;
                end = state & 0xFFF;
            } else {
                start = state & 0xFFF;
                end = (state >> 12) & 0xFFF;
            }
            for (ParseInfo constraint : constraints) {
                if (constraint instanceof BoundedInfo && constraint != exclude) {
                    BoundedInfo info = (BoundedInfo) constraint;
                    // The group must contain the range without equalling it: for start 2 and end
                    // 5, a group 2..5 is skipped and 1..5 is returned.
                    if (info.start <= start && end <= info.end && (info.start != start || end != info.end)) {
                        return info;
                    }
                }
            }
        } else {
            int pos = state & 0xFFF;
            for (ParseInfo constraint : constraints) {
                if (constraint instanceof BoundedInfo && constraint != exclude) {
                    BoundedInfo info = (BoundedInfo) constraint;
                    if ((info.start < pos || (info.start == pos && info.startInclusive && (state & 0x1000000) != 0))
                            && (pos < info.end || (info.end == pos && info.endInclusive && (state & 0x2000000) != 0))) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the flag bits aligned after before characters at start are replaced by count new ones:
     * later bits shift by count - before, and the new characters start unflagged. Example: start
     * 3, before 0, count 2 moves bit 4 to 6 and bit 3 to 5, then clears bits 3 and 4.
     */
    @Override
    public void onTextChange(CharSequence text, int start, int before, int count) {
        if (entries.size() != 0 && (!updatingText || pendingEdit != null)) {
            MathItem entry = (MathItem) entries.getCurrent();
            if (entry != null) {
                BitSet flags = entry.getFlags();
                if (before > count) {
                    int n = before - count;
                    int size = flags.length();
                    // Reading up to size + n, past the last set bit, copies cleared bits into the
                    // vacated top places.
                    for (int i = start + count; i < size + n; ++i) {
                        flags.set(i, flags.get(i + n));
                    }
                } else if (before < count) {
                    int n = count - before;
                    for (int i = flags.length() + n - 1; i >= start + count; --i) {
                        flags.set(i, flags.get(i - n));
                    }
                }
                flags.clear(start, start + count);
            }
        }
    }

    /**
     * Applies the queued chain, then reparses if the text changed, and always returns true. Each
     * link is applied with updatingText set, so the filter ignores it, and a link that is a single
     * bracket or '*' is flagged and highlighted.
     */
    @Override
    public boolean handleEquals(Editable editable) {
        if (entries.size() != 0 && !updatingText) {
            MathItem item = (MathItem) entries.getCurrent();
            if (pendingEdit != null) {
                updatingText = true;
                while (pendingEdit != null) {
                    int sel = Selection.getSelectionEnd(editable);
                    editable.replace(pendingEdit.start, pendingEdit.end, pendingEdit.text);
                    // If the cursor sat exactly where the text went in, it is put back there, so
                    // the inserted text ends up after the cursor.
                    if (sel == pendingEdit.start) {
                        Selection.setSelection(editable, sel);
                    }
                    if (pendingEdit.text.length() == 1) {
                        char c = pendingEdit.text.charAt(0);
                        if (c == '(' || c == ')' || c == '[' || c == ']' || c == '*') {
                            markBracket(item, editable, pendingEdit.start);
                        }
                    }
                    pendingEdit = pendingEdit.next;
                }
                updatingText = false;
            }
            String text = editable.toString();
            // Changed text goes through appendParsed. The current entry then gets the cursor as
            // both ends and keeps the 0x20000000 bit its index already had; -1 means there is no
            // selection.
            if (!item.getText().equals(text)) {
                entries.appendParsed(text, false);
                int sel = Selection.getSelectionEnd(editable);
                if (sel != -1) {
                    MathItem entry = (MathItem) entries.getCurrent();
                    if ((entry.getIndex() & 0x20000000) != 0) {
                        sel |= 0x20000000;
                    }
                    entry.setCursorStart(sel);
                    entry.setCursorEnd(sel);
                }
                refresh();
            }
        }
        return true;
    }

    /**
     * A range picked in the view is stored in the entry and selected in the editor, and then the
     * bracket colours follow; only the low 12 bits are passed on as offsets.
     */
    @Override
    public void onRangeSelected(String text, int start, int end) {
        MathItem entry = (MathItem) entries.getCurrent();
        if (entry != null) {
            entry.setCursorStart(start);
            entry.setCursorEnd(end);
        }
        selectRange(editor, start, end);
        if (entry != null) {
            updateSpanColors(entry, start & 0xFFF, end & 0xFFF);
        }
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        MathItem entry = (MathItem) entries.getCurrent();
        if (entry != null && !updatingText) {
            if ((entry.getCursorStart() & 0xFFF) != start || (entry.getIndex() & 0xFFF) != end) {
                entry.setCursorStart(start);
                entry.setCursorEnd(end);
                mathView.setCursorOffset(start, end);
                updateSpanColors(entry, start, end);
            }
        }
    }

    /**
     * Lights the bracket characters of the first group whose range holds the selection end. A side
     * stays unlit when it is inclusive, prefixed or negated, or already flagged; with no such
     * group both spans are removed, and with no markers nothing changes.
     */
    protected void updateSpanColors(MathItem entry, int start, int end) {
        List<ParseInfo> markers = entry.getConstraints();
        if (markers != null) {
            BitSet flags = entry.getFlags();
            Editable editable = editor.getEditableText();
            BoundedInfo actual = null;
            for (ParseInfo marker : markers) {
                if (marker instanceof BoundedInfo) {
                    BoundedInfo info = (BoundedInfo) marker;
                    if (info.isInRange(end)) {
                        actual = info;
                        break;
                    }
                }
            }
            if (actual != null) {
                if (actual.startInclusive || actual.prefixed || flags.get(actual.start)) {
                    editable.removeSpan(openSpan);
                } else {
                    editable.setSpan(openSpan, actual.start, actual.start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (actual.endInclusive || actual.negated || flags.get(actual.end - 1)) {
                    editable.removeSpan(closeSpan);
                } else {
                    editable.setSpan(closeSpan, actual.end - 1, actual.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                editable.removeSpan(openSpan);
                editable.removeSpan(closeSpan);
            }
        }
    }

    /**
     * Puts a fresh highlight span on each flagged character, stopping at the shorter of the flag
     * set and the text.
     */
    private void colorizeSelected(MathItem entry, Editable editable) {
        BitSet flags = entry.getFlags();
        int len = Math.min(flags.length(), editable.length());
        for (int i = 0; i < len; ++i) {
            if (flags.get(i)) {
                editable.setSpan(new ForegroundColorSpan(highlightColor), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The entry's drawn nodes; none while a key comes before the entry is drawn. */
    private static List<LayoutNode> drawnNodes(MathItem entry) {
        List<LayoutNode> nodes = entry.getAnnotations();
        // An empty list lets callers loop without a null check.
        return nodes != null ? nodes : Collections.<LayoutNode>emptyList();
    }

    /**
     * Flags the character at pos and highlights it; filterInput tests this flag before stepping
     * over or unflagging a bracket.
     */
    private void markBracket(MathItem entry, Editable editable, int pos) {
        entry.getFlags().set(pos);
        editable.setSpan(new ForegroundColorSpan(highlightColor), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Undoes the marking of an opening bracket at pos: clears its flag, removes every foreground
     * span on it, clears prefixed on groups opening there and resets its single-character node to
     * Normal. For paired markup, only the first one opening at pos without a marked start hides
     * its start, and then the view redraws.
     */
    private void unmarkOpen(MathItem entry, Editable editable, int pos) {
        entry.getFlags().clear(pos);
        ForegroundColorSpan spans[] = editable.getSpans(pos, pos + 1, ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            editable.removeSpan(span);
        }
        List<ParseInfo> markers = entry.getConstraints();
        if (markers != null) {
            for (ParseInfo marker : markers) {
                if (marker instanceof BoundedInfo) {
                    BoundedInfo info = (BoundedInfo) marker;
                    if (!info.startInclusive && info.start == pos) {
                        info.prefixed = false;
                    }
                }
            }
        }
        for (LayoutNode node : drawnNodes(entry)) {
            BoxList markup = node.getTextRange();
            if (!markup.paired) {
                if (markup.start == pos && markup.end == pos + 1) {
                    node.setState(NodeState.Normal);
                }
            } else if (!markup.startMarked && markup.start == pos) {
                markup.startVisible = false;
                mathView.invalidate();
                break;
            }
        }
    }

    /**
     * Mirror of unmarkOpen for a closing bracket at pos: groups ending at pos + 1 lose negated,
     * and paired markup ending there hides its end.
     */
    private void unmarkClose(MathItem entry, Editable editable, int pos) {
        entry.getFlags().clear(pos);
        ForegroundColorSpan spans[] = editable.getSpans(pos, pos + 1, ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            editable.removeSpan(span);
        }
        List<ParseInfo> markers = entry.getConstraints();
        if (markers != null) {
            for (ParseInfo marker : markers) {
                if (marker instanceof BoundedInfo) {
                    BoundedInfo info = (BoundedInfo) marker;
                    if (!info.endInclusive && info.end == pos + 1) {
                        info.negated = false;
                    }
                }
            }
        }
        for (LayoutNode node : drawnNodes(entry)) {
            BoxList markup = node.getTextRange();
            if (!markup.paired) {
                if (markup.start == pos && markup.end == pos + 1) {
                    node.setState(NodeState.Normal);
                }
            } else if (!markup.endMarked && markup.end == pos + 1) {
                markup.endVisible = false;
                mathView.invalidate();
                break;
            }
        }
    }

    /**
     * Recolours the brackets for the editor's current selection.
     */
    @Override
    public void onUpdate() {
        MathItem entry = (MathItem) entries.getCurrent();
        if (entry != null) {
            Editable editable = editor.getEditableText();
            updateSpanColors(entry, Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable));
        }
    }

    @Override
    public void onCursorMoved(int offset, int diff) {
        entries.moveEntry(offset, diff);
    }

    /**
     * Refreshes one entry, then reloads the whole view.
     */
    @Override
    public void onEntryChanged(int position) {
        entries.refreshAt(position);
        refresh();
    }

    /**
     * Acts on the character at sel, just before the cursor, against the entry's markers, and
     * returns true when it handled the key itself; otherwise the parent's onInsert runs. Markers
     * are scanned in list order and the first match decides: a group opening or closing at sel, or
     * an ExprInfo or FractionInfo that contains sel. Returns false when the list is empty or smart
     * editing is off.
     */
    @Override
    public boolean onInsert(Editable editable) {
        boolean result;
        if (entries.size() != 0 && enabled) {
            MathItem entry = (MathItem) entries.getCurrent();
            List<ParseInfo> markers = entry.getConstraints();
            if (markers != null) {
                int sel = Selection.getSelectionEnd(editable) - 1;
                for (ParseInfo marker : markers) {
                    if (marker instanceof BoundedInfo) {
                        BoundedInfo info = (BoundedInfo) marker;
                        if (info.explicit) {
                            if (!info.startInclusive && info.start == sel) {
                                // With an operand, the deletion runs from the operand's start to
                                // its end. For a closed group, it stops after the opening
                                // character when the end is inclusive, or after both characters
                                // when the group spans exactly two.
                                if (info.operand != null) {
                                    int end = info.operand.end;
                                    if (info.closed) {
                                        if (info.endInclusive) {
                                            end = info.start + 1;
                                        } else if (info.start + 2 == info.end) {
                                            end = info.start + 2;
                                        }
                                    }
                                    editable.delete(info.operand.start, end);
                                    return true;
                                }
                                // A closed group with a closing character of its own queues
                                // deletion of the character at info.end - 2, one left of that
                                // closing character, and the parent handling runs.
                                if (info.closed) {
                                    if (!info.endInclusive) {
                                        int i = info.end - 1;
                                        pendingEdit = new TextEdit("", i - 1, i);
                                    }
                                    break;
                                }
                                // Otherwise the opening bracket stays. It becomes prefixed,
                                // flagged and highlighted, its node goes Inactive or its paired
                                // start shows, and the cursor moves left past it; once the group
                                // is prefixed, the key only moves the cursor.
                                if (!info.prefixed) {
                                    info.prefixed = true;
                                    markBracket(entry, editable, info.start);
                                    for (LayoutNode node : drawnNodes(entry)) {
                                        BoxList markup = node.getTextRange();
                                        if (!markup.paired) {
                                            if (markup.start == info.start && markup.end == info.start + 1) {
                                                node.setState(NodeState.Inactive);
                                            }
                                        } else if (!markup.startMarked && markup.start == info.start) {
                                            markup.startVisible = true;
                                            mathView.invalidate();
                                            break;
                                        }
                                    }
                                }
                                Selection.setSelection(editable, sel);
                                return true;
                            } else if (!info.endInclusive && info.end == sel + 1) {
                                // The closing character of an optional group gets the same
                                // treatment, with negated in place of prefixed.
                                if (info.optional) {
                                    if (!info.negated) {
                                        info.negated = true;
                                        markBracket(entry, editable, info.end - 1);
                                        for (LayoutNode node : drawnNodes(entry)) {
                                            BoxList markup = node.getTextRange();
                                            if (!markup.paired) {
                                                if (markup.start == info.end - 1 && markup.end == info.end) {
                                                    node.setState(NodeState.Inactive);
                                                }
                                            } else if (!markup.endMarked && markup.end == info.end) {
                                                markup.endVisible = true;
                                                mathView.invalidate();
                                                break;
                                            }
                                        }
                                    }
                                    Selection.setSelection(editable, sel);
                                    return true;
                                } else {
                                    // For a required group, the first other group strictly
                                    // containing its range is looked up, with the start and end
                                    // packed under bit 0x8000000. If that group ends at the same
                                    // place and has an inclusive start, the closing character is
                                    // just marked negated. If it ends elsewhere, rightText is
                                    // queued one before its end, or two before when its end is not
                                    // inclusive, and the parent handling still runs.
                                    BoundedInfo interfering = findNearestGroup(markers, (info.end | 0x8000000
                                            | (info.start << 12)), info);
                                    if (interfering != null) {
                                        if (interfering.end == info.end) {
                                            if (interfering.startInclusive) {
                                                info.negated = true;
                                                markBracket(entry, editable, info.end - 1);
                                                Selection.setSelection(editable, sel);
                                                return true;
                                            }
                                        } else {
                                            sel = interfering.end - 1;
                                            if (!interfering.endInclusive) {
                                                sel--;
                                            }
                                            info.negated = true;
                                            pendingEdit = new TextEdit(info.rightText, sel, sel);
                                        }
                                    }
                                }
                                break;
                            }
                        } else if (!info.startInclusive && info.start == sel) {
                            if (info.operand != null) {
                                editable.delete(info.operand.start, info.operand.end);
                                return true;
                            }
                            if (!info.endInclusive) {
                                int i = info.end - 1;
                                pendingEdit = new TextEdit("", i - 1, i);
                                break;
                            }
                        }
                    } else if (marker instanceof ExprInfo) {
                        // An ExprInfo around sel is deleted from its start to the end of its lower
                        // part, or to its own end when there is none. An upper part with a
                        // non-inclusive start moves the end to just past its first character when
                        // its end is inclusive, or to its end when it spans exactly two
                        // characters. The cursor then goes to the start.
                        ExprInfo exp = (ExprInfo) marker;
                        if (exp.start <= sel && exp.end > sel) {
                            int start = exp.start;
                            int end = exp.end;
                            if (exp.lower != null) {
                                end = exp.lower.end;
                            }
                            if (exp.upper != null && !exp.upper.startInclusive) {
                                if (exp.upper.endInclusive) {
                                    end = exp.upper.start + 1;
                                } else if (exp.upper.start + 2 == exp.upper.end) {
                                    end = exp.upper.end;
                                }
                            }
                            editable.delete(start, end);
                            Selection.setSelection(editable, start);
                            return true;
                        }
                    } else if (marker instanceof FractionInfo) {
                        // A FractionInfo around sel is deleted the same way, its end trimmed by a
                        // BoundedInfo denominator whose start is not inclusive.
                        FractionInfo frac = (FractionInfo) marker;
                        if (frac.start <= sel && frac.end > sel) {
                            int start = frac.start;
                            int end = frac.end;
                            if (frac.denominator instanceof BoundedInfo) {
                                BoundedInfo den = (BoundedInfo) frac.denominator;
                                if (!den.startInclusive) {
                                    if (den.endInclusive) {
                                        end = den.start + 1;
                                    } else if (den.start + 2 == den.end) {
                                        end = den.end;
                                    }
                                }
                            }
                            editable.delete(start, end);
                            Selection.setSelection(editable, start);
                            return true;
                        }
                    }
                }
            }
            result = super.onInsert(editable);
        } else {
            result = false;
        }
        return result;
    }
}
