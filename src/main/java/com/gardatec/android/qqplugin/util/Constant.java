/*
 * Holds shared constants for the plugin: version strings, JSON response keys, entry-mode flags and
 * the endpoint URLs of the bus-card service. The full URLs are built when the class initializes,
 * from a scheme prefix that the static block sets according to the online switch, so they all
 * follow that switch. UPLOAD_CRASH_LOG is the one public field that is not final; it starts false.
 */
package com.gardatec.android.qqplugin.util;

public class Constant {
	
	public static final String CGI_VERSION = "1.0";

    /**
     * Action string of the exit broadcast; a sender and its receivers match only on this exact
     * value.
     */
    public static final String BROADCAST_INTENT_ACTION_EXIT = "com.gardatec.android.qqplugin.EXIT";
    
    public static final int CFT_SKEY_TYPE = 0;
    
    public static final int SKEY_TYPE = 2;
    
    /*
     * cachecgi中sign使用的key
     */
    public static final String CACHE_CGI_SIGN_KEY = "YOUR_CACHE_CGI_SIGN_KEY";

    
    /**
     * 发版标识符
     */
    public static final boolean IS_LIBRARY = false;
    
    /*
     * 内部版本号
     */
    public static final int INTERNAL_VERSION = 1;
    
	

    /*
    所有的返回json里面的异常枚举
     */
    public static final String RETURN_MSG_KEY="retmsg";
	/**
	 * Key of the error-message field in returned JSON, distinct from the retmsg key above.
	 */
	public static final String RETURN_MSG_JSON_ERROR_KEY="err_msg";

	/**
	 * QQ版本，用户终端配置接口
	 */
	public static final String QQ_VERSION = "6.2.0";

	/**
	 * Not final, so the URL constants below are not compile-time constants; they are computed at
	 * class initialization, after the static block has run.
	 */
	private static String PROTCOL_PATTERN = "https://";
	private static boolean IS_ONLINE = true;

	static {
		if(!IS_ONLINE){
			PROTCOL_PATTERN = "http://";
		}
	}

	/**
	 * Resolves to the scheme prefix plus host and path, ending with the abbr query parameter left
	 * empty.
	 */
	public static final String URI_QQPAY_SUPPORT = PROTCOL_PATTERN + "www.gardatec.com/v2/html5/basic/public/agreement/coverage.shtml?abbr=";
	
	public static final String NOT_SUPPORT_CGI = PROTCOL_PATTERN + "nfc.gardatec.com/"
		    + "/cgi-bin/recharge/h5/buscard_nonfc_guide.cgi?_wv=3";
	/*
	查询公交卡业务推荐状态接口
	 */
	public static final String URI_BUS_CARD_GET_RECOMMEND_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
	        + "/cgi-bin/nfc/get_tuijian_content.cgi";
	/*
	公交卡业务接口
	 */
	public static final String URI_BUS_CARD_WHITELIST_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
	        + "/cgi-bin/recharge/load/nfcpay_recharge_whitelist.cgi";
	/*
	初始之api
	 */
	public static final String URI_BUS_CARD_INIT_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/common/init_sdk.cgi";

	/*
	订单创建接口
	 */
	public static final String URI_BUS_CARD_ORDERS_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/recharge/order/nfcpay_putorder.cgi";
	//	订单查询接口
	public static final String URI_BUS_QUERY_ORDERS_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/recharge/order/nfcpay_query_orderlist.cgi";
	/*
	公交卡信息接口
	 */
	public static final String URI_BUS_CARD_INFO_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/common/nfcpay_cardinfo.cgi";
	/*
	充值圈存接口
	 */
	public static final String URI_BUS_CARD_RECHARGE_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/recharge/load/qpay_nfc_load.cgi";
	/*
	圈存失败接口
	 */
	public static final String URI_BUS_CARD_RECHARGE_DOUBT_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/recharge/load/qpay_nfc_load_doubt.cgi";
	/*
	退款通知
	 */
	public static final String URI_BUS_CARD_REFUND_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/recharge/order/nfcpay_refund.cgi";
	/*
	请求获取手机号验证码
	 */
	public static final String URI_BUS_CARD_REQ_PHONEREGISTER_VERIFYCODE_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/common/bind_phone/get_phone_code.cgi";
	/*
	 验证手机号验证码，并且绑定手机号
	 */
	public static final String URI_BUS_CARD_VERIFY_PHONEREGISTER_VERIFYCODE_CGI = PROTCOL_PATTERN + "nfc.gardatec.com"
            + "/cgi-bin/common/bind_phone/bind_phone.cgi";
	/**
	 * RDM异常上报开关，由初始化接口下发，LogUtil.init设置
	 */
	public static boolean UPLOAD_CRASH_LOG = false;


	/*
	图片获取地址path（server）
	*/
	public static final String URL_GET_IMG="/images/client/android/";


	/**
	 * 来自钱包模式
	 */
	public static final int ENTER_FROM_WALLET = 1;
	/**
	 * 来自支付模式
	 */
	public static final int ENTER_FROM_PAY = 0;


}
