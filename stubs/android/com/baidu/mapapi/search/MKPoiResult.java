// Stand-in for the Baidu map SDK's MKPoiResult: the POI search result (no POI search is made here).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
