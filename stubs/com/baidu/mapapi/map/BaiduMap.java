// Stand-in for the Baidu map SDK: renders nothing; it keeps the map status (centre and zoom), the
// my-location data and the info window last set, and answers getMapStatus from them.
package com.baidu.mapapi.map;

public class BaiduMap {
	private MapStatus status = new MapStatus(null, 0);
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	InfoWindow infoWindow;

	public MapStatus getMapStatus() {
		return status;
	}

	public void animateMapStatus(MapStatusUpdate u) {
		status = u.status != null ? u.status : new MapStatus(status.target, status.zoom + u.zoomBy);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}
}
