/*
 * Drives the discovery tab with Robolectric. In the first test, a logged-in user with a stored
 * location opens an article from the list. The article screen's WebView client is then checked:
 * same-site links stay in the page and others are handed to an ACTION_VIEW intent. The second test
 * follows the tab buttons: each tab finishes the discovery screen with a result that home
 * receives, and the next screen is read from home's started activities.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zennolin.ecar.android.utils.data.SPHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The 发现 tab: the server's articles, newest first, each opening its page; its tabs lead back home or to 我的. */
public class DiscoveryTest extends AppTest {

	@Test
	public void opensAnArticle() throws Exception {
		String cid = login("13800000001");
		// The stored latitude and longitude become the lat and lng query parameters of the article
		// URL checked below.
		SPHelper.GetEdit(RuntimeEnvironment.getApplication()).putString("latitude", "31.23").putString("longitude", "121.47").commit();
		ContActivity home = start(ContActivity.class, null);
		((RadioButton) home.findViewById(R.id.btnDisc)).setChecked(true);
		DiscoveryActivity disc = start(DiscoveryActivity.class, shadowOf(home).getNextStartedActivity());
		assertTrue(StartApp.describe(disc).contains("春季洗车的五个误区\n  保养周期怎么定\n  违章处理流程"));

		// Row position 1 leads to Html/Find/2.html, and the loaded URL adds the user's cid and
		// both stored coordinates, for example ?cid=…&lat=31.23&lng=121.47.
		shadowOf((ListView) disc.findViewById(R.id.lvDisc)).performItemClick(1);
		String link = System.getProperty("ecar.server") + "Html/Find/2.html";
		DiscContentActivity content = start(DiscContentActivity.class, shadowOf(disc).getNextStartedActivity());
		WebView page = (WebView) content.findViewById(R.id.webView);
		assertEquals(link + "?cid=" + cid + "&lat=31.23&lng=121.47", shadowOf(page).getLastLoadedUrl());

		// links on the app's own site open in the page; others go to the browser
		String own = System.getProperty("ecar.server") + "Html/Find/1.html";
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own);
		assertEquals(own, shadowOf(page).getLastLoadedUrl());
		// The last loaded URL staying on own shows that the outside link was not loaded in the
		// page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/a.html");
		assertEquals(own, shadowOf(page).getLastLoadedUrl());
		Intent browser = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/a.html", browser.getDataString());
	}

	@Test
	public void tabsLeadToAccountAndHome() throws Exception {
		ContActivity home = start(ContActivity.class, null);
		((RadioButton) home.findViewById(R.id.btnDisc)).setChecked(true);
		Intent toDisc = shadowOf(home).getNextStartedActivity();
		DiscoveryActivity disc = start(DiscoveryActivity.class, toDisc);

		((RadioButton) disc.findViewById(R.id.btnAccount)).setChecked(true);
		assertTrue(disc.isFinishing());
		// Robolectric does not deliver activity results by itself, so the discovery screen's
		// result code and data are passed to home by hand.
		shadowOf(home).receiveResult(toDisc, shadowOf(disc).getResultCode(), shadowOf(disc).getResultIntent());
		assertEquals(UserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The same toDisc intent reopens discovery, so the home-tab result answers the same
		// request.
		disc = start(DiscoveryActivity.class, toDisc);
		((RadioButton) disc.findViewById(R.id.btnHome)).setChecked(true);
		shadowOf(home).receiveResult(toDisc, shadowOf(disc).getResultCode(), shadowOf(disc).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(disc).getResultCode());
		assertTrue(((RadioButton) home.findViewById(R.id.btnHome)).isChecked());
	}
}
