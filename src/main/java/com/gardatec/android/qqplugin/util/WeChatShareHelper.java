/*
 * Shares an image to WeChat Moments. shareBigPicToMoments checks that WeChat is installed and
 * recent enough, decodes a QR image from a file, overlays it on a source bitmap with
 * composeQrImage, writes the result as a PNG with saveTempImage, and sends it through the SDK's
 * request API. A lazily created singleton holds the SDK handle and the Context from its first
 * call. composeQrImage recycles both input bitmaps and evicts the source from EncryptLruCache, so
 * callers must not reuse them.
 */
package com.gardatec.android.qqplugin.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.report.ReportFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class WeChatShareHelper {

    /**
     * Built once by getInstance; the Context passed to later calls is ignored.
     */
    private static WeChatShareHelper instance;
    private IWXAPI api;
    private Context context;
    private static String TAG = WeChatShareHelper.class.getSimpleName();

    private WeChatShareHelper(Context context) {
        this.context = context;
        // The SDK handle is created and registered here, and every share goes through api.sendReq.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static WeChatShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShareHelper(context);
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static String saveTempImage(Context context, String name, Bitmap bmp) {

        // Returns the absolute path of the written PNG, or null when bmp is null, no writable
        // directory exists, or opening or flushing the file fails.
        String res = null;
        if (bmp == null) {
            return res;
        }

        //先把bitmap保存成一个本地图片文件, 默认保存成PNG图片
        File tempDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            tempDir = context.getExternalCacheDir();
        } else {
            // Before FROYO the app's external cache path is built by hand and created.
            tempDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/"
                    + context.getPackageName() + "/cache/");
            tempDir.mkdirs();
        }
        if (tempDir == null) {
            // Falls back to the internal cache directory when external storage is unavailable.
            tempDir = context.getCacheDir();
        }
        if (tempDir == null || !tempDir.canWrite()) {
            return res;
        }

        String path = tempDir.getAbsolutePath() + File.separator + name;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // Quality 100 with PNG gives lossless output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            res = path;
        } catch (FileNotFoundException e) {
            ReportFacade.getInstance().reportException(e, "saveTempImage FileNotFoundException", null);
            res = null;
        } catch (IOException e) {
            ReportFacade.getInstance().reportException(e, "saveTempImage IOException", null);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                ReportFacade.getInstance().reportException(e, "saveTempImage IOException", null);
            }
        }
        return res;
    }

    // 生成一个标识
    public static String uniqueName(String pre) {
        // The current millis are appended to pre, e.g. "img" at 12345 ms gives "img12345"; two
        // calls in the same millisecond return equal names.
        return pre == null ? String.valueOf(System.currentTimeMillis()) : (pre + System.currentTimeMillis());
    }

    // 微信当前是否已安装
    public static boolean isWeChatInstalled(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // pi null.
            pi = pm.getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi != null;
    }

    // 微信版本号是否支持
    public static boolean isWeChatVersionSupported(Context context) {
        final boolean res = true;
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pi != null) {
            String versionName = pi.versionName;
            // Splits versionName on dots, e.g. "4.2.1" gives major 4 and is accepted, while "3.9"
            // is rejected; a version without a dot is rejected, and an unparsable major counts as
            // 1.
            String[] versionNames = Pattern.compile("\\.").split(versionName);
            if (versionNames != null && versionNames.length >= 2) {
                int major = 1;
                try {
                    major = Integer.valueOf(versionNames[0]);
                } catch (Exception e) {
                    major = 1;
                }
                int minor = 0;
                try {
                    minor = Integer.valueOf(versionNames[1]);
                } catch (Exception e) {
                    minor = 0;
                }
                // Accepts any major above 4, or major 4 with a non-negative minor; a minor that
                // fails to parse counts as 0.
                if (major > 4 || (major == 4 && minor >= 0)) {
                    return res;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    // 合成二维码图片
    public Bitmap composeQrImage(String bmpHash, Bitmap fgBitmap,
                                 Bitmap qrBitmap, String layout) {

        if (TextUtils.isEmpty(layout)) {
            layout = "qrcode_rightbottom";
        }

        // The result has the foreground's size, ARGB_8888, with fgBitmap drawn at the origin.
        Bitmap bitmap = Bitmap
                .createBitmap(fgBitmap.getWidth(), fgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(fgBitmap, 0, 0, null);
        // Places qrBitmap by layout: centred, bottom-left, or bottom-right for
        // "qrcode_rightbottom", an empty layout and any other value. For a 1080x1920 foreground
        // and a 200x200 QR code, bottom-right puts it at (880, 1720) and centre at (440, 860).
        if (layout.equals("qrcode_center")) {
            canvas.drawBitmap(qrBitmap, (fgBitmap.getWidth() - qrBitmap.getWidth()) / 2,
                    (fgBitmap.getHeight() - qrBitmap.getHeight()) / 2, null);
        } else if (layout.equals("qrcode_leftbottom")) {
            canvas.drawBitmap(qrBitmap, 0, (fgBitmap.getHeight() - qrBitmap.getHeight()), null);
        } else if (layout.equals("qrcode_rightbottom")) {
            canvas.drawBitmap(qrBitmap, fgBitmap.getWidth() - qrBitmap.getWidth(), (fgBitmap.getHeight() - qrBitmap.getHeight()), null);
        } else {
            canvas.drawBitmap(qrBitmap, fgBitmap.getWidth() - qrBitmap.getWidth(), (fgBitmap.getHeight() - qrBitmap.getHeight()), null);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // After recycling, the cache entry keyed by Md5Util.md5Hex(bmpHash) is removed so the
        // cache does not return a recycled bitmap.
        if (fgBitmap != null && !fgBitmap.isRecycled()) {
            fgBitmap.recycle();
            EncryptLruCache.getInstance(context).getBitmapCache()
                    .remove(Md5Util.md5Hex(bmpHash));
        }
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        return bitmap;
    }

    // 分享一张Bitmap图片到微信朋友圈
    public boolean shareBigPicToMoments(String bmpHash, Bitmap srcBmp,
                                        String qrcodeImgPath, String layout) {

        // Returns the result of api.sendReq, or false when an argument is missing, WeChat is
        // absent or too old, decoding or composing fails, or the temp file cannot be written.
        if (api == null || context == null || srcBmp == null || TextUtils.isEmpty(qrcodeImgPath)) {
            return false;
        }
        if (!isWeChatInstalled(context)) {
            return false;
        }
        if (!isWeChatVersionSupported(context)) {
            return false;
        }

        Bitmap thumb = null;
        Bitmap baseBMP = null;
        try {
            // decodeFile returns null for an unreadable file; an OutOfMemoryError is reported and
            // handled the same way.
            baseBMP = BitmapFactory.decodeFile(qrcodeImgPath);
        } catch (OutOfMemoryError e) {
            ReportFacade.getInstance().reportException(e, "shareBigPicToWeixinPyq failed; ; qrcodeH5Url=" + (qrcodeImgPath == null ? "" : qrcodeImgPath), null);
            baseBMP = null;
        }
        if (srcBmp != null && !srcBmp.isRecycled() && baseBMP != null && !baseBMP.isRecycled()) {
            thumb = composeQrImage(bmpHash, srcBmp, baseBMP, layout);
        }
        if (thumb != null && !thumb.isRecycled()) {
            WXMediaMessage wxmsg = null;
            SendMessageToWX.Req req = null;
            WXImageObject imgObj = null;
            // WeChat reads the composed image by path through WXImageObject, so it is written to a
            // timestamped PNG first.
            String pictureLocalPath = saveTempImage(context, "shareBuscardPic_" + System.currentTimeMillis() + ".png", thumb);
            if (!TextUtils.isEmpty(pictureLocalPath)) {
                imgObj = new WXImageObject();
                imgObj.setImagePath(pictureLocalPath);
                wxmsg = new WXMediaMessage();
                wxmsg.mediaObject = imgObj;
                wxmsg.thumbData = ImageUtil.compressToBytesForWX(pictureLocalPath);
                wxmsg.description = "公交卡充值";
                // A missing thumbnail, or one over 32768 bytes, is only reported; the request is
                // still sent.
                if (wxmsg.thumbData == null || (wxmsg.thumbData != null && wxmsg.thumbData.length > 32768)) {
                    ReportFacade.getInstance().reportException(null, "wxmsg.thumbData is invalid", null);
                }
                req = new SendMessageToWX.Req();
                req.transaction = WeChatShareHelper.uniqueName("img");
                req.message = wxmsg;
                // WXSceneTimeline posts to Moments rather than to a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                return api.sendReq(req);
            } else {
                // When saving fails, the composed bitmap is recycled before returning false.
                thumb.recycle();
            }
        }

        return false;
    }
}
