/*
 * Covers the maintenance check screen. With a saved car, a mileage gives a list of parts with
 * their verdicts and a price request carrying model and distance. Without a car, the check first
 * sends the user to add one and saves the car that comes back.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zennolin.ecar.android.model.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MaintainCheckTest extends MatTest {

	@Test
	public void checkShowsWhatIsDueAtTheKmThenOffersPrices() throws Exception {
		UserInfo user = userWithCar("13800000001");
		MaintainActivity screen = start(MaintainActivity.class,
				new Intent().putExtra("carData", user.getCarInfo()).putExtra("cid", user.getCid()));
		assertTrue(shows(screen).contains("大众朗逸"));
		((EditText) screen.findViewById(R.id.txtDistance)).setText("10000");
		tap(screen, "检测");
		assertTrue(shows(screen).contains("机油\n  必须更换"));
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Each list row is a Map; the last row is brake fluid with result 0, while 机油 shows 必须更换
		// at 10000 km.
		Map<?, ?> brakeFluid = (Map<?, ?>) list.getItemAtPosition(list.getCount() - 1);
		assertEquals("刹车油", brakeFluid.get("name"));
		assertEquals(0, brakeFluid.get("result"));

		tap(screen, "查看保养报价");
		// The quote screen gets the car's model 211 and the 10000 km typed before the check as int
		// extras.
		Intent appoint = shadowOf(screen).getNextStartedActivity();
		assertEquals(MatAppointActivity.class.getName(), appoint.getComponent().getClassName());
		assertEquals(211, appoint.getIntExtra("modelid", 0));
		assertEquals(10000, appoint.getIntExtra("distance", 0));

		// The distance is cleared after the check: the price asks for it again.
		((EditText) screen.findViewById(R.id.txtDistance)).setText("");
		tap(screen, "查看保养报价");
		assertEquals("请输入行驶公里数", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void withoutACarTheCheckAsksForOneAndSavesIt() throws Exception {
		String cid = login("13800000002");
		MaintainActivity screen = start(MaintainActivity.class, new Intent().putExtra("cid", cid));
		assertTrue(shows(screen).contains("添加爱车"));
		((EditText) screen.findViewById(R.id.txtDistance)).setText("8000");
		tap(screen, "检测");
		Intent addCar = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddCarActivity.class.getName(), addCar.getComponent().getClassName());

		// The picked car is handed back as AddCarActivity's RESULT_OK data; after settling, the
		// server lists model 311 as the user's first car and the screen shows it.
		Intent picked = new Intent().putExtra("modelid", 311).putExtra("brandid", 3).putExtra("brandName", "丰田")
				.putExtra("productid", 31).putExtra("productName", "卡罗拉").putExtra("modelName", "1.6L CVT GL");
		shadowOf(screen).receiveResult(addCar, Activity.RESULT_OK, picked);
		StartApp.settle();
		assertEquals(311, call("UserCarList", "cid", cid).getJSONArray("carlist").getJSONObject(0).getInt("modelid"));
		assertTrue(shows(screen).contains("丰田卡罗拉\n  1.6L CVT GL"));
	}
}
