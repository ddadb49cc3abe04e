// Stand-in for the Baidu map SDK's MKGeneralListener: told of network and key-permission errors of BMapManager.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
