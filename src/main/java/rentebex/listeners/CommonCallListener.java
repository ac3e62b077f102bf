package rentebex.listeners;

/**
 * 启动类初始化时收到的监听
 */
public interface CommonCallListener {
}
