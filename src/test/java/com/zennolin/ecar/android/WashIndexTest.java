/*
 * Puts a location in shared preferences and opens the wash index from home. It checks the shown
 * index, weather and day list through describe(), then checks that the stores link opens the store
 * screen.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zennolin.ecar.android.utils.data.SPHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 洗车指数 on home: the wash index and weather of the city the phone is in, then its stores. */
public class WashIndexTest extends AppTest {

	@Test
	public void showsTheIndexWhereThePhoneIs() throws Exception {
		// The coordinates must be stored before home starts so the index is fetched for them.
		SPHelper.GetEdit(RuntimeEnvironment.getApplication()).putString("latitude", "31.23").putString("longitude", "121.47").commit();
		ContActivity home = start(ContActivity.class, null);
		home.findViewById(R.id.txtIndex).performClick();
		WashIndexActivity index = start(WashIndexActivity.class, shadowOf(home).getNextStartedActivity());

		String shown = StartApp.describe(index);
		// describe() indents each text by two spaces after a newline, which the expected run
		// spells out; the full dump serves as the failure message.
		assertTrue(shown, shown.contains("较适宜\n  后天有雨雪，洗车效果可保持两天\n  PM2.5\n  68"));
		ListView days = (ListView) index.findViewById(R.id.lvWeather);
		assertEquals(1 + 4, days.getAdapter().getCount());
		assertTrue(shown, shown.contains("东风2级 多云"));

		index.findViewById(R.id.txtWashStore).performClick();
		Intent stores = shadowOf(index).getNextStartedActivity();
		assertEquals(WashStoreActivity.class.getName(), stores.getComponent().getClassName());
	}
}
