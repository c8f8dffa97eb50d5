// Stand-in for the host app's wallet (not this project's code). The plug-in reaches it by
// reflection: tenpay(Activity, String json, int requestCode, String) opens it for a result. It is
// billing, so it answers unpaid (RESULT_CANCELED, "result" = URL-encoded
// {"resultCode":-1,"retmsg":"cancelled"}). Only a test's own call to payNextOrder(...) makes the
// next opening answer paid (RESULT_OK, "result" = URL-encoded {"resultCode":0,"data":{"sp_data":..}}
// whose sp_data carries "attach=" + the URL-encoded
// transaction_id=..&card_face_no=..&total_fee=..&city_code=..). lastRequest keeps the json of the
// last tenpay call.
package com.tencent.mobileqq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayBridgeActivity extends Activity {

    public static volatile String lastRequest;

    private static String sPaidAttach;

    public static boolean tenpay(Activity activity, String json, int requestCode, String extra) {
        lastRequest = json;
        Intent intent = new Intent(activity, PayBridgeActivity.class);
        intent.putExtra("json", json);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** Test hook: the next time the wallet opens, the order counts as paid with these fields. */
    public static synchronized void payNextOrder(String transactionId, String cardFaceNo, String totalFee, int cityCode) {
        sPaidAttach = "transaction_id=" + transactionId + "&card_face_no=" + cardFaceNo
                + "&total_fee=" + totalFee + "&city_code=" + cityCode;
    }

    private static synchronized String takePaidAttach() {
        String attach = sPaidAttach;
        sPaidAttach = null;
        return attach;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String attach = takePaidAttach();
        try {
            JSONObject answer = new JSONObject();
            if (attach != null) {
                JSONObject data = new JSONObject();
                data.put("sp_data", encode("attach=" + encode(attach)));
                answer.put("resultCode", 0);
                answer.put("retmsg", "");
                answer.put("data", data);
            } else {
                answer.put("resultCode", -1);
                answer.put("retmsg", "cancelled");
            }
            Intent result = new Intent();
            result.putExtra("result", encode(answer.toString()));
            setResult(attach != null ? RESULT_OK : RESULT_CANCELED, result);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
