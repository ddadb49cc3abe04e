// Stand-in for the Baidu map SDK's MKRoute: a route as the points it passes and its length in metres.
package com.baidu.mapapi.search;

import java.util.List;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final List<GeoPoint> points;
	private final int distance;

	MKRoute(List<GeoPoint> points, int distance) {
		this.points = points;
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
