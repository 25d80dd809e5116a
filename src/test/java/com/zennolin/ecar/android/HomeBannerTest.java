/*
 * Checks the home banner and notice as filled from the server's data and the ad page that a banner
 * tap opens. It also checks that the banner's rotation timer is cancelled when the screen is
 * destroyed.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.CountDownTimer;
import android.webkit.WebView;
import android.widget.TextView;

import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Home: the server's ads in the banner (a tap opens the ad's page) and its first notice. */
public class HomeBannerTest extends AppTest {

	@Test
	public void showsTheServersAdsAndNotice() throws Exception {
		ContActivity home = start(ContActivity.class, null);
		ImageIndicatorView banner = (ImageIndicatorView) home.findViewById(R.id.mainAd);
		assertEquals(2, banner.getViewPager().getAdapter().getCount());
		assertEquals("新用户注册即送洗车券", ((TextView) home.findViewById(R.id.txtNotice)).getText().toString());

		// The first page's click sends the ad's link as the "link" extra, and AdContentActivity
		// loads it unchanged, with no query parameters added.
		banner.getViewPager().getChildAt(0).performClick();
		Intent ad = shadowOf(home).getNextStartedActivity();
		String link = System.getProperty("ecar.server") + "Html/Find/1.html";
		assertEquals(link, ad.getStringExtra("link"));
		WebView page = (WebView) start(AdContentActivity.class, ad).findViewById(R.id.webView);
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theAdRotationStopsWithTheScreen() throws Exception {
		ActivityController<ContActivity> home = Robolectric.buildActivity(ContActivity.class, null).setup();
		StartApp.settle();
		// The timer is the private field mc. It is read by reflection after settling and before
		// destroy, so the same instance can be checked afterwards.
		Field timer = ContActivity.class.getDeclaredField("mc");
		timer.setAccessible(true);
		CountDownTimer rotation = (CountDownTimer) timer.get(home.get());
		home.destroy();
		assertTrue(shadowOf(rotation).isCancelled());
	}
}
