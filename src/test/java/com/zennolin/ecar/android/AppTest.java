/*
 * Base class for the app's Robolectric tests. Before each test it runs StartApp.wifi, starts
 * EcarServer and points the "ecar.server" property at it; after each test it stops the server. The
 * helpers start screens, send requests built and encrypted the way the app builds them, and log a
 * user in through the server's code flow.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;

import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.VerifyHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.server.EcarServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host for app tests: a phone on Wi-Fi (announced to the app) and the back end
 * started in-process on a free port, with fresh state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void host() throws Exception {
		// StartApp.wifi runs before the server address is set.
		StartApp.wifi();
		// Port 0 lets EcarServer.start choose the port, and the URL uses the port it returns, with
		// a trailing slash.
		System.setProperty("ecar.server", "http://127.0.0.1:" + EcarServer.start(0) + "/");
	}

	@After
	public void stopServer() {
		// The server is stopped after every test, including tests that already stopped it
		// themselves.
		EcarServer.stop();
	}

	/** Starts a screen and lets its requests finish. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
		// setup takes the activity through its normal lifecycle; StartApp.settle then runs before
		// the activity is returned.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		StartApp.settle();
		return activity;
	}

	/** A request to the back end as the app sends it, with pairs of names and values. */
	protected static JSONObject call(String name, String... kv) throws Exception {
		Map<String, String> map = ResUtil.getParams();
		// The pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		// The parameters are encrypted with ResUtil.encryParams and posted to the URL that ResUtil
		// builds for the name, and the reply text is parsed as a JSON object.
		return new JSONObject(HttpHelper.post(ResUtil.getReqUrl(name), ResUtil.encryParams(map), null));
	}

	/** Logs in through the back end and keeps the user as LoginActivity does; returns the cid. */
	protected static String login(String phone) throws Exception {
		// The mobile number is encrypted with VerifyHelper.getECBCryptParams and then URL-encoded;
		// both GetCode and Login send it in this form.
		String mobile = ResUtil.UrlEncode(VerifyHelper.getECBCryptParams(phone));
		call("GetCode", "mobile", mobile);
		// The check code comes from EcarServer.sentCode for the plain phone number, so no message
		// has to be read.
		JSONObject user = call("Login", "mobile", mobile, "checkcode", EcarServer.sentCode(phone)).getJSONObject("user");
		// The cid is stored as "uid" and the phone as "userName", and commit writes both
		// synchronously.
		SPHelper.GetEdit(RuntimeEnvironment.getApplication()).putString("uid", user.getString("cid"))
				.putString("userName", phone).commit();
		return user.getString("cid");
	}
}
