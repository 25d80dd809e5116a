/*
 * Covers the rescue screen's location-driven flow. After a full start, the address field holds the
 * located address; a phone number and the call button then raise a MyDialog whose confirm starts
 * an ACTION_CALL intent to the hotline. The second test stops the activity after create, so the
 * location fix has not come yet, and checks that a tap then opens no dialog.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.BeeFramework.view.MyDialog;
import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RescueTest extends ValnoviaTest {

	@Test
	public void aRescueRequestIsTakenThenTheHotlineIsCalled() throws Exception {
		RescueActivity rescue = start(RescueActivity.class, null);
		// The address is filled in from the location fix that the full start delivers, not typed
		// by the test.
		assertEquals("广东省深圳市深南大道", ((EditText) rescue.findViewById(R.id.txtAddress)).getText().toString());
		((EditText) rescue.findViewById(R.id.txtPhone)).setText("13800138000");
		tap(rescue, R.id.btnCall);
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		Intent call = shadowOf(rescue).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The intent's data is the tel: URI of the hotline, in exactly this form.
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void aTapBeforeTheFirstFixSendsNoRequest() throws Exception {
		// Only create runs; without the later lifecycle steps that start performs, the screen has
		// no fix yet.
		RescueActivity rescue = Robolectric.buildActivity(RescueActivity.class).create().get();
		((EditText) rescue.findViewById(R.id.txtPhone)).setText("13800138000");
		tap(rescue, R.id.btnCall); // the fix arrives only after the tap
		// No dialog at all means the request was never sent, not merely that it was refused.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
