/*
 * Gathers device facts into JSON strings, decrypts strings through DesDecUtil, and decides whether
 * a server response succeeded. getClientEnv builds the full record and caches it under
 * cache_client_env, using getModel, getOsVersion, getSystemProperty, isRooted and getMacAddress2.
 * buildBasicClientEnv builds a smaller record without identifiers and is never cached. Non-ASCII
 * values are URL-encoded as UTF-8 before they go into JSON. Failures are passed to ReportManager
 * rather than thrown, except for the encoding exception declared by the two getters.
 */
package com.gardatec.android.qqplugin.env;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.gson.r;
import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.ApiUrls;
import com.gardatec.android.qqplugin.util.DialogParams;
import com.gardatec.android.qqplugin.util.DialogUtil2;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.com.cftutils.DesDecUtil;

public class DeviceEnv {

	protected static final String TAG = DeviceEnv.class.getSimpleName();

	protected static boolean hasRun = false;

	/**
	 * Returns Build.MODEL unchanged when it is plain ASCII, otherwise its UTF-8 percent-encoding;
	 * for example "é" becomes "%C3%A9".
	 */
	public static String getModel() throws UnsupportedEncodingException {
		String model = Build.MODEL;
		if (StringUtil.containsNonAscii(model)) {
			model = URLEncoder.encode(model, "utf-8");
		}
		return model;
	}

	/**
	 * Creates a fresh DesDecUtil for each call under the class lock, which it shares with the
	 * byte[] overload. When decryptDes reports failure it returns the empty string, so a failed
	 * decryption looks the same as an empty plaintext.
	 */
	public synchronized static String decrypt(int arg, String encrypted) {
		String r = "";
		DesDecUtil des = new DesDecUtil();
		if (des != null) {
			if (des.decryptDes(arg, encrypted))
				r = des.getDecRes();
		}
		return r;
	}

	/**
	 * Does the same as the String overload but takes raw bytes; since both are synchronized static
	 * methods, only one decryption runs at a time.
	 */
	public synchronized static String decrypt(int arg, byte[] encrypted) {
		String r = "";
		DesDecUtil des = new DesDecUtil();
		if (des != null) {
			if (des.decryptDes(arg, encrypted))
				r = des.getDecRes();
		}
		return r;
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info. If that is null, it switches Wi-Fi on
	 * and polls up to three times, 200 ms apart, so the call can block for about 600 ms. Returns
	 * null if there is no Wi-Fi service or no attempt yields an address.
	 */
	public static String getMacAddress2(Context context) {
		String macAddr = null;
		WifiManager mgr = null;
		boolean isEnabled;
		try {
			mgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (mgr == null) {
				return null;
			}
			// check current
			macAddr = mgr.getConnectionInfo().getMacAddress();
			if (macAddr != null) {
				return macAddr;
			}
			isEnabled = mgr.isWifiEnabled();
		} catch (Exception e) {
			ReportManager.getInstance().reportError(e, "", null);
			return null;
		}

		// try to force enabling
		try {
			try {
				for (int i = 0; i < 3; i++) {
					try {
						mgr.setWifiEnabled(true);
						macAddr = mgr.getConnectionInfo().getMacAddress();
						if (macAddr != null) {
							return macAddr;
						}
					} catch (Exception ex) {
						ReportManager.getInstance().reportError(ex,
								"mac=" + (macAddr != null ? macAddr : ""), null);
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException ignore) {
						ReportManager.getInstance().reportError(ignore, "", null);
					}
				}
			} finally {
				// The finally block also runs after a successful return from inside the loop, so
				// Wi-Fi is switched back off whenever it was off on entry.
				if (!isEnabled)
					try {
						mgr.setWifiEnabled(false);
					} catch (Exception e) {
						ReportManager.getInstance().reportError(e,
								"enabled=" + isEnabled, null);
					}
			}
		} catch (Exception ex) {
			ReportManager.getInstance().reportError(ex, "", null);
		}

		return null;
	}

	/**
	 * Runs the shell command getprop and returns only the first line of its output. Returns null
	 * when the output is empty or reading it fails.
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;

		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(
					p.getInputStream()), 1024);

			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			ReportManager.getInstance().reportError(ex,
					"Unable to read sysprop " + propName, null);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					ReportManager.getInstance().reportError(e,
							"Exception while closing InputStream", null);
				}
			}
		}
		return line;
	}

	/**
	 * A null response returns false. A non-empty tm or a retcode of "0" returns true, and
	 * everything else returns false. Only retcodes 66210007 and 66220104 also show a centred
	 * dialog.
	 */
	public static boolean handleResponse(final Activity context,
			r response, final int requestCode) {

		if (response == null) {
			return false;
		}
		String retcode = "";
		if (response.c("retcode") != null) {
			retcode = response.c("retcode").c();
		}
		String alertMsg = context.getString(2131427377);
		String tm = "";
		if (response.c("tm") != null) {
			tm = response.c("tm").c();
		}
		// A non-empty tm is checked before retcode, so a response with tm set counts as success
		// even when its retcode signals an error.
		if (tm != null && !TextUtils.isEmpty(tm)) {
			return true;
		}

		if ("0".equals(retcode)) {
			return true;
		}

		DialogParams params = null;
		if ("66210007".equals(retcode) || "66220104".equals(retcode)) {
			// The button text and the callback name go into the right-button slots. The callback
			// name matches ActivityDialog's override, which finishes context.
			params = new ActivityDialog(2, null, null,
					alertMsg, 0, Gravity.CENTER, null, 0, 0, context
							.getString(2131427373),
					"onLeftBtnClick", null, null, null, requestCode, context);
			DialogUtil2.show(context, params);
		}
		return false;
	}

	public static String getOsVersion() throws UnsupportedEncodingException {
		String osVersion = Build.VERSION.RELEASE;
		if (StringUtil.containsNonAscii(osVersion)) {
			osVersion = URLEncoder.encode(osVersion, "utf-8");
		}
		return osVersion;
	}

	/**
	 * Returns the cached string if there is one. Otherwise it builds the record and caches it, but
	 * only when no exception occurs. After a JSON or encoding failure, the partly filled object is
	 * returned uncached, so the next call builds it again.
	 */
	public static String getClientEnv(Context context) {
		String s = CacheStore.getInstance(context).getString(
				"cache_client_env", 0);
		if (TextUtils.isEmpty(s)) {
			JSONObject json = new JSONObject();
			String deviceId = "";

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {

				deviceId = tm.getDeviceId();
				// When getDeviceId gives nothing, the fallback joins Build.SERIAL directly to the
				// android_id setting, with no separator.
				if (StringUtil.isEmpty(deviceId)) {
					deviceId = Build.SERIAL
							+ Settings.System.getString(
									context.getContentResolver(),
									"android_id");
				}

				// If the id is still empty, no fields are added, and "{}" is cached and returned
				// from then on.
				if (deviceId != null && deviceId.length() > 0) {
					if (StringUtil.containsNonAscii(deviceId)) {
						deviceId = URLEncoder.encode(deviceId, "utf-8");
					}

					String manufacturer = Build.MANUFACTURER;
					if (StringUtil.containsNonAscii(manufacturer)) {
						manufacturer = URLEncoder
								.encode(manufacturer, "utf-8");
					}
					String client_style = getModel();
					String os_style = getOsVersion();
					String rom_ver = getSystemProperty("ro.build.version.incremental");
					if (StringUtil.containsNonAscii(rom_ver)) {
						rom_ver = URLEncoder.encode(rom_ver, "utf-8");
					}

					json.put("device_id", deviceId);
					json.put("manufacturer", manufacturer);
					json.put("client_style", client_style);
					json.put("os_style", os_style);
					json.put("sdk_ver", Build.VERSION.SDK_INT);
					json.put("rom_ver", rom_ver);
					json.put("qq_ver", ApiUrls.QQ_VERSION);
					json.put("is_root", isRooted(context));

					String macAddress = getMacAddress2(context);
					if (macAddress != null && macAddress.length() > 0) {
						// The MAC is hashed together with the device id, so the same MAC under a
						// different device id gives a different value. The IMSI below is hashed on
						// its own.
						json.put("mac", Md5Util.md5(deviceId + macAddress));
					}

					String imsi = tm.getSubscriberId();
					if (imsi != null) {
						json.put("imsi", Md5Util.md5(imsi));
					}
				}

				CacheStore.getInstance(context).putString(
						"cache_client_env", json.toString(), 0);
			} catch (JSONException e) {
				ReportManager.getInstance().reportError(
						e,
						"obj="
								+ (json != null ? json.toString()
										: ""), null);
			} catch (UnsupportedEncodingException e) {
				ReportManager.getInstance().reportError(
						e,
						"UnsupportedEncodingException obj="
								+ (json != null ? json.toString()
										: ""), null);
			}
			LogUtil.log("CFT", "client_env: " + json.toString());
			s = json.toString();
		}

		return s;
	}

	/**
	 * Builds only the model, OS version, SDK level, ROM build and the version constant, and reads
	 * no cache, so every call runs getprop again.
	 */
	public static String buildBasicClientEnv(Context context) {
		JSONObject json = new JSONObject();

		try {
			String model = getModel();
			String osVersion = getOsVersion();
			String rom_ver = getSystemProperty("ro.build.version.incremental");

			if (StringUtil.containsNonAscii(rom_ver)) {
				rom_ver = URLEncoder.encode(rom_ver, "utf-8");
			}

			json.put("client_style", model);
			json.put("os_style", osVersion);
			json.put("sdk_ver", Build.VERSION.SDK_INT);
			json.put("rom_ver", rom_ver);
			json.put("qq_ver", ApiUrls.QQ_VERSION);
		} catch (JSONException e) {
			ReportManager.getInstance().reportError(
					e,
					"obj="
							+ (json != null ? json.toString()
									: ""), null);
		} catch (UnsupportedEncodingException e) {
			ReportManager.getInstance().reportError(
					e,
					"UnsupportedEncodingException,obj="
							+ (json != null ? json.toString()
									: ""), null);
		}
		LogUtil.log("CFT", "client_env: " + json.toString());
		return json.toString();
	}

	/**
	 * Reports the device as rooted when a file named su exists in any of five fixed directories.
	 * Any exception during the checks counts as not rooted.
	 */
	public static boolean isRooted(Context context) {
		String[] paths = { "/system/bin/", "/system/xbin/", "/system/sbin/",
				"/sbin/", "/vendor/bin/" };
		try {
			for (String path : paths) {
				File file = new File(path + "su");
				if (file != null && file.exists()) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
