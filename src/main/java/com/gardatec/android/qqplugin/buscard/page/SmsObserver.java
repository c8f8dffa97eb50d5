/*
 * Watches the SMS provider and, on every change, looks for a six-digit code in the newest recent
 * message, then posts it to the controller's handler. It reads only when the hard-coded package
 * holds READ_SMS. The query is limited to messages from the last ten minutes, newest first.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SmsObserver extends ContentObserver {
    final NfcSmsController owner;
    private Context context;
    /**
     * The code is kept between changes. A change whose newest message has no code posts the
     * previous code again, or null if nothing has matched yet.
     */
    private String lastCode;
    private Handler handler;

    public SmsObserver(NfcSmsController owner, Context context, Handler handler) {
        super(handler);
        this.owner = owner;

        this.context = context;
        this.handler = handler;
    }

    private void readSmsCode() {
        String user = "com.tencent.mobileqq";
        PackageManager pm = context.getPackageManager();

        if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.READ_SMS, user)) {
            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = null;
            String[] fields = {"body", "address", "person"};
            // The cutoff is the current time minus 600000 ms (10 × 60 × 1000), that is, ten
            // minutes.
            String query = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
            try {
                cursor = contentResolver.query(owner.smsUri, fields, query, null, "date desc");
                if (cursor == null) {
                    return;
                }

                // Only the first row, the newest message, is examined.
                if (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("address"));
                    String name = cursor.getString(cursor.getColumnIndex("person"));
                    String bodyCode = cursor.getString(cursor.getColumnIndex("body"));

                    LogUtil.d("cft", ">>>>>>>>>>>>>>>>手机号：" + phoneNumber);
                    LogUtil.d("cft", ">>>>>>>>>>>>>>>>联系人姓名列表：" + name);

                    // The pattern matches six digits followed directly by a full-width opening
                    // parenthesis, and substring(0, 6) drops the parenthesis. For example,
                    // "123456（" yields "123456".
                    String regExp = "[0-9]{6}（";
                    Pattern p = Pattern.compile(regExp);
                    Matcher m = p.matcher(bodyCode);

                    if (m.find()) {
                        lastCode = m.group().substring(0, 6);
                    }
                }

                // SmsHandler accepts only what 88. The message is sent even when no row matched.
                handler.obtainMessage(88, lastCode).sendToTarget();
            } catch (SecurityException e) {
                ReportFacade.getInstance().reportException(e, "e.getMsg=" + ((e.getMessage() != null) ? e.getMessage().toString() : ""), null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        //读取短信内容
        readSmsCode();
    }
}
