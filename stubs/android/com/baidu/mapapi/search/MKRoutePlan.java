// Stand-in for the Baidu map SDK's MKRoutePlan: one plan of a route search, here of a single route.
package com.baidu.mapapi.search;

public class MKRoutePlan {

	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("route " + index + " of 1");
		}
		return route;
	}
}
