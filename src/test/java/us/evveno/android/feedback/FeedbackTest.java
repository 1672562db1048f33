/*
 * Drives the feedback screen under Robolectric, extending AppRun to reach its server stub. Opened
 * directly, the screen finishes and sends the user to StartActivity. Opened from the calculator's
 * menu, it receives the current line and a screenshot; a send with the placeholder licence key
 * then shows the error step, makes no issue request and keeps the typed comment and email in
 * preferences.
 */
package us.evveno.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.evveno.android.FeedbackActivity;
import us.evveno.android.common.ViewIds;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.frac.StartActivity;
import us.evveno.android.server.AppRun;
import us.evveno.android.util.AppPreferences;

/** Feedback from the calculator's menu, sent towards the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppRun {
	@Test
	public void feedbackNotReachedThroughTheStartGoesToTheStartScreen() {
		// setup() runs create, start and resume, and the screen finishes itself during them
		// because no start screen came first.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertTrue(feedback.isFinishing());
		AppRun.nextStarted(feedback, StartActivity.class);
	}

	/**
	 * The issue report signs itself with the licence key, which is still the placeholder: the send
	 * is refused before any request and the screen shows the error step.
	 */
	@Test
	public void sendIsRefusedWithThePlaceholderLicenceKey() {
		FracActivity calc = AppRun.startCalculator();
		shadowOf(calc).clickMenuItem(us.evveno.android.frac.base.ViewIds.menuFeedback);
		FeedbackActivity feedback = AppRun.follow(calc, FeedbackActivity.class);
		// The calculator's current line is handed over as the expression to report.
		assertEquals("1/2+1 2/3", ((TextView) feedback.findViewById(ViewIds.expressionText)).getText().toString());
		// screenshot is a static field, so it is filled before the feedback screen is created.
		assertNotNull(FeedbackActivity.screenshot);
		((TextView) feedback.findViewById(ViewIds.commentsEdit)).setText("Wrong sign");
		((TextView) feedback.findViewById(ViewIds.emailEdit)).setText("me@example.org");

		shadowOf(feedback).clickMenuItem(ViewIds.menuSend);
		// The send finishes asynchronously, so the test polls until the error view shows rather
		// than checking at once.
		AppRun.waitFor("send finished", () -> feedback.findViewById(ViewIds.feedback_error).getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, feedback.findViewById(ViewIds.feedback_success).getVisibility());
		assertEquals(View.GONE, feedback.findViewById(ViewIds.feedback_status).getVisibility());
		// An empty list of issue calls shows the refusal came before any request.
		assertTrue(server.calls("issue").isEmpty());
		SharedPreferences prefs = AppPreferences.defaultPrefs(feedback);
		// The comment and email survive the failed send in the default preferences.
		assertEquals("Wrong sign", prefs.getString("feedbackComments", null));
		assertEquals("me@example.org", prefs.getString("feedbackEmail", null));
	}
}
