/*
 * Exercises the order list and detail screens over orders made through direct server calls.
 * Cancelling an unpaid order from either screen sets its status to 3, and paying opens the payment
 * screen for that order. A paid order's detail breaks down items, fee and payment, a review
 * finishes the order and shows at the store, and sharing to WeChat returns without closing the
 * share screen. Cancelling goes through a confirm dialog whose positive button is clicked before
 * settling.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.zennolin.ecar.android.wxapi.WXEntryActivity;
import com.zennolin.ecar.server.EcarServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MyOrderTest extends MatTest {

	/** A maintenance order paid through Alipay, as the provider's notice confirms it. */
	private static String paidOrder(String cid) throws Exception {
		// Products 101 and 201 cost ¥ 198.00 and ¥ 45.00, which with a ¥ 30.00 fee gives ¥ 273.00.
		// Type 1 with no balance or coupon goes through Alipay, and EcarServer.paid records the
		// provider's confirmation.
		String no = order(cid, "101,201");
		call("MatOrderPay", "cid", cid, "orderno", no, "type", "1", "balance", "0", "couponid", "0");
		EcarServer.paid(no);
		return no;
	}

	@Test
	public void unpaidOrderIsListedAndCanBeCancelled() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		String no = order(cid, "101");
		MyOrderListActivity list = start(MyOrderListActivity.class, null);
		assertTrue(shows(list).contains("订单编号：" + no + "\n  未完成"));
		tap(list, "取消");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		assertEquals(3, orderDetail(cid, no).getInt("orderstatus"));
		// Once cancelled, the order no longer offers a 支付 button on the list.
		assertNull(find(list.getWindow().getDecorView(), "支付"));
	}

	@Test
	public void anUnpaidOrderIsCancelledFromItsDetail() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		String no = order(cid, "101");
		MyOrderListActivity list = start(MyOrderListActivity.class, null);
		// The amount text is clickable and opens that order's detail: 198.00 for the oil plus the
		// 30.00 fee gives 228.00.
		tap(list, "¥ 228.00");
		MyOrderDetailActivity detail = opened(list, MyOrderDetailActivity.class);
		tap(detail, "取消");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		assertEquals(3, orderDetail(cid, no).getInt("orderstatus"));
		String shown = shows(detail);
		assertFalse(shown, shown.contains("[button] 取消"));
		// indexOf equal to lastIndexOf means 机油 appears at most once, so the items are not listed
		// twice after cancelling.
		assertEquals(shown.indexOf("机油"), shown.lastIndexOf("机油"));
	}

	@Test
	public void payFromTheListOpensThePaymentForThatOrder() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		String no = order(cid, "101");
		MyOrderListActivity list = start(MyOrderListActivity.class, null);
		tap(list, "支付");
		MaintainPayActivity pay = opened(list, MaintainPayActivity.class);
		assertEquals(no, pay.getIntent().getStringExtra("orderNo"));
		assertTrue(shows(pay).contains("¥ 228.00"));
	}

	@Test
	public void detailShowsItemsServiceFeeAndPayment() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		paidOrder(cid);
		MyOrderListActivity list = start(MyOrderListActivity.class, null);
		tap(list, "¥ 273.00");
		MyOrderDetailActivity detail = opened(list, MyOrderDetailActivity.class);
		String shown = shows(detail);
		assertTrue(shown, shown.contains("机油 美孚速霸 10W-40 4L\n  ¥ 198.00\n  机油滤清器 曼牌机滤\n  ¥ 45.00\n  服务费\n  ¥ 30.00"));
		assertTrue(shown.contains("支付宝：¥ 273.00"));
		assertTrue(shown.contains("支付金额：\n  ¥ 273.00\n  [button] 评价\n  [button] 分享"));
	}

	@Test
	public void reviewFinishesTheOrderAndShowsAtTheStore() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		paidOrder(cid);
		MyOrderListActivity list = start(MyOrderListActivity.class, null);
		tap(list, "评价");
		// peek leaves the intent queued for opened, while keeping it to forward the review's
		// result to the list.
		Intent reviewIntent = shadowOf(list).peekNextStartedActivity();
		MyOrderReviewActivity review = opened(list, MyOrderReviewActivity.class);
		((RatingBar) review.findViewById(R.id.ratingReview)).setRating(4);
		((EditText) review.findViewById(R.id.txtReviewContent)).setText("技师很专业");
		tap(review, "提交评价");
		assertTrue(review.isFinishing());
		// The review passes back only its result code and no data, after which the list shows the
		// order as 已完成.
		shadowOf(list).receiveResult(reviewIntent, shadowOf(review).getResultCode(), null);
		StartApp.settle();
		assertTrue(shows(list).contains("已完成"));

		locatedInShanghai();
		MaintainStoreActivity store = start(MaintainStoreActivity.class, new Intent().putExtra("modelid", 211)
				.putExtra("km", 10000).putExtra("id", "101").putExtra("attr", new String[0]));
		// The review appears at store 101 under the phone with its middle four digits masked:
		// 13800000001 becomes 138****0001.
		assertTrue(shows(store).contains("138****0001\n  技师很专业"));
	}

	@Test
	public void sharingToWeChatIsNotDoneAndTheScreenStays() throws Exception {
		String cid = userWithCar("13800000001").getCid();
		paidOrder(cid);
		MyOrderListActivity list = start(MyOrderListActivity.class, null);
		tap(list, "分享");
		MyOrderShareActivity share = opened(list, MyOrderShareActivity.class);
		tap(share, "分享");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), "微信好友").performClick();
		StartApp.settle();
		// WXEntryActivity is already finishing once started, the chooser dialog is dismissed, and
		// the share screen stays open.
		assertTrue(opened(share, WXEntryActivity.class).isFinishing());
		assertFalse(dialog.isShowing());
		assertFalse(share.isFinishing());
	}
}
