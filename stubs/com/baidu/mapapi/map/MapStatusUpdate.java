// Stand-in for the Baidu map SDK: a change to the map status, either a whole new status or a zoom
// step; BaiduMap.animateMapStatus applies it at once.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;
	final float zoomBy;

	MapStatusUpdate(MapStatus status, float zoomBy) {
		this.status = status;
		this.zoomBy = zoomBy;
	}
}
