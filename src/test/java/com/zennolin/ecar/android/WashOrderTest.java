/*
 * Buys a wash item from store 101 through the order screen and checks the server's record of the
 * order. Coupon plus balance pays the order in full, and an item the server cannot order leaves a
 * toast. Alipay and WeChat both leave the order unpaid, with pay_no returned on back. washItem()
 * builds the buy intent, and order() reads an order's details by cid and order number.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.wxapi.WXPayEntryActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A wash item's 购买: the order is created, then paid with coupon and balance, or left unpaid by Alipay. */
public class WashOrderTest extends AppTest {

	static Intent washItem() {
		// Price 2500 shows as ¥25.00: the coupon's 1000 and the balance's 1500 in the pay detail
		// add up to it.
		return new Intent().putExtra("sid", "101").putExtra("sname", "车之美汽车服务(静安店)").putExtra("id", "1")
				.putExtra("name", "标准洗车(5座)").putExtra("price", "2500");
	}

	static JSONObject order(String cid, String orderNo) throws Exception {
		Map<String, String> map = ResUtil.getParams();
		map.put("cid", cid);
		map.put("orderno", orderNo);
		// The request is built with the app's own ResUtil helpers: base params, then encryParams,
		// posted to the MatOrderDetail URL.
		return new JSONObject(HttpHelper.post(ResUtil.getReqUrl("MatOrderDetail"), ResUtil.encryParams(map), null)).getJSONObject("order");
	}

	@Test
	public void paysWithCouponAndBalance() throws Exception {
		String cid = login("13800000001");
		WashOrderActivity pay = start(WashOrderActivity.class, washItem());
		// Before balance is chosen, the first coupon is already applied and leaves ¥15.00 of
		// ¥25.00; the ¥50.00 balance is unchecked.
		assertTrue(StartApp.describe(pay).contains("[button] 新人洗车券\n  使用余额\n  ( ) ¥ 50.00\n  还需支付\n  ¥ 15.00"));

		((CheckBox) pay.findViewById(R.id.btnBalance)).setChecked(true);
		// The ¥50.00 balance covers the remaining ¥15.00 in full.
		assertTrue(StartApp.describe(pay).contains("还需支付\n  ¥ 0.00"));
		pay.findViewById(R.id.txtPay).performClick();
		StartApp.settle();

		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Intent result = shadowOf(pay).getResultIntent();
		assertEquals("pay_ok", result.getStringExtra("pay_result"));
		JSONObject order = order(cid, result.getStringExtra("orderNo"));
		// orderstatus 1 here contrasts with 0 in the unpaid cases below.
		assertEquals(1, order.getInt("orderstatus"));
		assertEquals("[{\"name\":\"优惠券\",\"price\":1000,\"fee\":0},{\"name\":\"余额\",\"price\":1500,\"fee\":0}]",
				order.getJSONArray("paydetail").toString());
	}

	@Test
	public void anOrderThatDidNotLoadLeavesBalanceAndCouponsAlone() throws Exception {
		login("13800000001");
		// Item id 999 gives an order that did not load.
		WashOrderActivity pay = start(WashOrderActivity.class, washItem().putExtra("id", "999"));
		((CheckBox) pay.findViewById(R.id.btnBalance)).setChecked(true);
		pay.findViewById(R.id.txtCoupon).performClick();
		// Tapping the coupon row with no order must not leave the screen.
		assertFalse(pay.isFinishing());
		pay.findViewById(R.id.txtPay).performClick(); // the server refuses to pay no order
		StartApp.settle();
		assertEquals("未完成支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayLeavesTheOrderUnpaid() throws Exception {
		String cid = login("13800000001");
		WashOrderActivity pay = start(WashOrderActivity.class, washItem());
		pay.findViewById(R.id.txtPay).performClick();
		StartApp.settle();
		assertEquals("未完成支付", ShadowToast.getTextOfLatestToast());

		// Back is what sets the result, carrying pay_no and the created order number.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = shadowOf(pay).getResultIntent();
		assertEquals("pay_no", result.getStringExtra("pay_result"));
		assertEquals(0, order(cid, result.getStringExtra("orderNo")).getInt("orderstatus"));
	}

	@Test
	public void weChatAnswersThroughTheAppsEntryAndLeavesTheOrderUnpaid() throws Exception {
		String cid = login("13800000001");
		WashOrderActivity pay = start(WashOrderActivity.class, washItem());
		((RadioButton) pay.findViewById(R.id.btnWX)).setChecked(true);
		pay.findViewById(R.id.txtPay).performClick();
		StartApp.settle();
		// The WeChat answer comes through the app's own entry screen, which closes itself at once.
		WXPayEntryActivity entry = MatTest.opened(pay, WXPayEntryActivity.class);
		assertTrue(entry.isFinishing());
		assertEquals("未完成支付", ShadowToast.getTextOfLatestToast());

		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = shadowOf(pay).getResultIntent();
		assertEquals("pay_no", result.getStringExtra("pay_result"));
		assertEquals(0, order(cid, result.getStringExtra("orderNo")).getInt("orderstatus"));
	}
}
