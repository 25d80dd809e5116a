/*
 * Holds shared string constants: broadcast action names, keys for stored user settings and cached
 * data, a default city code and name, a separator for packed strings, and three message keys
 * grouped in a nested class. Nothing here runs logic. Each value matters only where other code
 * reads or writes the same string, so changing a value breaks the match with anything already
 * stored or sent under the old one.
 */
package com.valnovia.model_json;

public class Constants_ectAPP 
{
	public static final String BOARDCAST_FLAG_WX_SHARE="com.zennolin.ecar.android.share.wx";//微信分享的广播
	public static final String BOARDCAST_FLAG_WX_PAY="com.zennolin.ecar.android.pay.wx";//微信支付的广播
	public static final String BOARDCAST_FLAG_LOC = "com.zennolin.ecar.android.service.loc";//位置获取后广播
	public static final String BOARDCAST_FLAG_USER_AUTH = "com.zennolin.ecar.android.user.auth";//用户认证后广播
	public static final String PAY_RESULT = "pay_result";//支付结果判断,支付成功后存储内容
	public static final String PAY_RESULT_OK = "pay_ok";//支付成功
	public static final String PAY_RESULT_NO = "pay_no";//支付未成功


	/**
	 * Unlike the constants above, these fields are not final, so any code can reassign them at
	 * runtime. Each starts out holding its own name as its value; for example, Find holds "Find".
	 */
	public static String Version ="Version";

	public static String Find ="Find";

	public static String CleanQuery="CleanQuery";

	public static String CleanStoreList = "CleanStoreList";
	public static String CleanStoreDetail ="CleanStoreDetail";

	public static String GetCode ="GetCode";
	public static String Login ="Login";

	public static String UserCarList = "UserCarList";
	public static String SetDefaultUserCar = "SetDefaultUserCar";
	public static String DelUserCar = "DelUserCar";
	public static String SaveUserCar = "SaveUserCar";

	public static String CarBrand = "CarBrand";
	public static String CarProduct = "CarProduct";
	public static String CarModel = "CarModel";

	public static String Rescue = "Rescue";
	public static String MatOrderList = "MatOrderList";
	public static String OrderCancel = "OrderCancel";
	public static String MatOrderDetail = "MatOrderDetail";

	public static String ScoreLogList = "ScoreLogList";

	public static String MatReportList = "MatReportList";
	public static String MatReportDetail = "MatReportDetail";

	public static String UserCouponList = "UserCouponList";
	public static String GetStringCode = "GetStringCode";
	public static String BindCoupon = "BindCoupon";

	public static String ViolationCityConfig = "ViolationCityConfig";
	public static String UserGet = "UserGet";

	public static String MatCheckList = "MatCheckList";
	public static String MatStoreList = "MatStoreList";
	public static String MatStoreDetail = "MatStoreDetail";

	public static String StoreInfo = "StoreInfo";
	public static String StoreCommentList = "StoreCommentList";
	public static String CreateMatOrder = "CreateMatOrder";
	//参数。APP_ID 绑定支付的APPID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	//      用户偏好设置标识
	public static final String PLACE_PRIORITY_BY_USER = "placePriorityByUse"; //用户偏好地点标识
	/**
	 * These keys sit beside the two defaults below. CITY_CODE_DEFAULT and CITY_NAME_DEFAULT form
	 * one code-and-name pair, so changing one without the other leaves them mismatched.
	 */
	public static final String LOCATION_CITY = "locationCity";
	public static final String CITY_CODE = "cityCode";
	public static final String CITY_NAME = "cityName";
	public static final String SELECT_CITY = "selectCity";

	public static final String CITY_CODE_DEFAULT = "101020100";
	public static final String CITY_NAME_DEFAULT = "上海";
	/**
	 * Every SETTING_ value in this class is a distinct string. Two keys sharing a value would read
	 * and overwrite the same stored entry, so any new key must not reuse an existing value.
	 */
	public static final String SETTING_NAME = "Friend_cache";
	public static final String SETTING_USERNAME = "userName";
	public static final String SETTING_QQ = "qq";
	public static final String SETTING_WXNAME = "wxname";
	public static final String SETTING_EMAIL = "email";
	public static final String SETTING_NICKNAME = "nickName";
	public static final String SETTING_HeadImg = "HeadImg";
	public static final String SETTING_LATITUDE = "latitude";
	public static final String SETTING_LONGITUDE = "longitude";
	public static final String SETTING_UID = "uid";
	public static final String SETTING_VKEY = "vkey";
	public static final String SETTING_PASSWORD = "password";
	public static final String SETTING_MOBILE = "mobile";
	public static final String SETTING_PHONE = "phone";

	public static final String SETTING_CODE = "code";
	public static final String SETTING_GENDER = "gender";
	public static final String SETTING_ITEM_USERCOUNT = "userCount";
	public static final String SETTING_ITEM_USER_LOCATION = "userLocation";
	public static final String SETTING_USERSCORE = "userScore";
	public static final String SETTING_LAUNCHER_IMG = "launcherImg";
	public static final String SETTING_LASTLNG = "lastLng";
	public static final String SETTING_LASTLAT = "lastLat";
	public static final String SETTING_LASTADDR = "lastAddr";
	public static final String SETTING_HASHCODE = "hashcode";
	public static final String SETTING_VERSION_NAME = "version_name";
	public static final String SETTING_PHOTOURL = "photoUrl";
	public static final String SETTING_PUSHTOKEN = "pushToken";
	public static final String SETTING_VERNAME = "verName";
	public static final String SETTING_NOTICE_CACHE = "noticeCache";
	public static final String SETTING_CAR_CACHE = "carCache";
	public static final String SETTING_CAR_COUNT = "userCarCount";
	public static final String SETTING_carauth = "carauth";

	public static final String SETTING_BREACH_CACHE = "breachCache";
	public static final String SETTING_BREACH_CACHE_STATUS = "breachCacheStatus";

	/**
	 * SETTING_CAR_SEP is a one-character field separator, and SETTING_CAR_SEP_D is the same
	 * character twice. BBLocation.toStringEx, BBLocation.fromString and CarInfo.fromString type
	 * this character as a literal instead of reading the constant, so changing the value here does
	 * not change how those methods join or split.
	 */
	public static final String SETTING_CAR_SEP = "♀";
	public static final String SETTING_CAR_SEP_D = "♀♀";

	public static final String SETTING_PUSH_STATUS = "pushStatus";
	public static final String SETTING_WELCOME_DISPLAY = "welcomeDisplay";


	public static final String SETTING_BREACH_HISTORY = "breachHistory";

	public static final String SETTING_LOC = "loc";
	public static final String SETTING_LOCATION_ITEMS = "loc_detail_items";
	public static final String SETTING_LOCATION_CITY_NAME = "locCityName";
	public static final String SETTING_LOCATION_CITY = "locCityId";
	public static final String SETTING_LOCATION = "location";


	/**
	 * Groups three keys that share the showmsg_ prefix and keeps them apart from the top-level
	 * constants.
	 */
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
}
