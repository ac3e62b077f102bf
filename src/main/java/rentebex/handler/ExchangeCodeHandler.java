/*
 * Asks the player for a redeem code of up to 32 characters, checks it with the backend and reports
 * the result to the listener. Cancel reports nothing. A code that is empty after trimming fails at
 * once, with no request. The code is URL-encoded into the path, and on success the reply's reward
 * text becomes the message.
 */
package rentebex.handler;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.listeners.DialogListener;
import rentebex.listeners.ExchangeListener;
import rentebex.utils.ZLog;

/**
 * 兑换码：玩家输入兑换码，后台校验（exchange/兑换码），结果交给游戏
 */
public class ExchangeCodeHandler {
	private static ExchangeCodeHandler instance;

	public static ExchangeCodeHandler getInstance() {
		if (instance == null) {
			instance = new ExchangeCodeHandler();
		}
		return instance;
	}

	public void showExchangeCode(final ExchangeListener listener) {
		DialogHandler.getInstance().showEditDialog("兑换码", "", "确定", "取消", 32, new DialogListener() {
			@Override
			public void onOk(String text) {
				exchange(text.trim(), listener);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void exchange(String code, final ExchangeListener listener) {
		if (code.isEmpty()) {
			listener.onExchange(false, "兑换码不能为空");
			return;
		}
		PayApiHandler.request("api/exchange/" + Uri.encode(code), null, body -> {
			ZLog.log("兑换码校验结果：" + code + "，" + body);
			// A failed request and a reply without reward both report the same invalid message.
			if (body == null) {
				listener.onExchange(false, "兑换码无效");
				return;
			}
			try {
				listener.onExchange(true, new JSONObject(body).getString("reward"));
			} catch (JSONException e) {
				listener.onExchange(false, "兑换码无效");
			}
		});
	}
}
