// Stand-in for the Baidu map SDK's MKPlanNode: the start or end of a route search, by point or by place name.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

	public GeoPoint pt;
	public String name;
}
