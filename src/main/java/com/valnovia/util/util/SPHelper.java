/*
 * Static helpers that read and write private SharedPreferences files. The three saveAndget methods
 * switch on tag. True writes the values with a blocking commit and returns null. False reads them
 * back, with empty-string defaults. Lists are flattened into indexed keys plus a stored count, and
 * reads loop only up to that count. The remaining methods all use one shared cache file for single
 * key/value reads and writes, or hand out its editor.
 */
package com.valnovia.util.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPHelper {

	public static String saveAndget_Login_name(Context context ,
			String loginName,Boolean tag) {
		// Comparing a Boolean with true unboxes it, so a null tag throws NullPointerException.
		if (tag == true) {
			SharedPreferences sp = context.getSharedPreferences("save_Login_name",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("loginName", loginName);
	      
			editor.commit();
			return null;
		} else {
			SharedPreferences sp = context.getSharedPreferences("save_Login_name",
					Context.MODE_PRIVATE);
			// Returns an empty string when no name has been saved.
			String useName=sp.getString("loginName","");
			useName=sp.getString("loginName","");
			return useName;
		}
	}
	
	
	/**
	 * 用于保存或者读取用户当前位置信息
	 * @param context 当前activity上下文
	 * @param latitude 维度
	 * @param longitude 经度
	 * @param location 当前位置
	 * @param detailItems 位置详细描述信息
	 * @param tag 标志位，true-存储，false-获取
	 * @return 当前地理位置信息
	 */
	public static Map<String, String> saveAndget_location(Context context, String latitude,
			String longitude, String location,String[] detailItems,
			Boolean tag) {

		if (tag == true) {
			SharedPreferences sp = context.getSharedPreferences("save_location",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("latitude", latitude);
			editor.putString("longitude", longitude);
			editor.putString("location", location);
			// The count bounds the read loop. For example, saving 3 items writes detailItems0 to
			// detailItems2 with size 3. Keys left over from an earlier, longer list stay in the
			// file but are never read.
			editor.putInt("detailItemsSize", detailItems.length);
			for (int i = 0; i < detailItems.length; i++)
				editor.putString("detailItems" + i, detailItems[i]);
			editor.commit();
			return null;
		} else {
			SharedPreferences sp = context.getSharedPreferences("save_location",
					Context.MODE_PRIVATE);
			Map<String,String> map=new HashMap<String,String>();
			map.put("latitude",sp.getString("latitude", ""));
			map.put("longitude",
					sp.getString("longitude", ""));
			map.put("location",
					sp.getString("location", ""));
			// Read keys mirror the stored ones, so the map holds latitude, longitude, location and
			// detailItems0 up to detailItemsN-1.
			for (int i = 0; i < sp.getInt("detailItemsSize", 0); i++) {
				sp.getString("detailItems" + i, "");
				map.put("detailItems"+ i,
						sp.getString("detailItems" + i, ""));
			}
			return map;
		}
	}
	
	
	/**
	 * 用于保存读取广告信息--加载广告信息
	 * @param context 当前activity上下文
	 * @param data 广告列表，每项含名称(name)和地址(url)
	 * @param tag 标志位，true-存储，false-获取
	 * @return 广告名称，广告地址
	 */
	public static List<Map<String, Object>> saveAndget_guanggao(Context context,
			List<Map<String, Object>> data, Boolean tag) {
		if (tag == true) {
			SharedPreferences sp = context.getSharedPreferences("save_guanggao",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("list_size", data.size());
			for (int i = 0; i < data.size(); i++) {
				// Concatenating with "" stores a text form of each value, so a missing or null
				// name or url is saved as the string "null".
				editor.putString("list_name" + i, data.get(i).get("name") + "");
				editor.putString("list_url" + i, data.get(i).get("url") + "");
			}
			editor.commit();
			return null;
		} else {
			List<Map<String, Object>> StringList = new ArrayList<Map<String, Object>>(); 
			SharedPreferences sp = context.getSharedPreferences("save_guanggao",
					Context.MODE_PRIVATE);
			// With nothing saved the size defaults to 0 and an empty list is returned.
			int size=sp.getInt("list_size",0);
		    for (int i = 0; i <size; i++) {
		    Map<String,Object> thisMap=new HashMap<String,Object>(); 
		    thisMap.put("name",sp.getString("list_name"+i,""));
		    thisMap.put("url",sp.getString("list_url"+i,""));
		    StringList.add(thisMap);
		    }
		    return StringList;
		}
	}
	
	
	
	/**
	 * 根据key来获取val
	 */
	public static String GetValueByKey(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("Friend_cache",
				Context.MODE_PRIVATE);
		String val=sp.getString(key, "");
		return val;
	}

	/**
	 * 根据key来获取val
	 */
	public static Boolean GetBooleanValueByKey(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("Friend_cache",
				Context.MODE_PRIVATE);
		// An absent key reads as true, not false.
		Boolean val=sp.getBoolean(key, true);
		return val;
	}

	/**
	 * 储存缓存值
	 */
	public  static boolean PutValue(Context context,String Key,String Value){
		SharedPreferences sp = context.getSharedPreferences("Friend_cache",
				Context.MODE_PRIVATE);
		  // Returns the commit result, which is false when the write could not be persisted.
		  return   sp.edit().putString(Key, Value).commit();
	}



	/**
	 * 获取缓存的编辑器
	 */
	public  static  SharedPreferences.Editor GetEdit(Context context){
		SharedPreferences sp = context.getSharedPreferences("Friend_cache",
				Context.MODE_PRIVATE);
		// Changes made on this editor are stored only once the caller calls commit or apply.
		return   sp.edit();
	}

	public static String[] GetValueByKey(Context context,String [] key){
		SharedPreferences sp = context.getSharedPreferences("Friend_cache",
				Context.MODE_PRIVATE);
		// Values come back in the same order as the keys, with "" for any missing key.
		String[] vals=new String[key.length];
		int i=0;
		for (String k:key){
			vals[i++]=sp.getString(k, "");
		}
		return vals;
	}
}
