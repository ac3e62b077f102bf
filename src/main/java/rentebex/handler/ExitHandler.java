/*
 * Offers the exit to each pay module in order; the first whose onExit returns true handles it,
 * otherwise the SDK asks the player.
 */
package rentebex.handler;

import rentebex.dialog.Alert;
import rentebex.factorys.PayFactory;
import rentebex.modules.ExtendPay;

/**
 * 退出：交给第一个处理退出的支付模块（渠道退出界面），没有时由 SDK 询问玩家
 */
public class ExitHandler {
	public void exit() {
		for (ExtendPay pay : PayFactory.getExtendPayList()) {
			// Null or false from onExit passes the exit on to the next module.
			if (pay != null && Boolean.TRUE.equals(pay.onExit())) {
				return;
			}
		}
		Alert.show("退出游戏", "确定退出游戏吗？", "退出", "取消", Alert.CLOSE_GAME);
	}
}
