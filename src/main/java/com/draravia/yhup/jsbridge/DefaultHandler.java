package com.draravia.yhup.jsbridge;

/**
 * 默认的handler：处理没有指定 handler 名称的消息，只回一句固定的确认给 web
 */
public class DefaultHandler implements BridgeHandler {

	/** 回给 web 的确认内容 */
	public static final String RESPONSE = "DefaultHandler response data";

	@Override
	public void handler(String data, CallBackFunction function) {
		function.onCallBack(RESPONSE);
	}
}
