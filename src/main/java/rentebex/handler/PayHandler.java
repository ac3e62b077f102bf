/*
 * Runs the payment service through one shared instance that initAppliction creates. Its
 * constructor runs the application-init class configured for each payment platform. Then init sets
 * up the SDKs for the configured platform names, and pay applies an anti-addiction check before
 * passing the code to the default payment.
 */
package rentebex.handler;

import rentebex.anti.AddictionUtils;
import rentebex.config.PayCodeConfig;
import rentebex.config.PayConfig;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.utils.ZLog;

/**
 * 支付处理服务类：
 * 该类管理整个支付服务
 *
 */
public class PayHandler {

    // 所有配置信息管理者
    public PayConfig config = new PayConfig("kengpaysdkv2.config");
    // 支付码转换管理者
    public PayCodeConfig payCodes = new PayCodeConfig();
    private static PayHandler mPayHandler;

    /**
     * Returns null until initAppliction has run.
     */
    public static PayHandler getInstance() {
        return mPayHandler;
    }

    /**
     * PayFactory.init runs on every call, even when the instance already exists.
     */
    public static PayHandler initAppliction() {
        PayFactory.init();
        if (mPayHandler == null) {
            mPayHandler = new PayHandler();
        }
        return mPayHandler;
    }

    public PayHandler() {
        onInitAllPay();
    }

    /**
     * 初始化当前配置下的所有带有Application的类
     */
    private void onInitAllPay() {
        // 获取当前的渠道列表
        String[] arr = config.getInitPayformName();
        // With no platform list, only a warning is logged and no init class runs.
        if (arr == null) {
            ZLog.warring("读取支付映射配置表失败，配置表为空");
        } else {
            for (String pName : arr) {
                String pClass = config.getInitClassName(pName);
                // Platforms without a configured class name are skipped.
                if (pClass != null) {
                    ApplicationInitFactory.initApplictionInitClass(pClass);
                }
            }
        }
    }

    /**
     * 初始化支付
     */
    public void init() {
        PayFactory.initPay(config.getSDKPlatformNames());
    }

    /**
     * 调用支付
     *
     * @param payCode 支付码
     */
    public void pay(int payCode) {

        PayFactory.getDefaultPay();
        // 防沉迷检查：不能充值时支付失败
        if (!AddictionUtils.cheakCanBuy(payCode)) {
            // A blocked purchase is reported to the pay listener as failed with the same code, and
            // the default payment is not called.
            KengSDKEvents._getPayListener().onPostPay(false, payCode);
            return;
        }
        PayFactory.getDefaultPay().pay(payCode);
    }

}
