/*
 * End-to-end tests of the maintenance flow against EcarServer: picking a car, reading what is due
 * at a mileage, booking through the store, order and pay screens, paying with and without success,
 * and opening a store's detail and comments. Robolectric does not launch the screen an activity
 * asks for, so each step takes the intent the previous screen fired and starts the next screen
 * with it.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.ValnoviaTest;
import com.alipay.sdk.app.PayTask;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.server.EcarServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class MaintainTest extends ValnoviaTest {

	/** Signed in with a car (Audi A4L 1.8T) in Shanghai. */
	static void signedInWithACar() throws Exception {
		signIn("13800138000");
		// post needs the uid that the first sign-in stored, so the car can only be saved after it;
		// the second sign-in then happens with the car already on the account.
		post("SaveUserCar", "carmodelid", "111");
		signIn("13800138000");
		launchedInShanghai();
	}

	@Test
	public void theBannerPicksACarAndOpensTheCarList() throws Exception {
		signIn("13800138000");
		MaintainActivity maintain = start(MaintainActivity.class, null);
		tap(maintain, R.id.txtAddCar);
		IntentForResult pick = shadowOf(maintain).getNextStartedActivityForResult();
		assertEquals(com.zennolin.ecar.android.AddCarActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Feeds the picker's reply back by hand, as if model 211 had been chosen; settle lets the
		// requests it triggers finish before the name is read.
		shadowOf(maintain).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("modelid", 211));
		settle();
		assertEquals("大众朗逸", ((TextView) maintain.findViewById(R.id.txtCarName)).getText().toString());
		ImageView logo = (ImageView) maintain.findViewById(R.id.imgMyCar);
		assertEquals(1, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth()); // the server's brand logo

		tap(maintain, R.id.imgMyCarDetail);
		assertEquals(1282, shadowOf(maintain).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void theMileageTellsWhatIsDue() throws Exception {
		signedInWithACar();
		MaintainActivity maintain = start(MaintainActivity.class, null);
		((EditText) maintain.findViewById(R.id.txtDistance)).setText("5000");
		tap(maintain, R.id.txtDetect);
		ListView list = (ListView) maintain.findViewById(R.id.mainct_listView);
		assertEquals(11, list.getAdapter().getCount()); // two headers, three groups, five items, the booking row
		View oil = row(list, 3);
		assertEquals("机油", ((TextView) oil.findViewById(R.id.txtName)).getText().toString());
	}

	@Test
	public void aServiceIsBookedAtAStore() throws Exception {
		signedInWithACar();
		MaintainActivity maintain = start(MaintainActivity.class, null);
		((EditText) maintain.findViewById(R.id.txtDistance)).setText("5000");
		tap(maintain, R.id.txtDetect);
		ListView list = (ListView) maintain.findViewById(R.id.mainct_listView);
		// The booking button sits in the last row, whatever the list's length.
		row(list, list.getAdapter().getCount() - 1).findViewById(R.id.btnAdd).performClick();
		MatAppointActivity appoint = start(MatAppointActivity.class, shadowOf(maintain).getNextStartedActivity());
		ListView stores = (ListView) appoint.findViewById(R.id.mataappoint_ct_list);
		// Calls the list's item click listener with position 1 and id 0; no row view is needed.
		stores.performItemClick(null, 1, 0);
		MaintainStoreActivity store = start(MaintainStoreActivity.class, shadowOf(appoint).getNextStartedActivity());
		assertEquals("273.00", ((TextView) store.findViewById(R.id.txtCalcValue)).getText().toString());
		tap(store, R.id.txtOrder);
		MaintainOrderActivity order = start(MaintainOrderActivity.class, shadowOf(store).getNextStartedActivity());
		((EditText) order.findViewById(R.id.matorder_ct_edt)).setText("沪A12345");
		tap(order, R.id.txtSubmitOrder);
		Intent payIntent = shadowOf(order).getNextStartedActivity();
		MaintainPayActivity pay = start(MaintainPayActivity.class, payIntent);
		// The success reply is set only around the pay tap, and the unpaid reply is put back in
		// finally, so a failing assertion cannot leave later tests paying successfully.
		try {
			PayTask.setResult("resultStatus={9000};memo={};result={paid}");
			tap(pay, R.id.txtToPay);
		} finally {
			PayTask.setResult("resultStatus={6001};memo={unpaid};result={}");
		}
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
		String no = payIntent.getStringExtra("orderNo");
		// Calls EcarServer.paid for the order before reading its detail, which must report status
		// 1 and the plate typed on the order screen.
		EcarServer.paid(no);
		JSONObject paid = post("MatOrderDetail", "orderno", no).getJSONObject("order");
		assertEquals(1, paid.getInt("orderstatus"));
		assertEquals("沪A12345", paid.getString("platenumber"));
	}

	@Test
	public void thePayScreenWaitsForItsInfoAndSaysWhenPayingFails() throws Exception {
		signedInWithACar();
		String no = post("CreateMatOrder", "storeid", "101", "pid", "101", "distance", "5000", "expdate", "20261220100000").getString("orderno");
		Intent payIntent = new Intent().putExtra("cid", post("UserGet").getJSONObject("user").getString("cid")).putExtra("orderNo", no);
		List<Runnable> loading = new ArrayList<>();
		// From here on, AsyncTasks are held in loading instead of run, so the pay screen opens
		// with its info unanswered and the coupon and balance taps happen before that info
		// arrives.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		MaintainPayActivity pay = Robolectric.buildActivity(MaintainPayActivity.class, payIntent).setup().get();
		pay.findViewById(R.id.txtCoupon).performClick();
		((CheckBox) pay.findViewById(R.id.btnBalance)).setChecked(true);
		ShadowPausedAsyncTask.reset();
		// Only the first held task is released; settle then lets its reply reach the screen.
		loading.get(0).run();
		settle();
		// With the server stopped, the pay request fails, and the screen must show the failure
		// toast and stay open.
		EcarServer.stop();
		tap(pay, R.id.txtToPay);
		assertEquals("未完成支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void onSiteServiceCanBePickedAgain() throws Exception {
		launchedInShanghai();
		MaintainStoreActivity store = start(MaintainStoreActivity.class, new Intent().putExtra("id", "101").putExtra("km", 5000)
				.putExtra("modelid", 111).putExtra("name", "车之美汽车服务(静安店)").putExtra("attr", new String[] { "到店" }));
		// Taps both service-type buttons in turn; the first must still be shown and usable
		// afterwards.
		tap(store, R.id.btnST0);
		tap(store, R.id.btnST1);
		assertEquals(View.VISIBLE, store.findViewById(R.id.btnST0).getVisibility());
		assertTrue(store.findViewById(R.id.btnST0).isEnabled());
	}

	@Test
	public void theStoresDetailAndCommentsOpenFromItsBookingPage() throws Exception {
		signedInWithACar();
		MaintainStoreActivity store = start(MaintainStoreActivity.class, new Intent().putExtra("id", "101").putExtra("km", 5000)
				.putExtra("modelid", 111).putExtra("name", "车之美汽车服务(静安店)").putExtra("attr", new String[] { "到店" }));
		tap(store, R.id.mat_order_ct_rl);
		MaintainStoreDetailActivity detail = start(MaintainStoreDetailActivity.class, shadowOf(store).getNextStartedActivity());
		assertEquals("021-62000001", ((TextView) detail.findViewById(R.id.txtTel)).getText().toString());
		ListView comments = (ListView) store.findViewById(R.id.lvComment);
		// Clicking the first comment opens the full comment list.
		comments.performItemClick(null, 0, 0);
		MaintainStore_PingLunActivity all = start(MaintainStore_PingLunActivity.class, shadowOf(store).getNextStartedActivity());
		ListView list = (ListView) all.findViewById(R.id.ct_me_xlist);
		// row() counts header rows, so position 1 is used here.
		assertEquals("洗得很干净，服务也好", ((TextView) row(list, 1).findViewById(R.id.txtComment1)).getText().toString());
	}
}
