package com.valnovia;

import android.app.Activity;

import com.zennolin.ecar.android.AppTest;
import com.zennolin.ecar.android.StartApp;

import org.robolectric.util.ReflectionHelpers;

/** The app host for the other version's screens, with taps that let the requests they send finish. */
public abstract class ValnoviaTest extends AppTest {

	/** Lets background requests finish (StartApp.settle). */
	protected static void settle() {
		ReflectionHelpers.callStaticMethod(StartApp.class, "settle");
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}
}
