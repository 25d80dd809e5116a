package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.server.EcarServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void device() throws Exception {
		StartApp.wifi();
		System.setProperty("ecar.server", "http://127.0.0.1:" + EcarServer.start(0) + "/");
		System.setProperty("ecar.location", "杭州市,30.27,120.15,浙江省,延安路");
	}

	@After
	public void stopServer() {
		EcarServer.stop();
	}

	@Test
	public void firstRunShowsTheGuideThenHomeWithTheLocatedCity() throws Exception {
		Activity home = StartApp.follow(MainActivity.class, null, false);
		assertTrue(home instanceof ContActivity);
		assertEquals("杭州市", ((TextView) home.findViewById(R.id.txtReturn)).getText().toString());
		assertEquals("1", SPHelper.GetValueByKey(home, "welcomeDisplay"));
	}

	@Test
	public void laterRunGoesStraightHome() throws Exception {
		SPHelper.PutValue(RuntimeEnvironment.getApplication(), "welcomeDisplay", "1");
		Activity home = StartApp.follow(MainActivity.class, null, false);
		assertTrue(home instanceof ContActivity);
	}
}
