/*
 * Runs the NFC transit-card screen. It turns card-read events into a balance page with top-up
 * amounts, applies a chosen coupon to those amounts, and sends init, whitelist, notice, order,
 * cloud-balance and order-query requests. All seven request engines share the one
 * QueryResponseHandler that the constructor adds and onStop removes. A finished read is stored in
 * readResult; processCardRead then takes app 0 as currentCard, has showCardInfo fill amountList,
 * and ends by sending a level through updateState. showTip must run before onStart and before any
 * read finishes, because both branch on the source it stores. The coupon methods build on the
 * amountList that showCardInfo produces.
 */
package com.gardatec.android.qqplugin.buscard;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.request.InitEngine;
import com.gardatec.android.qqplugin.request.NoticeQueryRequest;
import com.gardatec.android.qqplugin.request.OrderQueryRequest;
import com.gardatec.android.qqplugin.request.PutOrderEngine;
import com.gardatec.android.qqplugin.request.QueryCloudBalanceEngine;
import com.gardatec.android.qqplugin.request.QueryEventEngine;
import com.gardatec.android.qqplugin.request.WhitelistEngine;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.handler.LocationCallback;
import com.gardatec.android.qqplugin.handler.NfcCallback;
import com.gardatec.android.qqplugin.handler.NfcHandler;
import com.gardatec.android.qqplugin.handler.QueryEventCallback;
import com.gardatec.android.qqplugin.handler.SessionListener;
import com.gardatec.android.qqplugin.handler.SessionStore;
import com.gardatec.android.qqplugin.entity.CardInfoEntity;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.entity.LoginInfo;
import com.gardatec.android.qqplugin.view.InitView;
import com.gardatec.android.qqplugin.view.PayView;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardEventListener;
import com.gardatec.android.qqplugin.nfc.CardReadResult;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.nfc.SPEC;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.CardParams;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.UiHelper;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tencent.com.cftutils.DesEncUtil;

public class TransitPayPresenter extends BusCardParams implements CardOperations, CardEventListener {

	static String TAG = TransitPayPresenter.class.getSimpleName();
	PayView view;
	/**
	 * Always refers to this presenter itself; the constructor assigns it.
	 */
	CardLifecycle presenterRef;
	Activity activity;
	InitView pageHost;
	/**
	 * Latest card read handed over by a FINISHED event. It stays in place when a later FINISHED
	 * event carries no argument, and processCardRead, openQrWebView, recordTransaction and refresh
	 * all read from it.
	 */
	private CardReadResult readResult;
	private SessionListener loginStore;
	private NfcCallback nfcIntentHandler;
	private String[] amountStrings;
	/**
	 * Top-up amounts filled by showCardInfo from the card's pay amounts. It is null until then and
	 * is never cleared afterwards; parseCouponData and showDialog do nothing without it.
	 */
	private List<Long> amountList;
	/**
	 * Coupons parsed by parseCouponData from coupon_detail_list. It is set only while amountList
	 * is non-null, and parseCouponData and onStop clear it again. updateBalance and reset do
	 * nothing while it is null.
	 */
	private com.google.gson.n couponList;
	/**
	 * The coupon applied to the amount list. parseCouponData picks it by recommended id and
	 * updateBalance by the caller's id; showDialog and onStop clear it, and reset uses it to mark
	 * the selected entry.
	 */
	private com.google.gson.r selectedCoupon;

	private String zeroValue = "0";

	CardApp currentCard;
	private InitEngine balanceQuery = null; // 初始化接口
	private QueryEventEngine noticeRequest = null;
	private WhitelistEngine whiteListRequester = null; // whiteList接口
	private PutOrderEngine payReporter = null; // 支付接口
	private OrderQueryRequest couponRequest = null;
	private QueryCloudBalanceEngine refundRequest = null;
	private NoticeQueryRequest noticeQuery = null; // 站内消息接口

	/**
	 * One handler shared by all seven request engines; onStop must pass this same instance to
	 * removeCallback.
	 */
	private QueryResponseHandler queryCallback = null;
	QueryEventCallback payProcessor;
	com.google.gson.n extraJson = null;
	private String sourceActivity;
	/**
	 * Never reassigned in this class; it is forwarded to CardParams.addPageParams and
	 * showFeedDialog and returned by getCardType.
	 */
	int refreshMode = 0;

	/**
	 * Sent as the protocols field of every order; this class never assigns it.
	 */
	String protocols;

	public TransitPayPresenter(PayView view, InitView pageHost, Activity activity) {

		super(activity);
		this.loginStore = new SessionStore(activity);
		this.nfcIntentHandler = new NfcHandler(activity);
		this.payProcessor = new LocationCallback(activity, view);

		this.view = view;
		this.pageHost = pageHost;
		this.activity = activity;
		presenterRef = this;

		// 初始化请求
		balanceQuery = new InitEngine(activity.getApplicationContext());
		noticeRequest = new QueryEventEngine(activity.getApplicationContext());
		whiteListRequester = new WhitelistEngine(
				activity.getApplicationContext());
		payReporter = new PutOrderEngine(activity.getApplicationContext());
		couponRequest = new OrderQueryRequest(
				activity.getApplicationContext());
		refundRequest = new QueryCloudBalanceEngine(
				activity.getApplicationContext());
		noticeQuery = new NoticeQueryRequest(activity.getApplicationContext());
		queryCallback = new QueryResponseHandler(this);

		// 添加通用回调
		balanceQuery.addCallback(queryCallback);
		noticeRequest.addCallback(queryCallback);
		whiteListRequester.addCallback(queryCallback);
		payReporter.addCallback(queryCallback);
		couponRequest.addCallback(queryCallback);
		refundRequest.addCallback(queryCallback);
		noticeQuery.addCallback(queryCallback);

	}

	/**
	 * Returns null unless the activity, the cached preferences and a read with at least one app
	 * are all present. Only app 0 is used: its card number fills both card_inner_no and
	 * card_face_no, while card_no comes from the read result itself. A missing cached uin becomes
	 * an empty string.
	 */
	private ArrayMap<String, String> buildCardParams(CardReadResult readResult) {

		ArrayMap<String, String> map = null;
		if (null != this.activity && null != this.prefs && null != readResult
				&& 0 != readResult.getAppCount()) {
			CardApp app =  readResult.getApp(0);
			map = new ArrayMap<String, String>();
			map.put("uin", prefs.getString("SP_CACHE_UIN", ""));
			map.put("city_code", String.valueOf(app.getCityCode()));
			map.put("card_type", app.getCardType());
			map.put("card_no", readResult.getCardNo());
			map.put("card_inner_no", app.getCardNo());
			map.put("card_face_no", app.getCardNo());
			map.put("balance_type", "background");


			map.put("client_env", DeviceInfo.buildClientEnv(activity.getApplicationContext()));
		}
		return map;
	}

	/**
	 * Clears the previous coupon state. When has_coupon is set, it parses coupon_detail_list,
	 * finds the recommended coupon in it and rebuilds the amount list with that coupon applied;
	 * otherwise only pay_hint is shown as a tip. Without amountList from showCardInfo, nothing
	 * past the clearing happens.
	 */
	private void parseCouponData(com.google.gson.r dataObject) {
		long everyDcCount = 0L;
		String couponId = null;
		String hintInfo = null;
		couponList = null;
		selectedCoupon = null;
		com.google.gson.t hasCoupon = null;
		long discount = 0l;
		long couponAmount = 0;
		try {
			if (dataObject != null && amountList != null) {
				hasCoupon = dataObject.c("has_coupon");
				// Only when has_coupon's f() equals 1 does the coupon path run; a missing node or
				// any other value falls through to pay_hint.
				if (hasCoupon != null && hasCoupon.f() == 1) {
					com.google.gson.s parser = new com.google.gson.s();
					String couponDetailList = Utils.getStringFromJson(dataObject,
							"coupon_detail_list", "");
					if (!Utils.isEmpty(couponDetailList)) {
						couponList = parser.a(couponDetailList).m();
					}
					if (couponList != null) {
						String recommendCoupon = Utils.getStringFromJson(dataObject,
								"recommend_coupon", "");
						if (!Utils.isEmpty(recommendCoupon)) {
							com.google.gson.r recommendObject = parser
									.a(recommendCoupon).l();
							if (recommendObject != null) {
								couponId = Utils.getStringFromJson(recommendObject, "id",
										"");
								if (!TextUtils.isEmpty(couponId)) {
									// The first coupon whose id equals the recommended id wins.
									// Null entries and entries without an id are skipped, and with
									// no match the displayed list is left as it was.
									for (int i = 0; i < couponList.a(); i++) {
										com.google.gson.r coupon =  null;
										if(couponList.a(i)!=null){
											coupon = couponList.a(i).l();
										}
										if (coupon != null && coupon.c("id") != null && couponId.equals(coupon.c("id").c())) {
											selectedCoupon = coupon;
											break;
										}
									}
								}
								if (selectedCoupon != null) {
									com.google.gson.t tempNodeValue = selectedCoupon.c("min_pay_amt");
									if (tempNodeValue != null && !TextUtils.isEmpty(tempNodeValue.c())) {
										// A min_pay_amt that is not a plain integer throws here;
										// the catch below then reports the data and hides the pay
										// button.
										everyDcCount = Long
												.parseLong(tempNodeValue.c());
									}
									couponAmount = Utils.getLongFromJson(
											selectedCoupon, "amount", 0);
									couponId = Utils.getStringFromJson(
											selectedCoupon, "id", "");
									hintInfo = Utils.getStringFromJson(
											selectedCoupon, "use_text", "");
									Iterator<Long> iterator = amountList.iterator();
									ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
									while (iterator.hasNext()) {
										long amount = iterator.next();
										HashMap<String, String> map = new HashMap<String, String>();
										discount = 0;
										// An amount gets coupon fields only if it reaches
										// min_pay_amt and also exceeds the coupon amount. For
										// example, with min_pay_amt 100 and coupon 200, 2000 shows
										// 1800, 50 falls below the minimum, and 200 only equals
										// the coupon; both of the latter keep just their amount.
										if (amount >= everyDcCount) {
											discount = amount;
											if (amount > couponAmount) {
												discount = amount - couponAmount;
												map.put("show_amount", discount + "");
												map.put("coupon_id", couponId);
												map.put("coupon_amount", couponAmount + "");
											}
										}
										map.put("amount", amount + "");
										list.add(map);
									}
									// The last argument is true when at most one coupon was
									// parsed.
									view.freshPayAmountList(list, hintInfo, couponList.a()<=1);
								}
							}
						}
					}
				} else {
					String payHint = Utils.getStringFromJson(dataObject,
							"pay_hint", "");
					view.setInfoTips(payHint);

				}
			}
		} catch (Exception ex) {
			// Any failure, including malformed JSON or a bad number, is reported together with the
			// raw data and leaves the pay button hidden.
			ReportFacade.getInstance().reportException(
					ex,
					"searchHongbao;dataObject="
							+ (dataObject != null ? dataObject.toString() : ""),
					null);
			view.hidePayBtn();
		}

	}

	/**
	 * Posts a signed notice query for the current card's city. It needs noticeQuery, prefs and
	 * currentCard plus a cached skey and uin; if any is missing, it only reports an exception.
	 */
	private void queryNotice() {
		if (null != noticeQuery && null != this.prefs && null != currentCard) {
			String skey = prefs.getString("SP_CACHE_SKEY", null);
			String uin = prefs.getString("SP_CACHE_UIN", null);
			if (!Utils.isEmpty(skey) && !Utils.isEmpty(uin)) {
				long time = System.currentTimeMillis();
				ArrayMap<String, String> map = new ArrayMap<String, String>();
				map.put("uin", uin);
				map.put("qq_ver", AppConfig.version);
				map.put("skey", skey);
				map.put("skey_type", "2");

				map.put("client_env", DeviceInfo.buildClientEnv(activity.getApplicationContext()));

				map.put("city_code", String.valueOf(currentCard.getCityCode()));
				map.put("time", String.valueOf(time));
				// The sign covers every field gathered so far and is added last, so it never signs
				// itself. Its first argument is time % 16: a time ending in 4567 gives 7, because
				// 10000 is a multiple of 16.
				String sign = SignUtil.md5SignMap(
						(int) (time % 16L), map);
				map.put("sign", sign);
				noticeQuery.postRequest(currentCard.getCityCode(), AppConfig.noticeUrl, map);
			} else {
				ReportFacade.getInstance().reportException(null, "Query Notice skey or uin is null", null);
			}
		} else {
			ReportFacade.getInstance().reportException(null, "Query Notice params is null", null);
		}
	}

	/**
	 * Writes the given level, a city code and an activity URL into the view's whitelist entity and
	 * sends it. The city code comes from currentCard, else readResult, else 0. The URL becomes an
	 * empty string when there is no read or the read has none. processCardRead passes -1, 0, 1, 2
	 * or 3.
	 */
	@Override
	public void updateState(int state) {
		CardInfoEntity cardInfo = view.getWhiteListInfoEntity();
		cardInfo.setLevel(state);
		int cityCode=0;

		if(currentCard != null){
			cityCode = currentCard.getCityCode();
		}else if (readResult != null) {
			cityCode = readResult.getCityCode();
		}

		cardInfo.setSortOrder(cityCode);
		cardInfo.setActUrl(readResult == null ? "" : readResult.getActUrl() == null ? "" : readResult.getActUrl());

		whiteListRequester.requestWhitelist(cardInfo);
	}

	/**
	 * Drives the read dialog: READING shows progress, ERROR closes it and reports failure, and
	 * FINISHED closes it, hides the cloud balance and routes the read by sourceActivity. Nothing
	 * happens while view is null.
	 */
	@Override
	public void onNfcEvent(SPEC.EVENT event, Object... arg) {
		if (view != null) {
			if (event == SPEC.EVENT.READING) {
				view.showReadCardProgressDialog();

			} else if (event == SPEC.EVENT.FINISHED) {// 文件读取完成
				view.closeDialog();
				view.hideCloudBalance();
				// arg[0] must be a CardReadResult or the cast throws. With no argument, the
				// previous readResult is kept and processed again.
				if (arg != null && arg.length > 0) {
					readResult = (CardReadResult) arg[0];
				}
				if (readResult == null) {
					view.onReadCardFailed();
				} else {
					// BusCardActivity shows the card and FriendsActivity opens the web view with
					// scene id Friends; any other source gets no further step.
					if ("BusCardActivity".equals(sourceActivity)) {
						processCardRead();
					} else if ("FriendsActivity".equals(sourceActivity)) {
						openQrWebView("Friends");
					}
				}
			} else if (event == SPEC.EVENT.ERROR) {
				view.closeDialog();
				view.onReadCardFailed();
			}
		}

	}

	@Override
	public void handleNfcCard(NfcManager nfcManager, Intent intent) {
		if (nfcIntentHandler != null) {
			nfcIntentHandler.handleIntent(nfcManager, intent, this);
		}
	}

	@Override
	public void showMessage(String uin) {
		if (this.payProcessor != null) {
			this.payProcessor.queryEvent(uin, noticeRequest);
		}

	}

	/**
	 * Builds and sends an order record. currentCard, readResult and prefs are dereferenced without
	 * checks, so a completed card read must come first.
	 */
	@Override
	public void recordTransaction(String payMethod, long amount, String couponId, long couponDiscount) {
		if (payProcessor != null) {
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			map.put("version", "1.0");
			map.put("qq_ver", AppConfig.version);

			// For reservoir payments the coupon is dropped whatever the caller passed: coupon_id
			// is sent empty and coupon_amount as 0. pay_fee is the plain amount in both branches.
			if (!TextUtils.isEmpty(payMethod) && payMethod.equals("reservoir")) {
				couponId = "";
				couponDiscount = 0;
				map.put("pay_fee", amount + "");
			} else {
				map.put("pay_fee", amount + "");
			}
			map.put("balance", String.valueOf(currentCard.getBalance()));

			map.put("device_id", DeviceInfo.getDeviceId2(activity.getApplicationContext()));
			map.put("device_type", DeviceInfo.getModelSafe());
			map.put("city_code", currentCard.getCityCode() + "");
			map.put("card_id", readResult.getCardNo());
			map.put("uin", prefs.getString("SP_CACHE_UIN", null));
			map.put("card_phy_type", currentCard.getCardType());
			map.put("coupon_id", couponId);
			map.put("coupon_amount", couponDiscount + "");
			map.put("ats", readResult.getAts());
			map.put("rapdu", readResult.getRapdu());
			map.put("protocols", protocols);
			map.put("pay_method", payMethod);
			String strChannelID = EncryptLruCache.getInstance(activity.getApplicationContext()).getString("cache_from_channelid_bi", 0);
			String strAppID = EncryptLruCache.getInstance(activity.getApplicationContext()).getString("cache_from_actid", 0);
			map.put("channel_id", strChannelID);
			map.put("act_id", strAppID);

			payReporter.putOrder(map);
		}
	}

	/**
	 * Returns true only for a non-empty qq_version extra, which it stores in the static
	 * AppConfig.version that later notice and order requests send as qq_ver. Otherwise the stored
	 * version is left unchanged.
	 */
	@Override
	public boolean handleIntent(Intent intent) {
		boolean isValid = false;
		if (null != intent && intent.hasExtra("qq_version")) {
			String qqVersion = intent.getStringExtra("qq_version");
			if (!Utils.isEmpty(qqVersion)) {
				AppConfig.version = qqVersion;
				return true;
			}
		}
		return isValid;
	}

	/**
	 * Sends the init request with the inherited buildParams(), and sends the order query only for
	 * the BusCardActivity source. sourceActivity is dereferenced here, so showTip must have been
	 * called first.
	 */
	@Override
	public void onStart() {
		if (view != null && balanceQuery != null) {
			balanceQuery.requestInit(buildParams(), 0);
			if (sourceActivity.equals("BusCardActivity")) {
				couponRequest.queryOrder();
			}
		}
	}

	@Override
	public void onStop() {
		// 移除通用回调
		this.noticeRequest.removeCallback(queryCallback);
		this.noticeQuery.removeCallback(queryCallback);
		this.balanceQuery.removeCallback(queryCallback);
		this.whiteListRequester.removeCallback(queryCallback);
		this.payReporter.removeCallback(queryCallback);
		this.couponRequest.removeCallback(queryCallback);
		this.refundRequest.removeCallback(queryCallback);
		// Clearing the coupon state turns updateBalance and reset into no-ops until
		// parseCouponData runs again.
		couponList = null;
		selectedCoupon = null;
	}

	/**
	 * Stores the caller's value as sourceActivity. That value decides how onNfcEvent routes a
	 * finished read and whether onStart queries orders, and getUin returns it.
	 */
	@Override
	public void showTip(String pageimpre) {
		this.sourceActivity = pageimpre;
	}

	@Override
	public void onPause() {
		if (view != null) {
			view.onNfcManaerResume();
			view.closeDialog();

		}
	}

	/**
	 * Selects the coupon with the given id and rebuilds the amount list around it. It does nothing
	 * for an empty id or before coupons are loaded.
	 */
	@Override
	public void updateBalance(String couponId) {
		if (couponList == null || TextUtils.isEmpty(couponId)) {
			return ;
		}
		// If no coupon matches, selectedCoupon keeps its earlier value and the list is rebuilt
		// around that one.
		for (int i = 0; i < couponList.a(); i++) {
			com.google.gson.r coupon =  null;
			if(couponList.a(i)!=null){
				coupon = couponList.a(i).l();
			}
			if (coupon != null && coupon.c("id") != null && couponId.equals(coupon.c("id").c())) {
				selectedCoupon = coupon;
				break;
			}
		}

		if(selectedCoupon != null){
			com.google.gson.t tempNodeValue = selectedCoupon.c("min_pay_amt");

			long everyDcCount = tempNodeValue!=null && !TextUtils.isEmpty(tempNodeValue.c()) ? Long
					.parseLong(tempNodeValue.c()) : 0;
			long couponAmount = Utils.getLongFromJson(selectedCoupon, "amount",	0);
			couponId = Utils.getStringFromJson(selectedCoupon, "id", "");
			String hintInfo = Utils.getStringFromJson(selectedCoupon, "use_text",	"");

			// amountList is non-null here, because couponList is only ever set while amountList
			// exists and amountList is never cleared.
			Iterator<Long> iterator = amountList.iterator();
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			while (iterator.hasNext()) {
				long amount = iterator.next();
				HashMap<String, String> map = new HashMap<String, String>();

				long discount = 0;
				// Every amount at or above min_pay_amt gets coupon fields, with no comparison
				// against the coupon amount. For example, min_pay_amt 1000 and coupon 200 turn
				// 1000 into show_amount 800 and leave 500 plain.
				if (amount >= everyDcCount) {
					discount = amount - couponAmount;
					map.put("show_amount", discount + "");
					map.put("coupon_id", couponId);
					map.put("coupon_amount", couponAmount + "");
				}
				map.put("amount", amount + "");
				list.add(map);
			}
			view.freshPayAmountList(list, hintInfo, couponList.a()<=1);
		}
	}


	@Override
	public void onDestroy() {
		if (view != null) {
			view.onNfcManagerPause();
		}
	}

	/**
	 * Resets the amount list to plain amounts with empty coupon fields, shows tips as the hint and
	 * drops the selected coupon. Before showCardInfo has built amountList it does nothing. The
	 * last argument is true when there are no coupons or only one.
	 */
	@Override
	public void showDialog(String tips) {
		if (amountList != null) {
			Iterator<Long> iterator = amountList
					.iterator();
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			while (iterator.hasNext()) {
				long amount = iterator.next();
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("amount", amount + "");
				map.put("show_amount", "");
				map.put("coupon_id", "");
				map.put("coupon_amount", "");
				list.add(map);
			}

			view.freshPayAmountList(list, tips, couponList == null || couponList.a()<=1);
			selectedCoupon = null;
		}
	}

	/**
	 * Opens the page named by cardinfo_url in the login JSON, passing login and device details
	 * and, when available, card details as parameters. It returns silently when the login JSON or
	 * its referer is empty.
	 */
	public void openQrWebView(String sceneId) {
		String qrstring = "";
		String cardInfoUrl = "";
		try {
			LoginInfo loginInfo = view.getLoginInfo();
			String loginJson = loginInfo.getJson();
			if (Utils.isEmpty(loginJson)) {
				return;
			}
			com.google.gson.r responseObject = new com.google.gson.s()
					.a(loginJson).l();
			cardInfoUrl = responseObject.b("cardinfo_url").c();
			qrstring = responseObject.b("qrstring").c();
			String referer = responseObject.b("referer").c();
			if (Utils.isEmpty(referer)) {
				return;
			}

			// isNoPip is true only when a read exists but has no usable app 0. That case sends
			// scene 21 without card fields; otherwise scene 20 is sent with full card details.
			boolean isNoPip = true;
			if (readResult != null) {
				if (readResult.getAppCount() != 0) {
					// This also makes app 0 of the read the currentCard that later calls use.
					currentCard = readResult.getApp(0);
					if (currentCard != null && !currentCard.isUnavailable()) {
						isNoPip = false;
					}
				}
			} else {
				isNoPip = false;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usenfc", "1");
			params.put("uin", loginInfo.getUin());
			params.put("skey", loginInfo.getSkey());
			params.put("skey_type", loginInfo.getSkeyType());
			// Only qrstring, deviceinfo, card_name and rapdu are URL-encoded as UTF-8; the other
			// values are sent as they are.
			params.put("qrstring", URLEncoder.encode(qrstring, "UTF-8"));
			params.put("timestamp", String.valueOf(System.currentTimeMillis()));
			params.put("deviceinfo", URLEncoder.encode(DeviceInfo.buildClientEnv(activity.getApplicationContext()), "UTF-8"));

			if (isNoPip) {
				params.put("scene", "21");
			} else {
				params.put("card_face_no", currentCard.getCardNo());
				params.put("card_no", readResult.getCardNo());
				params.put("card_type", currentCard.getCardType());
				params.put("card_name",
						URLEncoder.encode(currentCard.getCardName(), "UTF-8"));

				String element = String.valueOf(currentCard.getCityCode());
				params.put("city_code",
						element);
				params.put("card_balance",
						Utils.fenToYuan(String.valueOf(currentCard.getBalance()), 2));
				params.put("card_inner_no", this.readResult.getCardInnerNo());
				params.put("scene", "20");

				// The raw APDU response from the read is DES-encrypted before it is encoded and
				// sent.
				DesEncUtil descrypt = new DesEncUtil();
				descrypt.encryptDes(0, this.readResult.getRapdu());
				String apdu_resp = descrypt.getDesEncResult();

				params.put("rapdu", URLEncoder.encode(apdu_resp, "UTF-8"));
			}
			CardParams.addPageParams(params , this.refreshMode);

			view.gotoQQWebView(cardInfoUrl, params,
					"SIGN_KEY_PLACEHOLDER", true);
		} catch (UnsupportedEncodingException ex) {
			ReportFacade.getInstance().reportException(ex, "url="+(cardInfoUrl !=null ? cardInfoUrl.toString() : ""), null);
		} catch (Exception ec) {
			ReportFacade.getInstance().reportException(ec, "url="+(cardInfoUrl !=null ? cardInfoUrl.toString() : ""), null);
		}

	}

	/**
	 * Returns false when there is no view, or when the login info has an empty skey, in which case
	 * the session dialog is shown. Otherwise the login info is handed to the session store and
	 * true is returned.
	 */
	@Override
	public boolean isLoggedIn() {
		boolean isValid = false;
		if (view != null) {
			LoginInfo loginInfo = view.setLoginIfo();
			if (Utils.isEmpty(loginInfo.getSkey())) {
				view.showSessionExceptionDialog(activity);
			} else {
				this.loginStore.onLogin(loginInfo);
				isValid = true;
			}

		}
		return isValid;
	}

	/**
	 * Passes app 0's transaction logs to the log page, so it needs a read with at least one app.
	 */
	@Override
	public void refresh() {
		if (this.view != null) {
			String[] tansactionArray = this.readResult.getApp(0).getTransLogs();
			this.view.goCardTransLogPage(tansactionArray);
		}
	}

	/**
	 * Builds the balance page for currentCard: it converts the balance for display, turns the
	 * pipe-separated pay amounts into amountList and shows them with empty coupon fields. If the
	 * converted balance is empty, only a failure toast is shown and amountList is left as it was.
	 */
	public void showCardInfo(String cardInfo) {
		if (view != null) {
			LogUtil.logDebug("CFT", "====showPageInfo=====");
			String amount = currentCard.getBalance() + "";
			String balance = Utils.fenToYuan(amount, 2);
			LogUtil.logDebug("CFT", "====balance=====" + balance);
			if (Utils.isEmpty(balance)) {
				balance = activity.getString(R.string.tenpay_getbalance_failed);
				UiHelper.showToast(activity, balance,
						Toast.LENGTH_LONG);
			} else {
				amountList = new ArrayList<Long>();
				String amountStrings = currentCard.getPayAmounts();
				// 根据金额和余额计算能充的最小金额
				long minPayAmount = 0;
				if (currentCard.getMinAmount() > 0) {
					long temp = Long.valueOf(Utils.yuanToFen(""
							+ currentCard.getMinAmount()));
					minPayAmount = temp - currentCard.getBalance();
				}
				if (!TextUtils.isEmpty(amountStrings)) {
					// Empty pieces are skipped, so "10|20||50" yields three amounts. A non-empty
					// piece whose converted value is not a number makes Long.valueOf throw, and
					// nothing here catches it.
					this.amountStrings = amountStrings.split("\\|");
					if (this.amountStrings != null) {
						for (int i = 0; i < this.amountStrings.length; i++) {
							String amountStr = this.amountStrings[i];
							if (!TextUtils.isEmpty(amountStr)) {
								long amount1 = Long
										.valueOf(Utils.yuanToFen(amountStr));
								amountList.add(amount1);
							}
						}
					}
				}

				Iterator<Long> iterator = amountList.iterator();
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				while (iterator.hasNext()) {
					long amount1 = iterator.next();
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("amount", "" + amount1);
					map.put("show_amount", "");
					map.put("coupon_id", "");
					map.put("coupon_amount", "");
					list.add(map);
				}
				view.freshPayAmountList(list, null, false);
				view.showCardInfoPage();
				view.setBalanceTxt(balance);

				String balanceStr = activity.getString(R.string.tenpay_accountbalance);
				// The card info text is only set when the caller supplies some; processCardRead
				// passes the card number.
				if (!Utils.isEmpty(cardInfo)) {
					view.setCardInfoTxt(String.format(balanceStr, cardInfo));
				}
				String cardName = currentCard.getCardName();
				if (!Utils.isEmpty(cardName)) {
					view.setCardName(cardName);
				}
				UiHelper.showToast(activity,activity.getString(R.string.tenpay_getbalance_success),
						Toast.LENGTH_LONG);

				String strActID = EncryptLruCache.getInstance(activity.getApplicationContext())
						.getString("cache_from_actid", 0);
				String h5Url = EncryptLruCache.getInstance(activity.getApplicationContext())
						.getString("cache_from_h5url", 0);
				// An empty cached h5 URL is reported as "1000" instead.
				if (TextUtils.isEmpty(h5Url)) {
					h5Url = "1000";
				}
				ReportFacade.getInstance().reportAction(
						ReportConstant.ModuleEventName.QEUERYSUCCESS, strActID, h5Url, 2000, 0);
			}
		}
	}

	@Override
	public String getCardNo() {
		return currentCard == null?"":currentCard.getCardName();
	}

	@Override
	public CardApp getNfcReader() {
		return currentCard;
	}

	@Override
	public String getUin() {
		return sourceActivity;
	}

	/**
	 * Builds one selectable entry per parsed coupon and opens the coupon selector with them. Each
	 * entry keeps the coupon amount as text, the entry whose id matches selectedCoupon is marked
	 * 1, and the coupon type is always 1. Nothing opens while couponList is null.
	 */
	@Override
	public void reset() {
		ArrayList<HongBaoEntity> hongbaoList = new ArrayList<HongBaoEntity>();
		if (couponList != null) {
			for (int i = 0; i < couponList.a(); i++) {
				com.google.gson.r coupon =  null;
				if (couponList.a(i)!=null){
					coupon = couponList.a(i).l();
				}
				// Null coupon entries are skipped rather than shown as blanks.
				if (coupon == null)
					continue;
				String couponId = Utils.getStringFromJson(coupon, "id", "");
				String tempdiscount = Utils.getStringFromJson(coupon, "amount",	"");
				HongBaoEntity entity = new HongBaoEntity();
				entity.setId(couponId);
				if (TextUtils.isEmpty(tempdiscount)) {
					tempdiscount = "";
				}
				entity.setAmount(tempdiscount);
				if (selectedCoupon != null && selectedCoupon.c("id") !=null && selectedCoupon.c("id").c().equals(couponId)) {
					entity.setSelected(1);
				} else {
					entity.setSelected(0);
				}
				entity.setName(Utils.getStringFromJson(coupon, "name", ""));
				entity.setInvalidTimeText(Utils.getStringFromJson(coupon, "invalid_time_text",""));
				entity.setMinPayAmtText(Utils.getStringFromJson(coupon, "min_pay_amt_text", ""));
				entity.setCouponType(1);
				hongbaoList.add(entity);
			}
			this.view.startHongbaoSelectActivity(hongbaoList);
		}

	}
	
	@Override
	public int getCardType(){
		return this.refreshMode;
	}

	@Override
	public com.google.gson.n getExtraJson()
	{
		return this.extraJson;
	}

	/**
	 * Turns the stored read into a screen and a whitelist level. A missing or invalid read shows
	 * nothing and reports -1, and a read with no apps shows the unsupported toast and reports -1.
	 * A missing app 0 reports 1 and an unavailable one 3. A supported card reports 0 and either
	 * shows its balance or opens its redirect URL, and an unsupported one reports 2 and shows the
	 * feedback dialog.
	 */
	public void processCardRead() {

		if (view == null) {
			return;
		}
		int level = -1;
		// Nothing is shown here; level stays -1 and is still reported at the end.
		if (readResult == null || !readResult.isValid()) {
		} else if (readResult.getAppCount() == 0) {
			view.setDefaultView();
			view.closeDialog();
			UiHelper.showToast(activity,
					activity.getString(R.string.tenpay_bus_nfc_unenable),
					Toast.LENGTH_LONG);
		} else {
			currentCard = readResult.getApp(0);
			if (currentCard == null || currentCard.isUnavailable()) {
				level = currentCard != null ? (currentCard.isUnavailable() ? 3 : -1) : 1;
				view.setDefaultView();
				view.closeDialog();
				view.onReadCardFailed();
			} else {
				LogUtil.logDebug("CFT", "---mApp---" + currentCard);
				if (currentCard.isSupported()) {
					String url = currentCard.getRedirectUrl();
					if (TextUtils.isEmpty(url)) {
						level = 0;
						showCardInfo(currentCard.getCardNo());
						if (currentCard.getCityCode() == this.readResult.getApp(0).getCityCode()) {
							// Hides the notice area and requests fresh notices for the card's
							// city.
							view.hideNotice();
							queryNotice();
						}

						String cardNum = currentCard.getCardNo();
						if (currentCard.hasCloudBalance()) {
							// The cloud balance query is keyed by the last four characters of the
							// card number read as an int, so a number ending 0123 gives 123. The
							// number must end in at least four digits, or this throws.
							int temp = Integer.parseInt(cardNum.substring(cardNum.length() - 4));
							ArrayMap<String, String> params = buildCardParams(this.readResult);
							this.refundRequest.queryCloudBalance(temp, params);
						}
					} else {
						level = 0;
						view.gotoQQWebView(url, null, true);
					}
				} else {
					level = 2;
					view.setDefaultView();
					view.closeDialog();
					view.showFeedDialog(this.refreshMode);

					String strActID = EncryptLruCache
							.getInstance(activity.getApplicationContext())
							.getString("cache_from_actid",
									0);
					String h5Url = EncryptLruCache
							.getInstance(activity.getApplicationContext())
							.getString("cache_from_h5url", 0);
					ReportFacade.getInstance().reportAction(
							ReportConstant.ModuleEventName.SHOW, strActID,
							h5Url, 1700, 0);
				}
			}
		}
		// When the read is invalid, currentCard is not replaced, so the refund flag comes from an
		// earlier read's card if there was one.
		if (currentCard != null) {
			view.setRefundFlg(currentCard.getRefundFlag());
		}
		// Every path, including an invalid read, ends with a whitelist update at the chosen level.
		updateState(level);
	}
}
