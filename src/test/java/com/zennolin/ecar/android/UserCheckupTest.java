/*
 * Sets up one paid maintenance order directly through the server, then checks the screens that
 * show its results. These are the check report list, the report details and the points log.
 * paidMaintenance() saves a car, orders service 201 at store 101 for it and pays from the balance,
 * failing unless the pay reply's code is 0.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class UserCheckupTest extends AppTest {

	/** A maintenance order paid from the balance: it leaves a check report and points. */
	static void paidMaintenance(String cid) throws Exception {
		// The new car's usercarid ties the order to it.
		String car = call("SaveUserCar", "cid", cid, "carmodelid", "111").getString("usercarid");
		String no = call("CreateMatOrder", "cid", cid, "storeid", "101", "usercarid", car, "pid", "201",
				"expdate", "20300101100000", "distance", "5000", "platenumber", "沪A12345").getString("orderno");
		assertEquals(0, call("MatOrderPay", "cid", cid, "orderno", no, "balance", "4500").getInt("code"));
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void reportListOpensItsDetails() throws Exception {
		// login() returns the cid that the server calls take.
		paidMaintenance(login("13800138000"));
		UserCheckupActivity reports = start(UserCheckupActivity.class, null);
		ListView list = reports.findViewById(R.id.lvCheckup);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("车之美汽车服务(静安店)", text(list.getAdapter().getView(0, null, list), R.id.tvName));

		// The click yields an intent whose extras start the details screen.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(reports).getNextStartedActivity();
		UserCheckupDetailsActivity details = start(UserCheckupDetailsActivity.class, open);
		assertEquals("车之美汽车服务(静安店)", text(details.getWindow().getDecorView(), R.id.txtProvider));
		assertEquals("沪A12345", text(details.getWindow().getDecorView(), R.id.txtCarNumber));
		ListView items = details.findViewById(R.id.lvCoupons);
		assertEquals(6, items.getAdapter().getCount());// the header and five items
		// Index 2 is the second item, after the header at index 0.
		assertEquals("已更换：曼牌机滤", text(items.getAdapter().getView(2, null, items), R.id.txtContext));
	}

	@Test
	public void pointsLogListsWhatAnOrderEarned() throws Exception {
		paidMaintenance(login("13800138000"));
		UserIntegralActivity points = start(UserIntegralActivity.class, null);
		ListView list = points.findViewById(R.id.lvIntegral);
		// Looking up tvName from the list itself finds it in the header, which shows the phone.
		assertEquals("13800138000", text(list, R.id.tvName));
		assertEquals(2, list.getAdapter().getCount());// the header and one entry
		assertEquals("45", text(list.getAdapter().getView(1, null, list), R.id.tvScore));
	}
}
