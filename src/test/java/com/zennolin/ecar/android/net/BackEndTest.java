/*
 * Calls the back end by request name through call and login from AppTest, and checks the JSON
 * replies, where code 0 means success. The login test reads the code the server issued from
 * EcarServer.sentCode, so no phone is involved. The upload test builds its own query string from
 * ResUtil's encrypted parameters. It then posts a small bitmap through each of the two HttpHelper
 * classes.
 */
package com.zennolin.ecar.android.net;

import static org.junit.Assert.assertEquals;

import com.zennolin.ecar.android.AppTest;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.VerifyHelper;
import com.zennolin.ecar.server.EcarServer;


import android.graphics.Bitmap;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The back end as the app reaches it: HttpHelper.post of ResUtil's signed parameters. */
public class BackEndTest extends AppTest {

	@Test
	public void listsCities() throws Exception {
		JSONObject r = call("CityList");
		assertEquals(0, r.getInt("code"));
		assertEquals("上海", r.getJSONArray("citylist").getJSONObject(0).getString("name"));
	}

	@Test
	public void listsASavedCar() throws Exception {
		// login answers the cid that this user's later requests carry.
		String cid = login("13900000001");
		assertEquals(0, call("SaveUserCar", "cid", cid, "carmodelid", "211").getInt("code"));
		JSONObject car = call("UserCarList", "cid", cid).getJSONArray("carlist").getJSONObject(0);
		assertEquals("朗逸", car.getString("productname"));
		// The user's only saved car comes back as the default, with isdefault as the string "1".
		assertEquals("1", car.getString("isdefault"));
	}

	@Test
	public void logsInOnlyWithTheSentCode() throws Exception {
		// The number is encrypted with VerifyHelper.getECBCryptParams and then URL-encoded. This
		// one value is sent to both GetCode and Login.
		String mobile = ResUtil.UrlEncode(VerifyHelper.getECBCryptParams("13900000002"));
		call("GetCode", "mobile", mobile);
		// sentCode gives the code the server issued for this number, so the test needs no SMS.
		String code = EcarServer.sentCode("13900000002");
		// Appending a digit makes the code wrong, and Login answers code 2 for it. Only the right
		// code gets back the user, whose mobile comes back as plain digits.
		assertEquals(2, call("Login", "mobile", mobile, "checkcode", code + "1").getInt("code"));
		assertEquals("13900000002", call("Login", "mobile", mobile, "checkcode", code).getJSONObject("user").getString("mobile"));
	}

	@Test
	public void aBitmapIsUploadedAsAHeadImage() throws Exception {
		// cid is added to the common fields before encryParams runs, so it goes out in the same
		// form as the rest.
		Map<String, String> map = ResUtil.getParams();
		map.put("cid", login("13900000003"));
		StringBuilder url = new StringBuilder(ResUtil.getReqUrl("UserHeadImgUpload")).append('?');
		// Each encoded field becomes a key=value pair of the query string, with its value
		// URL-encoded as UTF-8; the '&' after the last pair stays in place.
		for (Map.Entry<String, String> e : ResUtil.encryParams(map).entrySet())
			url.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
		// A 2 by 2 bitmap keeps the upload small; only the reply's code is checked, not the stored
		// image.
		Bitmap head = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		assertEquals(0, new JSONObject(HttpHelper.RequestResult(url.toString(), head)).getInt("code"));
		// The same URL and bitmap go through the other HttpHelper, which also takes a Context, and
		// that upload must succeed too.
		assertEquals(0, new JSONObject(com.valnovia.util.util.HttpHelper.RequestResult(RuntimeEnvironment.getApplication(),
				url.toString(), head)).getInt("code"));
	}
}
