// Stand-in for Umeng's Weibo callback activity: a plain Activity (no Weibo client calls back here).
package com.umeng.socialize.media;

import android.app.Activity;

/**
 * 微博分享回调页
 */
public class WBShareCallBackActivity extends Activity {
}
