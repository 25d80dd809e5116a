/*
 * Walks a maintenance booking: stores near the Shanghai location for the user's car, the
 * same-series filter, and a store's page with address and reviews. It then chooses items and an
 * invoice title, confirms the order and reaches payment with the order's number. The order is read
 * back from the server to check the sent items, invoice title and time.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zennolin.ecar.android.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;

public class MatBookingTest extends MatTest {

	/**
	 * The extras the check screen sends onward: model 211, the saved car's usercarid and 10000 km.
	 */
	private static Intent fromCheck(UserInfo user) {
		return new Intent().putExtra("modelid", 211).putExtra("usercarid", user.getCarInfo().getUsercarid())
				.putExtra("distance", 10000);
	}

	@Test
	public void storesNearbyFitTheCarAndOpenForBooking() throws Exception {
		UserInfo user = userWithCar("13800000001");
		locatedInShanghai();
		MatAppointActivity stores = start(MatAppointActivity.class, fromCheck(user));
		ListView list = (ListView) stores.findViewById(R.id.listView);
		// getCount includes one row besides the stores, so two stores give 3, and the 同车系 filter,
		// leaving one store, gives 2.
		assertEquals(2 + 1, list.getCount());
		assertTrue(shows(stores).contains("车之美汽车服务(静安店)"));
		tap(stores, "同车系");
		assertEquals(1 + 1, list.getCount());

		list.performItemClick(list.getChildAt(0), 0, 0);
		MaintainStoreActivity store = opened(stores, MaintainStoreActivity.class);
		assertTrue(shows(store).contains("地址：上海市静安区常德路800号"));
		assertTrue(shows(store).contains("洗得很干净，服务也好"));
	}

	/** The 静安 store's booking screen for the user's car at 10000 km, located in Shanghai. */
	private static MaintainStoreActivity jingAn(UserInfo user) throws Exception {
		locatedInShanghai();
		return start(MaintainStoreActivity.class, fromCheck(user).putExtra("km", 10000)
				.putExtra("id", "101").putExtra("name", "车之美汽车服务(静安店)").putExtra("star", 5)
				.putExtra("attr", new String[] { "洗车", "保养" }));
	}

	@Test
	public void bookingSendsTheChosenItemsTimeAndInvoiceThenOpensPayment() throws Exception {
		UserInfo user = userWithCar("13800000001");
		MaintainStoreActivity store = jingAn(user);
		assertTrue(shows(store).contains("(*) 机油\n  [button] 美孚速霸 10W-40 4L\n  198.00"));
		// Adding the air filter and choosing the company invoice with a typed title moves the
		// shown total to 311.00, while payment later shows 351.00.
		tap(store, "空调滤清器");
		tap(store, "单位");
		((EditText) store.findViewById(R.id.txtTicketDesc)).setText("某某公司");
		assertTrue(shows(store).contains("311.00"));
		tap(store, "立即预约");

		MaintainOrderActivity confirm = opened(store, MaintainOrderActivity.class);
		assertTrue(shows(confirm).contains("发票抬头\n  某某公司"));
		tap(confirm, "提交订单");
		MaintainPayActivity pay = opened(confirm, MaintainPayActivity.class);
		assertTrue(shows(pay).contains("¥ 351.00"));

		// The order number reaches payment as the orderNo extra. The server's detail has three
		// item lines and an expdate ending in 0000, so its minutes and seconds are zero.
		JSONObject order = orderDetail(user.getCid(), pay.getIntent().getStringExtra("orderNo"));
		assertEquals(3, order.getJSONArray("itemdetail").length());
		assertEquals("某某公司", order.getString("invoicetitle"));
		assertTrue(order.getString("expdate").endsWith("0000"));
	}

	@Test
	public void aPersonalInvoiceIsSentAsPersonal() throws Exception {
		UserInfo user = userWithCar("13800000001");
		MaintainStoreActivity store = jingAn(user);
		tap(store, "个人");
		tap(store, "立即预约");
		assertTrue(shows(opened(store, MaintainOrderActivity.class)).contains("发票抬头\n  个人"));
	}

	@Test
	public void storeDetailShowsTheStoreProfile() throws Exception {
		// The detail screen takes the store through an eight-entry OrderData array starting with
		// 103, and shows that store's phone and profile.
		MaintainStoreDetailActivity detail = start(MaintainStoreDetailActivity.class, new Intent()
				.putExtra("OrderData", new String[] { "103", "0", "10000", "", "1", "", "", "" })
				.putExtra("name", "徐汇德系专修").putExtra("attr", new String[] { "保养" }));
		assertTrue(shows(detail).contains("021-64000003"));
		assertTrue(shows(detail).contains("专注德系车保养维修。"));
	}
}
