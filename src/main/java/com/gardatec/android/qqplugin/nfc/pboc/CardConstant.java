/*
 * Holds shared constants: key indexes, fixed request fields, card and device type names, numeric
 * result and order status codes, instruction types and storage key names.
 */
package com.gardatec.android.qqplugin.nfc.pboc;

public class CardConstant {

	/**
	 * The first and next key indexes are distinct values, 1 and 2.
	 */
	public static final int FIRST_KEY_INDEX = 1;
	public static final int NEXT_KEY_INDEX = 2;

	public final static String BARGAINOR_ID = "YOUR_BARGAINOR_ID";
	public final static String QQ_PAY_KEY = "YOUR_QQ_PAY_KEY";
	public final static String CARD_TYPE_CPU = "CPU";
	public final static String CARD_TYPE_FELICA = "Felica";
	public final static String DEVICE_TYPE = "MOBILE";

	/**
	 * Each code is a separate fixed value, not a range, so a code outside this list matches none
	 * of these constants.
	 */
	public final static int SIGN_ERROR = 66220101;
	public final static int ENCRYPT_CHANNEL_FAIL = 66220102;
	public final static int SESSION_SVR_ERROR = 66220103;
	public final static int NET_OFFLINE = -100;

	public final static int LOAD_NOT_MATCH_ORDER = 128220102;
	public final static int ORDER_NOT_RECREATE = 128220103;
	public final static int ORDER_NOT_RECHARGE = 128220104;

	/**
	 * Order status values are not in sequence (2, 9, 8, 10, and later 51, 7, 6), so a less-than
	 * test between them carries no meaning.
	 */
	public final static int ORDER_STATUS_RECHARGED = 2;
	public final static int ORDER_STATUS_REFUND_SUCCESS = 9;
	public final static int ORDER_STATUS_REFUND_CONFIRM = 8;
	public final static int ORDER_STATUS_REFUND_ABORT = 10;

	public final static int DOUBT_RECHARGE_DOUBT_FAIL = 128920001;
	public final static int DOUBT_RECHARGE_DOUBT_CONFIRM = 128920002;

	public final static int RECHARGE_FAIL = 128220401;
	public final static int RECHARGE_DOUBT = 128220402;

	public final static int RECHARGE_LIMIT = 125420001;
	public final static int RECHARGE_PAY_AMOUNT_LIMIT = 125420032;
	public final static int RECHARGE_ORDER_ILLEGAL = 125420031;
	public final static int RECHARGE_BALANCE_LIMIT = 125420033;
	public final static int RECHARGE_BALANCE_MONTH_LIMIT = 12540048;
	public final static int RECHARGE_BALANCE_DAY_LIMIT = 12540049;
	public final static int RECHARGE_BALANCE_DAY_MONTH_LIMIT = 12540046;
	
	public final static int ORDER_RECHARGE = 128220411;
	public final static int ORDER_STATUS_WRITING_CARD=51;
	public final static int ORDER_STATUS_REFUNDING=7;
	public final static int ORDER_STATUS_RECHARGE_DOUBT=6;

	/**
	 * Instruction types run from 0x01 to 0x04 with no zero value, so an unset int of 0 matches
	 * none of them.
	 */
	public final static int INST_TYPE_MAIN_APP = 0x01;
	public final static int INST_TYPE_CARD_INFO = 0x02;
	public final static int INST_TYPE_CARD_VERIFY_CARD = 0x03;
	public final static int INST_TYPE_CARD_RECHARGE_DOUBT = 0x04;

	public final static String SP_ORDER_STATE = "SP_ORDER_STATE";
	public final static String SP_ORDER_STATE_CONFIG = "SP_ORDER_STATE_CONFIG";
	/**
	 * APDU_TYPE_DIRECT_USE is 0, the same value an unset int holds.
	 */
	public final static int APDU_TYPE_DIRECT_USE = 0;
	
	public final static String  SP_REFUND = "SP_REFUND";
	public final static String SP_REFUND_CONFIG = "SP_REFUND_CONFIG";
	
	
	
	public final static String SP_CACHE_UIN = "SP_CACHE_UIN";
	public final static String SP_CACHE_CITY = "SP_CACHE_CITY";
	public final static String SP_CACHE_CITY_NO = "SP_CACHE_CITY_NO";
	public final static String SP_CACHE_CARD_NO = "SP_CACHE_CARD_NO";
	public final static String SP_CACHE_SKEY = "SP_CACHE_SKEY";
	public final static String SP_CACHE_PAGE_DOC = "SP_CACHE_PAGE_DOC";
	public final static String SP_CACHE_CARD_PAYMOUNT = "SP_CACHE_CARD_PAYMOUNT";
	public final static String SP_CACHE_CLIENT_SEQ = "SP_CACHE_CLIENT_SEQ";
	public final static String SP_CACHE_QNFC_FIRST_KEY = "SP_CACHE_QNFC_FIRST_KEY";
	public final static String SP_CACHE_QNFC_NEXT_KEY = "SP_CACHE_QNFC_NEXT_KEY";
	/**
	 * The stored text ends in CONFIH, unlike the constant name; any value saved under this key is
	 * found only by that exact text, so changing it loses access to values saved earlier.
	 */
	public final static String SP_CACHE_CONFIG = "SP_CACHE_CONFIH";
	public final static String SP_CACHE_CARD_NAME = "SP_CACHE_CARD_NAME";
	public final static String SP_CACHE_SKEY_TYPE = "SP_CACHE_SKEY_TYPE";
	public final static String SP_CACHE_RIGHT_BTN_TEXT = "SP_CACHE_RIGHT_BTN_TEXT";
	public final static String SP_CACHE_LOGO	= "SP_CACHE_LOGO";

	public final static String SP_CONFIG_EXT	= "SP_CONFIG_EXT";
	public final static String SP_CONFIG_SIGN	= "SP_CONFIG_SIGN";
	public final static String SP_CONFIG_EXT_SIGN	= "SP_CONFIG_EXT_SIGN";
	public final static String SP_RECHARGE_RECORD	= "SP_RECHARGE_RECORD";
	public final static String SP_RECHARGE_RECORD_SIGN	= "SP_RECHARGE_RECORD_SIGN";
}
