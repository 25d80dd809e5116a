/*
 * Covers the wash flow: the nearby store list, booking and paying at a store with the coupon and
 * the balance, and the weather on the wash index. One test stops the server partway through. It
 * keeps the booking intent that was captured while the server was up, then checks that the store
 * and order screens report the failure and stay open.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.server.EcarServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WashTest extends ValnoviaTest {

	@Test
	public void listsTheNearbyStoresAndOpensOne() throws Exception {
		launchedInShanghai();
		WashStoreActivity stores = start(WashStoreActivity.class, null);
		ListView list = (ListView) stores.findViewById(R.id.ct_me_xlist);
		assertEquals("车之美汽车服务(静安店)", ((TextView) row(list, 1).findViewById(R.id.txtShopName)).getText().toString());
		// Position 1 is the first store, and the click needs no view.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(stores).getNextStartedActivity();
		assertEquals(WashStoreDetailActivity.class.getName(), open.getComponent().getClassName());
		// The store id goes to the detail screen as the String extra "id".
		assertEquals("101", open.getStringExtra("id"));
	}

	@Test
	public void aWashIsBookedAndPaidWithTheCouponAndBalance() throws Exception {
		signIn("13800138000");
		// The detail screen is opened directly with the store id, with no list in front of it.
		WashStoreDetailActivity store = start(WashStoreDetailActivity.class, new Intent().putExtra("id", "101"));
		store.findViewById(R.id.txtPay).performClick();
		WashOrderActivity order = start(WashOrderActivity.class, shadowOf(store).getNextStartedActivity());
		assertEquals("新人洗车券", ((TextView) order.findViewById(R.id.txtCoupon)).getText().toString());
		((CheckBox) order.findViewById(R.id.btnBalance)).setChecked(true);
		tap(order, R.id.txtPay);
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
		// The order number comes back in the order screen's result intent; the server is then
		// asked for that order's status, which the test expects to be 1.
		String no = shadowOf(order).getResultIntent().getStringExtra("orderNo");
		assertEquals(1, post("MatOrderDetail", "orderno", no).getJSONObject("order").getInt("orderstatus"));
	}

	@Test
	public void withoutTheServerTheStoreAndTheOrderSaySoAndWait() throws Exception {
		signIn("13800138000");
		WashStoreDetailActivity store = start(WashStoreDetailActivity.class, new Intent().putExtra("id", "101"));
		store.findViewById(R.id.txtPay).performClick();
		// The booking intent is captured while the server is still up, so it can be used after the
		// stop.
		Intent book = shadowOf(store).getNextStartedActivity();
		EcarServer.stop();
		// A fresh store screen is started after the stop, so its own loads fail.
		store = start(WashStoreDetailActivity.class, new Intent().putExtra("id", "101"));
		tap(store, R.id.txtNav);
		// Navigation starts no activity when the store did not load.
		assertNull(shadowOf(store).getNextStartedActivity());
		WashOrderActivity order = start(WashOrderActivity.class, book);
		assertEquals("订单数据加载错误", ShadowToast.getTextOfLatestToast());
		// Tapping the coupon and checking the balance on the failed order must not lead to a
		// payment.
		tap(order, R.id.txtCoupon);
		((CheckBox) order.findViewById(R.id.btnBalance)).setChecked(true);
		tap(order, R.id.txtPay);
		assertEquals("未完成支付", ShadowToast.getTextOfLatestToast());
		// The order screen stays open after the failed payment.
		assertFalse(order.isFinishing());
	}

	@Test
	public void theWashIndexShowsTheCitysWeather() throws Exception {
		launchedInShanghai();
		WashIndexActivity index = start(WashIndexActivity.class, null);
		ListView days = (ListView) index.findViewById(R.id.lvWeather);
		// The weather list for the launch city has 6 rows.
		assertEquals(6, days.getAdapter().getCount());
	}
}
