/*
 * Provides a test panel for one function: the comma-separated parameter list from the fragment
 * arguments becomes one input row per parameter, and a call such as name(a,b) is rebuilt from
 * those rows and rendered. onActivityCreated builds the function definition and the rows. The
 * loader from createLoader registers that definition into every evaluation context, so the call
 * can resolve to it. updateExpression writes the call text into a one-entry MathItemList. Field
 * text is keyed by the tags "arg0", "arg1", ... so buildValues, restoreValues and onPause can save
 * and restore entries through ContentValues.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.common.LayoutResources;
import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.math.ExpressionBuilder;
import us.evveno.android.math.MathItem;
import us.evveno.android.math.MathItemList;
import us.evveno.android.math.MathLoader2;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Environment;
import us.evveno.context.ChildExecutorContext;
import us.evveno.context.ExecutorContext;
import us.evveno.context.FunctionDefinition;
import us.evveno.display.ExpressionParser;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Expr;
import us.evveno.expr.SymbolRef;
import us.evveno.fraction.MathService;
import us.evveno.mathml.OutputOptions;
import us.evveno.settings.FormatSettings;

public class FunctionEditorFragment extends BaseEditorFragment {

    /**
     * Name, raw parameter list and body text, all read from the fragment arguments; functionName
     * also begins every call string built by updateExpression.
     */
    private String functionName;
    private String paramNames;
    private String expression;
    /**
     * Built from the three strings above and registered into each context the loader's
     * getEvaluator returns.
     */
    FunctionDefinition function;

    /**
     * Only parameters that parse to a plain SymbolRef are kept here, in declaration order.
     */
    private List<SymbolRef> argVariables;
    /**
     * Parallel to argVariables: entry i supplies the text of argument i in the call string.
     */
    List<EditText> argFields;
    /**
     * For each argument, the call-string length just after that argument's text; it starts at 0
     * and is overwritten by updateExpression.
     */
    List<Integer> argPositions;
    private MathService parser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is made and null is returned; attachToRoot is false
        // because the framework attaches the returned view itself.
        return container != null
                ? inflater.inflate(LayoutResources.library_function_test, container, false)
                : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When inactive is set, none of the setup below runs, and onResume and onPause also return
        // early, so argFields stays null.
        if (inactive) {
            return;
        }

        Bundle args = getArguments();
        functionName = args.getString("name");
        paramNames = args.getString("params");
        expression = args.getString("expression");

        argVariables = new ArrayList<>();
        argFields = new ArrayList<>();
        argPositions = new ArrayList<>();
        // This parser uses default FormatSettings, not the stored preferences loaded in
        // createEditorSettings.
        parser = new MathService(new FormatSettings());

        function = parser.createFunction(functionName, paramNames, expression);

        if (!dualPane) {
            getActivity().setTitle(StringResources.function_text);
        }

        View container = getView();
        setHasOptionsMenu(true);
        View args1 = container.findViewById(ViewIds.libArguments);
        LinearLayout argLayout = (LinearLayout) args1.findViewById(ViewIds.libArgLayout);
        LayoutInflater innerInflater = getActivity().getLayoutInflater();
        BaseLibraryActivity activity = (BaseLibraryActivity) getActivity();
        int argCount = 0;
        // populate arguments
        if (paramNames != null && paramNames.length() > 0) {
            // Parameters are split on commas and trimmed, so "a, b" gives rows a and b; empty
            // pieces such as the middle of "a,,b" get no row and do not advance argCount.
            String[] params = paramNames.split(",");
            ExpressionParser xparser = new ExpressionParser();
            for (int i = 0; i < params.length; i++) {
                String param = params[i].trim();
                int length = param.length();
                try {
                    if (length > 0) {
                        // A parse failure is printed and skipped, so the remaining parameters
                        // still get rows; any result other than a SymbolRef is ignored as well.
                        Expr x = xparser.parse(param);
                        // create argument rows
                        if (x instanceof SymbolRef) {
                            SymbolRef sym = (SymbolRef) x;
                            // add argument
                            argVariables.add(sym);

                            final View widget = innerInflater.inflate(LayoutResources.library_function_arg, argLayout, false);
                            TextView label = (TextView) widget.findViewById(ViewIds.libArgName);
                            label.setText(param + "=");

                            EditText editText = (EditText) widget.findViewById(ViewIds.libArgValue);
                            // The tag uses argCount, not i, so keys stay "arg0", "arg1", ... with
                            // no gaps. buildValues and restoreValues key on this tag.
                            editText.setTag("arg" + argCount);
                            TextChangeWatcher textWatcher = new TextChangeWatcher(this);
                            editText.addTextChangedListener(textWatcher);
                            argLayout.addView(widget);

                            argFields.add(editText);
                            // Placeholder only; updateExpression sets the real position on its
                            // next run.
                            argPositions.add(0);
                            // The first row becomes the fragment's input field and takes focus;
                            // later rows are only attached through attachField with the activity.
                            if (argCount == 0) {
                                setInputFields(editText);
                                editText.requestFocus();
                            } else {
                                BaseEditorFragment.attachField(activity, editText);
                            }
                            ++argCount;
                        }
                    }
                } catch (EvalException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no usable parameter, a disabled x= row still gives setInputFields a field; it is
        // not added to argFields, so the call string becomes name() and buildValues stores
        // nothing.
        if (argCount == 0) {
            final View widget = innerInflater.inflate(LayoutResources.library_function_arg, argLayout, false);
            TextView label = (TextView) widget.findViewById(ViewIds.libArgName);
            label.setText("x=");
            label.setEnabled(false);

            EditText editText = (EditText) widget.findViewById(ViewIds.libArgValue);
            editText.setTag("arg0");
            editText.setHint(null);
            editText.setEnabled(false);

            setInputFields(editText);
            argLayout.addView(widget);
        } else if (argCount > 2) {
            int optimalHeight = args.getInt("argHeight");
            int extra = (int) TypedValue
                    .applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            5.0f,
                            activity.getResources().getDisplayMetrics());
            args1.getLayoutParams().height = 2 * optimalHeight + extra;
        }

        // The list must exist before restoreState runs and before updateExpression is first called
        // from onResume, which skips rendering while itemList is null.
        itemList = new MathItemList("");
        restoreState(savedInstanceState);
        initialized = true;

        // Saved test values are applied only on a fresh start; after recreation the saved Bundle
        // goes to restoreState instead.
        if (savedInstanceState == null && testValues != null) {
            restoreValues(testValues);
        }
    }

    @Override
    protected SelectionBase createCursorCallback() {
        return new SelectionSyncWatcher(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.setGroupVisible(ViewIds.menuActions, true);
        // Both items join the menuActions group, which is made visible first.
        MenuItem menuItemEdit = menu.add(ViewIds.menuActions, 0, 0, StringResources.edit_button);
        MenuItem menuItemBack = menu.add(ViewIds.menuActions, 0, 0, StringResources.reset_button);

        menuItemEdit.setOnMenuItemClickListener(new MenuItemClickListener(this));
        menuItemBack.setOnMenuItemClickListener(new ResetMenuListener(this));

        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so both actions always show in the action bar.
        menuItemEdit.setShowAsAction(2);
        menuItemBack.setShowAsAction(2);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed only when not in dual pane and the back stack pops; otherwise default
        // handling applies.
        if (item.getItemId() == android.R.id.home && !dualPane && getFragmentManager().popBackStackImmediate()) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Intentionally empty: the title is set once in onActivityCreated, and only when not in dual pane.
     */
    @Override
    protected void onTitleChanged(String title) {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (inactive) {
            return;
        }

        // The call string is rebuilt on every resume but only re-rendered when it differs from
        // lastText.
        updateExpression();
    }

    @Override
    protected FormatSettings createEditorSettings(Context context) {
        FormatSettings formatSettings = AppPreferences.loadSettings(context, 0);
        // These override the stored preferences: compact output.
        formatSettings.setParseOptions(new OutputOptions(true, false, true, true));

        return formatSettings;
    }

    @Override
    protected ExpressionBuilder createLoader(FormatSettings formatSettings) {
        // Each evaluation context starts from the session library wrapped in a
        // ChildExecutorContext when one exists, otherwise from an empty ExecutorContext; the
        // function under test is then registered on it.
        return new MathLoader2(formatSettings) {
            @Override
            public CalcContext getEvaluator() {
                CalcContext state;
                if (Environment.sessionManager != null) {
                    CalcContext context = Environment.sessionManager.getLibrary();
                    if (context != null) {
                        state = new ChildExecutorContext(context);
                    } else {
                        state = new ExecutorContext();
                    }
                } else {
                    state = new ExecutorContext();
                }

                if (function != null) {
                    state.register(function);
                }

                return state;
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();

        if (inactive) {
            return;
        }

        // Merges current field text into testValues only if that bundle already exists.
        if (testValues != null) {
            // putAll overwrites the keys arg0, arg1, ..., so the latest field text replaces older
            // stored values.
            testValues.putAll(buildValues());
        }
    }

    @Override
    protected void clearFields() {
        // Only argument fields are cleared; the disabled placeholder row is not in argFields.
        for (EditText field : argFields) {
            field.getText().clear();
            field.setError(null);
        }
    }

    @Override
    protected ContentValues buildValues() {
        ContentValues values = new ContentValues();
        // argFields is null when onActivityCreated has not run or returned early, and then an
        // empty set of values is returned.
        if (argFields != null) {
            for (EditText field : argFields) {
                values.put(field.getTag().toString(), field.getText().toString());
            }
        }
        return values;
    }

    @Override
    protected void restoreValues(ContentValues values) {
        for (EditText field : argFields) {
            // A missing key restores as an empty field, so values saved for fewer arguments clear
            // the extra rows.
            String value = values.getAsString(field.getTag().toString());
            if (value == null) {
                value = "";
            }
            setFieldText(field, value);
            field.setError(null);
        }
    }

    @Override
    protected void loadFromCursor(Cursor cursor) {
    }

    @Override
    protected String[] getProjection() {
        // No columns are requested, and loadFromCursor ignores the cursor.
        return null;
    }

    @Override
    protected Uri getContentUri() {
        return FunctionsContract.getFunctionsUri();
    }

    @Override
    protected void updateExpression() {
        // For name f with fields "2" and "3", the loop builds f(2,3) and sets argPositions to [3,
        // 5].
        StringBuilder sb = new StringBuilder(functionName);
        sb.append("(");

        int start = -1;
        for (int i = 0; i < argFields.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            EditText editText = argFields.get(i);
            if (editText.isFocused()) {
                // The cursor offset is the string length before this field's text plus the field's
                // selection end; in f(2,3) with the cursor after "3", start = 4 + 1 = 5.
                start = sb.length() + Selection.getSelectionEnd(editText.getText());
            }
            sb.append(editText.getText().toString());
            argPositions.set(i, sb.length());
        }
        sb.append(")");

        // An empty function name yields empty text even though sb holds "(...)".
        String text = functionName.length() > 0
                ? sb.toString()
                : "";

        // Comparing with the inherited lastText avoids re-parsing and redrawing when nothing
        // changed; lastText only advances once itemList exists.
        if (!lastText.equals(text)) {
            if (itemList != null) {
                itemList.appendParsed(text, false);
                // With no focused field start stays -1, and the entry keeps the cursor copied from
                // the item it replaced.
                if (start != -1) {
                    MathItem current = (MathItem) itemList.getCurrent();
                    current.setCursorStart(start);
                    current.setCursorEnd(start);
                }
                refresh(itemList, mathView);
                lastText = text;
            }
        }
    }
}
