/*
 * Checks the welcome screen's two launch paths. On a first run it shows a four-page guide, and a
 * click on the last page opens ecarMainActivity. Once the "isFirstRun" flag in the "userInfo"
 * preferences is false, it opens ecarMainActivity at once.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;
import com.valnovia.ValnoviaTest;
import com.valnovia.mainfragment.ecarMainActivity;
import com.zennolin.ecar.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WelcomeTest extends ValnoviaTest {

	@Test
	public void firstRunShowsTheGuideThenTheMainScreen() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		ViewPager pager = ((ImageIndicatorView) welcome.findViewById(R.id.imgWelcome)).getViewPager();
		assertEquals(4, pager.getAdapter().getCount());
		// The jump is made without smooth scrolling, so the pager is on page 3 as soon as this
		// returns.
		pager.setCurrentItem(3, false);
		settle();
		// Pager children are not stored in page order, so the view of the last page is found as
		// the child that lies furthest right.
		View last = pager.getChildAt(0);
		for (int i = 1; i < pager.getChildCount(); i++)
			last = pager.getChildAt(i).getLeft() > last.getLeft() ? pager.getChildAt(i) : last;
		last.performClick();
		assertEquals(ecarMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunGoesStraightToTheMainScreen() throws Exception {
		// commit writes synchronously, so the flag is in place before the welcome screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstRun", false).commit();
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		assertEquals(ecarMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
