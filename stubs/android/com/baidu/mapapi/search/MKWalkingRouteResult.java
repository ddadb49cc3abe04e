// Stand-in for the Baidu map SDK's MKWalkingRouteResult: the walking route result (no walking search is made here).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
