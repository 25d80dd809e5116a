/*
 * Tests the coupon list and the popup that adds a coupon by its code. The popup shows a check text
 * that the test copies into the verification field, and after the exchange a second coupon appears
 * in the list. The second test checks that a reply arriving after cached coupons were shown leaves
 * exactly one add-button footer.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserCouponsTest extends ValnoviaTest {

	static String name(ListView list, int row) {
		// Builds the row through the adapter with no convertView, so rows that are not laid out on
		// screen can be read too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvName)).getText().toString();
	}

	@Test
	public void listsTheUsersCouponsAndAddsOneByItsCode() throws Exception {
		signIn("13800138000");
		UserCouponsActivity coupons = start(UserCouponsActivity.class, null);
		ListView list = (ListView) coupons.findViewById(R.id.ct_me_xlist);
		assertEquals("新人洗车券", name(list, 1));
		// The footer is the adapter's last position, and it holds the add button.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btnAdd).performClick(); // the footer
		settle();
		View popup = shadowOf(coupons.getApplication()).getLatestPopupWindow().getContentView();
		// The verification code is whatever the popup displays, so the test copies that text
		// rather than hard-coding it.
		String check = ((TextView) popup.findViewById(R.id.tvExchange)).getText().toString();
		((EditText) popup.findViewById(R.id.edExchangeCode)).setText("ECAR2015");
		((EditText) popup.findViewById(R.id.etVerificationCode)).setText(check);
		popup.findViewById(R.id.btnSubmit).performClick();
		settle();
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// The exchanged coupon follows the first one, at row 2.
		assertEquals("保养抵用券", name(list, 2));
	}

	@Test
	public void aReplyAfterTheCachedCouponsShowsTheAddButtonOnce() throws Exception {
		signIn("13800138000");
		start(UserCouponsActivity.class, null);
		// The first start, while online, leaves the coupons cached; this start then shows the
		// cache and later gets the reply.
		UserCouponsActivity coupons = startOfflineThenReplied(UserCouponsActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.ct_me_xlist);
		assertEquals(1, list.getFooterViewsCount()); // the add button
	}
}
