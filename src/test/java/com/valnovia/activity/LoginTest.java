package com.valnovia.activity;

import static org.junit.Assert.assertEquals;

import com.valnovia.ValnoviaTest;
import com.valnovia.util.util.SPHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends ValnoviaTest {

	@Test
	public void theSentCodeLogsTheUserIn() throws Exception {
		signIn("13800138000");
		assertEquals("13800138000", SPHelper.GetValueByKey(RuntimeEnvironment.getApplication(), "userName"));
		assertEquals("13800138000", WelcomeActivity.ctuserInfo.getMobile());
	}
}
