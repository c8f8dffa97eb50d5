/*
 * Shows prompts and fills text templates, using shared static state. A single toast reference is
 * cancelled before each new toast, so only the latest one is visible. A single InfoDialog is
 * reused for tips with buttons. appContext records the activity that ShowTipsRunnable last
 * handled, and dismissDialog only acts for that same context. Tips reach the screen through
 * postTips, then the main handler, then ShowTipsRunnable, which calls showAlert or showTipsDialog.
 */
package com.gardatec.android.qqplugin.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.gardatec.android.qqplugin.control.ToastMaker;
import com.gardatec.android.qqplugin.report.ReportFacade;

public class UiHelper
{
    private static String TAG = UiHelper.class.getSimpleName();

    private static Toast toast;

    private static InfoDialog loadingDialog;

    /**
     * Package-private so that ShowTipsRunnable can set it; it keeps a reference to that activity.
     */
    static Context appContext;

    public static InfoDialog getLoadingDialog()
    {
        return loadingDialog;
    }

    /**
     * 将一段字符串进行外部变量的填充。外部变量的格式为<code>${var}</code> ，var的取值是一段字符串。参见方法内的代码。
     * 
     * @param template
     *            代填充的字符串
     * @param extra
     *            用于填充的数据，通过bundle传进来。可以从bundle中取到var对应字符串的值。
     * @return 返回填充之后的字符串
     */
    public static String fillTemplate(String template, Bundle extra)
    {
        // When Utils.isEmpty reports the template empty, "" is returned. With a null bundle a
        // non-empty template comes back with its placeholders unchanged.
        if (!Utils.isEmpty(template))
        {
            if (extra != null)
            {
                String cardname = extra.getString("cardname");
                String citycode = extra.getString("citycode");
                String registphone_title = extra.getString("registphone_title");
                String registphone_agree = extra.getString("registphone_agree");
                String registphone_agree_url = extra.getString("registphone_agree_url");
                String friend_qq = extra.getString("firendqq");

                // Only these six placeholders are replaced, and missing bundle values become "".
                // For example, "${cardname} card" with cardname = "Metro" gives "Metro card". Any
                // other ${x} stays as written, and the firendqq key is used as spelled.
                template = template
                        .replace("${cardname}", cardname == null ? "" : cardname)
                        .replace("${citycode}", citycode == null ? "" : citycode)
                        .replace("${registphone_title}", registphone_title == null ? "" : registphone_title)
                        .replace("${registphone_agree}", registphone_agree == null ? "" : registphone_agree)
                        .replace("${registphone_agree_url}", registphone_agree_url == null ? "" : registphone_agree_url)
                        .replace("${firendqq}", friend_qq == null ? "" : friend_qq);
            }
        }
        else
        {
            template = "";
        }

        return template;
    }

    /**
     * 针对不同的模型展示不同的提示<br>
     * <br>
     * 通过handler post执行
     * 
     * @param activity
     * @param tips
     */
    public static void postTips(Activity activity, TipsInfo tips)
    {
        // A modelId of 0 means there is no tip to show. Posting to the main handler lets this be
        // called from any thread.
        if (activity != null && tips != null && tips.modelId != 0)
        {
            HandlerUtils.getMainHandler().post(new ShowTipsRunnable(activity, tips));
        }
    }

    /** 销毁弹出的loadingDialog */
    public static void dismissDialog(Context context)
    {
        // A call from any other context does nothing. Clearing loadingDialog makes the next
        // showTipsDialog build a new dialog.
        if (appContext != null && context != null && appContext.equals(context))
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }

            loadingDialog = null;
        }
    }

    /**
     * Toast提示
     * 
     * @param context
     * @param text
     *            提示内容
     * @param showLong
     *            传给ToastMaker的参数
     */
    public static void showToast(Context context, String text, int showLong)
    {
        if (context == null)
        {
            return;
        }

        // The old toast is cancelled even when the new text is empty, so an empty text just hides
        // the current toast.
        if (toast != null)
        {
            toast.cancel();
        }

        if (!Utils.isEmpty(text))
        {
            int offset = getTipsOffset(context);
            // showLong goes to ToastMaker as its own argument, while the duration passed is always
            // LENGTH_SHORT.
            toast = ToastMaker.create(context, showLong, text, Toast.LENGTH_SHORT).showToast(offset);
        }
    }

    /**
     * The absolute gap makes the argument order irrelevant. For example, start 1000 and end 2600
     * gives 1600 > 1500, so true; a gap of exactly 1500 is not a timeout.
     */
    public static boolean isTimeout(long start, long end)
    {
        // 两次时间间隔是否超过1.5秒
        return Math.abs(end - start) > 1500L;
    }

    /** 弹出Toast提示 */
    static void showAlert(Context context, TipsInfo tips)
    {
        // This cancel runs before the checks, so a null context or an empty title still hides the
        // previous toast.
        if (toast != null)
        {
            toast.cancel();
        }

        if (context != null && tips != null && !Utils.isEmpty(tips.title))
        {
            int offset = getTipsOffset(context);
            // The default icon is given by name; a non-empty titlePicUrl replaces it.
            String icon = "common_alert_icon"; // 默认显示提示文本前的图标

            if (!Utils.isEmpty(tips.titlePicUrl))
            {
                icon = tips.titlePicUrl;
            }

            // 显示提示图标
            toast = ToastMaker.create(context, icon, tips.title, Toast.LENGTH_SHORT).showToast(offset);
        }

    }

    /** Toast的偏移：提示框高度减去5dp，出错时为0 */
    private static int getTipsOffset(Context context)
    {
        // Stays 0 if the resource lookup fails. At density 3.0, the code subtracts 15 px from the
        // dimension.
        int offset = 0;
        try
        {
            // 弹框高度 - 5dp
            offset = context.getResources().getDimensionPixelSize(2131165338)
                    - (int) (5.0F * context.getResources().getDisplayMetrics().density);
        }
        catch (Exception e)
        {
            ReportFacade.getInstance().reportException(e,
                    "e.getMsg=" + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
        }

        return offset;
    }

    /** 展示提示消息，带按钮 */
    static void showTipsDialog(Activity activity, TipsInfo tips)
    {
        // activity must not be null, because isFinishing is called on it first. A finishing
        // activity is skipped so that no window is attached to it.
        if (activity.isFinishing() || tips == null)
        {
            return;
        }

        // The dialog is created once and reused until dismissDialog clears it. A dialog that is
        // showing is dismissed before it is set up with the new tip.
        if (loadingDialog != null)
        {
            if (loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }
        else
        {
            loadingDialog = new InfoDialog(activity, 2131492919);
        }

        loadingDialog.setupDialog(tips);

        // Exceptions from show are reported and not rethrown, so the posted runnable finishes
        // normally.
        try
        {
            loadingDialog.show();
        }
        catch (Exception e)
        {
            ReportFacade.getInstance().reportException(e,
                    "e.getMsg=" + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
        }
    }

}
