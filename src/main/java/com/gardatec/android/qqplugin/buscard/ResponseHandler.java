/*
 * Receives init, pay-result, refund and progress callbacks and turns each server response into
 * actions on one shared RechargeController: clearing doubt state, calling confirm, retry or
 * handleRetry, enabling or disabling controls, closing the progress dialog and posting tips. Many
 * failure branches parse the "retresult" string as a JSON object and post a TipsInfo subclass
 * whose dismiss re-enables controls, which is why those branches leave controls disabled.
 * Successful responses go to presenter.handler as Messages with what 1 or 2 carrying the JSON, and
 * "qnfc_next_key" is copied into presenter.state. Failures to parse retresult are caught and
 * reported through ReportFacade.
 */
package com.gardatec.android.qqplugin.buscard;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.callback.InitCallback;
import com.gardatec.android.qqplugin.callback.PayResultCallback;
import com.gardatec.android.qqplugin.callback.ProgressCallback;
import com.gardatec.android.qqplugin.callback.RefundListener;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.TipsInfo;
import com.gardatec.android.qqplugin.util.UiHelper;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONException;

class ResponseHandler implements InitCallback, PayResultCallback, RefundListener, ProgressCallback {
	/**
	 * The controller whose fields (doubt, doubtStep, state, retryCount, startTime) and
	 * collaborators (ui, activity, cardApp, handler) the callbacks read and write; the tip
	 * subclasses also reach it through this field.
	 */
	final RechargeController presenter;
	
	ResponseHandler(RechargeController rechargeController) {
		presenter = rechargeController;
	}

	@Override
	public void onInitFailed(int retcode, ArrayMap<String, String> param, JsonObject retjson) {
		// The coordinator sees the error before the controller resets its confirm and retry state,
		// re-enables controls and closes the dialog. The report carries the raw response, or an
		// empty string when it is null.
		presenter.cardReadCoordinator.processInitError(presenter.callback, retjson);
		
		presenter.confirm();
		presenter.retry();
		presenter.setEnabled(true);
		presenter.ui.closeDialog();
		
		ReportFacade.getInstance().reportException(null, "response=" + (retjson != null ? retjson.toString() : ""), null);
	}

	@Override
	public void onInitVerified(ArrayMap<String, String> param, JsonObject retjson) {
		// Runs only when a coordinator exists. The "sign" field is checked against the reader's
		// key, and only a passing check reaches processInitCL. A failing check does nothing, and a
		// JSONException is reported instead of propagating.
		if (presenter.cardReadCoordinator != null) {
			try {
				if (SignUtil.verifySign(presenter.cardReader.getSignKey(), retjson, retjson.get("sign").getAsString())) {
					presenter.cardReadCoordinator.processInitCL(retjson);
				}
			} catch (JSONException e) {
				ReportFacade.getInstance().reportException(e, "圈存页面初始化验签异常", null);
			}
		}
	}

	@Override
	public void onResult(int retcode, ArrayMap<String, String> param, JsonObject retjson) {
		retjson.getAsJsonPrimitive("retmsg");
		final JsonPrimitive retResult = retjson.getAsJsonPrimitive("retresult");
		
		// Doubt is cleared on entry, and only the default branch sets it back to true.
		presenter.doubt = false;
		
		switch (retcode) {
		case 128920001:
			// These values are passed to handleRetry and echoed in the report so the log matches
			// the call made.
			int flg = 0;
			boolean isAdd = true;
			
			presenter.doubtStep = 0;
			presenter.confirm();
			presenter.setEnabled(true);
			presenter.handleRetry(flg, isAdd);
			
			ReportFacade.getInstance().reportException(null, 
					"onReqDoubtFailed;retcode=" + retcode
					+ ";retryCnt=" + presenter.retryCount 
					+ ";flg=" + flg + ";isAdd=" + isAdd 
					+ ";mCardApp.getRedicard_count()=" + presenter.cardApp.getRedicard_count(), 
					null);
			
			break;
		case 128920002:
			// Only shows the exception dialog; doubtStep and the enabled state are left as they
			// were, though closeDialog after the switch still runs.
			presenter.ui.showExceptionDialog();
			break;
		case 128920102:
			presenter.doubtStep = 0;
			presenter.confirm();
			presenter.setEnabled(true);
			presenter.ui.showNotAllowRechargeDialog();
			break;
		// With retresult, controls stay disabled and only dismissing the posted OrderRetryDialogTask
		// re-enables them.
		case 128920103:
			presenter.doubtStep = 0;
			presenter.confirm();
			presenter.setEnabled(retResult == null || Utils.isEmpty(retResult.getAsString()));
			if (retResult != null && !Utils.isEmpty(retResult.getAsString())) {
				try {
					// retresult holds JSON text inside a string field. Text that does not parse to
					// an object throws and is reported in the catch below, so no tip appears.
					JsonObject result = new JsonParser().parse(retResult.getAsString()).getAsJsonObject();
					if (result != null) {
						Bundle data = new Bundle();
						// The tip receives the current action's order id under "dialog_orderId".
						data.putString("dialog_orderId", presenter.getAction().getOrderId());
						
						TipsInfo tinfo = new OrderRetryDialogTask(this, result, data);
						UiHelper.postTips(presenter.activity, tinfo);
					}
                } catch (Exception e) {
                	ReportFacade.getInstance().reportException(e, "result=" + (retResult == null ? "" : retResult), null);
                }
			}
			break;
		// Any other code marks the request as doubtful and re-enables controls. With a retresult,
		// a plain TipsInfo is posted carrying the order id and city code when those objects exist;
		// without one, handleRetry(0, false) runs.
		default:
			presenter.doubtStep = 0;
			presenter.doubt = true;
			presenter.setEnabled(true);
			if (retResult != null && !Utils.isEmpty(retResult.getAsString())) {
				
				try {
					JsonObject result = new JsonParser().parse(retResult.getAsString()).getAsJsonObject();
					if (result != null) {
						Bundle data = new Bundle();
						if (presenter.getAction() != null) data.putString("dialog_orderId", presenter.getAction().getOrderId());
						if (presenter.cardApp != null) data.putInt("dialog_citycode", presenter.cardApp.getCityCode());
						
						TipsInfo tinfo = new TipsInfo(result, data);
						UiHelper.postTips(presenter.activity, tinfo);
					}
                } catch (Exception e) {
                	ReportFacade.getInstance().reportException(e, "result=" + (retResult == null ? "" : retResult), null);
                }
			} else {
				presenter.handleRetry(0, false);
			}
			
			// The report always records flg 0 and isAdd false, the values used by the retry call
			// in this branch.
			ReportFacade.getInstance().reportException(null, 
					"onReqDoubtFailed;retcode=" + retcode
					+ ";retryCnt=" + presenter.retryCount 
					+ ";flg=" + 0 + ";isAdd=" + false 
					+ ";mCardApp.getRedicard_count()=" + (presenter.cardApp != null ? presenter.cardApp.getRedicard_count() : ""), 
					null);
			
			break;
		}
		// The progress dialog is closed after every branch of the switch.
		presenter.ui.closeDialog();
	}

	@Override
	public void onResult(ArrayMap<String, String> param, JsonObject retjson) {
		// Message.obtain takes a pooled message. Here what is 2, which tells this result apart
		// from onRequestSucceeded's what 1 on the same handler.
		Message msg = Message.obtain();
		
		msg.what = 2;
		msg.obj = retjson;
		
		presenter.handler.sendMessage(msg);
		// State becomes the "qnfc_next_key" string, or the empty string when the key is absent.
		presenter.state = retjson.getAsJsonPrimitive("qnfc_next_key") != null ? retjson.getAsJsonPrimitive("qnfc_next_key").getAsString() : "";
	}

	@Override
	public void onResultResponse(int retcode, ArrayMap<String, String> param, JsonObject retjson) {
		// A posted tip here is a plain TipsInfo with no bundle, so its dismissal does not touch
		// the controller. That is why the reset below runs whether or not a tip was shown.
		JsonPrimitive retresult = retjson.getAsJsonPrimitive("retresult");
		if (retresult != null && !Utils.isEmpty(retresult.getAsString())) {
			try {
				JsonObject result  = new JsonParser().parse(retresult.getAsString()).getAsJsonObject();
				if (result != null) {
					TipsInfo tinfo = new TipsInfo(result, null);
					UiHelper.postTips(presenter.activity, tinfo);
				}
            } catch (Exception e) {
            	ReportFacade.getInstance().reportException(e, "result=" + (retresult == null ? "" : retresult), null);
            }
		}
		presenter.confirm();
		presenter.retry();
		presenter.setEnabled(true);
		presenter.ui.closeDialog();
	}

	/**
	 * An empty response changes nothing: no dialog is closed and no control is re-enabled.
	 */
	@Override
	public void onEmptyResponse(ArrayMap<String, String> param, JsonObject retjson) {
	}

	@Override
	public void onReloadFailed(int retcode, ArrayMap<String, String> param, JsonObject retjson) {
		// Logs the time elapsed since presenter.startTime together with the request and response,
		// writing a blank for either when it is null.
		LogUtil.logInfo("圈存请求失败end; ;圈存cgi耗时:" + (System.currentTimeMillis() - presenter.startTime)
				+ "; param=" + (param == null ? " " : param)
				+ ";response=" + (retjson != null ? retjson.toString() : ""));
		
		// Reduced to a string that is empty when the response or its field is missing, so each
		// later Utils.isEmpty check covers both cases.
		String retresult = (retjson != null && retjson.get("retresult") != null) ? retjson.get("retresult").getAsString() : "";
		switch (retcode) {
		// These codes post a PhoneBindDialogTask. 125420085 adds the city code; 125420087 adds
		// card_bind_uin under "firendqq". With retresult, controls stay disabled until the tip is dismissed.
		case 125420080:
		case 125420081:
		case 125420082:
		case 125420083:
		case 125420084:
		case 125420085:
		case 125420087:
		case 125420088:
		case 125420089:
			if (!Utils.isEmpty(retresult)) {
				try {
					JsonObject result = new JsonParser().parse(retresult).getAsJsonObject();
					if (result != null) {
						// The bundle stays null for the remaining codes, so their tip gets no
						// extra data.
						Bundle data = null;
						if (retcode == 125420085) {
							data = new Bundle();
							data.putInt("dialog_citycode", presenter.cardApp.getCityCode());
						} else if (retcode == 125420087) {
							data = new Bundle();
							data.putString("firendqq", (retjson.getAsJsonPrimitive("card_bind_uin") != null ? retjson.getAsJsonPrimitive("card_bind_uin").getAsString() : ""));
						}
						
						TipsInfo tinfo = new PhoneBindDialogTask(this, result, data);
						UiHelper.postTips(presenter.activity, tinfo);
					}
                } catch (Exception e) {
                	ReportFacade.getInstance().reportException(e, "result=" + (retresult == null ? "" : retresult), null);
                }
			}
			
			presenter.confirm();
			presenter.setEnabled(Utils.isEmpty(retresult));
			presenter.ui.closeDialog();
			break;
		// Opens phone registration with the card's number, city code, name, type and info. This
		// branch does not confirm, change the enabled state or close the dialog.
		case 125420086:
			if (presenter.cardApp != null) {
				presenter.ui.goToPhoneRegister(presenter.cardApp.getCardNo()
						, presenter.cardApp.getCityCode()
						, presenter.cardApp.getCardName()
						, presenter.cardApp.getCardType()
						, presenter.cardApp.getCardInfo());
			}
			
			break;
		case 128220103:
			if (!Utils.isEmpty(retresult)) {
				try {
					JsonObject result = new JsonParser().parse(retresult).getAsJsonObject();
					if (result != null) {
						Bundle data = new Bundle();
						data.putString("dialog_orderId", presenter.getAction().getOrderId());
						
						TipsInfo tinfo = new RechargeDialogTask(this, result, data);
						UiHelper.postTips(presenter.activity, tinfo);
					}
                } catch (Exception e) {
                	ReportFacade.getInstance().reportException(e, "result=" + (retresult == null ? "" : retresult), null);
                }
			}
			
			presenter.confirm();
			// Controls are disabled whatever retresult holds; re-enabling comes only from
			// RechargeDialogTask.dismiss when a tip was actually posted.
			presenter.setEnabled(false);
			presenter.ui.closeDialog();
			break;
		case 128220401:
			int flg = 0;
			boolean isAdd = true;
			
			// The retry call runs before confirm, and the enabled state is left unchanged.
			presenter.handleRetry(flg, isAdd);
			presenter.confirm();
			presenter.ui.closeDialog();
			
			ReportFacade.getInstance().reportException(null, 
					"onReqReloadFailed;retcode=" + retcode
					+ ";retryCnt=" + presenter.retryCount 
					+ ";flg=" + flg + ";isAdd=" + isAdd 
					+ ";mCardApp.getRedicard_count()=" + presenter.cardApp.getRedicard_count(), 
					null);
			
			break;
		case 128220402:
			// Card reading is retried before the controller is confirmed and re-enabled.
			presenter.retryRead();
			presenter.confirm();
			presenter.setEnabled(true);
			presenter.ui.closeDialog();
			break;
		case 128220102:
			presenter.confirm();
			presenter.setEnabled(true);
			presenter.ui.showNotAllowRechargeDialog();
			presenter.ui.closeDialog();
			break;
		case 125420031:
			presenter.ui.showNotAllowRechargeDialog();
			presenter.confirm();
			presenter.setEnabled(true);
			presenter.ui.closeDialog();
			break;
		case 66222103:
			presenter.confirm();
			presenter.setEnabled(false);
			// Controls are disabled and a long toast from tip_network_read_status_query is shown
			// before the dialog closes.
			UiHelper.showToast(presenter.activity, presenter.activity.getString(R.string.tip_network_read_status_query), Toast.LENGTH_LONG);
			presenter.ui.closeDialog();
			break;
		default:
			// A retcode of -100 only shows the CGI-failure toast and leaves the enabled state
			// unchanged.
			if (-100 == retcode) {
				UiHelper.showToast(presenter.activity, presenter.activity.getString(R.string.error_tip_cgi_failed_warning), Toast.LENGTH_LONG);
			} else {
				LogUtil.logDebug("CFT", "mHasWriteCard: " + presenter.mode);
				if (!Utils.isEmpty(retresult)) {
					try {
						JsonObject result = new JsonParser().parse(retresult).getAsJsonObject();
						if (result != null) {
							Bundle data = new Bundle();
							if (presenter.getAction() != null) data.putString("dialog_orderId", presenter.getAction().getOrderId());
							if (presenter.cardApp != null) data.putInt("dialog_citycode", presenter.cardApp.getCityCode());
							
							TipsInfo tinfo = new GenericResultDialogTask(this, result, data);
							UiHelper.postTips(presenter.activity, tinfo);
						}
	                } catch (Exception e) {
	                	ReportFacade.getInstance().reportException(e, "result=" + (retresult == null ? "" : retresult), null);
	                }
					// Disabled even when parsing fails and no tip is posted.
					presenter.setEnabled(false);
				} else {
					// With no retresult, the retry dialog is offered with flag 0 and isAdd false,
					// and controls are re-enabled.
					presenter.handleRetryDialog(0, false);
					presenter.setEnabled(true);
				}
			}
			// Confirm and closeDialog run on every default path, including -100.
			presenter.confirm();
			presenter.ui.closeDialog();
			break;
		}
	}

	@Override
	public void onRequestSucceeded(ArrayMap<String, String> param, JsonObject retjson) {
		LogUtil.logInfo("圈存请求成功end ;圈存cgi耗时:" + (System.currentTimeMillis() - presenter.startTime)
				+ "; param=" + param
				+ ";response=" + (retjson != null ? retjson.toString() : ""));
			
		// A null response is only logged: no message is sent and state keeps its previous value.
		if (retjson != null) {
			Message msg = Message.obtain();
			
			// The what value 1 marks a successful request, distinguishing it from the what 2
			// result sent by onResult.
			msg.what = 1;
			msg.obj = retjson;
			
			presenter.handler.sendMessage(msg);
			presenter.state = retjson.getAsJsonPrimitive("qnfc_next_key") != null ? retjson.getAsJsonPrimitive("qnfc_next_key").getAsString() : "";
		}
	}
}
