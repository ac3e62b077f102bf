/*
 * Bridges the shared payment-module interface to the OPPO game center SDK for login, payment,
 * exit, real-name checks and its casual-games page. A successful login starts a chain. Token and
 * ssoid are fetched, and the ssoid is kept in openid. The user name is then fetched, and a
 * UserData record is built from both after a short delay. The real-name status is queried 500 ms
 * after the token arrives. Payment builds a PayInfo from the product table and reports each
 * outcome through KengSDKEvents' pay listener with the same id.
 */
package lib.core.libpayoppo;

import android.app.Activity;
import android.os.Handler;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.anti.AddictionUtils;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.data.ProductData;
import rentebex.data.UserData;
import rentebex.dialog.Alert;
import rentebex.handler.PayApiHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.AlertCallListener;
import rentebex.listeners.PayListener;
import rentebex.modules.ExtendPay;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class OppoPay extends  ExtendPay {
	
	private PayListener _listener;
	/**
	 * Boxed flag that onInit sets to false and the login callbacks update; it is null until onInit
	 * runs.
	 */
	private Boolean isLogin;
	//订单id
	int _id=0;
	/**
	 * ssoid from the last successful token request, read at run time by the delayed runnable in
	 * doGetUserInfoByCpClient.
	 */
	private String openid=null;
	/**
	 * OPPO支付初始化
	 */
	@Override
	public void onInit(PayListener listener) {
		ZLog.log("OPPO支付初始化");
		this._listener=listener;
		this.isLogin=false;
	}
	
	/**
	 * 执行支付
	 */
	@Override
	public void pay(int id) {
		ZLog.log("OPPO支付调起");
		isLogin.booleanValue();
		this._id=id;
		
		final int payId=id;
		// KengSDK.pay calls PayOrderIDHandler.getOrderIDDataAt(id) before this point.
		String oid=PayOrderIDHandler.getOrderID();
		PayInfo payInfo=createTestPayInfo(payId, oid);
		// A null PayInfo means the pay id has no product, so failure is reported at once and the
		// OPPO SDK is never called.
		if(payInfo==null){
			KengSDKEvents._getPayListener().onPostPay(false,payId);
			return;
		}
		// The result arrives asynchronously, and both branches report with the captured payId, so
		// results are told apart by id.
		GameCenterSDK.getInstance().doPay(Utils.getContext(), payInfo, new ApiCallback() {
			@Override
			public void onSuccess(String resultMsg) {
				ZLog.log("OPPO支付成功：" + resultMsg);
				KengSDKEvents._getPayListener().onPostPay(true,payId);
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				ZLog.log("OPPO支付失败，输出失败原因：" + resultMsg + "，输出错误代码：" + resultCode);
				KengSDKEvents._getPayListener().onPostPay(false,payId);
			}
		});
	}
	
	/**
	 * 创建支付订单信息
	 * @param payid 计费类型
	 * @param oid 订单ID
	 * @return 计费点信息获取失败时为null
	 */
    private PayInfo createTestPayInfo(int payid,String oid) {
    	ProductData product= PayHandler.getInstance().payCodes.getProductData(payid);
    	PayInfo payInfo=null;
    	if(product==null){
    		ZLog.error("计费点信息获取失败，暂无法支付！");
    	}else{    
    		// 	订单号 ，商品名称，支付价格（单位为分的整数，例如1元，即为100),如果设置的是测试支付，则金额为原价的1/100
	    	int amount=Math.round(product.getPrice()*100);
	    	// Amount is in fen: a price of 6.5 gives Math.round(650.0) = 650, while test pay only
	    	// truncates the price, giving 6.
	    	if(KengSDK.getInstance().isTestPay()){
	    		amount=(int)product.getPrice();
	    	}
	    	
    		
    		payInfo=new PayInfo(oid,"",  amount);
    		payInfo.setProductDesc(product.getDesc()); // 商品描述	
    		payInfo.setProductName(product. getName()); // 商品名称	
    		// The callback URL is PayApiHandler.API plus api/order/oppo_ and the KENG_APPKEY
    		// meta-data value.
    		payInfo.setCallbackUrl(PayApiHandler.API+"api/order/oppo_" + Utils.getMetaDataKey("KENG_APPKEY")); // 购买结果后，游戏服务端的回调地址
    		
    	}
    	
    	return payInfo;
    	
    }
    /**
     * 获取用户token和ssoid
     */
    public void doGetTokenAndSsoid() {
    	GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            
			@Override
            public void onSuccess(String resultMsg) {
                ZLog.log("OPPO支付获取token/ssoid成功，输出返回参数：" + resultMsg);
                try {
                    JSONObject json = new JSONObject(resultMsg);
                    // A missing field throws JSONException, which skips the user-info and
                    // real-name steps; the error is only printed.
                    String token = json.getString("token");
                    String ssoid = json.getString("ssoid");
                    // Set before the user-info request so its delayed runnable reads this ssoid.
                    openid=ssoid;
                    doGetUserInfoByCpClient(token, ssoid);
                    
                  //稍后获取玩家实名信息
          			new Handler().postDelayed(new Runnable() {
          				@Override
          				public void run() {
          					// Posted 500 ms later through a Handler on the callback thread's
          					// Looper, after the user-info request has started.
          					doGetVerifiedInfo();
          				}
          			}, 500);
          			
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }

			@Override
			public void onFailure(String content, int resultCode) {
				ZLog.log("OPPO支付获取token/ssoid失败，输出错误代码：" + resultCode);
			}
        });
    }
    /**
     * 通过token和ssoid获取用户信息
     * @param token
     * @param ssoid
     */
    public void doGetUserInfoByCpClient(String token, String ssoid) {
    	
    	GameCenterSDK.getInstance().doGetUserInfo(new ReqUserInfoParam(token,ssoid), new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                ZLog.log("OPPO支付获取用户信息成功，输出返回参数：" + resultMsg);
                try {
                    JSONObject json = new JSONObject(resultMsg);
           
                    final String nickName = json.getString("userName");                    
                    ZLog.log("OPPO支付合集登录所需用户数据传递开始");
                    
                    // nickName is final so this runnable, run 200 ms later, can capture it.
                    new Handler().postDelayed(new Runnable() {
        				@Override
        				public void run() {	
        					// UserData is filled only when none exists yet, so an earlier record
        					// is kept; sex gets the fixed value 2.
        					if(UserData.userData==null){
        		    			ZLog.log("OPPO支付合集登录所需用户数据传递中...");	    			
        		                    UserData ud=new UserData();
        		                    ud.openid=openid;
        		                    ud.nickName=nickName;
        		                    ud.sex="2";
        		                    UserData.init(ud);
        		    		}
        				}
        			}, 200);    
                    
  
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            
            @Override
            public void onFailure(String resultMsg, int resultCode) {
                ZLog.log("OPPO支付获取用户信息失败，输出错误原因：" + resultMsg + "，输出错误代码：" + resultCode);
            }
        });
    }
	/**
     * 调用OPPO的退出界面
     */
	@Override
	public Boolean onExit() {
		// The context must be an Activity or the cast fails; true is returned at once, and the app
		// closes only if the player picks exit in OPPO's dialog.
		GameCenterSDK.getInstance().onExit((Activity)Utils.getContext() , new GameExitCallback() {
			@Override
			public void exitGame() {
                Utils.close();//SDK返回选择”退出游戏“时执行该回调
			}
		});
		return true;
	}
	
	/**
     * 获取玩家实名信息。
     */
    public void doGetVerifiedInfo() {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {

            @Override
            public void onSuccess(String resultMsg) {
    			//获取玩家实名状态成功
    			ZLog.log("oppo支付玩家已经实名登记");
    			// resultMsg must be plain integer text, or parseInt throws NumberFormatException.
    			AddictionUtils.authenticate(Integer.parseInt(resultMsg),null,null);
            }

            @Override
            public void onFailure(String content, int resultCode) {
    			
      		  	ZLog.log("oppo支付玩家未实名登记，开始实名");
      		  	
          		// 1012 switches to guest handling, 1013 shows the real-name prompt, and any other
          		// code is only logged.
          		if(resultCode==1012){
          			AddictionUtils.authenticateGuest();
          		}else if(resultCode==1013){
          			Alert.show("实名认证", "为了加强未成年保护，落实国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，请完成实名认证。", "前往实名认证", "退出", new AlertCallListener() {
          				@Override
          				public Boolean onOk(Alert alert) {
          					// Confirm re-runs the query, whose failure path can show this alert
          					// again; cancel closes the app.
          					doGetVerifiedInfo();		            				
          					return true;
          				}
          				@Override
          				public Boolean onCannel(Alert alert) {
          					Utils.close();
          					return true;
          			}});
          			
          		}
            }

        });
    }
	/**
     * 调用OPPO登录，登录结果在回调中异步返回
     */
	@Override
	public Boolean onLogin() {	
		ZLog.log("OPPO支付开始登录");
		// On success, isLogin is set and the token, user-info and real-name chain starts; on
		// failure, isLogin is only cleared.
		GameCenterSDK.getInstance().doLogin(Utils.getContext(), new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                ZLog.log("OPPO支付登录成功，输出返回参数：" + resultMsg);
                isLogin=true;
                //登录成功后，获取用户信息
                doGetTokenAndSsoid();
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                ZLog.log("OPPO支付登录失败，输出失败原因：" + resultMsg + "，输出错误代码：" + resultCode);
                isLogin=false;
            }
        });
		// Returns isLogin as it stands when doLogin returns; the callbacks above update it
		// afterwards.
		return isLogin?true:false;
	}
	

	/**
	 * 调用游戏内超休闲页面
	 */
	@Override
	public Boolean onOpenMoreGame() {
		ZLog.log("oppo跳转超休闲专区");
		// Returns true, so KengSDK.openMoreGame stops at this module.
		GameCenterSDK.getInstance().jumpLeisureSubject();
		return true;
	}

}
