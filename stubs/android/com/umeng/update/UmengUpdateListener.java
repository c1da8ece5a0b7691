// Stand-in for Umeng's UmengUpdateListener: told the result of an update check.
package com.umeng.update;

/**
 * 更新检查结果回调
 */
public interface UmengUpdateListener {
	/**
	 * @param updateStatus 0 有更新，1 没有更新，2 非 WiFi，3 超时
	 * @param updateInfo   更新信息，没有更新时为空
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
