// Stand-in for Umeng's WeChat callback activity: a plain Activity (no WeChat client calls back here).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * 微信分享回调页
 */
public class WXCallbackActivity extends Activity {
}
