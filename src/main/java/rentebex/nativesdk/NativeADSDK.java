/*
 * Static init only writes a log line and holds no state.
 */
package rentebex.nativesdk;

import rentebex.utils.ZLog;

/**
 * 原生广告：当前渠道没有原生广告模块
 */
public class NativeADSDK {
	public static void init() {
		ZLog.log("原生广告初始化");
	}
}
