package com.draravia.yhup.jsbridge;

/**
 *  默认的handler
 *
 *  js 交给 Android 的
 */
public interface BridgeHandler {

    /**
     *
     * @param data  从web传过来的数据
     * @param function  通过这个 function 给 web 发消息
     */
    void handler(String data, CallBackFunction function);

}
