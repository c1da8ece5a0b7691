/*
 * Adds nothing of its own; all WeChat callback handling comes from WXCallbackActivity.
 */
package com.draravia.yhup.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
