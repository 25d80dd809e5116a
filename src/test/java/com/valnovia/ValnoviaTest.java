package com.valnovia;

import android.app.Activity;
import android.widget.EditText;

import com.valnovia.activity.LoginActivity;
import com.valnovia.activity.WelcomeActivity;
import com.zennolin.ecar.android.R;

import com.zennolin.ecar.android.AppTest;
import com.zennolin.ecar.android.StartApp;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** The app host for the other version's screens, with taps that let the requests they send finish. */
public abstract class ValnoviaTest extends AppTest {

	/** A fresh process holds no user yet. */
	@Before
	public void noUser() {
		WelcomeActivity.setCtuserInfo(null);
	}

	/** Logs in on the other version's LoginActivity, as its user does. */
	protected static void signIn(String phone) throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.etPhone)).setText(phone);
		tap(login, R.id.btVerification);
		tap(login, R.id.btLogin);
	}

	/** Lets background requests finish (StartApp.settle). */
	protected static void settle() {
		ReflectionHelpers.callStaticMethod(StartApp.class, "settle");
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}
}
