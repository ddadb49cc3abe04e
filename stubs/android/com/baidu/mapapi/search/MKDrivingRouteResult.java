// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the answer of a driving route search, here of a single plan.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {

	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	/**
	 * Only one plan exists here; Baidu's result can hold several.
	 */
	public MKRoutePlan getPlan(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("plan " + index + " of 1");
		}
		return plan;
	}
}
