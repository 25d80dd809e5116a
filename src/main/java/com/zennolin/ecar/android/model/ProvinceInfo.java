/*
 * Describes a province and its cities, parsed from JSON and passed through a Parcel. One JSON
 * constructor parses the city list plainly. The other also reports, through an ICityFilter
 * callback, each city whose name appears in a given list, calling it during parsing in array
 * order. Both parseCityList overloads assign the citys field as they fill it.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceInfo implements Parcelable {
	public static final String ID="_id";
	public static final String PROVINCEID = "province_id";
	public static final String NAME = "province_name";
	public static final String SHORTNAME = "province_short_name";
	public static final String CITYS = "citys";
	
	private int provinceId ;
	private String name ;
	private String shortName;
	private CityInfo[] citys;
	public int getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public CityInfo[] getCitys() {
		return citys;
	}
	public void setCitys(CityInfo[] citys) {
		this.citys = citys;
	}
	public ProvinceInfo(){
		
	}
	private ProvinceInfo(Parcel in){
		provinceId = in.readInt();
		name = in.readString();
		shortName = in.readString();
		// readParcelableArray returns a plain Parcelable[], so copy into the typed array
		Parcelable[] parcelCitys = in.readParcelableArray(CityInfo.class.getClassLoader());
		// Arrays.copyOf throws ArrayStoreException if an element is not a CityInfo. Null slots
		// pass through unchanged.
		citys = parcelCitys == null ? null : Arrays.copyOf(parcelCitys, parcelCitys.length, CityInfo[].class);
	}
	/**
	 * A missing key stops parsing at that point under the shared catch. A missing "citys" key
	 * leaves citys null, whereas an empty array gives a zero-length array.
	 */
	public ProvinceInfo(JSONObject jo){
		try {
			provinceId = jo.getInt(PROVINCEID);
			name = jo.getString(NAME);
			shortName = jo.getString(SHORTNAME);
			citys = parseCityList(jo.getJSONArray(CITYS));
		} catch (Exception e) {
		}
	}
	
	public ProvinceInfo(JSONObject jo,List<String> _citys,ICityFilter filter){
		try {
			provinceId = jo.getInt(PROVINCEID);
			name = jo.getString(NAME);
			shortName = jo.getString(SHORTNAME);
			citys = parseCityList(jo.getJSONArray(CITYS),provinceId,_citys,filter);
		} catch (Exception e) {
		}
	}
	/**
	 * Builds one CityInfo per entry. When filter is non-null, it calls onHit with _pid for each
	 * city whose getName() is in _citys, and repeated names in the JSON each trigger a call.
	 * _citys must be non-null whenever filter is, or contains throws NullPointerException, which
	 * the constructor's catch swallows and which ends parsing. Entries whose getJSONObject call
	 * fails leave null slots.
	 */
	private CityInfo[] parseCityList(JSONArray jarr, int _pid, List<String> _citys,	ICityFilter filter) {
		if(jarr !=null &&jarr.length()>0){
			citys = new CityInfo[jarr.length()]; 
			for(int i=0,len=jarr.length();i<len;i++){
				try {
					citys[i] = new CityInfo(jarr.getJSONObject(i)); 
					if(filter !=null && _citys.contains( citys[i].getName())){
						filter.onHit(_pid, citys[i]);
					}
				} catch (JSONException e) {
					continue;
				}
			}
			return	citys;
		}
		return new CityInfo[0];
	}
	private CityInfo[] parseCityList(JSONArray jarr) {
		if(jarr !=null &&jarr.length()>0){
			citys = new CityInfo[jarr.length()]; 
			for(int i=0,len=jarr.length();i<len;i++){
				try {
					citys[i] = new CityInfo(jarr.getJSONObject(i));
				} catch (JSONException e) {
					continue;
				}
			}
			return	citys;
		}
		return new CityInfo[0];
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(provinceId);
		out.writeString(name);
		out.writeString(shortName);
		// The flag is passed to each CityInfo's writeToParcel. The parcel constructor reads this
		// array last, after the three scalar fields.
		out.writeParcelableArray(citys, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	
	public static final Parcelable.Creator<ProvinceInfo> CREATOR = new Parcelable.Creator<ProvinceInfo>() {
		@Override
		public ProvinceInfo createFromParcel(Parcel in) {
			return new ProvinceInfo(in);
		}

		@Override
		public ProvinceInfo[] newArray(int size) {
			return new ProvinceInfo[size];
		}
	};
	
	/**
	 * Invoked synchronously from parseCityList, once for each matching city, before the
	 * constructor returns.
	 */
	public interface ICityFilter{
		public void onHit(int provinceId,CityInfo cityInfo);
	}
}
