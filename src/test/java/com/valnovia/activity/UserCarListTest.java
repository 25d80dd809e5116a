/*
 * Tests the user's car list and the three-page car picker (brand, series, model) in
 * AddCarActivity. Cars are added through the picker's result intent, which the test hands back to
 * the list by hand, and are removed through the row's delete dialog; the server's UserCarList is
 * then checked. The last test loads the brands once so that they are cached, then starts the
 * picker with requests that never run, and checks that a touch on the letter index scrolls the
 * cached list.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.BeeFramework.view.MyDialog;

import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

public class UserCarListTest extends ValnoviaTest {

	/** The picker's page (0 brand, 1 series, 2 model). */
	static ListFragment page(AddCarActivity add, int page) {
		// The tag follows the "android:switcher:<pager id>:<position>" pattern that
		// FragmentPagerAdapter gives its pages, so a page is only found once the pager has created
		// it.
		return (ListFragment) add.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + page);
	}

	/** Taps the row naming this on the picker's page. */
	static void pick(AddCarActivity add, int page, String name) throws Exception {
		ListView list = page(add, page).getListView();
		// Items are Maps, so their string form contains "name=<value>". Every item whose text
		// contains the name is clicked, at its own position and id.
		for (int i = 0; i < list.getCount(); i++)
			if (String.valueOf(list.getItemAtPosition(i)).contains("name=" + name))
				list.performItemClick(null, i, i);
		settle();
	}

	@Test
	public void aCarPickedByBrandSeriesAndModelIsListed() throws Exception {
		signIn("13800138000");
		UserCarListActivity cars = start(UserCarListActivity.class, null);
		ListView list = (ListView) cars.findViewById(R.id.lvCarlist);
		// The add row is the adapter's last item, and it is built through getView with no
		// convertView, so it does not need to be on screen.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.rlAddCar).performClick();
		AddCarActivity add = start(AddCarActivity.class, shadowOf(cars).getNextStartedActivity());
		pick(add, 0, "大众");
		pick(add, 1, "朗逸");
		pick(add, 2, "1.6L 自动舒适版");
		Intent picked = shadowOf(add).getResultIntent();
		// The list receives the picker's result through the request intent it started for a
		// result, as if the picker had returned on its own.
		shadowOf(cars).receiveResult(shadowOf(cars).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		settle();
		assertEquals("1.6L 自动舒适版", ((TextView) row(list, 0).findViewById(R.id.txtCarSerial)).getText().toString());
	}

	@Test
	public void aCarIsDeleted() throws Exception {
		signIn("13800138000");
		post("SaveUserCar", "carmodelid", "111");
		UserCarListActivity cars = start(UserCarListActivity.class, null);
		ListView list = (ListView) cars.findViewById(R.id.lvCarlist);
		row(list, 0).findViewById(R.id.item_delete).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		settle();
		// After the delete, only the add row is left in the adapter.
		assertEquals(1, list.getAdapter().getCount()); // the add row
		// The server's list is checked as well, so the delete is known to have reached the back
		// end.
		assertEquals(0, post("UserCarList").getJSONArray("carlist").length());
	}

	@Test
	public void anIndexLetterMovesTheCachedBrandsOffline() throws Exception {
		// This first picker, started while online, is what fills the brand cache that the offline
		// picker reads.
		start(AddCarActivity.class, null); // the brands are cached
		offline();
		ShadowPausedAsyncTask.overrideExecutor(request -> { }); // offline: the brand request gets no reply
		AddCarActivity add = start(AddCarActivity.class, null);
		ListView list = page(add, 0).getListView();
		list.getLayoutParams().height = 100; // a short list, so that it can scroll
		list.requestLayout();
		settle();
		View index = page(add, 0).getView().findViewById(R.id.add_car_brand_ct_layout);
		// For example, with a 540-pixel index each of the 27 slots is 20 pixels, so 4.5 slots puts
		// the touch at 90, in the middle of D's slot rather than on its edge.
		float d = index.getHeight() * 4.5f / 27; // the letter D, 5th of # and A-Z
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, d, 0));
		settle();
		// The first visible row after the jump must be the brand named "D", which proves the list
		// scrolled to that letter.
		assertEquals("D", ((Map<?, ?>) list.getItemAtPosition(list.getFirstVisiblePosition())).get("name"));
	}
}
