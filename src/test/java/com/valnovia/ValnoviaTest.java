/*
 * Base for tests that drive the app's screens the way a user would, built on start, call and host
 * from AppTest. Before each test the signed-in user is cleared and the location property is reset.
 * signIn, post and paidWashOrder then build state through the screens or directly through the back
 * end. Every tap is followed by settle, so assertions see the replies to any requests the tap
 * sent.
 */
package com.valnovia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valnovia.activity.LoginActivity;
import com.valnovia.activity.WelcomeActivity;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.AppTest;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.StartApp;
import com.zennolin.ecar.server.EcarServer;

import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The app host for the other version's screens, with taps that let the requests they send finish. */
public abstract class ValnoviaTest extends AppTest {

	/** A fresh process holds no user yet; the phone is at the default location (README). */
	@Before
	public void noUser() {
		WelcomeActivity.setCtuserInfo(null);
		// Uses the same five comma-separated fields that launchedInShanghai sets.
		System.setProperty("ecar.location", "深圳市,22.543,114.057,广东省,深南大道");
	}

	/** Logs in on the other version's LoginActivity, as its user does, with the code the SMS brought. */
	protected static void signIn(String phone) throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.etPhone)).setText(phone);
		// tap settles first, so the code request has finished and EcarServer holds a code by the
		// time sentCode is read.
		tap(login, R.id.btVerification);
		((EditText) login.findViewById(R.id.etPass)).setText(EcarServer.sentCode(phone));
		tap(login, R.id.btLogin);
	}

	/** Lets background requests finish (StartApp.settle). */
	protected static void settle() throws Exception {
		StartApp.settle();
	}

	/** Launches the app (a later run) in Shanghai: its start stores the located place for the screens. */
	protected static void launchedInShanghai() throws Exception {
		System.setProperty("ecar.location", "上海市,31.23,121.47,上海市,南京西路");
		// commit writes synchronously, so the flag is stored before WelcomeActivity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putBoolean("isFirstRun", false).commit();
		start(WelcomeActivity.class, null);
	}

	/** Sends one request to the back end as the signed-in user, e.g. to set up what a screen lists. */
	protected static JSONObject post(String name, String... keyValues) throws Exception {
		// Makes two extra slots for cid and the stored uid, placed ahead of the caller's pairs:
		// post("MatOrderDetail", "orderno", no) sends cid, uid, orderno, no.
		String[] kv = new String[keyValues.length + 2];
		kv[0] = "cid";
		kv[1] = SPHelper.GetValueByKey(RuntimeEnvironment.getApplication(), "uid");
		System.arraycopy(keyValues, 0, kv, 2, keyValues.length);
		return call(name, kv);
	}

	/** A paid wash order (store 101, standard wash, paid from the balance); returns its number. */
	protected static String paidWashOrder() throws Exception {
		// The order number from the create reply is the one the pay request names.
		String no = post("CreateCleanOrder", "storied", "101", "pid", "1").getString("orderno");
		post("CleanOrderPay", "orderno", no, "balance", "2500");
		return no;
	}

	/** The phone has no network (until StartApp.wifi()). */
	protected static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Starts a screen while the phone looks offline (so it shows its cached data); the phone is
	 * back on Wi-Fi when the requests the screen sent go out, and their replies arrive.
	 */
	protected static <T extends Activity> T startOfflineThenReplied(Class<T> cls) throws Exception {
		List<Runnable> sent = new ArrayList<Runnable>();
		// While the screen starts offline, AsyncTasks are collected instead of run.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		offline();
		T activity = start(cls, null);
		// The phone is back online before any held request runs, so every request sees a network;
		// reset restores normal execution, so anything those requests start runs at once.
		StartApp.wifi();
		ShadowPausedAsyncTask.reset();
		// Released in the order they were sent.
		for (Runnable request : sent) {
			request.run();
		}
		settle();
		return activity;
	}

	/** A list's row as its adapter makes it (header rows count), laid out on screen or not. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static void tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}
}
