/*
 * Runs the card-writing steps of a recharge on the Looper thread given to the handler. Each
 * message carries server JSON whose command APDUs are sent to the card, and the joined responses
 * are reported back through the controller. Code 1 drives an ordinary recharge and code 2 a
 * doubtful one. Both paths share state by writing the RechargeController's fields: step or
 * doubtStep, hasWriteCard, isDoubt and startTime. Card errors lead to a retry or a report,
 * depending on the card app's upload flag, and every path ends with a gray-log summary.
 */
package com.gardatec.android.qqplugin.buscard;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.apdu.ApduExecResult;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.nfc.ApduResponse;
import com.gardatec.android.qqplugin.report.ReportConstant.ModuleEventName;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Handler whose work is entirely delegated to, and recorded on, the controller passed at
 * construction.
 */
class ReloadHandler extends Handler {
  /**
   * Shared controller; its view, reader, cardApp and step fields are read and written by both
   * message branches.
   */
  final RechargeController presenter;

  /**
   * The Looper decides which thread handleMessage, and so every card command, runs on.
   */
  public ReloadHandler(RechargeController presenter, Looper l) {
    super(l);
    this.presenter = presenter;
  }

  /**
   * Appends each response's toString followed by "|", so the result always ends with a separator.
   * For example, responses A and B give "A|B|", and an empty list gives "".
   */
  private String joinItems(List<ApduResponse> apduResponses) {
    StringBuilder builder = new StringBuilder();
    for (ApduResponse apduResponse : apduResponses) {
      builder.append(apduResponse.toString()).append("|");
    }
    return builder.toString();
  }

  /**
   * Returns true only when the server sent no command APDU, meaning the load is finished. In that
   * case it clears isDoubt, opens the success screen, passing act_info_ext when the data has it,
   * and reports LOADSUCCESS. Otherwise it changes nothing and returns false.
   */
  private boolean handleLoadSuccess(String capdu, JsonObject data, boolean isNotDouble) {
    boolean flg = false;
    if (Utils.isEmpty(capdu)) {
      presenter.isDoubt = false;
      if (!data.has("act_info_ext")) {
        presenter.view.goToLoadSuccAty(null);
      } else {
        String actExt = data.b("act_info_ext").c();
        presenter.view.goToLoadSuccAty(actExt);
      }
      // The activity id used in the success report comes from the encrypted cache under
      // "cache_from_actid".
      String fromActId =
          EncryptLruCache.getInstance(presenter.context.getApplicationContext()).getString(
              "cache_from_actid", 0);
      ReportFacade.getInstance().reportEvent(ModuleEventName.LOADSUCCESS, fromActId,
          "2000", 1100, 0);
      flg = true;
    }
    return flg;
  }

  @Override
  public void handleMessage(Message msg) {

    // Any pending order is cancelled before either branch runs, whatever the message code.
    if (presenter.order != null) {
      presenter.order.cancel();
    }

    boolean flg;
    String capdu;
    // These defaults stay as they are when the load is already finished, so the gray log prints
    // "null" and 0 for them.
    ApduExecResult apduResp = null;
    int isUpload = 0;
    String rapdu = null;
    // write card for a recharge
    if (msg.what == 1) {
      // The cast sits outside the try block, so a non-JsonObject payload throws out of
      // handleMessage instead of reaching the recovery catch.
      JsonObject data = (JsonObject) msg.obj;
      presenter.startTime = System.currentTimeMillis();
      LogUtil.logInfo("圈存写卡start; data=" + data);
      try {
        // A missing capdu becomes "", which handleLoadSuccess treats as a finished load.
        capdu = data.c("capdu") != null ? data.c("capdu").c() : "";
        LogUtil.logDebug("CFT", "step: + " + presenter.step + "capdu: " + capdu);
        flg = handleLoadSuccess(capdu, data, true);
        LogUtil.logDebug("CFT", "flg: " + flg);
        if (!flg) {
          // Step and critical both default to 0 when the server omits them.
          presenter.step =
              data.c("step") != null ? data.c("step").f() : 0;

          LogUtil.logDebug("CFT", "step: " + presenter.step);
          presenter.hasWriteCard =
              data.c("critical") != null ? data.c("critical").f() : 0;
          LogUtil.logDebug("CFT", "mHasWriteCard: " + presenter.hasWriteCard);

          String key = "";
          if (data.c("qnfc_next_key") != null) {
            key = data.c("qnfc_next_key").c();
          }
          // The upload flag is read before the commands run, and it decides what happens if any
          // response is an error.
          isUpload = presenter.cardApp.getIsUpload();
          // The joined rapdu gets the reader's suffix appended, e.g. "A|B|" plus suffix.
          apduResp = Utils.execCommands(presenter.reader.getChannel(), capdu);
          rapdu = joinItems(apduResp.rapdus) + presenter.reader.getRapduSuffix();
          // The progress count advances once per executed batch, whether or not errors came back.
          presenter.view.addProgressCount();
          // With error responses, a flag of 0 opens the retry dialog and 1 reports the step
          // anyway. Any other value does neither and only logs the exception report below.
          if (apduResp.errorRapdus.size() > 0) {
            if (isUpload == 0) {
              presenter.handleRetryDialog(1, true);
            } else if (isUpload == 1) {
              presenter.reportStep(presenter.step, rapdu, key);
              LogUtil.logDebug("CFT", "step: + " + presenter.step + "rapdu: " + rapdu);
            }
            try {
              String execCapdu = "";
              // Both APDU strings are Base64-encoded only when this SDK check passes. Otherwise
              // execCapdu stays "". Empty inputs encode to "".
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                try {
                  String encrypRapdu =
                      TextUtils.isEmpty(rapdu) ? "" : Base64.encodeToString(rapdu
                          .getBytes("UTF-8"),
                          Base64.DEFAULT);
                  String encryptCapdu =
                      TextUtils.isEmpty(capdu) ? "" : Base64.encodeToString(capdu
                          .getBytes("UTF-8"),
                          Base64.DEFAULT);
                  execCapdu =
                      "capdu=" + (encryptCapdu == null ? "null" : encryptCapdu) + "; rapdu="
                          + (encrypRapdu == null ? "null" : encrypRapdu);
                } catch (UnsupportedEncodingException e) {
                  ReportFacade.getInstance().reportException(
                      e,
                      "ReloadPresenter execCapdu;uploadExceptionToRDM throw UnsupportedEncodingException",
                      null);
                }
              }
              // Records the error count, flag, step, critical state and card counter together with
              // the encoded APDUs.
              ReportFacade
                  .getInstance()
                  .reportException(
                      null,
                      "recharge_execCapdu;apduResp.errorRapdus.size()="
                          + apduResp.errorRapdus.size() + ";isUpload=" + isUpload + ";step="
                          + presenter.step + ";mHasWriteCard=" + presenter.hasWriteCard
                          + ";mCardApp.getRedicard_count()=" + presenter.cardApp.getRedicard_count()
                          + ";exeCapdu=" + (execCapdu == null ? "null" : execCapdu), null);
            } catch (Throwable e) {
              // A failure while building the report is caught here, so it never reaches the outer
              // catch that resets the controller.
              ReportFacade.getInstance().reportException(null,
                  "ReloadPresenter execCapdu;uploadExceptionToRDM throw exception; capdu=" + capdu,
                  null);
            }
          } else {
            // Without error responses the step is always reported together with the next key.
            presenter.reportStep(presenter.step, rapdu, key);
            LogUtil.logDebug("CFT", "step: + " + presenter.step + "rapdu: " + rapdu);
          }
        }
        // Final snapshots of the locals as they stand here feed the gray-log message.
        final String capdu2 = capdu;
        final boolean flg2 = flg;
        final ApduExecResult apduResp2 = apduResp;
        final int isUpload2 = isUpload;
        final String rapdu2 = rapdu;
        try {
          ReportFacade.getInstance().reportGrayLog(ModuleEventName.RECHARGE, "recharge_exe_capdu", null, 0,
              "exeCapdu,capdu=" + (TextUtils.isEmpty(capdu2) ? "null" : capdu2) + " ;apduResp="
                  + (apduResp2 != null ? apduResp2.toString() : "null") + "; step="
                  + presenter.step + "; report rapdu" + "=" + (TextUtils.isEmpty(rapdu2) ? "null" : rapdu2)
                  + "; isUpload" + "=" + isUpload2 + "; mHasWriteCard="
                  + presenter.hasWriteCard + "; flg=" + flg2 + "; CardApp"
                  + "=" + (presenter.cardApp != null ? presenter.cardApp.toString() : "null"), null);
        } catch (Throwable e) {
          ReportFacade.getInstance().reportException(null,
              "ReloadPresenter execCapdu;reportGrayLog throw exception; capdu=" + capdu, null);
        }
      } catch (Exception e) {
        // Any exception in this branch clears isDoubt, confirms, re-enables input and closes the
        // dialog before reporting.
        presenter.isDoubt = false;
        presenter.confirm();
        presenter.setEnabled(true);
        presenter.view.closeDialog();
        ReportFacade.getInstance().reportException(
            e,
            "step=" + presenter.step + ";mHasWriteCard=" + presenter.hasWriteCard + ";isUpload" + isUpload,
            null);
      }
    // write card for a doubtful recharge
    } else if (msg.what == 2) {
      // Doubtful-recharge path. It tracks progress in doubtStep instead of step and reports
      // through reportOrder instead of reportStep.
      JsonObject data = (JsonObject) msg.obj;
      presenter.startTime = System.currentTimeMillis();
      LogUtil.logInfo("存疑写卡start; data=" + data);
      String capdu2;
      boolean flg2;
      ApduExecResult apduResp2 = null;
      int isUpload2 = 0;
      String rapdu2 = null;
      try {
        capdu2 = data.c("capdu") != null ? data.c("capdu").c() : "";
        LogUtil.logDebug("CFT", "capdu: " + capdu2);
        flg2 = handleLoadSuccess(capdu2, data, false);
        LogUtil.logDebug("CFT", "flg: " + flg2);
        if (!flg2) {
          presenter.doubtStep =
              data.c("step") != null ? data.c("step").f() : 0;

          LogUtil.logDebug("CFT", "doubtStep: " + presenter.doubtStep);
          String key = "";
          if (data.c("qnfc_next_key") != null) {
            key = data.c("qnfc_next_key").c();
          }
          isUpload2 = presenter.cardApp.getIsUpload();
          LogUtil.logDebug("CFT", "isUpload: " + isUpload2);
          // The same command execution and rapdu joining as the recharge path, but without a
          // progress update.
          apduResp2 = Utils.execCommands(presenter.reader.getChannel(), capdu2);
          rapdu2 = joinItems(apduResp2.rapdus) + presenter.reader.getRapduSuffix();

          // The elapsed write time is measured from the startTime set when this message arrived.
          LogUtil.logInfo("存疑写卡end;写卡耗时=" + (System.currentTimeMillis() - presenter.startTime)
              + "; rapdu=" + rapdu2 + ";step=" + presenter.step + ";isUpload=" + isUpload2
              + ";apduResp=" + apduResp2.toString());
          // An upload flag of 0 re-reads the card instead of showing a dialog, and 1 reports the
          // order with the doubt step.
          if (apduResp2.errorRapdus.size() > 0) {
            if (isUpload2 == 0) {
              presenter.retryRead();
            } else if (isUpload2 == 1) {
              presenter.reportOrder(presenter.doubtStep, rapdu2, key);
              LogUtil.logDebug("CFT", "step: + " + presenter.step + "rapdu: " + rapdu2);
            }
            try {
              String execCapdu2 = "";
              // Same encoding rule as the recharge path: skipped below the SDK check, leaving
              // execCapdu2 as "".
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                try {
                  String encrypRapdu =
                      TextUtils.isEmpty(rapdu2) ? "" : Base64.encodeToString(rapdu2
                          .getBytes("UTF-8"),
                          Base64.DEFAULT);
                  String encryptCapdu =
                      TextUtils.isEmpty(capdu2) ? "" : Base64.encodeToString(capdu2
                          .getBytes("UTF-8"),
                          Base64.DEFAULT);
                  execCapdu2 =
                      "capdu=" + (encryptCapdu == null ? "null" : encryptCapdu) + "; rapdu="
                          + (encrypRapdu == null ? "null" : encrypRapdu);
                } catch (UnsupportedEncodingException e) {
                  ReportFacade.getInstance().reportException(
                      null,
                      "ReloadPresenter doubt;execCapdu;uploadExceptionToRDM throw UnsupportedEncodingException;",
                      null);
                }
              }
              ReportFacade.getInstance().reportException(
                  null,

                  "redoubt_execCapdu;apduResp.errorRapdus.size()=" + apduResp2.errorRapdus.size()
                      + ";isUpload=" + isUpload2 + ";doubtStep=" + presenter.doubtStep
                      + ";mCardApp.getRedicard_count()=" + presenter.cardApp.getRedicard_count()
                      + ";exeCapdu=" + (execCapdu2 == null ? "null" : execCapdu2), null);
            } catch (Throwable e) {
              ReportFacade.getInstance().reportException(e,
                  "ReloadPresenter doubt;execCapdu;uploadExceptionToRDM throw exception; capdu=" + capdu2,
                  null);
            }
          } else {
            // A clean response set always reports the order for the current doubt step.
            presenter.reportOrder(presenter.doubtStep, rapdu2, key);
            LogUtil.logDebug("CFT", "step: + " + presenter.step + "rapdu: " + rapdu2);
          }
        }
        final String capdu3 = capdu2;
        final boolean flg3 = flg2;
        final ApduExecResult apduResp3 = apduResp2;
        final int isUpload3 = isUpload2;
        final String rapdu3 = rapdu2;
        try {
          // Logged under the DOUBT event with the doubt step, unlike the RECHARGE summary.
          ReportFacade.getInstance().reportGrayLog(ModuleEventName.DOUBT, "doubt_exe_capdu", null, 0,
              "exeCapdu,capdu=" + (TextUtils.isEmpty(capdu3) ? "null" : capdu3) + " ;apduResp="
                  + (apduResp3 != null ? apduResp3.toString() : "null") + "; doubtStep="
                  + presenter.doubtStep + "; report rapdu" + "="
                  + (TextUtils.isEmpty(rapdu3) ? "null" : rapdu3) + "; isUpload" + "="
                  + isUpload3 + "; flg=" + flg3 + "; CardApp" + "="
                  + (presenter.cardApp != null ? presenter.cardApp.toString() : "null"), null);
        } catch (Throwable e) {
          ReportFacade.getInstance().reportException(null,
              "ReloadPresenter execCapdu;reportGrayLog throw exception; capdu=" + capdu2, null);
        }
      } catch (Exception e) {
        // On failure the recharge stays marked doubtful and doubtStep is reset before the report
        // string is built, so this report always shows doubtStep=0.
        presenter.isDoubt = true;
        presenter.setEnabled(true);
        presenter.doubtStep = 0;
        presenter.view.closeDialog();
        ReportFacade.getInstance().reportException(
            e,
            "doubtStep=" + presenter.doubtStep + ";isUpload=" + isUpload2, null);
      }
    }
  }
}
