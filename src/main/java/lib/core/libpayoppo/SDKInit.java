/*
 * Initializes the OPPO game center SDK with the OPPOSECRET manifest meta-data value and the shared
 * context.
 */
package lib.core.libpayoppo;

import com.nearme.game.sdk.GameCenterSDK;

import rentebex.listeners.CommonCallListener;
import rentebex.modules.ApplicationInit;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class SDKInit extends ApplicationInit {

	/**
	 * OPPO支付SDK初始化
	 */
	@Override
	public void onInit(CommonCallListener listener) {
		ZLog.log("OPPO支付开始初始化");
		String secre=Utils.getMetaDataKey("OPPOSECRET");
		GameCenterSDK.init(secre, Utils.getContext());
	}	
	
}
