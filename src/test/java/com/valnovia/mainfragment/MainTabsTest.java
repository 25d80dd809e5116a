/*
 * Tests the main screen's tabs against the in-process server. Home shows the server's ads and
 * notice and opens the wash stores; the city picker hands back the chosen city; Discovery lists
 * articles and sends links from other sites to the browser; and Me shows the user and opens the
 * order list. Other tests clear the server's banner data through reflection, or stop the server,
 * to check the empty and failed cases.
 */
package com.valnovia.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.ValnoviaTest;
import com.valnovia.activity.B_DiscContentActivity;
import com.valnovia.activity.LocationCityActivity;
import com.valnovia.activity.WashStoreActivity;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.server.EcarServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MainTabsTest extends ValnoviaTest {

	@Test
	public void homeShowsTheServersAdsAndItsButtons() throws Exception {
		ecarMainActivity main = start(ecarMainActivity.class, null);
		// One indicator per ad, and the server has two.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
		assertEquals("新用户注册即送洗车券", ((TextView) main.findViewById(R.id.txtNotice)).getText().toString());
		tap(main, R.id.rlWash);
		assertEquals(WashStoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeWithNoAdsShowsNoBanner() throws Exception {
		((List<?>) ReflectionHelpers.<Map<String, Object>>getStaticField(EcarServer.class, "data").get("banners")).clear();
		// The banner list was emptied in the server's static "data" map before the start, so the
		// home screen gets no ads at all.
		ecarMainActivity main = start(ecarMainActivity.class, null);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
	}

	@Test
	public void homeCityIsPickedFromTheServersCities() throws Exception {
		ecarMainActivity main = start(ecarMainActivity.class, null);
		tap(main, R.id.txtReturn);
		// The city picker is started for a result, and that same intent is later used to deliver
		// the result.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		LocationCityActivity cities = start(LocationCityActivity.class, pick);
		ListView list = (ListView) cities.findViewById(R.id.lvCity);
		// Position 2 in the city list is 上海.
		list.performItemClick(null, 2, 2);
		assertEquals("上海", shadowOf(cities).getResultIntent().getStringExtra("name"));
		// The home title shows the city as soon as the result is delivered.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("上海", ((TextView) main.findViewById(R.id.txtReturn)).getText().toString());
	}

	@Test
	public void aCityTypedWhenTheCitiesDidNotLoadFiltersNothing() throws Exception {
		// With the server stopped, the city list never loads.
		EcarServer.stop();
		LocationCityActivity cities = start(LocationCityActivity.class, null);
		((EditText) cities.findViewById(R.id.txtCityName)).setText("上");
		settle();
		// Typing a filter over the empty list shows no rows and raises no error.
		assertEquals(0, ((ListView) cities.findViewById(R.id.lvCity)).getCount());
	}

	@Test
	public void discoveryListsTheServersArticles() throws Exception {
		ecarMainActivity main = start(ecarMainActivity.class, null);
		tap(main, R.id.ecar_main_disc);
		ListView list = (ListView) main.findViewById(R.id.ct_me_xlist);
		assertEquals("春季洗车的五个误区", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(B_DiscContentActivity.class.getName(), open.getComponent().getClassName());
		// The article's link points at the app's own Html/Find page for the first article.
		assertTrue(open.getStringExtra("link").endsWith("/Html/Find/1.html"));
		// a link off the app's own site goes to the browser
		B_DiscContentActivity page = start(B_DiscContentActivity.class, open);
		WebView web = (WebView) page.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/a.html");
		// The client hands the outside URL to a new activity as its data.
		assertEquals("http://news.example/a.html", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPickedPhotoWithNoFileIsNotCropped() throws Exception {
		login("13800138000");
		ecarMainActivity main = start(ecarMainActivity.class, null);
		tap(main, R.id.ecar_main_me);
		// The photo result is passed straight to the Me fragment with the photo request code, and
		// its content URI points at a photo that has no file.
		main.getSupportFragmentManager().findFragmentById(R.id.ecar_main_content).onActivityResult(CFragment.CODE_OF_PHOTO,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/1")));
		// With no file, nothing is started, so there is no crop screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void meShowsTheUsersRows() throws Exception {
		login("13800138000");
		ecarMainActivity main = start(ecarMainActivity.class, null);
		tap(main, R.id.ecar_main_me);
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		tap(main, R.id.rlOrder); // the first tap loads the user (UserGet), the next one opens the row
		tap(main, R.id.rlOrder);
		assertEquals("com.valnovia.activity.MyOrderListActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
