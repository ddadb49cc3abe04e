/*
 * Marker overlay on a Baidu map for start, end and car positions. It passes the default marker and
 * the map view straight to ItemizedOverlay, and callers override onTap to handle clicks.
 */
package com.dalredex.location;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 地图上的标注图层（起点、终点、车辆位置）；点击处理由使用者覆盖 onTap。
 */
public class MyOverlay extends ItemizedOverlay<OverlayItem> {

	public MyOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}
}
