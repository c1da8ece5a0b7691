// Stand-in for Baidu's BDLocationListener: told of a new location fix.
package com.baidu.location;

/**
 * 定位结果回调
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
