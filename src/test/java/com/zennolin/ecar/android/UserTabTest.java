/*
 * Follows the account tab from the home screen. Without a user, its car row sends the user to
 * login. Once login answers, the row opens the car list with the user. Home, told of the login,
 * passes the user to the next account tab it starts.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.zennolin.ecar.android.model.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class UserTabTest extends AppTest {

	@Test
	public void accountTabSendsToLoginThenOpensTheRowsAndTellsHome() throws Exception {
		ContActivity home = start(ContActivity.class, null);
		((RadioButton) home.findViewById(R.id.btnAccount)).setChecked(true);
		// The tab is started with the intent home fired when the radio was checked.
		UserActivity tab = start(UserActivity.class, shadowOf(home).getNextStartedActivity());

		tab.findViewById(R.id.rlCar).performClick();
		ShadowActivity.IntentForResult login = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login result comes from a real screen login, so it carries the user.
		shadowOf(tab).receiveResult(login.intent, Activity.RESULT_OK, LoginTest.viaScreen("13800138000"));
		StartApp.settle();

		tab.findViewById(R.id.rlCar).performClick();
		Intent cars = shadowOf(tab).getNextStartedActivity();
		assertEquals(UserCarListActivity.class.getName(), cars.getComponent().getClassName());
		assertEquals("13800138000", ((UserInfo) cars.getParcelableExtra("userData")).getMobile());
		// the home screen heard of the login: the next account tab carries the user
		((RadioButton) home.findViewById(R.id.btnHome)).setChecked(true);
		((RadioButton) home.findViewById(R.id.btnAccount)).setChecked(true);
		// Going to home and back starts the tab again, and this new intent is the one home now
		// fills.
		Intent again = shadowOf(home).getNextStartedActivity();
		assertEquals("13800138000", ((UserInfo) again.getParcelableExtra("userData")).getMobile());
	}
}
