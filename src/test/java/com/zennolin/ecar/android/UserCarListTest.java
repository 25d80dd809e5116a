/*
 * Tests the user's car list. A car picked by brand, series and model comes back from the picker,
 * is listed and reaches the home screen. Leaving the picker while the brands load must not fail. A
 * row's icon sets the default car, while the row's dialog deletes it. pick() and row() read rows
 * straight from the adapters.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.UserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserCarListTest extends AppTest {

	static void pick(AddCarActivity add, int page, String name) throws Exception {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so page
		// 0, 1 or 2 finds that step's list.
		ListView list = ((ListFragment) add.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + page)).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row on each call; the row is
			// never attached to a window.
			View row = list.getAdapter().getView(i, null, list);
			TextView item = row.findViewById(R.id.itemTv);// header rows have none
			if (item != null && name.equals(item.getText().toString())) {
				list.performItemClick(row, i, i);
				StartApp.settle();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.txtCarName)).getText() + " " + ((TextView) row.findViewById(R.id.txtCarSerial)).getText();
	}

	@Test
	public void carPickedInThreeStepsIsSavedListedAndToldToHome() throws Exception {
		Intent login = LoginTest.viaScreen("13800138000");
		ContActivity home = start(ContActivity.class, null);
		UserCarListActivity cars = start(UserCarListActivity.class, new Intent().putExtras(login));
		ListView list = cars.findViewById(R.id.lvCarlist);
		assertEquals(0, list.getAdapter().getCount());

		cars.findViewById(R.id.rlAddCar).performClick();
		// The add row opens the picker for a result; the same intent later carries the answer
		// back.
		Intent pickIntent = shadowOf(cars).getNextStartedActivityForResult().intent;
		AddCarActivity add = start(AddCarActivity.class, pickIntent);
		pick(add, 0, "大众");
		pick(add, 1, "朗逸");
		pick(add, 2, "1.6L 自动舒适版");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The picker's result intent is handed to the list as if the picker had closed.
		shadowOf(cars).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		StartApp.settle();

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("大众朗逸 1.6L 自动舒适版", row(list, 0));
		// the home screen took the default car: 保养维修 opens with it
		home.findViewById(R.id.rlMat).performClick();
		assertEquals(211, ((CarInfo) shadowOf(home).getNextStartedActivity().getParcelableExtra("carData")).getModelid());
	}

	@Test
	public void leavingThePickerBeforeTheBrandsArrive() throws Exception {
		// The brand page asks for its list 60 ms after it is shown.
		ActivityController<AddCarActivity> add = Robolectric.buildActivity(AddCarActivity.class).setup();
		// 100 ms passes the 60 ms delay, so the brand request is already out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The picker is destroyed while that request is in flight. settle() then lets the reply
		// arrive afterwards, and the test passes if nothing throws.
		add.pause().stop().destroy();
		StartApp.settle();
	}

	@Test
	public void rowSetsDefaultAndDialogDeletes() throws Exception {
		Intent login = LoginTest.viaScreen("13800138000");
		String cid = ((UserInfo) login.getParcelableExtra("userData")).getCid();
		call("SaveUserCar", "cid", cid, "carmodelid", "111");
		call("SaveUserCar", "cid", cid, "carmodelid", "311");
		UserCarListActivity cars = start(UserCarListActivity.class, new Intent().putExtras(login));
		ListView list = cars.findViewById(R.id.lvCarlist);
		assertEquals(2, list.getAdapter().getCount());

		// The detail icon on the first row makes that car the default.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgMyCarDetail).performClick();
		StartApp.settle();
		assertEquals(1, call("UserCarList", "cid", cid).getJSONArray("carlist").getJSONObject(0).getInt("isdefault"));

		// The item click carries no view; item 1 of the dialog it opens deletes the second car.
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);// 删除车辆
		StartApp.settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("奥迪奥迪A4L 1.8TFSI 舒适型", row(list, 0));
	}
}
