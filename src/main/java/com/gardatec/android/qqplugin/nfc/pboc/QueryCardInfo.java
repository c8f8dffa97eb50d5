/*
 * Fills a CardApp from card replies as described by configuration entries. Balance, card number
 * and city number each take alg_type, start and end from their entry. Each looks up the
 * AlgorithmUtil method of that name by reflection and calls it on the reply with the two bounds.
 * The transaction log instead sends its own read commands, gathers the records and has
 * AlgorithmUtil turn them into text lines.
 */
package com.gardatec.android.qqplugin.nfc.pboc;

import com.gardatec.android.qqplugin.nfc.BalanceModel;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.Iso7816.Response;
import com.gardatec.android.qqplugin.nfc.Iso7816.StdTag;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>QueryCardInfo</code> Read the chip balance of smart cards
 * 
 *
 */
public class QueryCardInfo extends TemplateQueryCardInfo {

	/**
	 * Reads the same keys the callers have already read, so it only adds logging and cannot throw
	 * where they did not.
	 */
	private void logData(Response rapdu, JSONObject cardBce) throws JSONException {
		LogUtil.d("CFT", "name: " + cardBce.getString("name"));
		LogUtil.d("CFT", "method: " + cardBce.getString("alg_type"));
		LogUtil.d("CFT", "start: " + cardBce.getInt("start"));
		LogUtil.d("CFT", "end: " + cardBce.getInt("end"));
		LogUtil.d("CFT", "rapdu: " + rapdu.toString());
	}

	@Override
	protected boolean parseBalance(CardApp cardApp, Response rapdu, JSONObject cardBce, BalanceModel balanceModel)
			throws JSONException {
		boolean isSuccess = true;
		// parse card balance
		String alg_type = cardBce.getString("alg_type");
		int start = cardBce.getInt("start");
		balanceModel.setStart(start);
		int end = cardBce.getInt("end");
		balanceModel.setEnd(end);
		balanceModel.setMethodName(alg_type);

		// The model is stored before the reply is parsed, so the CardApp holds it even when this
		// method returns false.
		cardApp.setBalanceModel(balanceModel);

		LogUtil.d("CFT", "-----parseBalance-----");
		logData(rapdu, cardBce);

		// An empty alg_type only marks failure; the lookup still runs and finds nothing for an
		// empty name.
		if (Utils.isEmpty(alg_type)) {
			isSuccess = false;
		}

		Method method = getMethod(AlgorithmUtil.class, alg_type);
		if (isMethodExist(method)) {
			String balance = (String) invokeMethod(method, rapdu, start, end);

			if (Utils.isEmpty(balance)) {
				isSuccess = false;
			} else {
				cardApp.setBalance(balance);
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	@Override
	protected boolean parseCardNo(CardApp cardApp, Response rapdu, JSONObject cardBce) throws JSONException {
		boolean isSuccess = true;
		// Parse card number
		String alg_type = cardBce.getString("alg_type");
		int start = cardBce.getInt("start");
		int end = cardBce.getInt("end");

		LogUtil.d("CFT", "-----parseCardNo-----");
		logData(rapdu, cardBce);

		if (Utils.isEmpty(alg_type)) {
			isSuccess = false;
		}

		Method method = getMethod(AlgorithmUtil.class, alg_type);
		if (isMethodExist(method)) {
			String cardNo = (String) invokeMethod(method, rapdu, start, end);

			if (Utils.isEmpty(cardNo)) {
				isSuccess = false;
			} else {
				cardApp.setCardNo(cardNo);
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	@Override
	protected int parseCityNo(CardApp cardApp, Response rapdu, JSONObject cardBce) throws JSONException {
		// Parse city code
		String alg_type = cardBce.getString("alg_type");
		int start = cardBce.getInt("start");
		int end = cardBce.getInt("end");
		// Returns 0 on success and -1 on failure, not a boolean; the parsed text is stored through
		// Utils.toInt, with 0 passed as the fallback.
		int mark = 0;

		LogUtil.d("CFT", "-----parseCityNo-----");
		logData(rapdu, cardBce);

		if (Utils.isEmpty(alg_type)) {
			mark = -1;
		}

		Method method = getMethod(AlgorithmUtil.class, alg_type);
		if (isMethodExist(method)) {
			String cityNo = (String) invokeMethod(method, rapdu, start, end);

			if (Utils.isEmpty(cityNo)) {
				mark = -1;
			} else {
				cardApp.setCityNo(Utils.toInt(cityNo, 0));
			}
		} else {
			mark = -1;
		}

		return mark;
	}

	@Override
	protected boolean parseTransLog(CardApp cardApp, StdTag stdTag, JSONObject jConf) throws IOException, JSONException {
		boolean isSuccess = false;
		LogUtil.d("CFT", "-----parseTransLog-----");
		ArrayList< byte[]> logs24s = new ArrayList< byte[]>();
		String capdu = jConf.getString("inst");
		AlgorithmUtil algorithmUtil = new AlgorithmUtil();
		if (capdu.contains(",")) {
			OUTER: for (String apdu : capdu.split(",")) {
				// Each comma-separated command is a format template sent for records 1 to 10, with
				// the tenth formatted from the letter A, so the placeholder must be %s; with a
				// template holding 0%s, pass 3 sends 03 and pass 10 sends 0A.
				for (int i = 1; i <= 10; i++) {
					String currenApdu = String.format(apdu, i);
					if (i == 10) {
						currenApdu = String.format(apdu, "A");
					}

					LogUtil.d("CFT", "currenApdu: " + currenApdu);
					Response rapdu = Utils.execCapdu(stdTag, currenApdu);
					// An unknown reply marks the card as left and stops both loops. Records
					// already gathered are still parsed below, so a partial log can still succeed;
					// not-found replies are skipped.
					if (rapdu.isUnKnow()) {
						cardApp.setIsLeave(1);
						break OUTER;
					} else {
						if (!rapdu.isNotFound()) {
							algorithmUtil.addLog24(cardApp, rapdu, logs24s);
						}
					}
				}
			}
		} else {
			Response rapdu = Utils.execCapdu(stdTag, capdu);
			if (rapdu.isUnKnow()) {
				cardApp.setIsLeave(1);
			} else {
				logs24s = algorithmUtil.readLog24(cardApp, stdTag, 0x18, rapdu);
			}
		}

		String[] translog = algorithmUtil.parseTransLog(logs24s);

		// Success depends only on the parser returning at least one line.
		if (translog == null || translog.length == 0) {
			isSuccess = false;
		} else {
			cardApp.setTransLogs(translog);
			isSuccess = true;
		}

		return isSuccess;
	}
}
