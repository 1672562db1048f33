/*
 * Builds and fills error dialog 2 from the public error and screenshot fields. createDialog adds a
 * reset button when the activity is a ResetListener. prepareDialog sets the message and captures
 * the window into screenshot. The send button passes the report detail, stack trace and screenshot
 * to SendIssueTask on a new thread, under a progress dialog.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.PrintWriter;
import java.io.StringWriter;

import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.task.SendIssueTask;

/**
 * Helper class to support error reporting.
 */
public class ErrorReporter {
	public ErrorReport error;
	public Bitmap screenshot;

	public Dialog createDialog(Activity context, int id) {
		Dialog dialog = null;
		switch (id) {
		// Other ids give null, as does a null error.
		case 2: // error report dialog
			dialog = context instanceof ResetListener
					? buildErrorDialog(context, error, (ResetListener) context)
					: buildErrorDialog(context, error, null);
			break;
		}
		return dialog;
	}

	public void prepareDialog(int id, Dialog dialog, final Activity context) {
		switch (id) {
		case 2: // error report dialog
			if (error != null) {
				((AlertDialog) dialog).setMessage(error.toString());
			}
			captureScreenshot(dialog, context.getWindow().getDecorView());
			break;
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		return false;
	}

	public Dialog buildErrorDialog(final Context context, final ErrorReport report,
			final ResetListener resetListener) {
		AlertDialog dialog = null;
		if (report != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// A report with a cause gets send and cancel buttons and has its stack trace taken
			// now; one without a cause gets only an OK button.
			if (report.cause != null) {
				// Get the stack trace of the error
				final String stackTrace = stackTraceOf(report);

				builder.setTitle(StringResources.report_error);
				builder.setCancelable(true);
				builder.setPositiveButton(StringResources.send_button,
					new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
																					int whichButton) {
								ProgressDialog dlog = ProgressDialog
										.show(context, "", context
												.getResources().getText(
														StringResources.sending_report), true,
														true);
								// screenshot is read at click time, so it is the capture from the
								// latest prepareDialog.
								Runnable task = new SendIssueTask(report.detail,
										stackTrace, null, screenshot, dlog, context);
								new Thread(task).start();
							}
						});
				builder.setNegativeButton(StringResources.cancel_button, null);
			} else {
				builder.setNegativeButton(StringResources.ok_button, null);
			}

			if (resetListener != null) {
				builder.setNeutralButton(StringResources.reset_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
																				int whichButton) {
							resetListener.onReset();
						}
					});
			}
			
			builder.setMessage(report.toString());
			dialog = builder.create();
		}
		return dialog;
	}

	public String stackTraceOf(ErrorReport error) {
		String stackTrace;
		// A null report or a missing cause gives an empty string.
		if (error == null || error.cause == null) {
			stackTrace = "";
		} else {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			error.cause.printStackTrace(pw);
			stackTrace = sw.toString();
		}
		return stackTrace;
	}

	public void captureScreenshot(Dialog dialog, View root) {
		// A view not yet laid out (height 0) leaves the old screenshot in place; the preview is
		// capped at a third of the root height, for example 600 px for 1800.
		if (root.getHeight() > 0) {
			screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(screenshot);
			root.draw(c);
			if (dialog != null) {
				ImageView imageView = (ImageView) dialog.findViewById(ViewIds.screenshotImage);
				if (imageView != null) {
					imageView.setImageBitmap(screenshot);
					imageView.setAdjustViewBounds(true);
					imageView.setMaxHeight(root.getHeight() / 3);
				}
			}
		}
	}
}
