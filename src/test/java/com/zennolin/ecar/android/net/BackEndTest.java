package com.zennolin.ecar.android.net;

import static org.junit.Assert.assertEquals;

import com.zennolin.ecar.android.AppTest;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.VerifyHelper;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The back end as the app reaches it: HttpHelper.post of ResUtil's signed parameters. */
public class BackEndTest extends AppTest {

	static JSONObject post(String name, String... kv) throws Exception {
		Map<String, String> map = ResUtil.getParams();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpHelper.post(ResUtil.getReqUrl(name), ResUtil.encryParams(map), null));
	}

	@Test
	public void listsCities() throws Exception {
		JSONObject r = post("CityList");
		assertEquals(0, r.getInt("code"));
		assertEquals("上海", r.getJSONArray("citylist").getJSONObject(0).getString("name"));
	}

	@Test
	public void listsASavedCar() throws Exception {
		String cid = login("13900000001");
		assertEquals(0, post("SaveUserCar", "cid", cid, "carmodelid", "211").getInt("code"));
		JSONObject car = post("UserCarList", "cid", cid).getJSONArray("carlist").getJSONObject(0);
		assertEquals("朗逸", car.getString("productname"));
		assertEquals("1", car.getString("isdefault"));
	}

	@Test
	public void logsInOnlyWithTheSentCode() throws Exception {
		String mobile = ResUtil.UrlEncode(VerifyHelper.getECBCryptParams("13900000002"));
		String code = post("GetCode", "mobile", mobile).getString("checkcode");
		assertEquals(2, post("Login", "mobile", mobile, "checkcode", code + "1").getInt("code"));
		assertEquals("13900000002", post("Login", "mobile", mobile, "checkcode", code).getJSONObject("user").getString("mobile"));
	}
}
