/*
 * Tests the city picker opened from home's city text: its list from the server, the chosen city
 * returned to home and stored under locCityId, and the wash index that follows. It also covers the
 * located-city section, filtering by name, and what happens when the server is stopped.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.server.EcarServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The city on home: chosen from the server's cities, shown on home, kept, and used for the wash index. */
public class LocationCityTest extends AppTest {

	@Test
	public void chosenCityIsShownKeptAndUsed() throws Exception {
		ContActivity home = start(ContActivity.class, null);
		home.findViewById(R.id.txtReturn).performClick();
		Intent toCities = shadowOf(home).getNextStartedActivity();
		LocationCityActivity cities = start(LocationCityActivity.class, toCities);
		assertTrue(StartApp.describe(cities).contains("开通城市\n  上海\n  北京\n  其他城市\n  杭州"));

		// The picker returns its choice as an activity result, which is forwarded to home by hand;
		// 北京 comes back as home's text and as stored city id "2".
		shadowOf((ListView) cities.findViewById(R.id.lvCity)).clickFirstItemContainingText("北京");
		shadowOf(home).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("北京", ((TextView) home.findViewById(R.id.txtReturn)).getText().toString());
		assertEquals("2", SPHelper.GetValueByKey(RuntimeEnvironment.getApplication(), "locCityId"));

		// Started with no intent, the wash index takes the stored city, so its content follows the
		// choice made above.
		WashIndexActivity index = start(WashIndexActivity.class, null);
		assertTrue(StartApp.describe(index).contains("适宜\n  未来三天无雨雪，适宜洗车\n  PM2.5\n  152"));
	}

	@Test
	public void showsTheLocatedCityAndFiltersByName() throws Exception {
		// Coordinates near Beijing make the list open with a 定位 section naming 北京 ahead of the
		// served cities.
		SPHelper.GetEdit(RuntimeEnvironment.getApplication()).putString("latitude", "39.9").putString("longitude", "116.4").commit();
		LocationCityActivity cities = start(LocationCityActivity.class, null);
		assertTrue(StartApp.describe(cities).contains("定位\n  北京\n  开通城市"));

		((EditText) cities.findViewById(R.id.txtCityName)).setText("上");
		StartApp.settle();
		String shown = StartApp.describe(cities);
		assertTrue(shown, shown.contains("开通城市\n  上海\n") && !shown.contains("北京"));
	}

	@Test
	public void withoutTheServerSaysSoAndTypingDoesNothing() throws Exception {
		// With the server stopped the load fails: a toast asks to check the network, the progress
		// bar is hidden, and later filtering finds no rows to show.
		EcarServer.stop();
		LocationCityActivity cities = start(LocationCityActivity.class, null);
		assertEquals("请检查网络状态后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, cities.findViewById(R.id.pbCityLoading).getVisibility());

		((EditText) cities.findViewById(R.id.txtCityName)).setText("上");
		StartApp.settle();
		assertEquals(0, ((ListView) cities.findViewById(R.id.lvCity)).getCount());
	}
}
