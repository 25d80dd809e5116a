/*
 * Checks the coupons screen. A new user lists one coupon, and binding an exchange code with the
 * shown check code adds another. A wrong check code is refused and the list stays unchanged.
 * bind() drives the 添加 dialog, and name() reads a row's title from the adapter.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserCouponsTest extends AppTest {

	static String name(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvName)).getText().toString();
	}

	/** Opens 添加, types the exchange code and the given check code (null: the one shown), submits. */
	static void bind(UserCouponsActivity screen, String code, String check) throws Exception {
		screen.findViewById(R.id.btnAdd).performClick();
		StartApp.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String shown = ((TextView) dialog.findViewById(R.id.tvExchange)).getText().toString();
		// The dialog shows a four-character check code for the user to copy.
		assertEquals(4, shown.length());
		((EditText) dialog.findViewById(R.id.edExchangeCode)).setText(code);
		((EditText) dialog.findViewById(R.id.etVerificationCode)).setText(check == null ? shown : check);
		dialog.findViewById(R.id.btnSubmit).performClick();
		StartApp.settle();
		// The dialog closes after submitting whether the code was right or wrong, since the
		// refusal case also goes through here.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void listedCouponsGrowByABoundCode() throws Exception {
		login("13800138000");
		UserCouponsActivity screen = start(UserCouponsActivity.class, null);
		ListView list = screen.findViewById(R.id.lvCoupons);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("新人洗车券", name(list, 0));

		bind(screen, "ECAR2015", null);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// The list is looked up again after the bind, before counting.
		list = screen.findViewById(R.id.lvCoupons);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("保养抵用券", name(list, 1));
	}

	@Test
	public void wrongCheckCodeIsRefused() throws Exception {
		login("13800138000");
		UserCouponsActivity screen = start(UserCouponsActivity.class, null);
		bind(screen, "ECAR2015", "0000");
		assertEquals("校验码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) screen.findViewById(R.id.lvCoupons)).getAdapter().getCount());
	}
}
