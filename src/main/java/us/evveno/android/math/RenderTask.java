/*
 * Builds the document in the background and hands it to the view in steps. It waits until the view
 * has been sized, configures a LineLayout from the view's drawables and colours, and has the
 * loader evaluate the items. Each dirty item is parsed into a measured row, with one FormulaBox
 * per item and an optional add row. Progress is then published after each further evaluateAt step.
 * On the UI thread applyResult measures and installs the layout, and finish or onCancelled set the
 * error. These steps act only when the task's generation still matches the view's, and render and
 * apply hold the view's monitor.
 */
package us.evveno.android.math;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import us.evveno.android.layout.ImageNode;
import us.evveno.android.layout.LayoutNode;
import us.evveno.android.layout.MathParser;
import us.evveno.android.layout.MathStyle;
import us.evveno.android.layout.MeasureContext;
import us.evveno.android.layout.RowAttributes;
import us.evveno.android.layout.RowBox;
import us.evveno.android.layout.StyleAttributes;
import us.evveno.android.layout.StyledBox;
import us.evveno.android.layout.TextNode;
import us.evveno.android.layout.model.ColorValue;
import us.evveno.android.mathml.traversal.Traversal;
import us.evveno.android.task.Cancellable;
import us.evveno.android.util.ErrorReport;
import us.evveno.android.util.RequestHelper;

/**
 * Renders the formulas and texts.
 */
final class RenderTask extends AsyncTask<Void, Void, Void> implements Cancellable {
    final MathView view;
    private final MathItemList settings;
    private final List<MathItem> blocks;
    /**
     * Compared with view.generation, so results from a task that a newer one has replaced are
     * dropped.
     */
    private final int generation;
    /**
     * Obtained from the loader; stop cancels evaluation through it, apart from AsyncTask
     * cancellation.
     */
    private final ParseHandle cancelHandle;

    private LineLayout layout;
    private MathStyle renderContext;
    private MeasureContext paint;

    /**
     * Written on the background thread and applied to the view in finish.
     */
    ErrorReport error;

    RenderTask(MathView view, MathItemList settings, List<MathItem> blocks, int generation) {
        this.view = view;
        this.settings = settings;
        this.blocks = blocks;
        this.generation = generation;
        this.cancelHandle = view.loader.newHandle();
    }

    @Override
    public Void doInBackground(Void... args) {
        // wait if MathView is not measured yet
        while (!view.sized && !isCancelled()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (isCancelled()) {
            return null;
        }

        final int count = blocks.size();
        try {
            view.setBusy(true);
            renderContext = new MathStyle();
            renderContext.fontSize = view.textSize;
            renderContext.color = new ColorValue(view.mathColor);
            renderContext.flags = view.accentColor;

            // The measuring width is in unzoomed units. Example: a content width of 1080 at zoom
            // 1.5 gives 720.
            paint = new MeasureContext(view.metrics,
                    (int) (view.contentWidth / view.zoomScale), view.zoomScale);
            paint.setClipRect(view.editPadding);
            paint.setPaddingRect(view.selectPadding);

            layout = new LineLayout(settings);
            layout.setBackground(view.editGroupDrawable);
            layout.setSelectionDrawable(view.editTextDrawable);
            layout.setOverlay(view.selectTextDrawable);
            layout.setMarker(view.highlightDrawable);
            layout.setPrefixIcon(view.errorDrawable);
            layout.setSuffixIcon(view.undoDrawable);
            layout.applyStyle(renderContext);

            // Generate style and annotations for blocks
            view.loader.evaluate(blocks, cancelHandle);

            // Generate formula nodes
            renderBlocks(count);

            // Generate the displayed nodes that will contain the formulas
            for (int i = 0; i < count; i++) {
                // One entry per item, in item order, each linked to its item through
                // cursorListener.
                FormulaBox next = new FormulaBox();
                next.applyStyle(renderContext);
                next.cursorListener = blocks.get(i);
                layout.entries.add(next);
            }

            if (view.addEnabled) {
                ImageNode add = new ImageNode(new StyleAttributes());
                add.setDrawable(view.addDrawable);
                RowBox row = new RowBox(new RowAttributes());
                row.setChild(add);
                row.applyStyle(renderContext);
                row.measure(paint, null);

                // lastLayout is null only when count is 0, and that case is tested first in the
                // condition below. Example: a last item with text "x+1" adds a new empty item,
                // while a last item with empty text takes the add row itself.
                FormulaBox lastLayout = count > 0 ? layout.entries.get(count - 1) : null;

                // reuse the last entry if it is empty, otherwise append a new one
                if (count == 0 || lastLayout.cursorListener.getText().length() > 0 || lastLayout.focused) {
                    MathItem next = new MathItem("");
                    next.setFormat(row);
                    FormulaBox nextLayout = new FormulaBox();
                    nextLayout.applyStyle(renderContext);
                    nextLayout.cursorListener = next;
                    nextLayout.showCursor = true;
                    layout.entries.add(nextLayout);
                } else {
                    lastLayout.cursorListener.setFormat(row);
                    lastLayout.showCursor = true;
                }
            }
            // Checked before the first publish so that a cancelled task shows nothing partial
            // here.
            if (isCancelled()) {
                return null;
            }
            publishProgress();
            // Each further loader step re-renders only the items it marked dirty and publishes
            // again. The loop ends when the loader reports no more work or the task is cancelled.
            while (view.loader.evaluateAt(blocks, cancelHandle, 1)) {
                if (isCancelled()) {
                    break;
                }
                renderBlocks(count);
                publishProgress();
            }
        } catch (Exception e) {
            // Exceptions after cancellation are not reported. An IOException becomes a network
            // message chosen by whether a retry is possible.
            if (!isCancelled()) {
                e.printStackTrace();
                if (e instanceof IOException) {
                    if (!RequestHelper.canRetry(view.getContext(), e)) {
                        error = new ErrorReport("No network connection");
                    } else {
                        error = new ErrorReport("Network error");
                    }
                } else {
                    error = new ErrorReport(blocks.toString(), e);
                }
            }
        } catch (StackOverflowError e) {
            // These errors are recorded even when the task was cancelled.
            e.printStackTrace();
            error = new ErrorReport(blocks.toString(), e);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            error = new ErrorReport(blocks.toString(), e);
        } catch (Throwable e) {
            error = new ErrorReport(blocks.toString(), e);
        }
        // render whatever state the loader has reached
        try {
            // Runs after success, failure or cancellation alike, so whatever state was reached is
            // still shown. An error here replaces any earlier one.
            renderBlocks(count);
            publishProgress();
        } catch (Exception e) {
            error = new ErrorReport(blocks.toString(), e);
        }
        return null;
    }

    protected void renderBlocks(int count) throws IOException, XmlPullParserException {
        // Holds the view's monitor, the same lock applyResult, finish and onCancelled take, so
        // nodes are not applied while they are being built.
        synchronized (view) {
            for (int i = 0; i < count; i++) {
                MathItem data = blocks.get(i);
                if (data.isDirty()) {
                    renderBlock(data);
                    // The flag is cleared only after a successful render. If renderBlock throws,
                    // the item stays dirty.
                    data.setDirty(false);
                }
            }
        }
    }

    protected void renderBlock(MathItem data) throws IOException, XmlPullParserException {
        RowBox layoutInfo = null;
        List<LayoutNode> annotations = null;
        int size = 0;

        final String text = data.getRenderedText();
        // Rendered text goes through the parser. Otherwise the plain text becomes a single text
        // node in a row.
        if (text != null && text.length() > 0) {
            // use the mml text to generate formula nodes
            MathParser parser = new MathParser(text, view.dictionary, data.getFlags());
            layoutInfo = parser.getRow();
            size = parser.getNodeCount();
            annotations = parser.getNodes();
        } else {
            // add plain text node
            annotations = new ArrayList<LayoutNode>();
            String text2 = data.getText();
            if (!TextUtils.isEmpty(text2)) {
                TextNode text0 = new TextNode(new StyledBox());
                text0.setText(text2);
                annotations.add(text0);
            }
            if (annotations.size() > 0) {
                layoutInfo = new RowBox(new RowAttributes());
                layoutInfo.setChildren(annotations);
                // The text node moves into the row, so a plain-text item ends up with no
                // annotations.
                annotations = null;
            }
        }

        // With no text at all nothing is stored, and the item keeps its previous format, which may
        // be null.
        if (layoutInfo != null) {
            // assign style
            if (size > 200) {
                Traversal.traverse(layoutInfo, renderContext);
                Traversal.traverse(layoutInfo, paint);
            } else {
                layoutInfo.applyStyle(renderContext);
                layoutInfo.measure(paint, null);
            }
            data.setFormat(layoutInfo);
            data.setAnnotations(annotations);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Runs on the UI thread once for each publishProgress call.
        applyResult(values);
    }

    /**
     * Handles the generated formulas in the UI thread.
     */
    protected void applyResult(Void... values) {
        synchronized (view) {
            if (generation != view.generation) {
                return;
            }

            // Measuring comes first so entry bounds exist before the selection is applied and the
            // view clamps to the layout.
            layout.measure(paint, null);
            layout.setSelectedIndex(view.focusedItem);

            view.document = layout;
            // Any error is cleared on each step, and the final one is applied only in finish.
            view.errorInfo = null;
            view.clampToBounds(layout);

            view.postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        finish(result);
    }

    protected void finish(Void result) {
        // Also routes a cancelled run to onCancelled, so both endings go through the generation
        // check.
        if (!isCancelled()) {
            synchronized (view) {
                if (generation != view.generation) {
                    return;
                }

                view.errorInfo = error;
                view.onDocumentChanged();
            }
        } else {
            onCancelled();
        }
    }

    /**
     * Handles cancelled execution and report timeout error.
     */
    @Override
    protected void onCancelled() {
        synchronized (view) {
            if (generation != view.generation) {
                return;
            }

            // timeout
            view.errorInfo = new ErrorReport("Timeout");
            if (layout != null) {
                // measure what has been rendered so far
                layout.measure(paint, null);
            }
            view.onDocumentChanged();
        }
    }

    /**
     * Cancels the pending evaluation.
     */
    @Override
    public void stop() {
        // Cancels only the loader handle; isCancelled stays false until AsyncTask cancellation
        // happens separately.
        cancelHandle.cancel();
    }
}
