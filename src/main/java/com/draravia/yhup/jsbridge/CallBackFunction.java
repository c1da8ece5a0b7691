package com.draravia.yhup.jsbridge;

/**
 * 回调方法，Android 响应 js 的 callback
 *
 */
public interface CallBackFunction {
    /**
     * data is the reply that Android hands back to the web side.
     */
    void onCallBack(String data);
}
