/*
 * Tests the traffic violation query screen and its result screen. The query needs the fields that
 * the chosen city asks for, and it passes the city and car data to BreachResultActivity as
 * String-array extras. The last query is remembered and can be run again with one tap. Other tests
 * pick 杭州 from the province and city dialog, and stop the server to check that a config that
 * failed to load is reported and fetched on the next start.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zennolin.ecar.server.EcarServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BreachTest extends MatTest {

	private static BreachResultActivity result(BreachActivity from) throws Exception {
		// Asserts that the next started intent opens BreachResultActivity, then starts that screen
		// from the intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(BreachResultActivity.class.getName(), intent.getComponent().getClassName());
		return start(BreachResultActivity.class, intent);
	}

	@Test
	public void queryShowsTheRecordsAndTheLastQueryRunsAgainFast() throws Exception {
		BreachActivity query = start(BreachActivity.class, null);
		// shows renders the screen as text, with tappable views marked "[button]", so the default
		// city 上海 and its 沪 prefix can be checked in order.
		assertTrue(shows(query).contains("[button] 上海\n  车牌号码：\n  [button] 沪\n  发动机号："));
		((EditText) query.findViewById(R.id.txtCarNo)).setText("A12345");
		((EditText) query.findViewById(R.id.txtEngineNo)).setText("234567");
		tap(query, "查询");
		String shown = shows(result(query));
		assertTrue(shown.contains("沪A12345"));
		assertTrue(shown.contains("延安高架路近江苏路\n  罚款（元）：\n  200\n  扣分：\n  3分"));
		assertTrue(shown.contains("南京西路石门一路"));

		query = start(BreachActivity.class, null);
		assertTrue(shows(query).contains("上次查询\n  沪A12345"));
		tap(query, "快速查询");
		BreachResultActivity fast = result(query);
		// The fast query sends the remembered plate and engine number, followed by two empty
		// strings.
		assertArrayEquals(new String[] { "A12345", "234567", "", "" }, fast.getIntent().getStringArrayExtra("carData"));
		assertTrue(shows(fast).contains("延安高架路近江苏路"));
	}

	@Test
	public void theEngineNumberTheCityNeedsIsAskedFor() throws Exception {
		BreachActivity query = start(BreachActivity.class, null);
		((EditText) query.findViewById(R.id.txtCarNo)).setText("A12345");
		tap(query, "查询");
		// Without the engine number that the city needs, the query only shows a toast and no
		// result screen is started.
		assertEquals("请输入指定发动机号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	/** Picks 杭州 (the third province, its first city) in the dialog that the tapped text opens. */
	private static void pickHangzhou(BreachActivity query, String opener) throws Exception {
		tap(query, opener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView provinces = (ListView) dialog.findViewById(R.id.listView);
		// Position 2 in the province list is the third province; clicking it fills the city list.
		provinces.performItemClick(provinces.getChildAt(2), 2, 2);
		// Settles first, so the city list for that province is in place before it is read.
		StartApp.settle();
		ListView cities = (ListView) dialog.findViewById(R.id.subListView);
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		StartApp.settle();
	}

	@Test
	public void aCityPickedByProvinceAsksForItsOwnNumbers() throws Exception {
		BreachActivity query = start(BreachActivity.class, null);
		pickHangzhou(query, "沪");
		assertEquals(View.GONE, query.findViewById(R.id.llEngine).getVisibility());
		assertEquals("请输入车架号后6位", ((EditText) query.findViewById(R.id.txtCityCJNo)).getHint().toString());

		((EditText) query.findViewById(R.id.txtCarNo)).setText("66666");
		((EditText) query.findViewById(R.id.txtCityCJNo)).setText("123456");
		tap(query, "查询");
		BreachResultActivity result = result(query);
		// The city data for 杭州 comes through as this six-string array.
		assertArrayEquals(new String[] { "HZ", "杭州", "浙A", "6", "0", "0" }, result.getIntent().getStringArrayExtra("cityData"));
		assertTrue(shows(result).contains("浙A66666"));
	}

	@Test
	public void aCityPickedAsTheLocationIsTheOneQueried() throws Exception {
		BreachActivity query = start(BreachActivity.class, null);
		pickHangzhou(query, "上海");
		assertEquals(View.GONE, query.findViewById(R.id.llEngine).getVisibility());
		((EditText) query.findViewById(R.id.txtCarNo)).setText("66666");
		((EditText) query.findViewById(R.id.txtCityCJNo)).setText("123456");
		tap(query, "查询");
		// Picking the city through the "上海" location opener also makes 杭州 the queried city, its
		// second field.
		assertEquals("杭州", result(query).getIntent().getStringArrayExtra("cityData")[1]);
	}

	@Test
	public void aConfigThatDidNotLoadIsReportedAndFetchedNextTime() throws Exception {
		EcarServer.stop();
		BreachActivity query = start(BreachActivity.class, null);
		// The dialog shown while loading is closed even though the load failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("操作失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		tap(query, "查询");
		assertNull(shadowOf(query).getNextStartedActivity());
		// The toast is cleared, so the next assertion can only pass on a new toast from the result
		// screen.
		ShadowToast.reset();
		start(BreachResultActivity.class, new Intent().putExtra("cityData", new String[] { "SH", "上海", "沪", "0", "6", "0" })
				.putExtra("carData", new String[] { "A12345", "234567", "", "" }));
		assertEquals("操作失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// The restarted server gets a new port, so the property is set again before the next
		// screen starts.
		System.setProperty("ecar.server", "http://127.0.0.1:" + EcarServer.start(0) + "/");
		// The next start fetches the config again and shows the default city.
		assertTrue(shows(start(BreachActivity.class, null)).contains("[button] 上海\n  车牌号码："));
	}
}
