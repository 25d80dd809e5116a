/*
 * Drives MainActivity's dialog demo under Robolectric. For each of the three radios it checks the
 * radio, clicks button1 and inspects the newest AlertDialog, then taps an item and reads the
 * toast. Every dialog must be three quarters of the display wide and half as high, with ten items.
 * The third dialog must use CusAlertDialog, and its theme must differ from the first two.
 */
package com.draberia.Alter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogDemoTest {

	@Test
	public void eachRadioOpensTheTenItemDialogAndATapToastsTheItem() {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		Display display = demo.getWindowManager().getDefaultDisplay();
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2 };
		int[] themes = new int[3];
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) demo.findViewById(radios[i])).setChecked(true);
			demo.findViewById(R.id.button1).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			// The int cast truncates after multiplying, so a 481-pixel width gives 360.
			assertEquals((int) (display.getWidth() * 0.75), p.width);
			assertEquals((int) (display.getHeight() * 0.5), p.height);
			ListView list = dialog.getListView();
			assertEquals(10, list.getAdapter().getCount());
			themes[i] = ((ContextThemeWrapper) dialog.getContext()).getThemeResId();
			list.performItemClick(null, 2, 2);
			// Runs whatever is queued on the main looper, so the toast exists before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("中文ABC", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(R.style.CusAlertDialog, themes[2]);
		assertNotEquals(themes[0], themes[2]);
		assertNotEquals(themes[1], themes[2]);
	}
}
