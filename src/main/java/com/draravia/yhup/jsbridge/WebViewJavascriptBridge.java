package com.draravia.yhup.jsbridge;

/**
 * 最外层的接口
 */
public interface WebViewJavascriptBridge {
    /**
     * Native 给 web 发消息
     *
     * @param data
     */
    public void send(String data);

    /**
     * Like send(String), but responseCallback receives the web side's reply.
     */
    public void send(String data, CallBackFunction responseCallback);
}
