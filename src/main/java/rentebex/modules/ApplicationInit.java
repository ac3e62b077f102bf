/*
 * Abstract base with a single onInit that receives the startup listener.
 */
package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * 渠道启动类：按类名创建于应用启动时，在 Activity 启动时初始化
 */
public abstract class ApplicationInit {
	public abstract void onInit(CommonCallListener listener);
}
