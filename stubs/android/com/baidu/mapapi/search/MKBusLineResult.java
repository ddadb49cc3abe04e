// Stand-in for the Baidu map SDK's MKBusLineResult: the bus line result (no bus line search is made here).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
