/*
 * Runs a SendIssueTask on an AsyncTask background thread and keeps whether it reported the issue
 * as sent. On the main thread it then moves the owning FeedbackActivity to the success or error
 * step. Finishing or cancelling clears the activity's sendTask so another send can start, and
 * cancelling returns the screen to the form.
 */
package us.evveno.android;

import android.os.AsyncTask;

import us.evveno.android.task.SendIssueTask;
import us.evveno.android.util.LogHelper;

public class FeedbackSendTask extends AsyncTask<Void, Void, Void> {
    
    private boolean success;
    final FeedbackActivity activity;
    private SendIssueTask sender;

    @Override
    protected Void doInBackground(Void... params) {
        return sendInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSendFinished(result);        
    }

    public FeedbackSendTask(FeedbackActivity activity, SendIssueTask sender) {
        super();
        this.activity = activity;
        this.sender = sender;
    }

    protected Void sendInBackground(Void... params) {
        LogHelper.info(FeedbackActivity.class.getSimpleName(), "Starting send...");
        sender.run();
        // Read after run returns; onSendFinished uses it on the main thread.
        success = sender.isSent();
        LogHelper.info(FeedbackActivity.class.getSimpleName(), "Finished send = " + success);
        return null;
    }    


    protected void onSendFinished(Void param) {
        if (success) {
            activity.setStep(FeedbackActivity.STEP_SUCCESS);
        } else {
            activity.setStep(FeedbackActivity.STEP_ERROR);
        }
        activity.sendTask = null;
    }
    
    @Override
    protected void onCancelled() {
        activity.setStep(FeedbackActivity.STEP_FORM);
        activity.sendTask = null;
    }
    

}
