/*
 * Covers the settings screen and the screens it leads to. Logout clears the stored uid, and both
 * the account tab and the home screen notice it. The help rows open pages whose links answer, and
 * the version row offers an update saved under the app's external Downloads folder. Feedback is
 * sent with the user's phone, or stays on screen when the server is down. Home's task entry opens
 * a placeholder page.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.ui.VersionDialog;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.server.EcarServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {

	@Test
	public void logoutForgetsTheUserEverywhere() throws Exception {
		Intent login = LoginTest.viaScreen("13800138000");
		// Home is told it is logged in, so a later account tab can only come up without a user
		// because of the logout.
		ContActivity home = start(ContActivity.class, new Intent().putExtras(login).putExtra("isLogined", true));
		UserActivity tab = start(UserActivity.class, new Intent().putExtras(login));
		tab.findViewById(R.id.rlSet).performClick();
		// Settings is opened for a result; that same intent starts it here and later answers the
		// tab.
		ShadowActivity.IntentForResult open = shadowOf(tab).getNextStartedActivityForResult();
		SettingActivity setting = start(SettingActivity.class, open.intent);
		setting.findViewById(R.id.txtLogout).performClick();
		StartApp.settle();
		assertTrue(setting.isFinishing());
		// After logout the stored uid reads back as an empty string.
		assertEquals("", SPHelper.GetValueByKey(setting, "uid"));

		// The settings result code goes back to the tab, which is how the tab learns of the
		// logout.
		shadowOf(tab).receiveResult(open.intent, shadowOf(setting).getResultCode(), null);
		tab.findViewById(R.id.rlCar).performClick();// asks for login again
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		((RadioButton) home.findViewById(R.id.btnAccount)).setChecked(true);
		// Checking the account radio makes home start the tab, and its userData extra is now
		// absent.
		UserInfo user = shadowOf(home).getNextStartedActivity().getParcelableExtra("userData");
		assertEquals(null, user);
	}

	@Test
	public void rowsOpenPagesTheServerHas() throws Exception {
		SettingActivity setting = start(SettingActivity.class, null);
		for (int row : new int[] { R.id.rlHelp, R.id.rlWe, R.id.rlService }) {
			setting.findViewById(row).performClick();
			Intent page = shadowOf(setting).getNextStartedActivity();
			assertEquals(AdContentActivity.class.getName(), page.getComponent().getClassName());
			// Each link is fetched for real and must answer HTTP 200.
			assertEquals(200, ((HttpURLConnection) new URL(page.getStringExtra("link")).openConnection()).getResponseCode());
		}
	}

	@Test
	public void aNewerVersionIsOfferedAndItsPackageKeptInTheAppsOwnFolder() throws Exception {
		// With versionCode 0 the installed app counts as older than the version the server
		// reports, so the offer dialog appears.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		SettingActivity setting = start(SettingActivity.class, null);
		setting.findViewById(R.id.rlEdition).performClick();
		StartApp.settle();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof VersionDialog);
		offer.findViewById(R.id.update_now_text_view).performClick();
		StartApp.settle();
		Intent install = shadowOf(setting).getNextStartedActivity();
		// Only the path is compared, so the URI scheme does not matter here.
		assertEquals(new File(setting.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ecar.apk").getPath(), install.getData().getPath());
	}

	@Test
	public void feedbackIsSentWithTheUsersPhone() throws Exception {
		login("13800138000");
		SettingFeedbackActivity feedback = start(SettingFeedbackActivity.class, null);
		// The phone field is filled from the logged-in user before anything is typed.
		assertEquals("13800138000", ((EditText) feedback.findViewById(R.id.etPhone)).getText().toString());
		((EditText) feedback.findViewById(R.id.edOpinion)).setText("洗车预约很方便");
		feedback.findViewById(R.id.btnAdd).performClick();
		StartApp.settle();
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
	}

	@Test
	public void feedbackThatCannotBeSentStaysOnScreen() throws Exception {
		login("13800138000");
		SettingFeedbackActivity feedback = start(SettingFeedbackActivity.class, null);
		((EditText) feedback.findViewById(R.id.edOpinion)).setText("洗车预约很方便");
		// Stopping the server before the tap makes the feedback request fail.
		EcarServer.stop();
		feedback.findViewById(R.id.btnAdd).performClick();
		StartApp.settle();
		assertEquals("反馈提交失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void dailyTaskPageFromHome() throws Exception {
		ContActivity home = start(ContActivity.class, null);
		home.findViewById(R.id.txtTask).performClick();
		// The intent home fired starts the task page, so its extras reach that page.
		SettingWeActivity task = start(SettingWeActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("任务开发中，敬请期待", ((TextView) task.findViewById(R.id.tvSummary)).getText().toString());
	}
}
