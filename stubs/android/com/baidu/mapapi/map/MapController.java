// Stand-in for the Baidu map SDK's MapController: sets the centre and zoom level that its MapView keeps.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;
	volatile GeoPoint center = new GeoPoint(0, 0);
	volatile float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			mapView.postInvalidate();
		}
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once; the real controller animates the move.
		setCenter(point);
	}

	/** Levels 3 (the world) to 19 (streets), as the map SDK has them. */
	public void setZoom(float zoom) {
		this.zoom = Math.max(3, Math.min(19, zoom));
		mapView.postInvalidate();
	}

	/** Picks the closest zoom level at which the span fits the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 800;
		double degreesPerPixel = Math.max(Math.max(lonSpanE6, 1) / 1e6 / width,
				Math.max(latSpanE6, 1) / 1e6 / Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6)) / height);
		setZoom((float) Math.floor(Math.log(360 / 256.0 / degreesPerPixel) / Math.log(2)));
	}
}
