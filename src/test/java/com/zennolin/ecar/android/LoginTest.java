/*
 * Logs in through the SMS code screen and checks what the app keeps: the returned user, the uid
 * and userName preferences, and any cars picked before login. Those cars are saved to the server
 * and cleared from the carCache preference. The code is read from the test server with
 * EcarServer.sentCode, since the screen does not fill it in, and a wrong code keeps the screen
 * open.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.server.EcarServer;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/** Logs in on the login screen as a user does (验证, the SMS's code, then 登录); returns the screen's result. */
	static Intent viaScreen(String phone) throws Exception {
		LoginActivity a = start(LoginActivity.class, null);
		((EditText) a.findViewById(R.id.etPhone)).setText(phone);
		a.findViewById(R.id.btVerification).performClick();
		// Each tap is followed by settle, so the reply is handled before the code is read and
		// before the finish is asserted.
		StartApp.settle();
		((EditText) a.findViewById(R.id.etPass)).setText(EcarServer.sentCode(phone));
		a.findViewById(R.id.btLogin).performClick();
		StartApp.settle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	@Test
	public void rightCodeLogsInAndStoresUser() throws Exception {
		UserInfo user = viaScreen("13800138000").getParcelableExtra("userData");
		assertEquals("13800138000", user.getMobile());
		// Any started activity serves as the Context for SPHelper; uid must equal the returned
		// user's cid, and userName must equal the phone.
		Activity any = start(SettingWeActivity.class, null);
		assertEquals(user.getCid(), SPHelper.GetValueByKey(any, "uid"));
		assertEquals("13800138000", SPHelper.GetValueByKey(any, "userName"));
	}

	@Test
	public void carsPickedBeforeLoginAreSavedAndTheOrderedOneComesBack() throws Exception {
		// carCache holds two cars picked while logged out, with fields separated by ♀: model 211
		// (大众朗逸) and model 311 (丰田卡罗拉).
		SPHelper.GetEdit(RuntimeEnvironment.getApplication()).putString("carCache",
				"l♀大众♀1.6L 自动舒适版♀211♀2♀21♀朗逸♀♀l♀丰田♀1.6L CVT GL♀311♀3♀31♀卡罗拉").commit();
		// The modelId extra 211 names the car the order was for. After login the returned user's
		// car is that model, both cached cars are on the server, and the cache is emptied.
		LoginActivity a = start(LoginActivity.class, new Intent().putExtra("modelId", 211));
		((EditText) a.findViewById(R.id.etPhone)).setText("13800138000");
		a.findViewById(R.id.btVerification).performClick();
		StartApp.settle();
		((EditText) a.findViewById(R.id.etPass)).setText(EcarServer.sentCode("13800138000"));
		a.findViewById(R.id.btLogin).performClick();
		StartApp.settle();
		UserInfo user = shadowOf(a).getResultIntent().getParcelableExtra("userData");
		assertEquals(211, user.getCarInfo().getModelid());
		assertEquals(2, call("UserCarList", "cid", user.getCid()).getJSONArray("carlist").length());
		assertEquals("", SPHelper.GetValueByKey(a, "carCache"));
		assertEquals("1", SPHelper.GetValueByKey(a, "userCarCount"));
	}

	@Test
	public void theCodeIsNotFilledInAndAWrongOneIsRefused() throws Exception {
		LoginActivity a = start(LoginActivity.class, null);
		((EditText) a.findViewById(R.id.etPhone)).setText("13800138000");
		a.findViewById(R.id.btVerification).performClick();
		StartApp.settle();
		// The SMS code is not copied into the field, so etPass stays empty until typed.
		assertEquals("", ((EditText) a.findViewById(R.id.etPass)).getText().toString());
		((EditText) a.findViewById(R.id.etPass)).setText("12345");
		a.findViewById(R.id.btLogin).performClick();
		StartApp.settle();
		assertFalse(a.isFinishing());
		assertEquals("登录失败，请检查登录信息后重试!", ShadowToast.getTextOfLatestToast());
		assertEquals("", SPHelper.GetValueByKey(a, "uid"));
	}
}
