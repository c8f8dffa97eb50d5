/*
 * Shared constants: numeric result codes compared against service responses, string keys for
 * stored and cached values, order-status numbers, instance type ids, and a few card-type and
 * link-type values. Every member is static final with a constant initializer, so the compiler
 * copies the values into each class that reads them; changing one means recompiling those readers
 * as well.
 */
package com.gardatec.android.qqplugin.util;

/**
 * 所有常量
 */
public class CardConstant {

    public final static String BARGAINOR_ID = "BARGAINOR_ID_PLACEHOLDER";

    // 错误码
    // 客户端
    public final static int NEXT_KEY_INDEX = 2;
    /**
     * The two index values must stay different, since callers can tell them apart only by value.
     */
    public final static int FIRST_KEY_INDEX = 1;

    /**
     * Result codes are plain ints matched by equality; each must stay unique among the codes a
     * caller checks, or two outcomes become indistinguishable, and a switch using both as case
     * labels would not compile.
     */
    public static final int SIGN_ERROR  =   66220101;
    public static final int ENCRYPT_CHANNEL_FAIL  =   66220102;
    public static final int SESSION_SVR_ERROR   =   66220103;
    public static final int WHITE_LIST_PARAM_ERROR = 66229400;
    public static final int WHITE_LIST_SIGN_ERROR = 66229401;
    public static final int WHITE_LIST_CITY_NOT_SUPPORT  = 66229403;
    public static final int WHITE_LIST_LOW_QQ_VERSION = 66229404;// QQ版本过低
    public static final int WHITE_LIST_LOW_MOBILE_NO_SUPPORT = 66229405;// 手机版本过低
    public static final int WHITE_LIST_OS_NOT_SUPPORT   =  66229406;//手机操作系统不支持
    public static final int WHITE_LIST_ROM_NOT_SUPPORT  =  66229407; //ROM不支持
 
    public static final int RECHARGE_CITY_NOT_SUPPORT  = 66222103;
    /**
     * These order codes are declared out of numeric order; declaration order has no effect on
     * their values.
     */
    public static final int LOAD_NOT_MATCH_ORDER    =    128220102 ; //invalid order status and card match 
    public static final int ORDER_NOT_RECHARGE  =   128220104 ;//not in recharge order
    public static final int ORDER_NOT_RECREATE  =   128220103 ;//not in load order
    public static final int ORDER_RECHARGE  =   128220411 ;
    public static final int DOUBT_RECHARGE_DOUBT_FAIL   =   128920001 ;//充值状态查询失败
    public static final int DOUBT_RECHARGE_DOUBT_CONFIRM    =   128920002 ;//充值成功需要确认入账
    public static final int DOUBT_RECHARGE_DOUBT_STATUSERROR    =   128920103 ;//doubt recharge doubt status error

    
    //财付通
    public final static int ERR_LOAD_AMOUNT_LIMIT   =   125420080;
    public final static int ERR_TOPUP_LIMIT     =   125420081;
    public final static int ERR_TOPUPS_LIMIT    =   125420082;
    public final static int ERR_BIND_BLOCK_MONTH    =   125420083;
    public final static int ERR_BIND_BLOCK_YEAR =   125420084;
    public final static int ERR_DEBIND_FIRST    =   125420085;
    public final static int ERR_BIND_CELLPHONE  =   125420086;
    public final static int ERR_BIND_TAIL   =   125420087;
    public final static int ERR_UNLINK_CARD_TO_MOBILE_BLOCKED_MONTH =   125420088;
    public final static int ERR_UNLINK_CARD_TO_MOBILE_BLOCKED_YEAR =   125420089;
    
    public final static int RECHARGE_LIMIT  =   125420001 ;
    public final static int RECHARGE_ORDER_ILLEGAL  =   125420031 ;
    public final static int RECHARGE_PAY_AMOUNT_LIMIT   =   125420032 ;
    public final static int RECHARGE_BALANCE_LIMIT  =   125420033 ;
    
    public final static int RECHARGE_BALANCE_MONTH_LIMIT    =   12540048 ;
    public final static int RECHARGE_BALANCE_DAY_MONTH_LIMIT    =   12540046 ;
    public final static int RECHARGE_BALANCE_DAY_LIMIT  =   12540049 ;
    
    public final static int RECHARGE_FAIL   =   128220401 ;
    public final static int RECHARGE_DOUBT  =   128220402 ;
    
	/**
	 * Each key comes with a companion _CONFIG key; all key strings stored together must differ, or
	 * one entry overwrites another.
	 */
	public final static String SP_GO_DISBUND              = "SP_GO_DISBUND_LIST";
	public final static String SP_GO_DISBUND_CONFIG              = "SP_GO_DISBUND_LIST_CONFIG";
    
	public final static String SP_PAY_WHITE_LIST              = "SP_PAY_WHITE_LIST";
	public final static String SP_PAY_WHITE_LIST_CONFIG       = "SP_PAY_WHITE_LIST_CONFIG";
    
	public final static String SP_REFUND              = "SP_REFUND";
	public final static String SP_REFUND_CONFIG       = "SP_REFUND_CONFIG";
	
    /**
     * In decimal these are 0x14 = 20, 0x15 = 21 and 0x28 = 40.
     */
    public final static int CACHE_CGI_SECENE_ERROR = 0x15;
    public final static int CACHE_CGI_SECENE_OK = 0x14;
    public final static int CACHE_CGI_SECENE_NOTIFY = 0x28;
    
    // cache sp index
    public final static String SP_CACHE_VERSION             = "SP_CACHE_VERSION";    //版本号
    public final static String SP_CACHE_PAGE_DOC            = "SP_CACHE_PAGE_DOC";    //页面配置doc
    public final static String SP_CACHE_RIGHT_BTN_TEXT      = "SP_CACHE_RIGHT_BTN_TEXT";    //标题栏右边按钮的文案
    public final static String SP_CACHE_LOGO                = "SP_CACHE_LOGO";    //标题栏logo
    public final static String SP_CACHE_CITY_NO             = "SP_CACHE_CITY_NO";
    public final static String SP_CACHE_CITY                = "SP_CACHE_CITY";    //城市
    public final static String SP_CACHE_PROVINCE            = "SP_CACHE_PROVINCE";    //省份
    public final static String SP_CACHE_CARD_NO             = "SP_CACHE_CARD_NO";    //卡号
    public final static String SP_CACHE_CARD_PAYMOUNT       = "SP_CACHE_CARD_PAYMOUNT";    //充值金额
    public final static String SP_CACHE_CARD_INFO_URL       = "SP_CACHE_CARD_INFO_URL";    //充值卡信息跳转页面地址
    public final static String SP_CACHE_CARD_NAME           = "SP_CACHE_CARD_NAME";    //交通卡名
    public final static String SP_CACHE_REFUNDFLG           = "SP_CACHE_REFUNDFLG";
    // Qnfc
    public final static String SP_CACHE_QNFC_FIRST_KEY      = "SP_CACHE_QNFC_FIRST_KEY";    //QNFC过程秘钥因子
    public final static String SP_CACHE_QNFC_NEXT_KEY       = "SP_CACHE_QNFC_NEXT_KEY";    //安全下发 解密秘钥因子
    public final static String SP_CACHE_CLIENT_SEQ          = "SP_CACHE_CLIENT_SEQ";        //客户端序列号
    public final static String SP_CACHE_UIN                 = "SP_CACHE_UIN";       //用户uin
    public final static String SP_CACHE_SKEY                = "SP_CACHE_SKEY";      //用户skey
    public final static String SP_CACHE_CFT_SKEY_TYPE       = "SP_CACHE_CFT_SKEY_TYPE";
    public final static String SP_CACHE_CFT_SKEY            = "SP_CACHE_CFT_SKEY";
    public final static String QQ_PAY_KEY                   =  "QQ_PAY_KEY_PLACEHOLDER"; // 安全控件密钥
    public final static String SP_ORDER_STATE_CONFIG       = "SP_ORDER_STATE_CONFIG";
    public final static String SP_ORDER_STATE               = "SP_ORDER_STATE";  //缓存查询消费和充值记录
    public final static String SP_CACHE_FIRST_ENTER         = "SP_CACHE_FIRST_ENTER";  //是否已经首次进入过钱包
    public final static String SP_CACHE_IS_UPLOAD_CRASH_TORDM = "SP_CACHE_IS_UPLOAD_CRASH_TORDM";  //是否上传crash到RDM
    public final static String SP_RECHARGE_RECORD = "SP_RECHARGE_RECORD";   //缓存充值记录
    public final static String SP_RECHARGE_RECORD_SIGN = "SP_RECHARGE_RECORD_SIGN";
	/**
	 * Lookups use the string value, which is not the same text as the constant's name, so code
	 * must refer to the constant rather than rebuild the key from the name.
	 */
	public final static String SP_CACHE_CONFIG              = "SP_CACHE_CONFIH";
	public final static String SP_CONFIG_SIGN              = "SP_CONFIG_SIGN";
	public final static String SP_CONFIG_EXT           = "SP_CONFIG_EXT";
	public final static String SP_CONFIG_EXT_SIGN           = "SP_CONFIG_EXT_SIGN";
    
    /**
     * Instance types run from 1 to 5 with no gaps; a new type needs a value that is not already
     * taken.
     */
    public final static int INST_TYPE_MAIN_APP = 1;
    public final static int INST_TYPE_CARD_INFO = 2;
    public final static int INST_TYPE_CARD_VERIFY_CARD = 3;
    public final static int INST_TYPE_CARD_RECHARGE_DOUBT = 4;
    public final static int INST_TYPE_CARD_FRIENDS_INNER_NO = 5;
    
    public static final String DEVICE_TYPE = "MOBILE";
    
    /**
     * Order statuses are sparse: 2, 6 through 10, and 51, so a range check between the smallest
     * and largest would also match unlisted numbers.
     */
    public static final int ORDER_STATUS_WRITING_CARD = 51;
    public static final int ORDER_STATUS_RECHARGED= 2;
    public static final int ORDER_STATUS_RECHARGE_DOUBT  = 6;
    public static final int ORDER_STATUS_REFUNDING       = 7;
    public static final int ORDER_STATUS_REFUND_CONFIRM  = 8;
    public static final int ORDER_STATUS_REFUND_SUCCESS  = 9;
    public static final int ORDER_STATUS_REFUND_ABORT    = 10;
    
	/**
	 * 0 is also the default for an int field that was never set, so an unassigned type reads as
	 * this one.
	 */
	public static final int APDU_TYPE_DIRECT_USE       = 0;//直接下发apdu
	
	/**
	 * Negative, so it cannot equal any of the positive codes above.
	 */
	public final static  int NET_OFFLINE = -100;
	/**
	 * Card types are compared as strings, where case matters, so "Felica" and "FELICA" would not
	 * match.
	 */
	public static final String CARD_TYPE_CPU = "CPU";
	public static final String CARD_TYPE_FELICA = "Felica";
	
	/**
	 * Link results run from 0 to 3 with no gaps.
	 */
	public final static int UNSUPPORT_LINK = 0;
	public final static int UPDATE_QQ = 1;
	public final static int UPDATE_ROM = 2;
	public final static int OTHER= 3;
}
