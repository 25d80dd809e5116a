/*
 * Exercises the settings screen and the feedback screen. Logout is confirmed in a dialog, and the
 * test checks the result code, the cleared uid and the cleared static user. Feedback goes to the
 * back end and either thanks the user and closes, or, with the server stopped, shows an error and
 * keeps the typed text. The push switch must keep its state across a fresh start of the screen.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valnovia.ValnoviaTest;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.server.EcarServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends ValnoviaTest {

	@Test
	public void logoutForgetsTheUser() throws Exception {
		signIn("13800138000");
		SettingActivity setting = start(SettingActivity.class, null);
		// the shared layout's title bar and 退出登录 of the newer version are not shown here
		assertEquals(View.GONE, setting.findViewById(R.id.mainTitle).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.txtLogout).getVisibility());
		tap(setting, R.id.btnLogout);
		Dialog ask = ShadowDialog.getLatestDialog();
		// In the logout dialog, btn_photocard is the button that confirms.
		ask.findViewById(R.id.btn_photocard).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		// Logout leaves uid as an empty string in the preferences rather than removing the key, so
		// the lookup returns "".
		assertEquals("", SPHelper.GetValueByKey(setting, "uid"));
		// The user cached in the static field is dropped as well, so no later screen still sees
		// the signed-in user.
		assertNull(WelcomeActivity.ctuserInfo);
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		signIn("13800138000");
		SettingActivity setting = start(SettingActivity.class, null);
		tap(setting, R.id.rlFeedback);
		SettingFeedbackActivity feedback = start(SettingFeedbackActivity.class, shadowOf(setting).getNextStartedActivity());
		((EditText) feedback.findViewById(R.id.edOpinion)).setText("洗车券不够用");
		tap(feedback, R.id.btnAdd);
		// The expected text comes from the app's own string resource, so the assertion follows any
		// change to that string.
		assertEquals(feedback.getString(R.string.set_feedback_feedback_thank_you), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void failedFeedbackSaysSoAndStays() throws Exception {
		signIn("13800138000");
		SettingFeedbackActivity feedback = start(SettingFeedbackActivity.class, null);
		((EditText) feedback.findViewById(R.id.edOpinion)).setText("洗车券不够用");
		// The server is stopped after the screen has started, so only the submit request fails.
		EcarServer.stop();
		tap(feedback, R.id.btnAdd);
		assertEquals(feedback.getString(R.string.set_feedback_feedback_message), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		// The opinion survives the failure, so the user can send it again without retyping.
		assertEquals("洗车券不够用", ((EditText) feedback.findViewById(R.id.edOpinion)).getText().toString());
	}

	@Test
	public void pushStaysOnWhenTurnedOn() throws Exception {
		SettingActivity setting = start(SettingActivity.class, null);
		((CheckBox) setting.findViewById(R.id.cbSwitch)).setChecked(true);
		// Settles after the switch is set, so the change is stored before a second screen reads
		// it.
		settle();
		// A new SettingActivity instance must read the stored state back; the first instance is
		// not reused.
		setting = start(SettingActivity.class, null);
		assertTrue(((CheckBox) setting.findViewById(R.id.cbSwitch)).isChecked());
	}
}
