// Stand-in for Umeng update's UmengUpdateListener: told whether a new version is out.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
