/*
 * Feedback screen that collects comments and an e-mail address and sends them with the expression
 * text and an optional screenshot. It moves through four steps, form, waiting, success and error,
 * each backed by its own view. setStep makes only the matching view visible and refreshes the menu
 * so that the send action shows on the form step alone. sendFeedback stores the typed text in
 * preferences and starts a FeedbackSendTask, which calls setStep back with success or error and
 * clears sendTask. The screenshot is a static bitmap that captureScreenshot fills from another
 * activity before this one starts.
 */
package us.evveno.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.evveno.android.common.LayoutIds;
import us.evveno.android.common.OptionIds;
import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.task.SendIssueTask;
import us.evveno.android.task.TaskGuard;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.Environment;
import us.evveno.android.util.ScreenUtils;

public class FeedbackActivity extends Activity {
    
    /**
     * Keys used both for the launching intent and for the saved instance state.
     */
    public static final String EXTRA_STEP ="us.evveno.android.feedback.extra.STEP";
    public static final String EXTRA_RESULT ="us.evveno.android.feedback.extra.RESULT";
    public static final String EXTRA_REASON ="us.evveno.android.feedback.extra.REASON";
    public static final String EXTRA_EXPR ="us.evveno.android.feedback.extra.EXPRESSION";

    /**
     * Step codes matched by setStep and onPrepareOptionsMenu; 0 is also the default when the
     * intent carries no step.
     */
    public static final int STEP_FORM = 0;
    public static final int STEP_WAITING = 1;
    public static final int STEP_SUCCESS = 2;
    public static final int STEP_ERROR = 3;
    
    /**
     * Shared across instances and set by captureScreenshot; it stays until the next capture
     * replaces or clears it.
     */
    public static Bitmap screenshot;
    
    private int step;
    private int result;
    private String reason;
    
    
    private View formView;
    private View statusView;
    private View successView;
    private View errorView;
    private TextView statusText; 
    private TextView errorReasonText;
    
    private TextView commentsView;
    private TextView emailView;
    
    /**
     * Non-null while a send runs, which stops sendFeedback from starting a second one;
     * FeedbackSendTask sets it back to null when it ends.
     */
    FeedbackSendTask sendTask;
    private String expression;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Redirects to the main activity while Environment.isLicensed is not yet set; returning
        // here skips all view setup.
        if (!Environment.isLicensed) {            
            Environment.startMainActivity(this);
            finish();
            return;
        }

        setContentView(LayoutIds.feedback);

        ActionBar ab = getActionBar();
        ab.setTitle(StringResources.feedback_name);
        ab.setDisplayHomeAsUpEnabled(true);

        // extract arguments
        Intent intent = getIntent();
        step = intent.getIntExtra(EXTRA_STEP, 0);
        expression = intent.getStringExtra(EXTRA_EXPR);
        
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated screen keeps the step it had
            // reached.
            step = savedInstanceState.getInt(EXTRA_STEP, step);
            result = savedInstanceState.getInt(EXTRA_RESULT, 0);
            reason = savedInstanceState.getString(EXTRA_REASON);
        }
        
        formView = findViewById(ViewIds.feedback_form);
        statusView = findViewById(ViewIds.feedback_status);
        statusText = (TextView)findViewById(ViewIds.feedbackStatusText);
        successView = findViewById(ViewIds.feedback_success);
        errorView = findViewById(ViewIds.feedback_error);
        errorReasonText = (TextView)findViewById(ViewIds.feedbackErrorReason);
        // The reason comes only from saved state here; without one, the error view keeps its
        // layout text.
        if (reason != null) {
            errorReasonText.setText(reason);
        }
        
        if (expression != null) {
            TextView txt = (TextView) findViewById(ViewIds.expressionText);
            txt.setText(expression);
        }
        
        if (screenshot != null) {
            ImageView image = (ImageView)findViewById(ViewIds.screenshotImage);
            image.setImageBitmap(screenshot);
            image.setAdjustViewBounds(true);
            // Caps the preview at a third of the captured height, for example 640 px for a 1920 px
            // screenshot.
            image.setMaxHeight(screenshot.getHeight() / 3);
        }
        
        commentsView = (TextView)findViewById(ViewIds.commentsEdit);
        emailView = (TextView)findViewById(ViewIds.emailEdit);
        
        SharedPreferences prefs = AppPreferences.defaultPrefs(this);
        
        // Restores the text saved by the last send, or an empty string on first use.
        commentsView.setText(prefs.getString("feedbackComments", ""));
        emailView.setText(prefs.getString("feedbackEmail", ""));

        if (step == STEP_FORM) {
            // nothing to do
        } else if (step == STEP_WAITING) {
        } else if (step == STEP_SUCCESS) {            
        } else if (step == STEP_ERROR) {
        }
        // A recreated activity whose saved step is waiting has no task in its new instance, so a
        // fresh send starts instead of only showing the status view.
        if (step == STEP_WAITING) {            
            sendFeedback();
        } else {
            setStep(step);
        }
    }

    private void sendFeedback() {
        // Repeated send taps do nothing while a task is still running.
        if (sendTask == null) {
            statusText.setText(StringResources.feedback_waiting_text);
            setStep(STEP_WAITING);
            String comments = commentsView.getText().toString();
            String email = emailView.getText().toString();
            // The inputs are locked during the send, and commit writes the preferences
            // synchronously before the task starts.
            commentsView.setEnabled(false);
            emailView.setEnabled(false);
            
            SharedPreferences prefs = AppPreferences.defaultPrefs(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("feedbackComments", comments);
            edit.putString("feedbackEmail", email);
            edit.commit();
            
            // The sender gets the expression, the typed text and the current static screenshot,
            // with a null fifth argument and this activity.
            sendTask = new FeedbackSendTask(this, new SendIssueTask(
                    expression, comments, email, screenshot, null, this));
            
            TaskGuard.execute(sendTask);
        }
    }
    
    /**
     * Public so FeedbackSendTask can move the screen on; it touches views, so it must run on the
     * main thread.
     */
    public void setStep(int step) {
        boolean isForm = step == STEP_FORM;
        boolean isWaiting = step == STEP_WAITING;
        boolean isSuccess = step == STEP_SUCCESS;
        boolean isError = step == STEP_ERROR;
        
        formView.setVisibility(isForm ? View.VISIBLE : View.GONE);
        statusView.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
        successView.setVisibility(isSuccess ? View.VISIBLE : View.GONE);        
        errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        
        // update state
        this.step = step;
        
        // Rebuilds the menu so onPrepareOptionsMenu shows or hides the send action for the new
        // step.
        invalidateOptionsMenu();
    }    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save step and result
        outState.putInt(EXTRA_STEP, step);
        outState.putInt(EXTRA_RESULT, result);
        outState.putString(EXTRA_REASON, reason);
    }

    public void onCancelClick(View target) {
        finish();
    }

    public void onFinishClick(View target) {
        // simply exit current activity
        finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(OptionIds.options_feedback, menu);
        ScreenUtils.tintIcon(this, menu.findItem(ViewIds.menuSend));
       
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem send = menu.findItem(ViewIds.menuSend);
        
        // Send is visible, and always in the action bar, on the form step only, so it cannot be
        // pressed while waiting or after a result.
        if (step == STEP_FORM) {
            send.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            send.setVisible(true);
        } else {
            send.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int itemId = item.getItemId();
        // Up finishes the screen directly.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == ViewIds.menuSend) {
            sendFeedback();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }    
    
    @Override
    protected void onStart() {
        super.onStart();
        // Attaching here pairs with the detach in onStop.
        Defaults.defaultTracker.onAttach(this);
    }
    
    @Override
    protected void onStop() {
        Defaults.defaultTracker.onDetach(this);
        super.onStop();        
    }

    public static void captureScreenshot(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // A view that has not been laid out yet has height 0; the screenshot is then cleared so
        // that an older capture is not shown or sent.
        if (v.getHeight() > 0) {
            // Draws the whole window decor view into a full-colour bitmap of the same size.
            Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), 
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            v.draw(canvas);
            screenshot = bm;
        } else {
            screenshot = null;
        }        
    }
}
