/*
 * Runs the order list screen against the in-process back end. Each test signs in, creates an order
 * through post, opens MyOrderListActivity and acts on the first order's row. It then checks the
 * toast, the screen that was started, or the status that MatOrderDetail reports for that order.
 * The static helpers row and tapButton hold the lookup of that row and of its operator buttons.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BeeFramework.view.MyDialog;
import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyOrderListTest extends ValnoviaTest {

	/** The first order's row. */
	static View row(Activity orders) {
		// Child 0 of the list comes before the first order, so the first order is child 1.
		// getChildAt only returns rows that have been laid out, so the list must already be drawn.
		return ((ListView) orders.findViewById(R.id.ct_me_xlist)).getChildAt(1);
	}

	/** Taps the row's operator button with this label. */
	static void tapButton(Activity orders, String label) throws Exception {
		// The buttons sit inside the row's OrderOperatorView. Every child whose text equals the
		// label is clicked, so a label that matches nothing clicks nothing and raises no error
		// here.
		ViewGroup buttons = ((com.valnovia.util.view.OrderOperatorView) row(orders).findViewById(R.id.llOperator)).getLlOperator();
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (((TextView) buttons.getChildAt(i)).getText().toString().equals(label))
				buttons.getChildAt(i).performClick();
		// Settles once, after the loop, so that whatever the click started has run before the
		// caller asserts.
		settle();
	}

	@Test
	public void anUnpaidOrderIsListedAndCancelled() throws Exception {
		signIn("13800138000");
		// The order number from the create reply is the key for the list text and for the later
		// status lookup.
		String no = post("CreateCleanOrder", "storied", "101", "pid", "1").getString("orderno");
		MyOrderListActivity orders = start(MyOrderListActivity.class, null);
		// The row shows the number with the "订单编号：" prefix, so the expected text is built the same
		// way.
		assertEquals("订单编号：" + no, ((TextView) row(orders).findViewById(R.id.txtOrderNo)).getText().toString());
		tapButton(orders, "取消");
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		// The confirm button of the MyDialog that "取消" opened is clicked first, and then this
		// settles before the toast is read.
		settle();
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		// The status is read back from the server itself, so the test proves the cancel reached
		// the back end and did not just show a toast. The test expects 3 after cancelling.
		assertEquals(3, post("MatOrderDetail", "orderno", no).getJSONObject("order").getInt("orderstatus"));
	}

	@Test
	public void anUnpaidOrderIsCancelledFromItsDetail() throws Exception {
		signIn("13800138000");
		String no = post("CreateCleanOrder", "storied", "101", "pid", "1").getString("orderno");
		MyOrderListActivity orders = start(MyOrderListActivity.class, null);
		// Tapping the amount field of the row is what starts the detail screen.
		row(orders).findViewById(R.id.txtAmount).performClick();
		settle();
		// The detail screen is built from the very intent the list started, so it gets the same
		// extras. Its first operator child is the button this test uses to cancel.
		MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
		((LinearLayout) detail.findViewById(R.id.llOperator)).getChildAt(0).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		settle();
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, post("MatOrderDetail", "orderno", no).getJSONObject("order").getInt("orderstatus"));
	}

	@Test
	public void aPaidOrderIsReviewed() throws Exception {
		signIn("13800138000");
		// paidWashOrder returns the number of an order that is already paid, which gives the row a
		// "评价" button.
		String no = paidWashOrder();
		MyOrderListActivity orders = start(MyOrderListActivity.class, null);
		tapButton(orders, "评价");
		MyOrderReviewActivity review = start(MyOrderReviewActivity.class, shadowOf(orders).getNextStartedActivity());
		((EditText) review.findViewById(R.id.txtReviewContent)).setText("洗得很干净");
		tap(review, R.id.txtSave);
		// Saving finishes the review screen, and the server then reports status 2 for the order.
		assertTrue(review.isFinishing());
		assertEquals(2, post("MatOrderDetail", "orderno", no).getJSONObject("order").getInt("orderstatus"));
	}

	@Test
	public void theAmountOpensTheOrdersDetail() throws Exception {
		signIn("13800138000");
		String no = paidWashOrder();
		MyOrderListActivity orders = start(MyOrderListActivity.class, null);
		row(orders).findViewById(R.id.txtAmount).performClick();
		settle();
		MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
		assertEquals(no, ((TextView) detail.findViewById(R.id.txtOrderNo)).getText().toString());
		// The paid wash order's amount is shown with the currency sign, a space and two decimals.
		assertEquals("¥ 25.00", ((TextView) detail.findViewById(R.id.txtPayAmount)).getText().toString());
	}
}
