/*
 * Two sign-in tests. With the code EcarServer sent, the phone is stored as userName and becomes
 * the current user's mobile. The code is never filled in for the user, and logging in with the
 * empty code leaves the login screen open.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.valnovia.ValnoviaTest;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends ValnoviaTest {

	@Test
	public void theSentCodeLogsTheUserIn() throws Exception {
		signIn("13800138000");
		assertEquals("13800138000", SPHelper.GetValueByKey(RuntimeEnvironment.getApplication(), "userName"));
		assertEquals("13800138000", WelcomeActivity.ctuserInfo.getMobile());
	}

	@Test
	public void theCodeComesOnlyBySms() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.etPhone)).setText("13800138000");
		tap(login, R.id.btVerification);
		assertEquals("", ((EditText) login.findViewById(R.id.etPass)).getText().toString());
		tap(login, R.id.btLogin);
		assertFalse(login.isFinishing());
	}
}
