// Stand-in for the Baidu map SDK's MKTransitRouteResult: the transit route result (no transit search is made here).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
