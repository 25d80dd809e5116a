/*
 * Drives the wash screens in Robolectric as a user would. It saves a position, taps the home
 * screen's wash entry, then goes through the store list, a store's detail and that store's map.
 * Robolectric only records an activity that a screen starts and does not launch it, so each screen
 * is started with start and the Intent the previous screen left. What a screen shows is checked as
 * text through StartApp.describe. Where a tap leads is checked from the next started Intent and
 * its extras. The detail screen gets the list's extras, yet also shows data they do not carry,
 * such as the phone and address for its store id.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.zennolin.ecar.android.net.BbSite;
import com.zennolin.ecar.android.net.ImageLoader;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 洗车 on home: the stores of the phone's city, nearest first; a store's detail, wash items and map. */
public class WashStoreTest extends AppTest {

	@Test
	public void listsTheCitysStoresNearestFirst() throws Exception {
		// commit writes at once rather than later, so the saved position is in place before the
		// home screen starts. The expected order and the 距离：2098米 below depend on this point.
		SPHelper.GetEdit(RuntimeEnvironment.getApplication()).putString("latitude", "31.23").putString("longitude", "121.47").commit();
		ContActivity home = start(ContActivity.class, null);
		home.findViewById(R.id.rlWash).performClick();
		// getNextStartedActivity hands over the Intent the tap produced, so the store list starts
		// just as the home screen asked.
		WashStoreActivity stores = start(WashStoreActivity.class, shadowOf(home).getNextStartedActivity());

		List<Object> names = new ArrayList<Object>();
		// stores.data holds one map per listed store, in list order; only each row's "name" is
		// compared.
		for (Map<String, Object> row : stores.data) {
			names.add(row.get("name"));
		}
		// ArrayList.toString joins the items with ", " inside brackets, so one assertion checks
		// all three names and their order.
		assertEquals("[车之美汽车服务(静安店), 徐汇德系专修, 浦东快洁洗车]", names.toString());
		// One row shows up as consecutive lines of describe's output: the store name, then its
		// price with two decimals, then its distance in metres.
		assertTrue(StartApp.describe(stores).contains("车之美汽车服务(静安店)\n  25.00\n  距离：2098米"));

		// Tapping the first row must open the detail screen of the nearest store, whose id is 101.
		shadowOf((ListView) stores.findViewById(R.id.lvWashStore)).performItemClick(0);
		Intent detail = shadowOf(stores).getNextStartedActivity();
		assertEquals(WashStoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("id"));
	}

	@Test
	public void aStoreThatDidNotLoadHasNoMapToOpen() throws Exception {
		// The extras take the form the store list passes on a tap. With id 999 the store does not
		// load, and tapping the map button must then start nothing.
		WashStoreDetailActivity detail = start(WashStoreDetailActivity.class, new Intent().putExtra("id", "999")
				.putExtra("name", "浦东快洁洗车").putExtra("star", 5).putExtra("pic1", ""));
		detail.findViewById(R.id.txtNav).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void showsAStoresWashItemsAndMap() throws Exception {
		ImageLoader.setNetwork(new BbSite());
		WashStoreDetailActivity detail = start(WashStoreDetailActivity.class, new Intent().putExtra("id", "102")
				.putExtra("name", "浦东快洁洗车").putExtra("star", 5).putExtra("pic1", ""));
		String shown = StartApp.describe(detail);
		// shown is also the failure message, so a failed match prints the whole screen. The
		// expected run is the phone, the address, the map button, then the first wash item with
		// its price and buy button, then the next item's name.
		assertTrue(shown, shown.contains("021-58000002\n  上海市浦东新区世纪大道1200号\n  [button] 查看地图\n  快洗(5座)\n  现价：¥ 20.00\n  [button] 购买\n  快洗(SUV)"));

		// findViewById returns the first view in the tree with this id. The order it opens carries
		// price 2000, a hundred times the first item's ¥ 20.00, which shows that this is that
		// item's buy button.
		detail.findViewById(R.id.txtPay).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(WashOrderActivity.class.getName(), order.getComponent().getClassName());
		// The store id, item id and price are joined into one string, so a single assertion shows
		// all three on failure.
		assertEquals("102 3 2000", order.getStringExtra("sid") + " " + order.getStringExtra("id") + " " + order.getStringExtra("price"));

		// Store 102 has loaded, so the same button that started nothing for id 999 now opens the
		// map screen.
		detail.findViewById(R.id.txtNav).performClick();
		WashStoreMapActivity map = start(WashStoreMapActivity.class, shadowOf(detail).getNextStartedActivity());
		assertTrue(StartApp.describe(map).contains("服务提供商：浦东快洁洗车\n  地址：上海市浦东新区世纪大道1200号"));
		// getMapStatus gives back the centre the map screen last set, so the store's longitude can
		// be read back. The 1e-9 tolerance asks for the exact value.
		assertEquals(121.544, ((MapView) map.findViewById(R.id.mapView)).getMap().getMapStatus().target.longitude, 1e-9);
	}
}
