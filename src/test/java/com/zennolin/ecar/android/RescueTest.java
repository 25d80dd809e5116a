/*
 * Drives the rescue screen with a location from the ecar.location property and a phone number from
 * the intent. The screen must show the address and the phone; after 一键救援 and the dialog's confirm,
 * it places a call, finishes and returns OK. A second case taps before any location fix and
 * expects no dialog.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RescueTest extends MatTest {

	@Test
	public void rescueSendsWhereAndWhoThenCallsAfterConfirming() throws Exception {
		// The shown address joins 上海市 and 南京西路 taken from this value, giving 上海市南京西路.
		System.setProperty("ecar.location", "上海市,31.23,121.47,上海市,南京西路");
		RescueActivity rescue = start(RescueActivity.class, new Intent().putExtra("usrPhone", "13800000001"));
		assertTrue(shows(rescue).contains("上海市南京西路"));
		assertTrue(shows(rescue).contains("13800000001"));
		tap(rescue, "一键救援");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		Intent call = shadowOf(rescue).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		assertTrue(rescue.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rescue).getResultCode());
	}

	@Test
	public void aTapBeforeTheFirstFixSendsNoRequest() throws Exception {
		// Only create() runs, not setup(), so the screen never reaches start or resume.
		RescueActivity rescue = Robolectric.buildActivity(RescueActivity.class, new Intent().putExtra("usrPhone", "13800000001")).create().get();
		rescue.findViewById(R.id.btnCall).performClick(); // the fix arrives only after the tap
		StartApp.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
