/*
 * Runs the app under Robolectric as a command rather than as a test. start() fakes a Wi-Fi
 * connection and hands the class named by -Dactivity to follow(). follow() chains screens through
 * the intents they start, calling settle() so work can finish, and tapLastGuidePage() when a
 * screen waits on a guide. describe() and collect() turn a view tree into the printed text, and
 * other tests reuse describe() and settle().
 */
package com.zennolin.ecar.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;
import com.draberia.CusImageIndicator.common.view.network.NetworkImageIndicatorView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start command: Robolectric hosts the app. Starts the activity named by -Dactivity, follows
 * it from screen to screen as it opens them (tapping the last page of a guide as a user would),
 * and prints what each screen shows: its visible texts and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		wifi();
		follow(Class.forName(System.getProperty("activity")).asSubclass(Activity.class), null, true);
	}

	/** Starts the activity and follows the screens it opens; returns the last one. */
	public static Activity follow(Class<? extends Activity> cls, Intent intent, boolean print) throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		Activity activity = controller.get();
		// At most eight screens are visited, so screens that keep opening each other still end.
		for (int hop = 0; hop < 8; hop++) {
			settle();
			if (print) {
				System.out.println(describe(activity));
			}
			// Each call takes the intent off the shadow's queue, so a started screen is followed
			// only once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null && tapLastGuidePage(activity.getWindow().getDecorView())) {
				settle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			// Screens that finish themselves are torn down; the rest stay alive beneath, as on a
			// back stack.
			if (activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
			controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup();
			activity = controller.get();
		}
		return activity;
	}

	/** The host device is on Wi-Fi, and says so to the app as a phone would. */
	public static void wifi() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// setField writes the private type name so that getTypeName() also reads WIFI.
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		// The broadcast tells any receivers the app registered, and idling the main looper
		// delivers it now.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background requests finish, and the services the app starts. */
	public static void settle() throws Exception {
		// Forty rounds of 100 ms looper time plus 25 ms of real sleep give 4 s of posted work and
		// at least 1 s for background threads.
		for (int i = 0; i < 40; i++) {
			// One queued service per round is created and sent a single start command; it is not
			// destroyed afterwards.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(Service.class), service).create().startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	static boolean tapLastGuidePage(View view) {
		// Network indicators are skipped, so only the local image indicator counts as a guide.
		if (view instanceof ImageIndicatorView && !(view instanceof NetworkImageIndicatorView)) {
			ImageIndicatorView guide = (ImageIndicatorView) view;
			int last = guide.getViewPager().getAdapter().getCount() - 1;
			guide.getViewPager().setCurrentItem(last, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			View page = null;
			for (int i = 0; i < guide.getViewPager().getChildCount(); i++) {
				View child = guide.getViewPager().getChildAt(i);
				// The child furthest right is taken as the last page, since child order need not
				// follow page order.
				page = page == null || child.getLeft() > page.getLeft() ? child : page;
			}
			System.out.println("(tap the last guide page)");
			// A page with no click listener returns false, and the search goes on through the
			// siblings.
			return page.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapLastGuidePage(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getName() + "\n");
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
		// left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			// The current item is printed one-based: item 0 of 3 gives [pages: 3, showing 1].
			sb.append("  [pages: ").append(((ViewPager) view).getAdapter().getCount()).append(", showing ")
					.append(((ViewPager) view).getCurrentItem() + 1).append("]\n");
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			sb.append("  [items: ").append(((AdapterView<?>) view).getAdapter().getCount()).append("]\n");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Checkboxes and radios show (*) or ( ) for their state, and other clickable texts
			// show [button]; an unchecked balance box prints ( ) ¥ 50.00.
			String kind = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(*) " : "( ) ")
					: view.isClickable() ? "[button] " : "";
			sb.append("  ").append(kind).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
