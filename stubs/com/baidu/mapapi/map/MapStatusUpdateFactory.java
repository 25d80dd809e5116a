// Stand-in for the Baidu map SDK: makes MapStatusUpdate values.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomBy(float amount) {
		return new MapStatusUpdate(null, amount);
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, 0);
	}
}
