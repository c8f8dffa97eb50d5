/*
 * Static helpers for building encrypted requests, reading replies and collecting device data. An
 * outgoing parameter string of the form k=v&k=v is parsed by getMd5Map, can be signed, and is then
 * DES-encrypted under a key index by one of the encryptRequest variants. Replies are decrypted
 * with decryptReceiveData, turned into JSON by getReturnData and judged by checkReceiveData. The
 * device-info methods gather model, OS, ROM, root and hashed identifier fields into a JSON string.
 * The sign, encrypt and decrypt methods are synchronized on the class, so only one of them runs at
 * a time.
 */
package com.gardatec.android.qqplugin.bl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.MD5;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.com.cftutils.DesDecUtil;
import tencent.com.cftutils.DesEncUtil;
import tencent.com.cftutils.Md5EncUtil;

public class BLUtil {
	protected final static String TAG = BLUtil.class.getSimpleName();
	protected static boolean mErrFlag = false;

	/**
	 * Returns true only when wifi is enabled and the connection reports a nonzero IP address; a
	 * missing WifiManager or any exception yields false.
	 */
	public static boolean isWifiEffective(Context ctx) {
		boolean isEffective = false;
		try {
			WifiManager wifiman = (WifiManager) ctx
					.getSystemService(Activity.WIFI_SERVICE);
			if (wifiman != null) {
				isEffective = wifiman.isWifiEnabled();
				if (isEffective) {
					WifiInfo wifiinfo = wifiman.getConnectionInfo();
					// An address of 0 means no IP is assigned yet, so wifi that is on but not
					// connected counts as not effective.
					if (wifiinfo.getIpAddress() == 0) {
						isEffective = false;
					}
				}
			}
		} catch (Exception e) {
		}
		return isEffective;
	}

	/**
	 * Returns null for null input; otherwise each name maps to its Uri-decoded value, and a
	 * repeated name keeps its last value.
	 */
	protected static HashMap<String, String> getMd5Map(String params) {
		HashMap<String, String> map = null;
		if (params != null) {
			map = new HashMap<String, String>();
			String[] s_map = params.split("&");
			if (s_map != null) {
				for (int i = 0; i < s_map.length; i++) {
					int index = s_map[i].indexOf("=");
					// A pair needs a non-empty name and a non-empty value, so "a=1&b=&=2&c" keeps
					// only a=1.
					if (index > 0 && index < (s_map[i].length() - 1)) {
						map.put(s_map[i].substring(0, index), Uri
								.decode(s_map[i].substring(index + 1)));
					}
				}
			}
		}

		return map;
	}

	/**
	 * Returns true for a non-empty tm field or retcode "0", and false for everything else,
	 * including null data. For retcodes 66210007 and 66220104 it also shows a one-button dialog
	 * with the login-timeout string resource, whose button calls Utils.notifyToExit.
	 */
	public static boolean checkReceiveData(final Activity ctx, JSONObject data) {
		if (data != null) {
			String retCode = data.optString(BLParams.RET_CODE);
			String retMsg = ctx
					.getString(R.string.qb_tenpay_bus_pay_card_login_timeout);
			// tm is checked before retcode; the object getReturnData builds from a bare token has
			// both tm and retcode "0", so it passes here.
			String tm = data.optString("tm");
			if (null != tm && !TextUtils.isEmpty(tm)) {
				return true;
			} else if ("0".equals(retCode)) {
				return true;
			} else if ("66210007".equals(retCode) || "66220104".equals(retCode)) {
				// The dialog is shown but the method still returns false, so the caller does not
				// go on with the reply.
				DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2,
						null, null, retMsg, 0, Gravity.CENTER, null, 0, 0, ctx
								.getString(R.string.qb_tenpay_bus_ok),
						"onLeftBtnClick", null, null, null) {
					@Override
					public void onLeftBtnClick() {
						Utils.notifyToExit(ctx);
					}
				};
				DialogUtils.showDialog(ctx, dialogInfo);
			}
		}
		return false;
	}

	/**
	 * Never throws on bad JSON: unparseable text gives an object with retcode "-99" and a fixed
	 * error message. A null input throws NullPointerException at the length check.
	 */
	public static JSONObject getReturnData(String inputData) {
		JSONObject parseRet = null;
		String data = inputData;
		// A bare token of length 10 or 20 with no '{' is wrapped, e.g. "0123456789" becomes
		// {tm:"0123456789",retcode:"0"}.
		if ((data.length() == 20 || data.length() == 10)
				&& data.indexOf("{") < 0) {
			// The keys are unquoted, which org.json's lenient parser accepts.
			data = "{tm:\"" + data + "\"" + "," + BLParams.RET_CODE + ":"
					+ "\"0\"" + "}";
		}
		try {
			parseRet = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			parseRet = new JSONObject();
			try {
				parseRet.putOpt(BLParams.RET_CODE, "-99");
				parseRet.putOpt(BLParams.RET_MSG, "系统异常，请稍后再试。");
			} catch (JSONException e1) {
			}
		}
		return parseRet;
	}

	/**
	 * Returns the wifi MAC address, or null when none can be read; every exception is swallowed.
	 */
	public static String getMacAddress(Context c) {
		try {
			WifiManager wifi = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi == null) {
				return null;
			}
			WifiInfo wi = wifi.getConnectionInfo();
			String ma = wi.getMacAddress();
			if (ma != null)
				return ma;
			boolean preIpv6Enable = wifi.isWifiEnabled();
			// Temporarily switch wifi on to read the MAC, then restore the previous state
			try {
				// Three attempts, 200 ms apart, so a failing lookup can block the caller for about
				// 600 ms.
				for (int i = 0; i < 3; i++) {
					try {
						wifi.setWifiEnabled(true);
						WifiInfo info = wifi.getConnectionInfo();
						ma = info.getMacAddress();
						if (ma != null) {
							return ma;
						}
					} catch (Exception e) {
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
			} finally {
				// Runs on every exit from the loop, including the early return with a MAC, so wifi
				// is turned off again only if it was off on entry.
				if (!preIpv6Enable) {
					try {
						wifi.setWifiEnabled(false);
					} catch (Exception e) {
					}
				}
			}
			return null;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 通过getprop读取系统属性
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			// Only the first output line of getprop is returned; a failure to start the command or
			// to read its output gives null.
			java.lang.Process p = Runtime.getRuntime().exec(
					"getprop " + propName);
			input = new BufferedReader(new InputStreamReader(
					p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			LogUtil.d(TAG, "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogUtil.d(TAG, "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}

	/**
	 * 获取智能手机的型号
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static String getClientStyle() throws UnsupportedEncodingException {
		String clientStyle = android.os.Build.MODEL;

		// The model name is URL-encoded in UTF-8 only when Utils.isChinese reports true; otherwise
		// it is returned unchanged.
		if (Utils.isChinese(clientStyle)) {
			clientStyle = URLEncoder.encode(clientStyle, "utf-8");
		}

		return clientStyle;
	}

	/**
	 * 获取操作系统型号
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static String getOsStyle() throws UnsupportedEncodingException {
		String osStyle = Build.VERSION.RELEASE;
		// Same rule as getClientStyle: the release string is encoded only when Utils.isChinese is
		// true.
		if (Utils.isChinese(osStyle)) {
			osStyle = URLEncoder.encode(osStyle, "utf-8");
		}

		return osStyle;
	}

	/**
	 * Builds the full client-environment JSON string. A JSON or encoding error is printed, and the
	 * fields added before it are still returned.
	 */
	public static String getDeviceInfoJson(Context ctx) {
		JSONObject obj = new JSONObject();
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		String device_id = tm.getDeviceId();
		// 没有设备ID时用序列号加ANDROID_ID代替
		if (Utils.isEmpty(device_id)) {
			// String concatenation turns a null serial or ANDROID_ID into the text "null", so this
			// fallback is never null.
			device_id = Build.SERIAL
					+ Settings.System.getString(ctx.getContentResolver(),
							Settings.System.ANDROID_ID);
		}

		try {
			if (device_id != null && device_id.length() > 0) {
				if (Utils.isChinese(device_id)) {
					device_id = URLEncoder.encode(device_id, "utf-8");
				}

				String manufacturer = Build.MANUFACTURER;
				if (Utils.isChinese(manufacturer)) {
					manufacturer = URLEncoder.encode(manufacturer, "utf-8");
				}

				// 获取智能手机的型号
				String clientStyle = getClientStyle();
				// 获取操作系统型号
				String osStyle = getOsStyle();

				// 获取系统版本号
				String romVer = getSystemProperty("ro.build.version.incremental");
				if (Utils.isChinese(romVer)) {
					romVer = URLEncoder.encode(romVer, "utf-8");
				}

				// 设备ID
				obj.put("device_id", device_id);
				obj.put("manufacturer", manufacturer);
				// 客户端型号
				obj.put("client_style", clientStyle);
				// 操作系统
				obj.put("os_style", osStyle);
				// sdk版本
				obj.put("sdk_ver", Build.VERSION.SDK_INT);
				// 系统版本号
				obj.put("rom_ver", romVer);
				// QQ版本号
				obj.put("qq_ver", "6.2.0");
				// 是否是root用户
				obj.put("is_root", isPhoneRooted(ctx));

				// 获取手机mac地址，用于生成mac md5
				String mac = getMacAddress(ctx);
				if (mac != null && mac.length() > 0) {
					// The MAC is not sent as is: it is appended to the device id and hashed, so
					// the value changes if either part changes.
					obj.put("mac", MD5.hexdigest(device_id + mac));
				}
				// 获取imsi，用于生成imsi md5
				String imsi = tm.getSubscriberId();
				if (imsi != null) {
					// The subscriber id is sent only as a hash, and the field is left out when the
					// id is null.
					obj.put("imsi", MD5.hexdigest(imsi));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.d("CFT", "client_env: " + obj.toString());
		return obj.toString();
	}

	/**
	 * 只获取有必要的几个参数，不含设备ID
	 */
	public static String getWhiteListDeviceInfoJson(Context ctx) {
		// Carries the same environment fields as getDeviceInfoJson but without any per-device
		// identifier, MAC, IMSI or root flag, and repeats the encoding steps inline.
		JSONObject obj = new JSONObject();
		try {
			// 获取智能手机的型号
			String clientStyle = android.os.Build.MODEL;
			if (Utils.isChinese(clientStyle)) {
				clientStyle = URLEncoder.encode(clientStyle, "utf-8");
			}

			// 获取操作系统型号
			String osStyle = Build.VERSION.RELEASE;
			if (Utils.isChinese(osStyle)) {
				osStyle = URLEncoder.encode(osStyle, "utf-8");
			}

			// 获取系统版本号
			String romVer = getSystemProperty("ro.build.version.incremental");
			if (Utils.isChinese(romVer)) {
				romVer = URLEncoder.encode(romVer, "utf-8");
			}

			// 客户端型号
			obj.put("client_style", clientStyle);
			// 操作系统
			obj.put("os_style", osStyle);
			// sdk版本
			obj.put("sdk_ver", Build.VERSION.SDK_INT);
			// 系统版本号
			obj.put("rom_ver", romVer);
			// QQ版本号
			obj.put("qq_ver", "6.2.0");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.d("CFT", "client_env: " + obj.toString());
		return obj.toString();
	}

	/**
	 * 判断是否是root用户
	 */
	public static boolean isPhoneRooted(Context ctx) {
		// Root is judged only by whether an su file exists in one of these five directories; the
		// first match returns true, and any exception returns false.
		String[] searchPath = new String[] { "/system/bin/", "/system/xbin/",
				"/system/sbin/", "/sbin/", "/vendor/bin/" };

		try {
			for (int i = 0, len = searchPath.length; i < len; i++) {
				File f = new File(searchPath[i] + "su");
				if (f == null) {
					continue;
				}

				if (f.exists()) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * 对请求参数串做签名并加密
	 * 
	 * @param encrptKeyIndex
	 *            加密规则器下标
	 * @param paramString
	 *            要加密的参数串
	 * */
	public synchronized static String encryptRequestUseStringSignKey(
			Context ctx, int encrptKeyIndex, String signKey,
			boolean isGenerateMD5Sign, String paramString) {
		// The sign key is a plain string here, while the DES rule is chosen by encrptKeyIndex.
		if (paramString == null)
			return null;

		LogUtil.d("CFT", "加密索引:" + encrptKeyIndex);
		LogUtil.d("CFT", "encryptRequest: " + paramString);

		String result = "";
		StringBuilder tempParams = new StringBuilder();
		tempParams.append(paramString);

		if (isGenerateMD5Sign) {
			HashMap<String, String> map = getMd5Map(paramString);
			Md5EncUtil md5Enc = new Md5EncUtil();

			if (md5Enc != null) {
				LogUtil.d("CFT", "params: " + map);

				// The sign is a hash of sortConstructVars' output followed by "&key=" and signKey,
				// e.g. signKey "K" adds "&key=K" before hashing.
				String src = md5Enc.sortConstructVars(map) + "&key=" + signKey;

				String sign_ret = MD5.hexdigest(src);

				LogUtil.d("CFT", "签名: " + sign_ret);
				// The sign is appended to the original, still-encoded parameter string, not to the
				// decoded map, and the key itself is never appended.
				tempParams.append("&sign=");
				tempParams.append(sign_ret);
			}
		}

		DesEncUtil des = new DesEncUtil();
		if (des != null) {
			// The result is read back from the same DesEncUtil, so encryptDes must run before
			// getDesEncResult.
			des.encryptDes(encrptKeyIndex, tempParams.toString());
			result = des.getDesEncResult();
		}
		return result;
	}

	/**
	 * 
	 * 签名
	 * 
	 */
	public synchronized static String getSign(String paramString, String signKey) {
		// Computes the same key-suffixed hash as encryptRequestUseStringSignKey but returns it
		// alone, without appending or encrypting.
		String sign = "";
		HashMap<String, String> map = getMd5Map(paramString);
		Md5EncUtil md5Enc = new Md5EncUtil();

		if (md5Enc != null) {
			String src = md5Enc.sortConstructVars(map) + "&key=" + signKey;

			sign = MD5.hexdigest(src);
			LogUtil.d("CFT", "签名sign: " + sign);
		}

		return sign;
	}


	public synchronized static String encryptRequestUseDiffKeyIndex(
			Context ctx, int encrptKeyIndex, int signKeyIndex,
			boolean isGenerateMD5Sign, String paramString) {
		// signKeyIndex selects the Md5EncUtil signing rule and encrptKeyIndex the DES rule; no
		// string key is involved.
		if (paramString == null)
			return null;

		LogUtil.d("CFT", "签名索引:" + signKeyIndex);
		LogUtil.d("CFT", "encryptRequest: " + paramString);

		String result = "";
		StringBuilder tempParams = new StringBuilder();
		tempParams.append(paramString);

		if (isGenerateMD5Sign) {

			HashMap<String, String> map = getMd5Map(paramString);
			Md5EncUtil md5Enc = new Md5EncUtil();

			if (md5Enc != null) {
				String src = md5Enc.sortConstructVars(map);
				LogUtil.d("CFT", "签名md5原串: " + src);

				// The sign is read back from md5Enc by getMd5Sign, so encryptMd5 must run first.
				md5Enc.encryptMd5(signKeyIndex, src);

				String sign_ret = md5Enc.getMd5Sign();

				LogUtil.d("CFT", "签名: " + sign_ret);
				tempParams.append("&sign=");
				tempParams.append(sign_ret);
			}
		}

		DesEncUtil des = new DesEncUtil();
		if (des != null) {
			des.encryptDes(encrptKeyIndex, tempParams.toString());
			result = des.getDesEncResult();
		}
		return result;
	}

	public synchronized static String encryptRequest(Context ctx, int keyIndex,
			boolean isGenerateMD5Sign, String paramString) {

		// One keyIndex drives both the signing rule and the DES rule;
		// encryptRequestUseDiffKeyIndex takes them separately.
		if (paramString == null)
			return null;
		LogUtil.d("encryptRequest", paramString);

		String result = "";
		StringBuilder tempParams = new StringBuilder();
		tempParams.append(paramString);

		if (isGenerateMD5Sign) {

			HashMap<String, String> map = getMd5Map(paramString);
			Md5EncUtil md5Enc = new Md5EncUtil();

			if (md5Enc != null) {
				String src = md5Enc.sortConstructVars(map);
				md5Enc.encryptMd5(keyIndex, src);

				String sign_ret = md5Enc.getMd5Sign();
				tempParams.append("&sign=");
				tempParams.append(sign_ret);
			}
		}

		DesEncUtil des = new DesEncUtil();
		if (des != null) {
			des.encryptDes(keyIndex, tempParams.toString());
			result = des.getDesEncResult();
		}
		return result;
	}

	/**
	 * Decrypts data with the DES rule at keyIndex; the plain text is read back from the same
	 * DesDecUtil after decryptDes, and "" is the result's starting value.
	 */
	public synchronized static String decryptReceiveData(int keyIndex,
			String data) {
		String ret = "";
		DesDecUtil ddu = new DesDecUtil();
		if (ddu != null) {
			ddu.decryptDes(keyIndex, data);
			ret = ddu.getDecRes();
		}

		return ret;
	}
}
