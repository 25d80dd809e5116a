// Stand-in for the Umeng update SDK: receives the update check's status (0 update, 1 none,
// 2 no wifi, 3 time-out) and the update found.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
