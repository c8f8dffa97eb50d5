/*
 * Walks a JSON array of per-city card configurations against a card, one entry at a time, until
 * one fits or the card is gone. For each entry it records city_code, lets the subclass read UI
 * settings, then calls doProcessing, which can fill the shared instruction list. doEndParser runs
 * only when doProcessing returns true, and it ends the walk by returning true. Helpers send those
 * instructions to the card and call AlgorithmUtil methods named by the configuration through
 * reflection.
 */
package com.gardatec.android.qqplugin.nfc.pboc;

import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.IcCard;
import com.gardatec.android.qqplugin.nfc.Iso7816.Response;
import com.gardatec.android.qqplugin.nfc.Iso7816.StdTag;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfigParser {

	protected int mConfigCityCode;

	protected CardApp createApplication() {
		return new CardApp();
	}

	protected void parserConfig(StdTag stdTag, String config, CardApp app, IcCard card) throws JSONException,
			IOException {
		// Created once before the loop, so instructions added for one entry are still present when
		// later entries are processed.
		JSONArray insetSet = new JSONArray();
		JSONArray jArr = new JSONArray(config);
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject obj = jArr.getJSONObject(i);
			// Overwritten for each entry, so it holds the last entry reached; a missing city_code
			// gives 0.
			mConfigCityCode = obj.optInt("city_code");
			LogUtil.d("CFT", "cityCode: " + mConfigCityCode);
			doParseUiCfg(app, obj);
			JSONObject jConf = obj.optJSONObject("conf");
			JSONArray jInst = obj.optJSONArray("inst");

			boolean isCardConfigFlg = doProcessing(app, jInst, jConf, insetSet, stdTag, card);
			// An isLeave of 1 stops the walk before doEndParser or any later entry can send more
			// card commands.
			if (app.getIsLeave() == 1) {
				break;
			}

			if (isCardConfigFlg) {
				if (doEndParser(app, card, insetSet)) {
					break;
				}
			}
		}
	}

	protected abstract boolean doProcessing(CardApp app, JSONArray jInst, JSONObject jConf, JSONArray insetSet,
			StdTag stdTag, IcCard icCard) throws JSONException, IOException;

	protected abstract void doParseUiCfg(CardApp app, JSONObject obj);

	protected abstract boolean doEndParser(CardApp cardApp, IcCard icCard, JSONArray insetSet);

	/**
	 * <code>initFlage</code> Charging initialization parameters
	 * 
	 * @param cardApp
	 * @param jsonObject
	 * @throws JSONException
	 */
	protected void initFlage(CardApp cardApp, JSONObject jsonObject) throws JSONException {
		// Every key but recharge_count is required: a missing one throws JSONException and leaves
		// the setters already run applied; recharge_count falls back to 0.
		cardApp.setRechargeFlg(jsonObject.getInt("recharge_flag"));
		cardApp.setBalanceLimit(jsonObject.getInt("balance_limit"));
		cardApp.setBalanceLimitFlg(jsonObject.getInt("balance_limit_flg"));
		cardApp.setRechargeTypeFlg(jsonObject.getInt("recharge_type"));
		cardApp.setRechargeCheckFlg(jsonObject.getInt("recharge_check"));
		cardApp.setConsumeCheckFlg(jsonObject.getInt("consume_check"));
		cardApp.setRefundFlg(jsonObject.getInt("refund_flg"));
		cardApp.setRedicard_count(jsonObject.getInt("redicard_count"));
		cardApp.setRechargeInitFlg(jsonObject.getInt("recharge_init"));
		cardApp.setCurrency(jsonObject.getString("currency"));
		cardApp.setReportDoubtFlg(jsonObject.getInt("report_doubt_flg"));
		cardApp.setIsUploadExceptionRapdu(jsonObject.getInt("upload_flg"));
		cardApp.setRechargeCount(jsonObject.optInt("recharge_count"));
	}

	/**
	 * <code>selectCardConfig</code> select is able to match the configuration
	 * of the card
	 * 
	 * @param cardApp
	 * @param insetSet
	 * @param stdTag
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 */
	protected boolean selectCardConfig(CardApp cardApp, JSONArray insetSet, StdTag stdTag) throws JSONException,
			IOException {
		boolean isSetRechargeFlgOk = false;
		// Only the first instruction is sent, and only while the app is not yet supported. The
		// result is true only when this call got an OK reply, so an app that is already supported
		// returns false.
		if (!cardApp.isSupport()) {
			JSONObject jObj = insetSet.getJSONObject(0);
			String capdu = jObj.getString("inst");
			Response rapdu = Utils.execCapdu(stdTag, capdu);

			if (rapdu == null) {
				cardApp.setSupport(false);
			} else if (rapdu.isOkey()) {
				cardApp.setSupport(true);
				isSetRechargeFlgOk = true;
			} else if (rapdu.isUnKnow()) {
				cardApp.setSupport(false);
				cardApp.setIsLeave(1);
			} else {
				cardApp.setSupport(false);
			}
		}

		return isSetRechargeFlgOk;
	}

	/**
	 * <code>getRapduParam</code> to send commands, the return values to receive
	 * 
	 * @param insetSet
	 * @param stdTag
	 * @param cardApp
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 */
	protected StringBuilder getRapduParam(JSONArray insetSet, StdTag stdTag, CardApp cardApp) throws JSONException,
			IOException {
		// Sends every instruction in order, even after an unknown reply marks the card as left;
		// hasException ends up set by the last reply that was not unknown. Each reply's text is
		// followed by a bar, and a null reply gives empty text, so replies X and null give X||.
		StringBuilder rapdsBd = new StringBuilder();
		for (int m = 0; m < insetSet.length(); m++) {
			JSONObject jobj = insetSet.getJSONObject(m);
			String capdu = jobj.getString("inst");
			Response rapdsTemp = Utils.execCapdu(stdTag, capdu);

			if (rapdsTemp != null && rapdsTemp.isOkey()) {
				cardApp.setHasException(false);
			} else if (rapdsTemp != null && rapdsTemp.isUnKnow()) {
				cardApp.setIsLeave(1);
			} else {
				cardApp.setHasException(true);
			}
			rapdsBd.append(rapdsTemp != null ? rapdsTemp.toString() : "").append("|");
		}

		return rapdsBd;
	}

	protected Method getMethod(Class<AlgorithmUtil> claz, String str) {
		Method method = null;
		try {
			// Finds only a method declared on AlgorithmUtil itself with parameters Response,
			// Integer, Integer; int parameters would not match, and an unknown name gives null.
			method = claz.getDeclaredMethod(str, Response.class, Integer.class, Integer.class);
		} catch (NoSuchMethodException e) {
			// nothing
		}
		return method;
	}

	protected boolean isMethodExist(Method method) {
		return method != null;
	}

	protected Object invokeMethod(Method method, Object... args) {
		Object result = null;
		try {
			// Each call uses a new AlgorithmUtil, and any failure, including an exception thrown
			// inside the method, comes back as null, the same as an empty result.
			result = method.invoke(new AlgorithmUtil(), args);
		} catch (Exception e) {
			// nothing
		}
		return result;
	}
}
