/*
 * Only writes one log line on init; it sets up nothing and keeps no state.
 */
package rentebex.handler;

import rentebex.utils.ZLog;

/**
 * 插件：当前没有需要初始化的插件
 */
public class PluginHandler {
	public void init() {
		ZLog.log("插件初始化");
	}
}
