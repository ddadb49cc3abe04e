// Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes of LocationClient on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
