// Stand-in for the Baidu location SDK: one location fix, taken from the system property
// ecar.location = "city,lat,lng[,province[,street]]", e.g. "深圳市,22.543,114.057" or
// "深圳市,22.543,114.057,广东省,深南大道". Unset, it is "深圳市,22.543,114.057".
// Province defaults to the city, street to ""; the address is province + city + street (the city
// once when province equals it); radius and direction are 0.
package com.baidu.location;

public class BDLocation {
	private String city, province, street;
	private double latitude, longitude;

	static BDLocation fromSetting() {
		String[] f = System.getProperty("ecar.location", "深圳市,22.543,114.057").split(",");
		BDLocation l = new BDLocation();
		l.city = f[0].trim();
		l.latitude = Double.parseDouble(f[1].trim());
		l.longitude = Double.parseDouble(f[2].trim());
		l.province = f.length > 3 ? f[3].trim() : l.city;
		l.street = f.length > 4 ? f[4].trim() : "";
		return l;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return (province.equals(city) ? "" : province) + city + street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}
}
