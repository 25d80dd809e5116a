/*
 * Tests of the violation query screens. The first fills in a plate and an engine number, queries,
 * and checks that the result screen shows the province-prefixed plate and two results. The second
 * starts with no cached city data and the server stopped, and checks that tapping a hot city and
 * opening the province picker does not fail. After host(), it pulls the list to reload and expects
 * the picker to list provinces.
 */
package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.ValnoviaTest;
import com.valnovia.model_request.A_breachModel;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.server.EcarServer;
import com.zennolin.ecar.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BreachTest extends ValnoviaTest {

	@Test
	public void aShanghaiPlateShowsItsViolations() throws Exception {
		BreachActivity breach = start(BreachActivity.class, null);
		assertEquals("沪", ((TextView) breach.findViewById(R.id.txtProvince)).getText().toString());
		((EditText) breach.findViewById(R.id.txtCarNo1)).setText("A12345");
		((EditText) breach.findViewById(R.id.txtEngineNo)).setText("234567");
		tap(breach, R.id.txtQuery);
		BreachResultActivity result = start(BreachResultActivity.class, shadowOf(breach).getNextStartedActivity());
		assertEquals("沪A12345", ((TextView) result.findViewById(R.id.txtCarNo)).getText().toString());
		assertEquals(2, ((ViewGroup) result.findViewById(R.id.llResult)).getChildCount());
	}

	@Test
	public void withoutTheCityConfigAHotCityDoesNothingAndAPullLoadsTheProvinces() throws Exception {
		// This static data is shared across tests; clearing it means nothing loaded earlier is
		// reused.
		A_breachModel.data.clear();
		EcarServer.stop();
		BreachActivity breach = start(BreachActivity.class, null);
		((ViewGroup) breach.findViewById(R.id.sexangleView)).getChildAt(1).performClick();
		tap(breach, R.id.txtProvince);
		// Closed so that the dialog read at the end is the one the second tap opens.
		ShadowDialog.getLatestDialog().dismiss();
		host();
		((XListView) breach.findViewById(R.id.ct_me_xlist)).refresh();
		settle();
		tap(breach, R.id.txtProvince);
		assertTrue(((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter().getCount() > 0);
	}
}
