/*
 * Checks that a paid service leaves a checkup report that the user can list and open. The test
 * saves a car, creates and pays a maintenance order through the back end, and marks it paid with
 * EcarServer.paid. The list's first row, and the details screen opened from it, must both name the
 * store.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.server.EcarServer;

import org.junit.Test;

public class UserCheckupTest extends ValnoviaTest {

	@Test
	public void listsTheReportAPaidServiceLeftAndOpensIt() throws Exception {
		signIn("13800138000");
		post("SaveUserCar", "carmodelid", "111");
		String no = post("CreateMatOrder", "storeid", "101", "pid", "101", "distance", "5000", "expdate", "20300101100000")
				.getString("orderno");
		post("MatOrderPay", "orderno", no, "type", "1");
		// After the pay request, EcarServer.paid is called for the same order number before the
		// list is opened.
		EcarServer.paid(no);
		UserCheckupActivity checkups = start(UserCheckupActivity.class, null);
		ListView list = (ListView) checkups.findViewById(R.id.ct_me_xlist);
		assertEquals("车之美汽车服务(静安店)", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
		// The clicked view is row child 1 at position 1, the first report.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The details screen is built from the intent that the list started.
		UserCheckupDetailsActivity report = start(UserCheckupDetailsActivity.class, shadowOf(checkups).getNextStartedActivity());
		assertEquals("车之美汽车服务(静安店)", ((TextView) report.findViewById(R.id.txtProvider)).getText().toString());
	}
}
