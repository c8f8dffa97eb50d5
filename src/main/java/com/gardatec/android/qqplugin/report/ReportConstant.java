/*
 * Holds the constants used to label report events: event names as an enum, parameter keys, action
 * names, page and control ids, load-source flags and timing labels. The enum ModuleEventName gives
 * each constant its own wire string and returns that string from toString. One static helper,
 * getStaticFieldValue, looks up a constant by field name through reflection and returns it as an
 * int. It falls back to 0 whenever the lookup or the conversion fails. The only instance field,
 * mEventName, is set only in the enum constructor, so nothing here changes after class loading.
 */
package com.gardatec.android.qqplugin.report;

import java.lang.reflect.Field;

public class ReportConstant {
	
	/**
	 * Each event constant carries a lower-case string, and toString returns that string instead of
	 * the constant name, so concatenating a constant yields e.g. "querycard". name() still gives
	 * "QUERYCARD", and Enum.valueOf matches only constant names, so valueOf("querycard") throws
	 * IllegalArgumentException.
	 */
	public enum ModuleEventName {
		/**
		 * Constant names and strings do not always match letter for letter: QEUERYDICARD maps to
		 * "querydicard" and PUTORDER_CGI to "put_order_cgi". Read the string from the constructor
		 * argument rather than deriving it from the name.
		 */
		CLICK("click"), SHOW("show"), INIT("init"), QUERYCARD("querycard"), PUTORDER("putorder"), RECHARGE("recharge"), DOUBT("doubt"), ENTERNFC("enternfc"), ENTERNONFC("enternonfc"), QEUERYDICARD("querydicard"), QEUERYSUCCESS("querysuccess"), CLICKORDER("clickorder"), ORDERCGISUCCESS(
				"ordercgisuccess"), ORDERRESERVESUCCESS("orderreservesuccess"), PAYSUCCESS("paysuccess"), LOADDICARD("loaddicard"), LOADSUCCESS("loadsuccess"), JSAPI("jsapi"), JSAPI_AUTH_CGI("jsapi_auth_cgi"), INIT_CGI("init_cgi"), QUERY_ACT_CGI(
				"query_act_cgi"), WHITELIST_CGI("whitelist_cgi"), PUTORDER_CGI("put_order_cgi"), QUERY_ORDER_CGI("query_order_cgi"), LOAD_CGI("load_cgi"), DOUBT_CGI("doubt_cgi"), QUERY_NOTICE_CGI("query_notice_cgi"), PLUGIN_LUNCH("plugin_lunch"), 
		//个人中心关于公交卡业务事件码
		OTHER("other"), BUSCARD_COST("buscard_cost");

		/**
		 * Wire string returned by toString; assigned once in the constructor and never reassigned
		 * in this class.
		 */
		private String mEventName;

		private ModuleEventName(String name) {
			mEventName = name;
		}

		/**
		 * Overridden so that string conversion of an event yields the wire string; ordinal and
		 * name() are unaffected.
		 */
		@Override
		public String toString() {
			return mEventName;
		}
	}

	
	/**
	 * 上报参数key
	 */
	public static final String KEY_REPORT_CHANNELID = "channelid";
	/**
	 * Parameter keys; the value after "=" is the literal key text, so renaming a constant keeps
	 * callers' output unchanged while editing a literal does not.
	 */
	public static final String KEY_REPORT_CHANNELID_dt = "channelid_dt";
	public static final String KEY_REPORT_CITY_NAME = "city";
	public static final String KEY_REPORT_ACTID = "actid";
	public static final String KEY_REPORT_DOTID = "dotid";
	public static final String KEY_REPORT_PAGEID = "pageid";
	public static final String KEY_REPORT_PREPAGEID = "prepageid";

	/**
	 * 公交卡业务自定义key
	 */
	public static final String ACTION_NAME_INIT_INITCGI = "init_request_initcgi";
	public static final String ACTION_NAME_INIT_WHIHTLISTCGI = "init_request_whitelistcgi";
	public static final String ACTION_NAME_DOUBT_CGI = "doubt_request_doubtcgi";
	public static final String ACTION_NAME_DOUBT_EXE_CAPDU = "doubt_exe_capdu";
	public static final String ACTION_NAME_RECHARGE_CGI = "recharge_request_cgi";
	public static final String ACTION_NAME_RECHARGE_EXE_CAPDU = "recharge_exe_capdu";
	public static final String ACTION_NAME_PUTORDER_CGI = "putorder_request_putordercgi";

	// 调用jsapi接口
	public static final String ACTION_NAME_JSAPI_INITCGI = "jsapi_request_authcgi";
	public static final String ACTION_NAME_QUERYCARD = "querycard";
	/**
	 * From here the action names are Chinese labels rather than underscore identifiers, so
	 * equality checks against them must use the exact characters.
	 */
	public static final String ACTION_NAME_QUERYCARD_DOUBT = "执行存疑指令";
	public static final String ACTION_NAME_QUERYCARD_UPLOAD_CMD = "执行查余后上传白名单CGI指令";
	public static final String ACTION_NAME_SPECIALCMD_SELECT = "执行特殊指令";
	public static final String ACTION_NAME_QUERYCARD_SELECT = "执行select指令";
	// 阶段耗时
	public static final String ACTION_NAME_QUERYCARD_READCARDNO = "读卡号指令";
	public static final String ACTION_NAME_QUERYCARD_READCITYNO = "读城市号指令";
	public static final String ACTION_NAME_QUERYCARD_READBALANCE = "读余额指令";
	public static final String ACTION_NAME_QUERYCARD_SEARCH = "遍历读卡总耗时";
	public static final String ACTION_NAME_QUERYCARD_READRECORD = "读交易记录";
	public static final String ACTION_NAME_QUERYCARD_VERIFYCARD = "执行验卡指令";
	/**
	 * The only ASCII value in this otherwise Chinese group of stage-timing labels.
	 */
	public static final String ACTION_NAME_QUERYCARD_WRITECACHE = "querycard_writecache";
	public static final String ACTION_NAME_QUERYCARD_READCACHE = "命中缓存读卡总耗时";
	// 其他CGI
	public static final String ACTION_NAME_OTHER_QUERYCLOUDCGI = "other_request_querycloudbalancecgi";// 查余后异步云资产查询CGI
	public static final String ACTION_NAME_OTHER_VERIFYPHONECODECGI = "other_request_verifyphonecodecgi";// 校验验证码CGI
	public static final String ACTION_NAME_OTHER_GETHPONECODECGI = "other_request_phonecodecgi";// 获取验证码CGI
	public static final String ACTION_NAME_OTHER_QUERYORDERCGI = "other_request_queryordercgi";// 查询订单状态CGI
	public static final String ACTION_NAME_OTHER_QUERYRECOMMANDCGI = "other_request_queryrecoomandcgi";// 获取营销活动CGI
	public static final String ACTION_NAME_OTHER_REFUNDCGI = "other_request_refundcgi";// 退款CGI
	public static final String ACTION_NAME_OTHER_QUERYNOTICECGI = "other_request_querynoticecgi";// 查询公告CGI
	public static final String ACTION_NAME_OTHER_QUERYEVENTCGI = "other_request_queryeventcgi";
	public static final String ACTION_NAME_COMMON = "other_common";

	/**
	 * module的ctrlId
	 */
	// 页面id
	public static final int PAGE_ID_QQ_WALLET = 1000;
	/**
	 * Page ids run 1000, 1001, 1002, then step by 100 from 1100 to 1800.
	 */
	public static final int PAGE_ID_DAIDI_CARD = 1001;
	public static final int PAGE_ID_JIAOYU_CARD = 1002;
	public static final int PAGE_ID_RELOAD = 1100;
	public static final int PAGE_ID_RECHARGE_RECORD = 1200;
	public static final int PAGE_ID_REGISTER_PHONE_NUMBER = 1300;
	public static final int PAGE_ID_REGISTER_CODE_NUMBER = 1400;
	public static final int PAGE_ID_REGISTER_FRIEND_QUERYCARD = 1500;
	public static final int PAGE_ID_FRIEND_RELOAD = 1600;
	public static final int PAGE_ID_NOT_SUPPORT = 1700;
	public static final int PAGE_ID_RELOAD_SUCCESS = 1800;
	
	/**
	 * Single page ids in the 2000 and 3000 ranges; the 200000xx control ids below share the 2000
	 * prefix.
	 */
	public static final int PAGE_ID_PUT_ORDER = 2000;
	
	public static final int PAGE_ID_HONGBAO_SELECT_PAGE = 3000;
	
	/**
	 * Query-result pages step by 1000 from 4000 to 9000; 9001 breaks the step.
	 */
	public static final int PAGE_ID_QUERY_RESULT_SYSTEM_VERSION = 4000;  //系统版本
	public static final int PAGE_ID_QUERY_RESULT_QQ_VERSION = 5000;  //QQ版本
	public static final int PAGE_ID_QUERY_RESULT_MODEL_NOTSUPPORT = 6000;  //机型不支持
	public static final int PAGE_ID_QUERY_RESULT_CITY_NOTSUPPORT = 7000;  //城市不支持
	public static final int PAGE_ID_QUERY_RESULT_SERVICE_NOTSUPPORT = 8000;  //服务不支持
	public static final int PAGE_ID_QUERY_RESULT_FIRIENDS_HELP = 9000;	//好友查代刷
	public static final int PAGE_ID_QUERY_RESULT_OTHER_ERROR_PAGE = 9001; //本地其他错误 未知错误
	
	// 控件id 
	/**个人中心**/
	/**公交卡**/
	public static final int CTRL_ID_DAIDI_MINE_BUTTON = 10000001; // 代刷我的公交卡
	/**
	 * Control ids are a page id times 10000 plus a button index. For example, PAGE_ID_DAIDI_CARD
	 * 1001 × 10000 + 2 = 10010002 would be expected, but this id is 10000002, which carries the
	 * PAGE_ID_QQ_WALLET prefix 1000.
	 */
	public static final int CTRL_ID_DAIDI_FRIENDS_ORDER_BUTTON = 10000002; // 好友查代刷

	public static final int CTRL_ID_RELOAD_MINE_BUTTON = 11000001; // 充值我的羊城通

	public static final int CTRL_ID_RECHARGE_RECORD_MINE_BUTTON = 12000001; // 充值我的公交卡

	public static final int CTRL_ID_REGISTER_PHONE_NUMBER_NEXT_BUTTON = 13000001; // 注册公交卡手机号码下一步按钮

	public static final int CTRL_ID_REGISTER_CODE_NUMBER_RETRY_BUTTON = 14000001; // 注册公交卡验证码重试
	public static final int CTRL_ID_REGISTER_CODE_NUMBER_CONFIRM_BUTTON = 14000002; // 注册公交卡验证码下一步
	public static final int CTRL_ID_REGISTER_CODE_NUMBER_NOTREC_BUTTON = 14000003; // 注册公交卡验证码收不到短信

	public static final int CTRL_ID_REGISTER_FRIEND_QUERYCARD_MINE_BUTTON = 15000001; // 注册公交卡成功界面查询公交卡

	/**申请查代刷**/
	public static final int CTRL_ID_FRIEND_RELOAD_MINE_BUTTON = 16000001;
	public static final int CTRL_ID_FRIEND_RELOAD_LEAVE_BUTTON = 16000002;
	public static final int CTRL_ID_FRIEND_RELOAD_GOON_BUTTON = 16000003; // 申请成功返回钱包

	/**羊城通**/
	public static final int CTRL_ID_YCT_BALANCE = 20000002; // 羊城通余额信息点击
	/**
	 * Declared after 20000002 although its id is smaller; the ids 20000001 to 20000026 are each
	 * used once in this group.
	 */
	public static final int CTRL_ID_CARD_RECORD = 20000001; // 我的公交卡
	/**
	 * The number in the name is 100 times the yuan amount in the trailing comment (FEE_1000 is
	 * 10元), while the id itself is sequential, not derived from the amount.
	 */
	public static final int CTRL_ID_CHARGE_FEE_1000 = 20000003; // 充值金额10元
	public static final int CTRL_ID_CHARGE_FEE_2000 = 20000004; // 充值金额20元
	public static final int CTRL_ID_CHARGE_FEE_3000 = 20000005; // 充值金额30元
	public static final int CTRL_ID_CHARGE_FEE_4000 = 20000006; // 充值金额40元
	public static final int CTRL_ID_CHARGE_FEE_5000 = 20000007; // 充值金额50元
	public static final int CTRL_ID_CHARGE_FEE_6000 = 20000008; // 充值金额60元
	public static final int CTRL_ID_CHARGE_FEE_7000 = 20000009; // 充值金额70元
	public static final int CTRL_ID_CHARGE_FEE_8000 = 20000010; // 充值金额80元
	public static final int CTRL_ID_CHARGE_FEE_9000 = 20000011; // 充值金额90元
	public static final int CTRL_ID_CHARGE_FEE_10000 = 20000012; // 充值金额100元
	public static final int CTRL_ID_CHARGE_FEE_11000 = 20000013; // 充值金额110元
	public static final int CTRL_ID_CHARGE_FEE_12000 = 20000014; // 充值金额120元
	public static final int CTRL_ID_CHARGE_FEE_13000 = 20000015; // 充值金额130元
	public static final int CTRL_ID_CHARGE_FEE_14000 = 20000016; // 充值金额140元
	public static final int CTRL_ID_CHARGE_FEE_15000 = 20000017; // 充值金额150元
	public static final int CTRL_ID_CHARGE_FEE_16000 = 20000018; // 充值金额160元
	public static final int CTRL_ID_CHARGE_FEE_17000 = 20000019; // 充值金额170元
	public static final int CTRL_ID_CHARGE_FEE_18000 = 20000020; // 充值金额180元
	public static final int CTRL_ID_CHARGE_FEE_19000 = 20000021; // 充值金额190元
	public static final int CTRL_ID_CHARGE_FEE_20000 = 20000022; // 充值金额200元
	//下单页
	public static final int CTRL_ID_PUT_ORDER_MINE_BUTTON = 20000023; // 下单页面我的公交卡
	public static final int CTRL_ID_RECHARGE_BUTTON = 20000024; // 代充我的公交卡
	public static final int CTRL_ID_HONGBAO_USE_NOW_BUTTON = 20000025; // 立即使用红包
	public static final int CTRL_ID_HONGBAO_SELECT_BUTTON = 20000026; // 选择红包
	//查询结果页
	public static final int CTRL_ID_QUERY_RESULT_SYSTEM_VERSION_MINE_BUTTON = 40000001;   // 系统版本我的公交卡
	/**
	 * The 40000001 to 90010001 ids follow the page-id-times-10000 rule with the query-result page
	 * ids, index 1 here and index 2 in the group below.
	 */
	public static final int CTRL_ID_QUERY_RESULT_QQ_VERSION_MINE_BUTTON = 50000001;   // QQ版本我的公交卡
	public static final int CTRL_ID_QUERY_RESULT_MODEL_NOTSUPPORT_MINE_BUTTON = 60000001;   // 机型不对我的公交卡
	public static final int CTRL_ID_QUERY_RESULT_CITY_NOTSUPPORT_MINE_BUTTON = 70000001;   // 城市不支持我的公交卡
	public static final int CTRL_ID_QUERY_RESULT_SERVICE_NOTSUPPORT_MINE_BUTTON = 80000001;   // 服务不支持
	public static final int CTRL_ID_QUERY_RESULT_FIRIENDS_HELP_MINE_BUTTON = 90000001;   // 好友帮助查代刷
	public static final int CTRL_ID_QUERY_RESULT_OTHER_ERROR_PAGE_MINE_BUTTON = 90010001;   // 本地其他错误
	
	/**
	 * The same six result pages as above, with button index 2 instead of 1.
	 */
	public static final int CTRL_ID_QUERY_RESULT_SYSTEM_VERSION_CARD_RECORD = 40000002;   // 系统版本无我的公交卡
	public static final int CTRL_ID_QUERY_RESULT_QQ_VERSION_CARD_RECORD = 50000002;   // QQ版本无我的公交卡
	public static final int CTRL_ID_QUERY_RESULT_MODEL_NOTSUPPORT_CARD_RECORD = 60000002;   // 机型不对无我的公交卡
	public static final int CTRL_ID_QUERY_RESULT_CITY_NOTSUPPORT_CARD_RECORD = 70000002;   // 城市不支持无我的公交卡
	public static final int CTRL_ID_QUERY_RESULT_SERVICE_NOTSUPPORT_CARD_RECORD = 80000002;   // 服务不支持
	public static final int CTRL_ID_QUERY_RESULT_FIRIENDS_HELP_CARD_RECORD = 90000002;   // 好友帮助查代刷
	public static final int CTRL_ID_QUERY_RESULT_OTHER_ERROR_PAGE_CARD_RECORD = 90010002;   // 本地其他错误
	
	//羊城通“点击”事件
	public static final int CTRL_ID_RELOAD_CLICK_BUTTON = 18000001;    //click事件_提示羊城通需更新界面_我知道了
	/**
	 * The 1800 prefix matches PAGE_ID_RELOAD_SUCCESS numerically.
	 */
	public static final int CTRL_ID_RELOAD_CLICK_TEXT_LINK = 18000002; //click事件_提示羊城通需更新界面_点击如何更新
	public static final int CTRL_ID_RELOAD_CLICK_CLOSE = 18000003; 		//click事件_提示羊城通需更新界面_点X关闭
	
	/**
	 * diicard业务从哪里拉起来的flag
	 */
	public static final String LOAD_FROM_KEY = "load_from";
	/**
	 * The four values all begin with "load_from_", the same text as the value of LOAD_FROM_KEY
	 * above them.
	 */
	public static final String LOAD_FROM_DAIYOU = "load_from_daiyou";
	public static final String LOAD_FROM_RESERVER = "load_from_reserve";
	public static final String LOAD_FROM_PAY = "load_from_pay";
	public static final String LOAD_FROM_QUERYORDER = "load_from_queryorder";
	
	
	/**
	 * 从nfc盒子拉起公交卡
	 */
	public static final String CHANNEL_ID_FROM_DICARD_DT = "1088";
	/**
	 * Two channel ids for one source; the first is numeric text, the second alphanumeric.
	 */
	public static final String CHANNEL_ID_FROM_DICARD_BI = "Our85p00ha00002";
	
	//嘀卡查余到显示余额信息
	public static final String BUSCARD_COST_QUERY_SHOWPAGE="嘀卡查余到显示余额信息";
	//点击金额到拉起支付框
	public static final String BUSCARD_COST_PAY_LUNCHPAY="点击金额到拉起支付框";
	//支付完成到圈存页面
	public static final String BUSCARD_COST_PAY_JUMP_LOADPAGE="支付完成到圈存页面";
	
	//进去公交卡
	public static final String BUSCARD_COST_LUNCHPLUGIN_INSTALLED="拉起插件(插件已安装)";
	
	//进去公交卡
	public static final String BUSCARD_COST_LUNCHPLUGIN_UNINSTALLED="拉起插件(插件未安装)";
	//点击查余额到整个圈存过程
	public static final String BUSCARD_LOAD_DICARD_QUERY="嘀卡圈存到查卡信息";
	//点击金额到整个圈存过程
	public static final String BUSCARD_LOAD_DICARD="整个圈存过程";

	
	// 获取常量值
	@SuppressWarnings("rawtypes")
	public static int getStaticFieldValue(Class classes, String name) {
		// Returns 0 whenever no value can be read, so a caller cannot tell a failed lookup from a
		// constant that really is 0. Example: getStaticFieldValue(ReportConstant.class,
		// "PAGE_ID_RELOAD") returns 1100.
		int result = 0;
		// A null class returns 0 before any reflection is attempted.
		if (null == classes) {
			return result;
		}

		try {
			// getDeclaredField sees only fields declared in the given class, not inherited ones,
			// and throws NoSuchFieldException for an unknown name. It throws NullPointerException
			// for a null name, which the general catch turns into 0.
			@SuppressWarnings("unchecked")
			Field kFild = classes.getDeclaredField(name);
			Object object = null;
			if (kFild != null) {
				// get(null) reads a static field. On an instance field it throws
				// NullPointerException, and on an inaccessible one IllegalAccessException; both
				// end as 0.
				object = kFild.get(null);
			}
			if (object != null) {
				// The value goes through its string form, so int fields and numeric String
				// constants both work. "PAGE_ID_RELOAD" gives "1100" and then 1100, and
				// "CHANNEL_ID_FROM_DICARD_DT" gives "1088" and then 1088. "KEY_REPORT_CITY_NAME"
				// gives "city", and NumberFormatException then leaves 0.
				result = Integer.parseInt(String.valueOf(object));
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Catches everything else, including NumberFormatException and NullPointerException,
			// so the method does not throw for any input.
			e.printStackTrace();
		}

		// Still 0 unless the read and the parse both succeeded.
		return result;
	}

}
