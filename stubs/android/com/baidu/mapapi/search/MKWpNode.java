// Stand-in for the Baidu map SDK's MKWpNode: a waypoint of a driving route search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKWpNode {

	public GeoPoint pt;
	public String city;
}
