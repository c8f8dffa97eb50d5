/*
 * Dispatches messages from the H5 side on the given looper by msg.what. Code 5 starts domain
 * verification ("nfcInit"), 2 runs APDU commands on the bound card ("nfcTranceive"), 3 binds a
 * discovered tag, 4 drops a domain's token ("nfcUnInit") and 8 reports NFC availability
 * ("getNfcStatus"). Request paths 2, 4 and 8 check their params with a service method, then pass
 * the session token and the origin's top domain to isTokenValid. They reply to msg.replyTo with a
 * numeric code and message. Tag binding through code 3 sets the service's shared nfcHelper that
 * code 2 later uses.
 */
package com.gardatec.android.qqplugin.ipc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.r;
import com.gardatec.android.qqplugin.activity.BusCardActivity;
import com.gardatec.android.qqplugin.model.ApduResult;
import com.gardatec.android.qqplugin.nfc.NfcHelper;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;

/**
 * Handler that runs every request on one looper, so access to the service's shared state from
 * these branches is serialized.
 */
class IpcMessageHandler extends Handler {

	/**
	 * Holds the token map, pending requests, NFC helper and reply methods.
	 */
	final IpcService service;

	IpcMessageHandler(IpcService ipcService,Looper looper) {
		super(looper);
		service = ipcService;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg!=null) {

			if (msg.what == 5) { // 处理H5端的请求
				String webfrom = "";
				String params = null;
				Bundle bundle = msg.getData();
				if (bundle != null) {
					webfrom = bundle.getString("webfrom");
					params = bundle.getString("params");
				}
				String callback="";
				try {
					// first tells whether the params passed the check and second is the parsed
					// JSON; a null pair or null JSON sends no reply at all.
					Pair<Boolean, r> p = service.checkVerifyRequest(params, webfrom);
					if (p != null && p.second != null) {
						callback = Utils.getStringFromJson(p.second, "callback", "");
						if (p.first) {
							// The fresh id keys pendingRequests so CgiCallbackHandler can find the
							// reply target when the network result arrives.
							int rid = service.nextRequestId();
							// Without replyTo no entry is stored, so the later result finds
							// nothing and is dropped.
							if (msg.replyTo != null)
								service.pendingRequests.put(rid, new Pair<Object, Messenger>(p.second, msg.replyTo));
							service.sendCardRequest(rid, p.second);
						} else {
							service.replyWithToken(msg.replyTo, webfrom, callback,
									"nfcInit", -1,
									"request params is error!", "");
						}
					}
				} catch (Throwable e) {
					// callback is still "" if the failure came before the JSON was read.
					try {
						service.replyWithToken(msg.replyTo, webfrom, callback,
								"nfcInit", -6,
								"internal error!", "");
					} catch (Throwable e2) {
						Log.e("IpcService", "" + e2.getMessage());
					}
				}
			} else if (msg.what == 2) {
				// 处理H5端发来的APDU命令请求
				String callback = "";
				String webfrom = "";
				// Declared outside the try so the finally block sees it; it stays 0 unless params
				// passed the check, so a bad request never closes the card.
				int closetag = 0;
				try {
					Pair<Boolean, r> p = service.checkCardRequest(msg.getData());
					if (p != null) {
						if (p.second != null) {
							callback = Utils.getStringFromJson(p.second, "callback", "");
							webfrom = msg.getData().getString("webfrom");
							if (p.first) {
								String stoken = Utils.getStringFromJson(p.second, "sessiontoken", "");
								String capdu = Utils.getStringFromJson(p.second, "capdu", "");
								closetag = Utils.getIntFromJson(p.second, "closetag", 0);
								String domain = "";
								// An empty webfrom leaves domain "" for the token check.
								if (!TextUtils.isEmpty(webfrom))
									domain = service.getTopDomain(webfrom);
								if (service.isTokenValid(domain, stoken)) {
									// Only a code 3 message sets nfcHelper; null means no tag has
									// been bound yet.
									if (service.nfcHelper == null) {
										service.replyWithData(msg.replyTo, webfrom, callback, "nfcTranceive", -3, "tag is null, please dicard again!", "");
										return;
									}
									try {
										// The connection is opened lazily and kept across requests
										// until closetag asks to close it.
										if (!service.nfcHelper.isConnected())
											service.nfcHelper.connect();
									} catch (IOException e) {
										e.printStackTrace();
										service.replyWithData(msg.replyTo, webfrom, callback, "nfcTranceive", -4, "nfc connect card failed!", "");
										return;
									}
									try {
										// All commands in capdu run in one call; result.rapdus
										// holds the responses that are joined into one string.
										ApduResult result = Utils.execCommands(service.nfcHelper, capdu);
										String res = service.joinCardInfos(result.rapdus);
										// Drops one trailing separator, for example "9000|6A82|"
										// becomes "9000|6A82".
										if (!TextUtils.isEmpty(res) && res.endsWith("|"))
											res = res.substring(0, res.length() - 1);
										// isLeave 1 still returns the responses, but with code -12
										// instead of 0.
										if (result.isLeave == 1)
											service.replyWithData(msg.replyTo, webfrom, callback, "nfcTranceive", -12, "", res);
										else
											service.replyWithData(msg.replyTo, webfrom, callback, "nfcTranceive", 0, "", res);
									} catch (IOException e) {
										e.printStackTrace();
										service.replyWithData(msg.replyTo, webfrom, callback, "nfcTranceive", -5, "capdu execute failed!", "");
										return;
									}

								} else
									service.replyWithData(msg.replyTo, webfrom, callback,
											"nfcTranceive", -2,
											"verify failed!", "");
							} else
								service.replyWithData(msg.replyTo, webfrom, callback,
										"nfcTranceive", -1,
										"request params is error!", "");
						}
					}
				} catch (Throwable e) {
					try {

						service.replyWithData(msg.replyTo, webfrom, callback,
								"nfcTranceive", -5,
								"apdu execute failed!", "");
					} catch (Throwable e2) {
						Log.e("IpcService", "" + e2.getMessage());
					}
				} finally {
					// closetag == 1 asks for the card connection to be closed after the exchange
					if (closetag == 1 && service.nfcHelper != null) {
						try {
							service.nfcHelper.close();
						} catch (Throwable e) {
							Log.e("IpcService", "" + e.getMessage());
						}
					}
				}
			} else if (msg.what == 3) {
				try {
					Bundle bundle = msg.getData();
					String webfrom = "";
					Tag tag = null;
					if (bundle != null) {
						webfrom = bundle.getString("webfrom");
						// For this message the "params" entry is a parcelable Tag, not a JSON
						// string.
						tag = bundle.getParcelable("params");
					}
					if (!TextUtils.isEmpty(webfrom) && tag != null) {
						String domain = service.getTopDomain(webfrom);
						if (!TextUtils.isEmpty(domain)) {
							// The marker is written by CgiCallbackHandler when verification
							// returned a domain without a token.
							if (service.tokenMap.containsKey(domain) && "noright".equals(service.tokenMap.get(domain))) {
								Intent intent = new Intent(service.context, BusCardActivity.class);
								// Login extras are copied from the intent the service was started
								// with; FLAG_ACTIVITY_NEW_TASK is required to start an activity
								// from a non-activity context.
								String sKey = service.intent.getStringExtra("skey");
								String uin = service.intent.getStringExtra("uin");
								String qqVersion = service.intent.getStringExtra("qq_version");
								intent.putExtra("skey", sKey);
								intent.putExtra("skey_type", 2);
								intent.putExtra("uin", uin);
								intent.putExtra("qq_version", qqVersion);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								service.startActivity(intent);
							} else {
								// Replaces any earlier helper, so later code 2 requests talk to
								// this tag.
								IsoDep isoDep = IsoDep.get(tag);
								service.nfcHelper = new NfcHelper(isoDep);
							}
						}
					}
				} catch (Throwable e) {
					Log.e("IpcService", "" + e.getMessage());
				}
			} else if (msg.what == 4) { // 处理H5端的请求
				String webfrom = "";
				String callback="";
				try {
					Pair<Boolean, r> p = service.checkUninitRequest(msg.getData());
					if (p != null && p.second != null) {
						callback = Utils.getStringFromJson(p.second, "callback", "");
						webfrom = msg.getData().getString("webfrom");
						if (p.first) {
							String token = Utils.getStringFromJson(p.second, "sessiontoken", "");
							String domain = "";
							if (!TextUtils.isEmpty(webfrom))
								domain = service.getTopDomain(webfrom);
							if (service.isTokenValid(domain, token)) {
								// Removing the entry also clears a "noright" marker for the
								// domain.
								service.tokenMap.remove(domain);
								service.replyMessage(msg.replyTo, webfrom, callback, "nfcUnInit", 0, "uinit is ok!");
							} else {
								service.replyMessage(msg.replyTo, webfrom, callback, "nfcUnInit", -2, "verify failed!");
							}
						} else {
							service.replyMessage(msg.replyTo, webfrom, callback, "nfcUnInit", -1, "request params is error!");
						}
					}
				} catch (Throwable e) {
					try {
						service.replyMessage(msg.replyTo, webfrom, callback,
								"nfcUnInit", -6, "internal error!");
					} catch (Throwable e2) {
						Log.e("IpcService", "" + e2.getMessage());
					}
				}
			} else if (msg.what == 8) { // 处理H5端的请求
				String webfrom = "";
				String callback="";
				try {
					Pair<Boolean, r> p = service.checkStatusRequest(msg.getData());
					if (p != null && p.second != null) {
						callback = Utils.getStringFromJson(p.second, "callback", "");
						webfrom = msg.getData().getString("webfrom");
						if (p.first) {
							String token = Utils.getStringFromJson(p.second, "sessiontoken", "");
							String domain = "";
							if (!TextUtils.isEmpty(webfrom))
								domain = service.getTopDomain(webfrom);
							if (service.isTokenValid(domain, token)) {
								// Checks run in order: no adapter gives -9, adapter off gives -10,
								// a failed permission check gives -11, and only then 0.
								NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(service.context);
								if (nfcAdapter == null) {
									service.replyMessage(msg.replyTo, webfrom, callback, "getNfcStatus", -9, "nfc not support!");
									return;
								} else {
									if (!nfcAdapter.isEnabled()) {
										service.replyMessage(msg.replyTo, webfrom, callback, "getNfcStatus", -10, "nfc not open!");
										return;
									} else {
										boolean bb = service.checkNfcPermission(service.context);
										if (!bb) {
											service.replyMessage(msg.replyTo, webfrom, callback, "getNfcStatus", -11, "nfc is disabled!");
											return;
										}
									}
								}
								service.replyMessage(msg.replyTo, webfrom, callback, "getNfcStatus", 0, "nfc is ok!");
							} else {
								service.replyMessage(msg.replyTo, webfrom, callback, "getNfcStatus", -2, "verify failed!");
							}
						} else {
							service.replyMessage(msg.replyTo, webfrom, callback, "getNfcStatus", -1, "request params is error!");
						}
					}
				} catch (Throwable e) {
					try {
						service.replyMessage(msg.replyTo, webfrom, callback,
								"getNfcStatus", -6, "internal error!");
					} catch (Throwable e2) {
						Log.e("IpcService", "" + e2.getMessage());
					}
				}
			}
			// Reached after any branch that does not return, including unknown what values; the
			// early returns above skip it.
			super.handleMessage(msg);
		}
	}
}
