/*
 * Holds the logged-in player's profile in one static slot; init replaces it and logs openid and
 * nickname, so data must not be null.
 */
package rentebex.data;

import rentebex.utils.ZLog;

/**
 * 登录玩家的数据：登录成功后由支付模块填入
 */
public class UserData {
	public static UserData userData;

	public String openid;
	public String nickName;
	public String sex;

	public static void init(UserData data) {
		userData = data;
		ZLog.log("玩家数据已记录：" + data.openid + "，" + data.nickName);
	}
}
