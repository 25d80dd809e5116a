/*
 * Copies one day's weather JSON object into five string fields at construction; none of them is
 * parsed further.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Day of the CleanQuery reply's "weather" array. date is yyyyMMddHHmmss.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class WashIndex {
	private String date;
	private String pic;
	private String wind;
	private String weather;
	private String temperature;

	public WashIndex(JSONObject jo) {
		try {
			// Every field is read with getString, so a numeric temperature in the reply is kept as
			// its string form.
			this.date = jo.getString("date");
			this.pic = jo.getString("pic");
			this.wind = jo.getString("wind");
			this.weather = jo.getString("weather");
			this.temperature = jo.getString("temperature");
		} catch (Exception e) {
		}
	}

	public String getDate() {
		return date;
	}

	public String getPic() {
		return pic;
	}

	public String getWind() {
		return wind;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemperature() {
		return temperature;
	}
}
