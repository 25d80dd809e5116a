/*
 * Pays a maintenance order from the payment screen, with the Alipay PayTask result set beforehand.
 * Status 6001 (unpaid) keeps the order at status 0 and the screen open. Status 9000 finishes with
 * pay_ok and moves the order to 1. A bound coupon covering the whole amount pays without Alipay.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.zennolin.ecar.server.EcarServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MatPayTest extends MatTest {

	/**
	 * PayTask's result is static, so it is set back to unpaid after every test; the first test
	 * relies on that value without setting it.
	 */
	@After
	public void unpaid() {
		PayTask.setResult("resultStatus={6001};memo={unpaid};result={}");
	}

	private static MaintainPayActivity payScreen(String cid, String orderNo) throws Exception {
		return start(MaintainPayActivity.class, new Intent().putExtra("cid", cid).putExtra("orderNo", orderNo));
	}

	@Test
	public void alipayUnpaidKeepsTheOrderUnpaidAndTheScreenOpen() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		// An order of product 101 at store 101 leaves ¥ 228.00 to pay.
		String no = order(cid, "101");
		MaintainPayActivity pay = payScreen(cid, no);
		assertTrue(shows(pay).contains("还需支付：\n  ¥ 228.00"));
		tap(pay, "确认支付");
		assertEquals("未完成支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals(0, orderDetail(cid, no).getInt("orderstatus"));
	}

	@Test
	public void alipayPaidReturnsPayOkAndTheNoticeMarksTheOrderPaid() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		String no = order(cid, "101");
		MaintainPayActivity pay = payScreen(cid, no);
		PayTask.setResult("resultStatus={9000};memo={};result={paid}");
		tap(pay, "确认支付");
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("pay_ok", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
		assertTrue(EcarServer.paid(no));
		assertEquals(1, orderDetail(cid, no).getInt("orderstatus"));
	}

	@Test
	public void aCouponCoveringTheOrderPaysItWithoutAlipay() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		// BindCoupon needs a checkcode, fetched first for the same cid with GetStringCode.
		call("BindCoupon", "cid", cid, "code", "ECAR2015", "checkcode",
				call("GetStringCode", "cid", cid).getString("checkcode"));
		// The coupon covers an order of product 201, so ¥ 0.00 remains and the payment detail
		// names 优惠券.
		String no = order(cid, "201");
		MaintainPayActivity pay = payScreen(cid, no);
		assertTrue(shows(pay).contains("[button] 保养抵用券"));
		assertTrue(shows(pay).contains("还需支付：\n  ¥ 0.00"));
		tap(pay, "确认支付");
		assertEquals("pay_ok", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
		assertEquals(1, orderDetail(cid, no).getInt("orderstatus"));
		assertEquals("优惠券", orderDetail(cid, no).getJSONArray("paydetail").getJSONObject(0).getString("name"));
	}
}
