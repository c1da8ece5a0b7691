// Stand-in for Umeng's UpdateResponse: the version found by an update check.
package com.umeng.update;

/**
 * 更新信息
 */
public class UpdateResponse {
	/** 新版本号 */
	public String version;
	/** 更新说明 */
	public String updateLog;
}
