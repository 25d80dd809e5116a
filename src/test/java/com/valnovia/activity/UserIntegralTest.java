/*
 * Checks that points earned by a paid wash order are listed with the order number, and that a
 * reply arriving after cached points were shown does not add the list's headers a second time.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.R;

import org.junit.Test;

public class UserIntegralTest extends ValnoviaTest {

	@Test
	public void listsThePointsAPaidOrderEarned() throws Exception {
		signIn("13800138000");
		String no = paidWashOrder();
		UserIntegralActivity points = start(UserIntegralActivity.class, null);
		ListView list = (ListView) points.findViewById(R.id.ct_me_xlist);
		// Adapter positions 0 and 1 are the two headers, as the second test asserts, so position 2
		// is the first points entry.
		TextView row = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvContext);
		assertEquals("订单" + no + "消费积分", row.getText().toString());
	}

	@Test
	public void aReplyAfterTheCachedPointsShowsTheHeaderOnce() throws Exception {
		signIn("13800138000");
		paidWashOrder();
		start(UserIntegralActivity.class, null);
		UserIntegralActivity points = startOfflineThenReplied(UserIntegralActivity.class);
		ListView list = (ListView) points.findViewById(R.id.ct_me_xlist);
		assertEquals(2, list.getHeaderViewsCount()); // the pull header and the user's
	}
}
