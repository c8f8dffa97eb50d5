/*
 * Implements the shared request pipeline for the plugin's business engines: subclasses call
 * initSdk, send, sendPost or sendGet, and the result comes back through onRequestSuccessed or
 * onRequestFailed. Outgoing parameters are joined into a query string, signed with MD5 over the
 * key-sorted parameters, and DES-encrypted with a chosen key index into a single req_text field.
 * Each request is given a unique network sequence and stored in seqMap with its caller sequence
 * and decryption settings. ProtocolManager later calls onProtocoRequestFinish, which looks that
 * context up, decodes, decrypts and parses the body, and routes it by retcode.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.entity.ReqInitEntity;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.MD5;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.com.cftutils.DesEncUtil;
import tencent.com.cftutils.Md5EncUtil;

/**
 * 
 * 业务引擎基类
 * 
 */
public abstract class BaseModuleEngine implements IProtocolListener {
	private static String TAG = BaseModuleEngine.class.getSimpleName();

	/**
	 * Used for reading preferences and passed to ProtocolManager with every request.
	 */
	protected Context mContext;
	/** 保存业务引擎中正在进行中的网络请求 key:requestSeq, value:RequestContext */
	private Map<Integer, RequestContext> seqMap = new ConcurrentHashMap<Integer, RequestContext>(
			2);

	/**
	 * Holds the cached skey and skey type that send attaches to every request; opened under the
	 * name buscard_pref from the application context.
	 */
	protected SharedPreferences mSp;

	public BaseModuleEngine(Context context) {
		mContext = context;
		mSp = mContext.getApplicationContext().getSharedPreferences(
				"buscard_pref", Context.MODE_PRIVATE);
	}

	/**
	 * 
	 * plugin通知服务器检查是否要更新tsm_data
	 * 
	 * @param initEnty
	 *            上层传下来的参数实体
	 * @param seq
	 *            业务请求序列号
	 * @return
	 */
	public int initSdk(ReqInitEntity initEnty, int seq) {

		// All of these values go inside the encrypted payload; only req_text is sent as a form
		// field.
		ArrayMap<String, String> tmpparam = new ArrayMap<String, String>();
		tmpparam.put("ver", initEnty.getVer());
		tmpparam.put("global_ver", initEnty.getGlobalVer() + "");
		tmpparam.put("skey", initEnty.getQqSkey());
		tmpparam.put("skey_type", initEnty.getQqSkeyType() + "");
		tmpparam.put("uin", initEnty.getUin());
		tmpparam.put("client_env", initEnty.getClientEnv());// 客户端环境
		tmpparam.put("time", initEnty.getTime() + "");
		// The MD5 sign key index is the request time modulo 16, so it is always between 0 and 15;
		// for example a time of 1234 gives index 2 (1232 is 77 times 16). DES encryption always
		// uses key index 0 here.
		String entrc = encryptRequestUseDiffKeyIndex(tmpparam, 0,
				(int) (initEnty.getTime() % 16), true);
		ArrayMap<String, String> param = new ArrayMap<String, String>();
		// If encryption produced nothing, the POST body is empty rather than carrying an empty
		// req_text.
		if (!Utils.isEmpty(entrc))
			param.put("req_text", entrc);

		return sendPostEncript(seq, Constant.URI_BUS_CARD_INIT_CGI, param,
				true, 0);// 默认使用0加密字段
	}

	/**
	 * 
	 * 一般消息通用发送接口
	 * 
	 * @param seq
	 *            消息序列号
	 * @param url
	 *            请求接口地址
	 * @param param
	 *            发送参数
	 * @param useKeyIndex
	 *            使用的秘钥下标索引
	 * @param useSignKey
	 *            生成md5参数
	 */
	public int send(int seq, String url, ArrayMap<String, String> param,
			int useKeyIndex, String useSignKey) {

		// Returns 0 without sending when there is no URL, so a caller cannot tell this apart from
		// a real sequence number 0.
		if (Utils.isEmpty(url))
			return 0;
		String skey = mSp.getString("SP_CACHE_CFT_SKEY", "");// 应用层过来的skey
		int skeyType = mSp.getInt("SP_CACHE_CFT_SKEY_TYPE", 0);
		String entrc = null;
		// Mutates the caller's map, adding time, sign_hash, skey and skey_type before encryption,
		// so the map later passed to the callbacks is not the one the caller built.
		if (param != null) {
			param.put("time", System.currentTimeMillis() + "");
			String signHash = MD5.hexdigest(useSignKey).toLowerCase(
					Locale.getDefault());
			// sign_hash is the last four hex characters of the lower-cased MD5 of the sign key,
			// which lets the server identify the key without receiving it.
			if (!Utils.isEmpty(signHash) && signHash.length() >= 4) {
				signHash = signHash.substring(signHash.length() - 4);
				param.put("sign_hash", signHash);
			}
			param.put("skey", skey);
			param.put("skey_type", skeyType + "");
			entrc = encryptRequestUseDiffKeyIndex(param, useKeyIndex,
					useSignKey, true);
		}
		// The outer form carries skey and skey_type in addition to req_text, outside the
		// ciphertext.
		ArrayMap<String, String> tmpparam = new ArrayMap<String, String>();
		if (!Utils.isEmpty(entrc))
			tmpparam.put("req_text", entrc);
		tmpparam.put("skey", skey);
		tmpparam.put("skey_type", skeyType + "");
		return sendPostEncript(seq, url, tmpparam, true, useKeyIndex);
	}

	/**
	 * 发送加密的post请求
	 * 
	 * @param seq
	 *            消息唯一序列号
	 * @param url
	 *            接口地址
	 * @param param
	 *            参数，一般为k-v形式
	 * @param isEncript
	 *            是否加密，返回数据按此解密
	 * @param encryptkeyIndex
	 *            加密秘钥下标索引
	 * @return
	 */
	private int sendPostEncript(int seq, String url,
			ArrayMap<String, String> param, boolean isEncript,
			int encryptkeyIndex) {
		// 生成持久序列号
		int requestSeq = HttpUtils.getUniqueId();
		// isEncript and encryptkeyIndex are stored so onProtocoRequestFinish can decrypt the reply
		// with the same key index the request used.
		RequestContext requestContext = new RequestContext();
		requestContext.seq = seq;
		requestContext.url = url;
		requestContext.param = param;
		requestContext.isEncript = isEncript;
		requestContext.encryptkeyIndex = encryptkeyIndex;

		seqMap.put(requestSeq, requestContext);

		ProtocolManager.getInstance().sendRequest(requestSeq,
				HttpUtils.HttpMethod.POST, url, null, param, this, this.mContext);

		// Returns the caller's business sequence, not requestSeq, so callers keep working with
		// their own ids while seqMap is keyed by the network id.
		return seq;
	}

	/**
	 * 发送post请求
	 * 
	 * @param seq
	 *            消息唯一序列号
	 * @param url
	 *            接口地址
	 * @param param
	 *            参数，一般为k-v形式
	 * 
	 * @return
	 */
	public int sendPost(int seq, String url, ArrayMap<String, String> param) {
		// 生成持久序列号
		int requestSeq = HttpUtils.getUniqueId();
		// isEncript stays false, so the reply is parsed as plain JSON without decryption.
		RequestContext requestContext = new RequestContext();
		requestContext.seq = seq;
		requestContext.url = url;
		requestContext.param = param;

		seqMap.put(requestSeq, requestContext);

		ProtocolManager.getInstance().sendRequest(requestSeq,
				HttpUtils.HttpMethod.POST, url, null, param, this, mContext);
		return seq;
	}

	/**
	 * 
	 * 发送get请求
	 * 
	 * @param seq
	 *            消息唯一序列号
	 * @param url
	 *            接口地址
	 * @param param
	 *            参数，一般为k-v形式
	 * @return
	 */
	public int sendGet(int seq, String url, ArrayMap<String, String> param) {
		// 生成持久序列号
		int requestSeq = HttpUtils.getUniqueId();
		// As in sendPost, no encryption flag is set, so the reply is read as plain text.
		RequestContext requestContext = new RequestContext();
		requestContext.seq = seq;
		requestContext.url = url;
		requestContext.param = param;
		seqMap.put(requestSeq, requestContext);

		ProtocolManager.getInstance().sendRequest(requestSeq,
				HttpUtils.HttpMethod.GET, url, null, param, this, mContext);
		return seq;
	}

	/**
	 * @param seq
	 *            业务请求序列号
	 * @return true表示找到并取消了指定请求；false表示没有找到进行中的指定请求
	 */
	protected boolean cancel(int seq) {

		boolean isCanceled = false;

		// Linear scan, because seqMap is keyed by the network sequence and the caller only knows
		// its business sequence; only the first matching request is cancelled.
		Iterator<Map.Entry<Integer, RequestContext>> itr = seqMap.entrySet()
				.iterator();
		while (itr.hasNext()) {

			Map.Entry<Integer, RequestContext> entry = itr.next();
			RequestContext requestContext = entry.getValue();
			if (requestContext != null && requestContext.seq == seq) {

				int requestSeq = entry.getKey();
				ProtocolManager.getInstance().cancelRequest(requestSeq);
				// Removing the entry means a late finish callback for this request finds no
				// context and is ignored.
				itr.remove();

				isCanceled = true;
				break;
			}
		}

		return isCanceled;
	}

	/**
	 * @param requestSeq
	 *            网络请求唯一序列号
	 * @param result
	 * @param paramString
	 * @param imgByte
	 */
	@Override
	public void onProtocoRequestFinish(int requestSeq, int result,
			ArrayMap<String, String> paramString, byte[] imgByte) {
		// remove rather than get ensures each request's callback is handled at most once; unknown
		// or cancelled sequences fall through silently.
		RequestContext requestContext = seqMap.remove(requestSeq);
		if (requestContext != null) {

			boolean isEncript = (requestContext.isEncript);
			int encryptkeyIndex = (requestContext.encryptkeyIndex);
			String response = null;
			int error = 0;

			// Result 0 means the transfer succeeded, -2 returns without calling either callback,
			// and any other result is reported as error -100.
			switch (result) {
			case 0:
				if (imgByte != null && imgByte.length != 0) {
					try {
						response = new String(imgByte, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						LogUtil.uploadExceptionToRDM(TAG, e, "ConcurrentModificationException", true,
								false, false, true);
					}
					if (!Utils.isEmpty(response)) {
						// The length check guards substring(0, 6); a reply whose first six
						// characters contain <html or <!doc, for example <HTML> or <!DOCTY, is
						// taken as an HTML error page and reported as -100.
						if (response.length() > 5) {
							String start = response.substring(0, 6)
									.toLowerCase(Locale.ENGLISH);
							if (start.indexOf("<html") >= 0
									|| start.indexOf("<!doc") >= 0) {// Html
								error = -100;
							}
						}
					} else {
						// A body that decodes to an empty string, like a missing or zero-length
						// body, is reported as -102.
						error = -102;
					}
				} else {
					error = -102;
				}
				break;

			case -2:
				return;
			default:
				error = -100;
				break;
			}

			JSONObject retData = null;
			if (error == 0) {

				if (!Utils.isEmpty(response)) {

					String decyptData = response;
					// Decryption is first tried with the key index the request was encrypted with;
					// if the result does not start with a brace, it is decrypted again with key
					// index 0.
					if (isEncript) {// 加密才解密
						decyptData = BLUtil.decryptReceiveData(
								encryptkeyIndex, response);

						if (decyptData != null
								&& !decyptData.startsWith("{"))
							decyptData = BLUtil
									.decryptReceiveData(0, response);// 数据解密失败则使用默认秘钥0解密

						LogUtil.d("engine", "decyptData=", decyptData);
					}
					// A bare 10- or 20-character reply without a brace is wrapped as a successful
					// JSON object, for example abcdefghij becomes {tm:"abcdefghij",retcode:"0"}.
					if ((decyptData.length() == 20 || decyptData.length() == 10)
							&& decyptData.indexOf("{") < 0) {
						decyptData = "{tm:\"" + decyptData
								+ "\",retcode:\"0\"}";
					}
					try {
						retData = new JSONObject(decyptData);
					} catch (JSONException e) {
						LogUtil.uploadExceptionToRDM(
								TAG,
								e,
								"data="
										+ (decyptData != null ? decyptData
												.toString() : ""), true, false,
								false, true);
						// A reply that is not valid JSON is replaced by an object with retcode -99
						// and a generic system error message, so it reaches onRequestFailed with
						// error -99.
						retData = new JSONObject();
						try {
							retData.putOpt("retcode", "-99");
							retData.putOpt("retmsg", "系统异常，请稍后再试。");
						} catch (JSONException e1) {
							LogUtil.uploadExceptionToRDM(TAG, e1, "", true,
									false, false, true);
						}
					}
					// optInt parses the string "0" as 0, and it also returns 0 when retcode is
					// absent, so JSON with no retcode is treated as success.
					error = retData.optInt("retcode");
				} else {
					error = -102;
				}

				if (error == 0) {
					onRequestSuccessed(requestContext.seq, requestContext.param,
							retData);
				} else {
					onRequestFailed(requestContext.seq, error,
							requestContext.param, retData);
				}
			} else {
				// Transport and HTML errors reach the subclass with a null retData.
				onRequestFailed(requestContext.seq, error,
						requestContext.param, retData);
			}
		}
	}

	/**
	 * 请求成功回调，必须由子类实现
	 * 
	 * @param seq
	 *            消息唯一序列号
	 * @param param
	 *            请求参数，一般为k-v形式
	 * @param retJson
	 *            回调返回值
	 */
	abstract protected void onRequestSuccessed(int seq,
			ArrayMap<String, String> param, JSONObject retJson);

	/**
	 * 请求失败回调，<tt>seq</tt>语义同成功回调
	 */
	abstract protected void onRequestFailed(int seq, int error,
			ArrayMap<String, String> param, JSONObject retJson);

	/**
	 * 加密方式
	 * 
	 * @param param
	 *            请求参数
	 * @param encrptKeyIndex
	 *            秘钥索引下标
	 * @param signKeyIndex
	 *            md5签名秘钥索引
	 * @param isGenerateMD5Sign
	 *            是否需要生成签名信息
	 * @return 字符串
	 */
	private synchronized String encryptRequestUseDiffKeyIndex(
			ArrayMap<String, String> param, int encrptKeyIndex,
			int signKeyIndex, boolean isGenerateMD5Sign) {
		// Overload whose MD5 signature comes from Md5EncUtil with a numeric key index;
		// synchronized on the engine instance, like the string-key overload.
		if (param == null) {
			return null;
		}
		StringBuilder paramString = new StringBuilder("");
		String ret = "";
		boolean first_param = true;
		Iterator<Map.Entry<String, String>> paramIter = param.entrySet()
				.iterator();
		Map.Entry<String, String> entry;
		// Builds key=value pairs joined by & in the map's own iteration order, URI-decoding each
		// value and writing null values as empty; entries with an empty key are skipped.
		while (paramIter != null && paramIter.hasNext()) {
			entry = paramIter.next();
			if (first_param) {
				if (!Utils.isEmpty(entry.getKey())) {
					paramString.append(entry.getKey());
					paramString.append("=");
					paramString
							.append(entry.getValue() != null ? Uri
									.decode(entry.getValue()) : "");
				}
				first_param = false;
			} else {
				if (!Utils.isEmpty(entry.getKey())) {
					paramString.append("&");
					paramString.append(entry.getKey());
					paramString.append("=");
					paramString
							.append(entry.getValue() != null ? Uri
									.decode(entry.getValue()) : "");
				}
			}
		}
		LogUtil.d("CFT", "签名索引:" + signKeyIndex);
		if (isGenerateMD5Sign) {
			Md5EncUtil md5Enc = new Md5EncUtil();
			// The signature is computed over the sorted, non-empty parameters, while the encrypted
			// string keeps map order and empty values, so the two can differ.
			String src = sortConstructVars(param);
			md5Enc.encryptMd5(signKeyIndex, src);
			String sign_ret = md5Enc.getMd5Sign();
			LogUtil.d("CFT", "签名: " + sign_ret);
			// The sign is appended last, after all parameters, and then the whole string is
			// DES-encrypted with encrptKeyIndex.
			paramString.append("&sign=");
			paramString.append(sign_ret);
		}
		DesEncUtil des = new DesEncUtil();
		des.encryptDes(encrptKeyIndex, paramString.toString());
		ret = des.getDesEncResult();
		return ret;
	}

	/**
	 * 签名方式
	 * 
	 * @param param
	 *            请求参数
	 * @param encrptKeyIndex
	 *            加密因子，即秘钥
	 * @param signKey
	 *            签名因子，秘钥
	 * @param isGenerateMD5Sign
	 *            是否需要生成签名信息，一般为true
	 * @return 加密后的数据
	 */
	private synchronized String encryptRequestUseDiffKeyIndex(
			ArrayMap<String, String> param, int encrptKeyIndex, String signKey,
			boolean isGenerateMD5Sign) {
		if (param == null) {
			return null;
		}
		StringBuilder paramString = new StringBuilder("");
		String ret = "";
		boolean first_param = true;
		Iterator<Map.Entry<String, String>> paramIter = param.entrySet()
				.iterator();
		Map.Entry<String, String> entry;
		while (paramIter != null && paramIter.hasNext()) {
			entry = paramIter.next();
			if (first_param) {
				if (!Utils.isEmpty(entry.getKey())) {
					paramString.append(entry.getKey());
					paramString.append("=");
					paramString
							.append(entry.getValue() != null ? Uri
									.decode(entry.getValue()) : "");
				}
				first_param = false;
			} else {
				if (!Utils.isEmpty(entry.getKey())) {
					paramString.append("&");
					paramString.append(entry.getKey());
					paramString.append("=");
					paramString
							.append(entry.getValue() != null ? Uri
									.decode(entry.getValue()) : "");
				}

			}
		}
		// Here the sign is the hex MD5 of the sorted parameter string followed by &key= and the
		// given sign key, instead of an indexed key.
		if (isGenerateMD5Sign) {
			String src = sortConstructVars(param) + "&key=" + signKey;
			String sign_ret = MD5.hexdigest(src);
			LogUtil.d("CFT", "签名: " + sign_ret);
			paramString.append("&sign=");
			paramString.append(sign_ret);
		}
		DesEncUtil des = new DesEncUtil();
		des.encryptDes(encrptKeyIndex, paramString.toString());
		ret = des.getDesEncResult();
		return ret;
	}

	/**
	 * @param param
	 * @return 排序后的字符串
	 */
	private String sortConstructVars(ArrayMap<String, String> param) {

		// Produces the signature source; for example {time=5, ver=1, skey=""} gives time=5&ver=1,
		// because entries are sorted by key and any entry with an empty key or value is dropped.
		String s = "";
		HashMap<String, String> newMap = new HashMap<String, String>();
		for (int i = 0; i < param.size(); i++) {
			String k = param.keyAt(i);
			String v = param.valueAt(i);
			newMap.put(k, v);
		}

		List<Map.Entry<String, String>> list = new LinkedList<Map.Entry<String, String>>(
				newMap.entrySet());
		Collections.sort(list,
				new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> o1,
							Map.Entry<String, String> o2) {
						// Keys are ordered by String.compareTo, so upper-case keys sort before
						// lower-case ones.
						return (o1.getKey().toString().compareTo(o2.getKey()
								.toString()));
					}
				});
		boolean first_param = true;
		Iterator<Map.Entry<String, String>> itr = list.iterator();

		Map.Entry<String, String> entry;
		while (itr.hasNext()) {
			entry = itr.next();
			if (entry == null || Utils.isEmpty(entry.getKey())
					|| entry.getKey().length() <= 0 || Utils.isEmpty(entry.getValue())
					|| entry.getValue().length() <= 0) {
				continue;
			}
			if (first_param) {
				s = entry.getKey();
				s += "=";
				// Values are URI-decoded, the same way they are when the encrypted string is
				// built, so both use the same value text.
				s += Uri.decode(entry.getValue());
				first_param = false;
			} else {
				s += "&";
				s += entry.getKey();
				s += "=";
				s += Uri.decode(entry.getValue());
			}
		}

		return s;
	}

	/**
	 * Per-request state kept in seqMap between sending and the finish callback; param is the same
	 * map object the caller passed in, and it is handed back to the success or failure callback.
	 */
	private class RequestContext {
		public int seq;
		public String url;
		public ArrayMap<String, String> param;
		/**
		 * Defaults to no encryption with key index 0, which is what sendPost and sendGet rely on.
		 */
		public boolean isEncript = false;
		public int encryptkeyIndex = 0;
	}
}
