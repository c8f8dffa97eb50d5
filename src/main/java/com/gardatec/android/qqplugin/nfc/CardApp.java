/*
 * Holds what is known about one card application: its numbers, city and standard codes, balance as
 * text, status flags, transaction logs, the active ISO 7816 tag, a BalanceModel, and the texts of
 * a phone-registration page. Nothing here reads a card or checks a value; each field is set and
 * read through its own accessor pair, defaults to Java's zero value (null, 0 or false) until set,
 * and toString joins most fields into one line for logging.
 */
package com.gardatec.android.qqplugin.nfc;

import java.util.Arrays;

/**
 * 一个应用信息
 */
@SuppressWarnings("unused")
public class CardApp {
	private String cardNo;//卡号
	private String cardFaceNo;
	private String cardInnerNo;
	/**
	 * City and standard codes are kept as plain ints, so 0 cannot be told apart from never set.
	 */
	private int cityNo;
	private int standardCode;
	private String cardType;
	/**
	 * Balance and payMount are held as strings, so this class enforces no number format or range
	 * on them.
	 */
	private String balance;
	/**
	 * These three booleans start false, so a fresh instance reports no exception, not supported
	 * and not read until a setter says otherwise.
	 */
	private boolean hasException;
	private boolean isSupport;
	private boolean isReadCard;
	/**
	 * The recharge and consume flags are bare ints with no named constants or checks here; any int
	 * is accepted and 0 is the default.
	 */
	private int rechargeFlg;
	private int rechargeTypeFlg;
	private int rechargeCheckFlg;
	private int consumeCheckFlg;
	private int rechargeInitFlg;
	private int redicardFlg;// 大钱包，小钱包的转换
	private int redicard_count;// 卡片回写次数
	private int balanceLimit;// 金额上限
	private int balanceLimitFlg;// 金额上限处理控制
	private int refundFlg;//退款操作
	/**
	 * Despite the is prefix, isLeave is an int, read and written through getIsLeave and
	 * setIsLeave.
	 */
	private int isLeave;// 是否要离开接口

	private String currency;
	/**
	 * The setter stores the caller's array and getTransLogs hands back that same array, so changes
	 * made through either reference are visible to both.
	 */
	private String transLogs[];
	private String phyNo;// 物理卡号
	private String cardName;// 卡名称
	private String terminal;
	private String ats;
	private String doubtApdus;
	private String tel;// 用户电话
	private String payMount;
	private Iso7816.StdTag tag;//当前应用的已被激活的tag对象
	private BalanceModel balanceModel;// 拿到卡包模块信息
	private int reportDoubtFlg;// 上报异常指令
	private int defaultPay;// 默认支付方式
	private int isUploadExceptionRapdu;
	/**
	 * rechargeCount is read through getRecharge_count and written through setRechargeCount; the
	 * two names differ, so search for both when tracing it.
	 */
	private int rechargeCount;// 写卡时进度框显示的圈存次数

//#pragma mark-- get && set
	public int getRecharge_count() {
		return rechargeCount;
	}
	public void setRechargeCount(int rechargeCount) {
		this.rechargeCount = rechargeCount;
	}

	public int getIsUploadExceptionRapdu() {
		return isUploadExceptionRapdu;
	}
	public void setIsUploadExceptionRapdu(int isUploadExceptionRapdu) {
		this.isUploadExceptionRapdu = isUploadExceptionRapdu;
	}

	public int getIsLeave() {
		return isLeave;
	}

	public void setIsLeave(int isLeave) {
		this.isLeave = isLeave;
	}

	/**
	 * isReadCard and setReadCard follow the boolean accessor form, so the property name seen by
	 * bean-style code is readCard, just as isSupport and setSupport give support.
	 */
	public boolean isReadCard() {
		return isReadCard;
	}

	public void setReadCard(boolean isReadCard) {
		this.isReadCard = isReadCard;
	}

	public int getDefaultPay() {
		return defaultPay;
	}

	public void setDefaultPay(int defaultPay) {
		this.defaultPay = defaultPay;
	}

	public int getReportDoubtFlg() {
		return reportDoubtFlg;
	}

	public void setReportDoubtFlg(int reportDoubtFlg) {
		this.reportDoubtFlg = reportDoubtFlg;
	}

	public String getDoubtApdus() {
		return doubtApdus;
	}

	public void setDoubtApdus(String doubtApdus) {
		this.doubtApdus = doubtApdus;
	}

	/**
	 * getBalanceModel returns the stored BalanceModel reference itself, so the card and whoever
	 * set it share one object.
	 */
	public BalanceModel getBalanceModel() {
		return balanceModel;
	}

	public void setBalanceModel(BalanceModel balanceModel) {
		this.balanceModel = balanceModel;
	}

	public String getPayMount() {
		return payMount;
	}

	public void setPayMount(String payMount) {
		this.payMount = payMount;
	}

	/**
	 * The tag is only held here; this class never connects to it or sends commands through it.
	 */
	public Iso7816.StdTag getTag() {
		return tag;
	}

	public void setTag(Iso7816.StdTag tag) {
		this.tag = tag;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getRefundFlg() {
		return refundFlg;
	}

	public void setRefundFlg(int refundFlg) {
		this.refundFlg = refundFlg;
	}

	public String getAts() {
		return ats;
	}

	public void setAts(String ats) {
		this.ats = ats;
	}

	public int getStandardCode() {
		return standardCode;
	}

	public void setStandardCode(int standardCode) {
		this.standardCode = standardCode;
	}

	public int getBalanceLimit() {
		return balanceLimit;
	}

	public void setBalanceLimit(int balanceLimit) {
		this.balanceLimit = balanceLimit;
	}

	public int getBalanceLimitFlg() {
		return balanceLimitFlg;
	}

	public void setBalanceLimitFlg(int balanceLimitFlg) {
		this.balanceLimitFlg = balanceLimitFlg;
	}

	/**
	 * redicard_count keeps its underscore in both accessor names, getRedicard_count and
	 * setRedicard_count.
	 */
	public int getRedicard_count() {
		return redicard_count;
	}

	public void setRedicard_count(int redicard_count) {
		this.redicard_count = redicard_count;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardFaceNo() {
		return cardFaceNo;
	}

	public void setCardFaceNo(String cardFaceNo) {
		this.cardFaceNo = cardFaceNo;
	}

	public String getCardInnerNo() {
		return cardInnerNo;
	}

	public void setCardInnerNo(String cardInnerNo) {
		this.cardInnerNo = cardInnerNo;
	}

	public int getCityNo() {
		return cityNo;
	}

	public void setCityNo(int cityNo) {
		this.cityNo = cityNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * isHasException and setHasException map to the property hasException; the flag is only
	 * stored, never set by this class itself.
	 */
	public boolean isHasException() {
		return hasException;
	}

	public void setHasException(boolean hasException) {
		this.hasException = hasException;
	}

	public boolean isSupport() {
		return isSupport;
	}

	public void setSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}

	public int getRechargeFlg() {
		return rechargeFlg;
	}

	public void setRechargeFlg(int rechargeFlg) {
		this.rechargeFlg = rechargeFlg;
	}

	public int getRechargeTypeFlg() {
		return rechargeTypeFlg;
	}

	public void setRechargeTypeFlg(int rechargeTypeFlg) {
		this.rechargeTypeFlg = rechargeTypeFlg;
	}

	public int getRechargeCheckFlg() {
		return rechargeCheckFlg;
	}

	public void setRechargeCheckFlg(int rechargeCheckFlg) {
		this.rechargeCheckFlg = rechargeCheckFlg;
	}

	public int getConsumeCheckFlg() {
		return consumeCheckFlg;
	}

	public void setConsumeCheckFlg(int consumeCheckFlg) {
		this.consumeCheckFlg = consumeCheckFlg;
	}

	public int getRechargeInitFlg() {
		return rechargeInitFlg;
	}

	public void setRechargeInitFlg(int rechargeInitFlg) {
		this.rechargeInitFlg = rechargeInitFlg;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String[] getTransLogs() {
		return transLogs;
	}

	public void setTransLogs(String[] transLogs) {
		this.transLogs = transLogs;
	}

	public String getPhyNo() {
		return phyNo;
	}

	public void setPhyNo(String phyNo) {
		this.phyNo = phyNo;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	/**
	 * These page texts are declared below the other accessors but are ordinary fields, null until
	 * set, and toString includes them.
	 */
	private String registPhonePageTitle;//注册手机页面的title
	private String registPhonePageAgreeStr;//注册手机页面的xxx协议（就是那个按钮上的文字）
	private String registPhonePageAgreeUrl;//注册手机页面的xxx协议点击后跳转的网址

	public String getRegistPhonePageTitle() {
		return registPhonePageTitle;
	}

	public void setRegistPhonePageTitle(String registPhonePageTitle) {
		this.registPhonePageTitle = registPhonePageTitle;
	}

	public String getRegistPhonePageAgreeStr() {
		return registPhonePageAgreeStr;
	}

	public void setRegistPhonePageAgreeStr(String registPhonePageAgreeStr) {
		this.registPhonePageAgreeStr = registPhonePageAgreeStr;
	}

	public String getRegistPhonePageAgreeUrl() {
		return registPhonePageAgreeUrl;
	}

	public void setRegistPhonePageAgreeUrl(String registPhonePageAgreeUrl) {
		this.registPhonePageAgreeUrl = registPhonePageAgreeUrl;
	}

	@Override
	public String toString() {
		// Joins most fields in declaration order, writing null for unset strings, printing tag and
		// balanceModel through their own toString, and using Arrays.toString so transLogs shows
		// its elements; rechargeCount and isUploadExceptionRapdu are left out, so a new field
		// appears in logs only if added here by hand.
		return "CardApp [cardNo=" + cardNo + ", cardFaceNo=" + cardFaceNo
				+ ", cardInnerNo=" + cardInnerNo + ", cityNo=" + cityNo
				+ ", standardCode=" + standardCode + ", cardType=" + cardType
				+ ", balance=" + balance + ", hasException=" + hasException
				+ ", isSupport=" + isSupport + ", isReadCard=" + isReadCard
				+ ", rechargeFlg=" + rechargeFlg + ", rechargeTypeFlg="
				+ rechargeTypeFlg + ", rechargeCheckFlg=" + rechargeCheckFlg
				+ ", consumeCheckFlg=" + consumeCheckFlg + ", rechargeInitFlg="
				+ rechargeInitFlg + ", redicardFlg=" + redicardFlg
				+ ", redicard_count=" + redicard_count + ", balanceLimit="
				+ balanceLimit + ", balanceLimitFlg=" + balanceLimitFlg
				+ ", refundFlg=" + refundFlg + ", isLeave=" + isLeave
				+ ", currency=" + currency + ", transLogs="
				+ Arrays.toString(transLogs) + ", phyNo=" + phyNo
				+ ", cardName=" + cardName + ", terminal=" + terminal
				+ ", ats=" + ats + ", doubtApdus=" + doubtApdus + ", tel="
				+ tel + ", payMount=" + payMount + ", tag=" + tag
				+ ", balanceModel=" + balanceModel + ", reportDoubtFlg="
				+ reportDoubtFlg + ", defaultPay=" + defaultPay
				+ ", registPhonePageTitle=" + registPhonePageTitle
				+ ", registPhonePageAgreeStr=" + registPhonePageAgreeStr
				+ ", registPhonePageAgreeUrl=" + registPhonePageAgreeUrl + "]";
	}

	

}
