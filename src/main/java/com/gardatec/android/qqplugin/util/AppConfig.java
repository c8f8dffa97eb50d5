/*
 * Holds client-wide settings and the fixed server endpoints the plugin calls. The version, client
 * type and protocol version strings and the debug flag are public and not final, so any code can
 * change them at run time. Each endpoint constant is built once, when the class is initialised, by
 * joining the private protocol scheme to a host and path.
 */
package com.gardatec.android.qqplugin.util;

public class AppConfig
{
    public static String version = "6.5.5";
    public static String clientType = "1";
    public static String protocolVersion = "1";
    /**
     * This must stay declared above the endpoint constants. Static fields are set in textual
     * order, so if it came later every URL would start with "null". Reassigning it after class
     * initialisation would not change URLs that are already built.
     */
    private static String protocol = "https://";
    public static boolean debug = false;

    public static final String noNfcGuideUrl = protocol + "nfc.wallet.example//cgi-bin/recharge/h5/buscard_nonfc_guide.cgi?_wv=3";
    public static final String nfcGuideUrl = protocol + "nfc.wallet.example/buscard/nfc_guide.html?_wv=3";
    /**
     * The URL ends with an open query parameter, so callers must append the abbreviation value
     * before using it.
     */
    public static final String coverageUrl = protocol + "www.wallet.example/v2/html5/basic/public/agreement/coverage.shtml?abbr=";

    // 推荐内容的URL
    public static final String recommendContentUrl = protocol + "nfc.wallet.example/cgi-bin/nfc/get_tuijian_content.cgi";

    // 活动推广URL
    public static final String actPushUrl = protocol + "nfc.wallet.example/cgi-bin/common/act_push.cgi";

    // 白名单url
    public static final String whitelistUrl = protocol + "nfc.wallet.example/cgi-bin/recharge/load/nfcpay_recharge_whitelist.cgi";
    
    // 初始化sdk的api
    public static final String initSdkUrl = protocol + "nfc.wallet.example/cgi-bin/common/init_sdk.cgi";
    
    // 充值卡订单url
    public static final String putOrderUrl = protocol + "nfc.wallet.example/cgi-bin/recharge/order/nfcpay_putorder.cgi";
    /**
     * Shares the order path prefix of putOrderUrl and serves the order-list query.
     */
    public static final String queryOrderListUrl = protocol + "nfc.wallet.example/cgi-bin/recharge/order/nfcpay_query_orderlist.cgi";
    
    // 充值卡充值
    public static final String nfcLoadUrl = protocol + "nfc.wallet.example/cgi-bin/recharge/load/qpay_nfc_load.cgi";
    /**
     * Sits beside nfcLoadUrl under the same load path and is kept as a separate endpoint from it.
     */
    public static final String loadDoubtUrl = protocol + "nfc.wallet.example/cgi-bin/recharge/load/qpay_nfc_load_doubt.cgi";
    
    // 充值卡退款
    public static final String refundUrl = protocol + "nfc.wallet.example/cgi-bin/recharge/order/nfcpay_refund.cgi";
    
    // 查询充值卡余额
    public static final String queryBalanceUrl = protocol + "nfc.wallet.example/cgi-bin/common/query_balance.cgi";
    
    // 获取公告信息
    public static final String noticeUrl = protocol + "nfc.wallet.example/cgi-bin/common/nfcpay_get_notice.cgi";
    
    // 手机绑定
    public static final String getPhoneCodeUrl = protocol + "nfc.wallet.example/cgi-bin/common/bind_phone/get_phone_code.cgi"; // 获取绑定手机验证码
    /**
     * Second step of phone binding, listed after the endpoint that requests the verification code.
     */
    public static final String bindPhoneUrl = protocol + "nfc.wallet.example/cgi-bin/common/bind_phone/bind_phone.cgi"; 
    
    // jsapi初始化接口
    public static final String jsapiInitUrl = protocol + "open-nfc.wallet.example/cgi-bin/common/jsapi_init.cgi"; 
    
}
