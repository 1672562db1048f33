package us.evveno.android.math;

import android.text.TextUtils;

import java.util.BitSet;
import java.util.List;
import java.util.Set;

import us.evveno.android.edit.Snippet;
import us.evveno.android.layout.LayoutNode;
import us.evveno.android.layout.RowBox;
import us.evveno.android.util.ErrorReport;
import us.evveno.display.ParseInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;

/**
 * One entry. input is the fixed source text. text and renderedText are formatted results set by
 * MathLoader. previousState and state are the evaluation contexts before and after this entry.
 */
public class MathItem implements Snippet {
	private final String input;
	private String text;
	private String renderedText;
	private RowBox format;
	private ErrorReport error;
	private CalcContext previousState;
	private CalcContext state;
	private Set<SymbolRef> variables;
	private float shiftX;
	private String label;
	private int cursorStart;
	private int cursorEnd;
	private List<ParseInfo> constraints;
	private List<LayoutNode> annotations;
	private boolean active = true;
	private boolean locked = false;
	private boolean editable = true;
	private boolean dirty = true;
	private BitSet flags = new BitSet();
	private float offsetX;
	private float offsetY;
	private Expr parsedExpr;
	private Expr simplifiedExpr;

	public MathItem(String input) {
		this.input = input;
	}

	public MathItem(String input, MathItem item) {
		this.input = input;
		this.shiftX = item.shiftX;
		this.cursorStart = item.cursorStart;
		this.cursorEnd = item.cursorEnd;
		// The BitSet is shared, not copied, so flag changes through either item's getFlags show in
		// both. Label, text, states and error are not carried over.
		this.flags = item.flags;
		this.offsetX = item.offsetX;
		this.offsetY = item.offsetY;
	}

	@Override
	public String getText() {
		// Returns the source input, never the value passed to setText.
		return input;
	}

	/**
	 * @param parsedExpr
	 *            the parsedExpr to set
	 */
	public void setParsedExpr(Expr parsedExpr) {
		this.parsedExpr = parsedExpr;
	}

	/**
	 * @param previousState
	 *            the previousState to set
	 */
	public void setPreviousState(CalcContext previousState) {
		this.previousState = previousState;
	}

	/**
	 * @return the state
	 */
	public CalcContext getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(CalcContext state) {
		this.state = state;
	}

	/**
	 * @return the simplifiedExpr
	 */
	public Expr getSimplifiedExpr() {
		return simplifiedExpr;
	}

	/**
	 * @param simplifiedExpr
	 *            the simplifiedExpr to set
	 */
	public void setSimplifiedExpr(Expr simplifiedExpr) {
		this.simplifiedExpr = simplifiedExpr;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
		// Seeds renderedText only while it is still null; later setText calls do not replace it.
		if (this.renderedText == null) {
			setRenderedText(text);
		}
	}

	/**
	 * @return the renderedText
	 */
	public String getRenderedText() {
		return renderedText;
	}

	/**
	 * @param renderedText
	 *            the renderedText to set
	 */
	public void setRenderedText(String renderedText) {
		// dirty is set on every call, even when the value is unchanged.
		if (renderedText == null || !renderedText.equals(this.renderedText)) {
			this.renderedText = renderedText;
		}
		this.dirty = true;
	}

	/**
	 * @return the format
	 */
	public RowBox getFormat() {
		return format;
	}

	/**
	 * @param format
	 *            the format to set
	 */
	public void setFormat(RowBox format) {
		this.format = format;
	}

	/**
	 * @return the variables
	 */
	public Set<SymbolRef> getVariables() {
		return variables;
	}

	/**
	 * @param variables
	 *            the variables to set
	 */
	public void setVariables(Set<SymbolRef> variables) {
		this.variables = variables;
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable
	 *            the editable to set
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public String toString() {
		return input;
	}

	/**
	 * @return the shiftX
	 */
	public float getShiftX() {
		return shiftX;
	}

	/**
	 * @param shiftX
	 *            the shiftX to set
	 */
	public void setShiftX(float shiftX) {
		this.shiftX = shiftX;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public boolean hasLabel() {
		// Both null and empty count as no label. isSpecial only checks for null, so an empty label
		// counts there.
		return !TextUtils.isEmpty(label);
	}

	/**
	 * @return the cursorStart
	 */
	public int getCursorStart() {
		return cursorStart;
	}

	/**
	 * @param cursorStart
	 *            the cursorStart to set
	 */
	public void setCursorStart(int cursorStart) {
		this.cursorStart = cursorStart;
	}

	/**
	 * @return the cursorEnd
	 */
	@Override
	public int getIndex() {
		// The Snippet index is the caret end.
		return cursorEnd;
	}

	/**
	 * @param cursorEnd
	 *            the cursorEnd to set
	 */
	public void setCursorEnd(int cursorEnd) {
		this.cursorEnd = cursorEnd;
	}

	/**
	 * @return the constraints
	 */
	public List<ParseInfo> getConstraints() {
		return constraints;
	}

	/**
	 * @param constraints
	 *            the constraints to set
	 */
	public void setConstraints(List<ParseInfo> constraints) {
		this.constraints = constraints;
	}

	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked
	 *            the locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * @param dirty
	 *            the dirty to set
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * @return the annotations
	 */
	public List<LayoutNode> getAnnotations() {
		return annotations;
	}

	/**
	 * @param annotations
	 *            the annotations to set
	 */
	public void setAnnotations(List<LayoutNode> annotations) {
		this.annotations = annotations;
	}

	/**
	 * @return the flags
	 */
	public BitSet getFlags() {
		return flags;
	}

	/**
	 * @return the offsetX
	 */
	public float getOffsetX() {
		return offsetX;
	}

	/**
	 * @param offsetX
	 *            the offsetX to set
	 */
	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * @return the offsetY
	 */
	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * @param offsetY
	 *            the offsetY to set
	 */
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * @return the error
	 */
	public ErrorReport getError() {
		return error;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(ErrorReport error) {
		this.error = error;
	}
}
