package com.valnovia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.R;

import org.junit.Test;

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
}
