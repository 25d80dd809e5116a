/*
 * Shared helpers that set up server state through direct calls (a logged-in user with a saved car,
 * a location, an unpaid order) and drive screens by their visible text. opened pops the next
 * started intent, checks its target and starts it. tap finds a shown clickable TextView by exact
 * text, clicks it and settles, failing with the screen's description when nothing matches.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.model.dal.UserService;
import com.zennolin.ecar.android.net.BbSite;
import com.zennolin.ecar.android.net.ImageLoader;


import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Helpers for the maintenance, order, violation and rescue screens. */
public abstract class MatTest extends AppTest {

	@Before
	public void images() {
		// As MainActivity does when the app starts.
		ImageLoader.setNetwork(new BbSite());
	}

	/** The screen that this one opened, started with the intent it sent. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) throws Exception {
		// getNextStartedActivity removes the intent, so each started screen can be opened once;
		// peekNextStartedActivity beforehand keeps a copy.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Logs in, saves a car of model 211 (大众朗逸) and returns the user as the home screen holds it. */
	static UserInfo userWithCar(String phone) throws Exception {
		String cid = login(phone);
		call("SaveUserCar", "cid", cid, "carmodelid", "211");
		// The user is fetched again after SaveUserCar, so its car info holds the saved model 211.
		return new UserInfo(call("UserGet", "cid", cid).getJSONObject("user"));
	}

	/** The phone is located in Shanghai, as the home screen stores it. */
	static void locatedInShanghai() throws Exception {
		new UserService(RuntimeEnvironment.getApplication(), null).refreshCurrentLocation(31.2286, 121.448,
				"上海市静安区常德路800号", new String[] { "上海市", "上海市", "常德路" });
		StartApp.settle();
	}

	/** An unpaid maintenance order at store 101 for the given product ids; returns its number. */
	static String order(String cid, String pids) throws Exception {
		// Uses fixed store 101, 10000 km, service type 1 and an empty address and invoice title;
		// pids is a comma-separated list such as "101,201".
		return call("CreateMatOrder", "cid", cid, "storeid", "101", "distance", "10000", "expdate", "20300102090000",
				"servicetype", "1", "address", "", "invoicetitle", "", "pid", pids).getString("orderno");
	}

	static JSONObject orderDetail(String cid, String orderNo) throws Exception {
		return call("MatOrderDetail", "cid", cid, "orderno", orderNo).getJSONObject("order");
	}

	/** The shown button (a clickable view) whose text is exactly this, or null. */
	static TextView find(View root, String text) {
		// The root is tested before its children, so a matching clickable parent wins; views under
		// a hidden parent fail isShown and never match.
		if (root.isShown() && root.isClickable() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			// Children are searched depth first in index order, and the first match is returned.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown view with this text, as a user would, and lets requests finish. */
	static void tap(Activity activity, String text) throws Exception {
		TextView view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + StartApp.describe(activity));
		}
		view.performClick();
		StartApp.settle();
	}

	static String shows(Activity activity) {
		return StartApp.describe(activity);
	}
}
