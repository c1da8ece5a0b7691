/*
 * Reuses WBShareCallBackActivity's share callback handling unchanged under this app's package.
 */
package com.draravia.yhup;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
