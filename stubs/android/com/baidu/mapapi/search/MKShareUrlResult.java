// Stand-in for the Baidu map SDK's MKShareUrlResult: the share URL result (no share URL search is made here).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
