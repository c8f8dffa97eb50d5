/*
 * Obtains the device's province and city for an activity. location() checks the fine-location
 * permission and, if it is held, sends a "location" command over IPC through BuscardIpcSender,
 * with this object as the result receiver. If the permission is missing, the activity's permission
 * request routes the outcome to grant(), which sends the same command, or to denied(), which shows
 * a dialog. The IPC reply reaches onCallback, which caches non-empty values in BaseCache and hands
 * both strings to the LocationCallback on the main thread.
 */
package com.gardatec.android.qqplugin.model;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.tencent.mobileqq.buscard.R;
import com.tencent.mobileqq.pluginsdk.ipc.RemoteResultCallback;
import com.gardatec.android.qqplugin.activity.NfcBaseAty;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.dialog.DialogInfo;
import com.gardatec.android.qqplugin.ipc.BuscardIpcSender;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.HandlerUtils;

import mqq.app.QQPermissionDenied;
import mqq.app.QQPermissionGrant;

public class LocationModel extends RemoteResultCallback {
    public static final String FRIEND_PAGE_TAG = "FriendsActivity";
    public static final String BUSCARD_PAGE_TAG = "BusCardActivity";

    public interface LocationCallback {
        void onLocationCallback(String province, String city);
    }

    /**
     * May be null; every delivery path checks it before calling, so a null callback only skips
     * notification.
     */
    private LocationCallback mCallback;
    private NfcBaseAty mContext;

    public LocationModel(NfcBaseAty context, LocationCallback callback){
        this.mContext = context;
        this.mCallback = callback;
    }

    public void location(){

        boolean hasLocationPermission = true;
        // Below API 23 location permission is granted at install time, so the flag stays true and
        // the request goes straight out.
        if(Build.VERSION.SDK_INT >= 23){
            hasLocationPermission = (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }

        if (!hasLocationPermission) {
            // the result is delivered to grant() / denied() through request code 1
            mContext.requestPermissions(this, 1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        } else {
            // Same command that grant() sends; changing the key or value here means changing both
            // places.
            Bundle bundle = new Bundle();
            bundle.putString("cmd", "location");
            BuscardIpcSender.getInstance(mContext).transferAsync(bundle, this);
        }
    }

    @Override
    public void onCallback(Bundle result) {
        // A null result ends here with no callback, so the listener hears nothing for that
        // request.
        if (result != null) {
            final String provinceCode = result.getString("province");
            final String cityCode = result.getString("city");

            BaseCache baseCache = BaseCache.getInstance(mContext);

            // Empty values are not written, so a reply with a missing city keeps the previously
            // cached city rather than clearing it.
            if (!TextUtils.isEmpty(provinceCode)) {
                baseCache.putString("cache_province_name", provinceCode, 0);
            }

            if (!TextUtils.isEmpty(cityCode)) {
                baseCache.putString("cache_city_name", cityCode, 0);
            }

            // Posted to the main handler so the listener runs on the UI thread whichever thread
            // delivered the IPC result; the strings passed may still be null or empty even though
            // caching skipped them.
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onLocationCallback(provinceCode, cityCode);
                    }
                }
            });
        }
    }

    @QQPermissionGrant(1)
    public void grant() {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "location");
        BuscardIpcSender.getInstance(mContext).transferAsync(bundle, this);
    }

    @QQPermissionDenied(1)
    public void denied() {

        // Runs when the permission request is refused and asks the user to either give up or go to
        // the system settings.
        String content = mContext.getString(R.string.go_to_setting);

        // Cancel reports ("", "") to the listener so the caller still gets an answer; the settings
        // button opens this package's app-details screen and does not call the listener.
        DialogInfo dialogInfo = new DialogInfo.Builder().withModeId(2)
                .withFirstContent(content).withFirstContentAlign(Gravity.CENTER_VERTICAL).withLeftButtonText(mContext.getString(R.string.qb_tenpay_btn_cancel)).withLeftButtonAction("onLeftBtnClick").withLeftBtnClickListener(new DialogInfo.LeftBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallback != null) {
                                    mCallback.onLocationCallback("", "");
                                }
                            }
                        });
                    }
                }).withRightButtonText(mContext.getString(R.string.qb_tenpay_bus_setting)).withRightButtonAction("onRightBtnClick").withRightBtnClickListener(new DialogInfo.RightBtnClickListener() {
                    @Override
                    public void onRightBtnClick() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                }).create();
        DialogUtils.showDialog(mContext, dialogInfo);
    }
}
