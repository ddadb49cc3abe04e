// Stand-in for the Baidu map SDK's RouteOverlay: draws the points of an MKRoute as a line and reports their span.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Draws only a line through the route's points, without the Baidu SDK's start and end markers, and
 * ignores the activity argument.
 */
public class RouteOverlay extends Overlay {

	private final MapView mapView;
	private List<GeoPoint> points = new ArrayList<GeoPoint>();

	public RouteOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKRoute route) {
		points = route.getPoints();
		mapView.postInvalidate();
	}

	public int getLatSpanE6() {
		return span(true);
	}

	public int getLonSpanE6() {
		return span(false);
	}

	private int span(boolean latitude) {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			int value = latitude ? p.getLatitudeE6() : p.getLongitudeE6();
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		return points.isEmpty() ? 0 : max - min;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xCC3F51B5);
		paint.setStrokeWidth(6);
		Point previous = null;
		for (GeoPoint p : points) {
			Point current = mapView.toPixels(p);
			if (previous != null) {
				canvas.drawLine(previous.x, previous.y, current.x, current.y, paint);
			}
			previous = current;
		}
	}
}
