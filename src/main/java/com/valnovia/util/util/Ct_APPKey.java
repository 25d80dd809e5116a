/*
 * Holds fixed int request codes passed to startActivityForResult, grouped by app area in separate
 * numeric ranges: 1793 to 1810 for account pages, 1281 to 1287 for maintenance, 1537 to 1545 for
 * washing, checks and rescue, 2049 to 2055 for settings and system screens, and 2305 to 2306 for
 * discounts. Every value is distinct, so a result handler can tell which launch a result belongs
 * to. A new code should avoid every value already used.
 */
package com.valnovia.util.util;

/**
 * All members are static final ints, so the class is only referenced by name, as in
 * Ct_APPKey.MAT_ADDCAR_REQUEST_CODE.
 */
public class Ct_APPKey {
	/* 用户主页 */
	public static final int ACOUNT_PORTAL_REQUEST_CODE = 1793;
	/* 我的订单 */
	public static final int ACOUNT_MYORDER_REQUEST_CODE = 1794;
	/**
	 * Codes 1795 to 1801 follow 1794 one by one; giving two launches the same code would make
	 * their results indistinguishable.
	 */
	public static final int ACOUNT_MYORDER_REVIEW_REQUEST_CODE = 1795;
	public static final int ACOUNT_MYORDER_SHARE_REQUEST_CODE = 1796;
	public static final int ACOUNT_MYORDER_DETAIL_REQUEST_CODE = 1797;
	public static final int ACOUNT_MYORDER_PAY_REQUEST_CODE = 1798;
	public static final int ACOUNT_MYORDER_CARAUTH_REQUEST_CODE = 1799;
	public static final int ACOUNT_MYORDER_CARLIST_REQUEST_CODE = 1800;
	public static final int ACOUNT_MYORDER_INTEGREL_REQUEST_CODE = 1801;
	/**
	 * The sequence jumps from 1801 to 1808 here, so 1802 to 1807 are unused in this range.
	 */
	public static final int ACOUNT_MYORDER_COUPONS_REQUEST_CODE = 1808;
	public static final int ACOUNT_MYORDER_CHECKUP_REQUEST_CODE = 1809;
	public static final int ACOUNT_MYORDER_SETTING_REQUEST_CODE = 1810;

	/** 添加车辆 */
	public static final int MAT_ADDCAR_REQUEST_CODE = 1281;
	/** 保养信息 */
	public static final int MAT_MATCAR_CHECK_CODE = 1282;
	/** 预约保养 */
	public static final int MAT_MATCAR_APPOINT_CODE = 1283;
	/** 适用门店 */
	public static final int MAT_MATCAR_STORE_CODE = 1284;
	/** 下单 */
	public static final int MAT_MATCAR_ORDER_CODE = 1285;
	/** 支付 */
	public static final int MAT_MATCAR_ORDER_PAY_CODE = 1286;
	/** 门店详情 */
	public static final int MAT_MATCAR_STORE_DETAIL_CODE = 1287;

	/** 洗车首页 */
	public static final int WASH_INDEX_REQUEST_CODE = 1537;
	/** 洗车门店(列表与地图) */
	public static final int WASH_STORE_REQUEST_CODE = 1538;
	/** 洗车门店详情 */
	public static final int WASH_STORE_DETAIL_REQUEST_CODE = 1539;
	/** 洗车下单 */
	public static final int WASH_STORE_ORDER_REQUEST_CODE = 1540;
	/** 洗车门店地图 */
	public static final int WASH_STORE_MAP_REQUEST_CODE = 1541;

	/** 检测查询 */
	public static final int BREACH_QUERY_REQUEST_CODE = 1543;
	/** 检测返回 */
	public static final int BREACH_QUERY_RESULT_REQUEST_CODE = 1544;
	/** 救援 */
	public static final int RESCUE_REQUEST_CODE = 1545;

	/** 推送通道 */
	public static final int SETTING_TASK_REQUEST_CODE = 2049;
	/** 保养轮播 */
	public static final int SETTING_HOME_REQUEST_CODE = 2051;
	/** 协议声明轮播 */
	public static final int SETTING_PROTOCAL_REQUEST_CODE = 2052;
	/** 电话 */
	public static final int SYSTEM_TEL = 2050;
	/** 登录界面 */
	public static final int LOGIN_REQUEST_CODE = 2053;
	/** 城市 */
	public static final int LOC_CITY_REQUEST_CODE = 2054;
	/** 广告首页 */
	public static final int AD_CONTENT_REQUEST_CODE = 2055;
	
	/** 优惠频道 */
	public static final int DISC_PORTAL_REQUEST_CODE = 2305;
	/** 优惠内容 */
	public static final int DISC_CONTENT_REQUEST_CODE = 2306;
	
}
