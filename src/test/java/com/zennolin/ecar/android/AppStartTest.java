/*
 * Checks the launch path from MainActivity. A location is set in a system property before each
 * test. A first run must end on ContActivity with the located city in the title and must store
 * welcomeDisplay as "1"; with welcomeDisplay already "1", the launch must still end on
 * ContActivity.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zennolin.ecar.android.utils.data.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

	@Before
	public void location() {
		// The first field of the comma-separated value, 杭州市, is the city that the home title must
		// show.
		System.setProperty("ecar.location", "杭州市,30.27,120.15,浙江省,延安路");
	}

	@Test
	public void firstRunShowsTheGuideThenHomeWithTheLocatedCity() throws Exception {
		Activity home = StartApp.follow(MainActivity.class, null, false);
		assertTrue(home instanceof ContActivity);
		assertEquals("杭州市", ((TextView) home.findViewById(R.id.txtReturn)).getText().toString());
		// The stored "1" is the same value that the later-run test writes ahead of time to skip
		// the guide.
		assertEquals("1", SPHelper.GetValueByKey(home, "welcomeDisplay"));
	}

	@Test
	public void laterRunGoesStraightHome() throws Exception {
		SPHelper.PutValue(RuntimeEnvironment.getApplication(), "welcomeDisplay", "1");
		Activity home = StartApp.follow(MainActivity.class, null, false);
		assertTrue(home instanceof ContActivity);
	}
}
