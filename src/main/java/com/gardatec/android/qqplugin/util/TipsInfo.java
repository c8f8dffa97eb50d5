/*
 * Carries the content of one prompt: a model id that picks how it is shown, a title and icon, two
 * text lines with size and alignment, and two buttons. Both constructors pass the text fields
 * through UiHelper.fillTemplate with the given extras, so that ${...} placeholders are filled in.
 * The title picture and the numeric fields are copied as they are. UiHelper.postTips and
 * ShowTipsRunnable then pick the display from modelId.
 */
package com.gardatec.android.qqplugin.util;

import android.os.Bundle;

import com.google.gson.JsonObject;

public class TipsInfo
{
    /** 显示模型的ID */
    public int modelId;

    /** 展示提示的bundle */
    public Bundle extras = null;

    /** 顶部的提示语，可用于toast显示的内容 */
    public String title;

    /** 标题前的图标 */
    public String titlePicUrl;

    /** 第一行显示的内容 */
    public String firstContent;

    public int firstContentTextSize;

    public int firstContentAlign;

    /** 第二行显示的内容 */
    public String secondContent;

    public int secondContentTextSize;

    public int secondContentAlign;

    /** 左边按钮的文本 */
    public String leftButtonText;

    /** 左边按钮的动作 */
    public String leftButtonAction;

    /** 右边按钮的文本 */
    public String rightButtonText;

    /** 右边按钮的动作 */
    public String rightButtonAction;

    /** 返回码 */
    public int retCode;

    public int flags;

    public boolean cancelable;

    /**
     * Starts as an empty Bundle, unlike extras, which stays null unless a constructor sets it.
     */
    public Bundle bundle = new Bundle();

    public void show()
    {

    }

    public void hide()
    {

    }

    public void dismiss()
    {

    }

    /**
     * Builds a tip from positional values. Because fillTemplate turns an empty input into "",
     * every text field ends up non-null, including button fields.
     */
    public TipsInfo(int modelid, String tVal, String picTitleVal, String content1Val, int content1Size, int content1Align,
            String content2Val, int content2Size, int content2Align, String btn1Val, String btn1Link, String btn2Val,
            String btn2Link, Bundle extras, int flags)
    {
        this.modelId = modelid;

        this.extras = extras;

        // 标题
        title = UiHelper.fillTemplate(tVal, extras);
        titlePicUrl = picTitleVal;

        // 第一行的内容
        firstContent = UiHelper.fillTemplate(content1Val, extras);
        firstContentTextSize = content1Size;
        firstContentAlign = content1Align;

        // 第二行内容
        secondContent = UiHelper.fillTemplate(content2Val, extras);
        secondContentTextSize = content2Size;
        secondContentAlign = content2Align;

        // 左边按钮
        leftButtonText = UiHelper.fillTemplate(btn1Val, extras);
        leftButtonAction = UiHelper.fillTemplate(btn1Link, extras);

        // 右边按钮
        rightButtonText = UiHelper.fillTemplate(btn2Val, extras);
        rightButtonAction = UiHelper.fillTemplate(btn2Link, extras);

    }

    /**
     * With a null response every field keeps its default. This leaves modelId at 0, which postTips
     * ignores. Otherwise retcode, modelid, tipsinfo and every listed tipsinfo key must be present:
     * a missing one makes get return null and the following getAs call throws.
     */
    public TipsInfo(JsonObject rsp, Bundle extras)
    {
        if (rsp != null)
        {
            // 弹框模型
            retCode = rsp.get("retcode").getAsInt();
            modelId = rsp.get("modelid").getAsInt();

            // 扩展信息，用来填充显示内容
            this.extras = extras;

            // 提示语信息
            JsonObject tips = rsp.getAsJsonObject("tipsinfo");

            // 标题
            title = UiHelper.fillTemplate(tips.get("title").getAsString(), extras);
            // Taken raw; placeholders in the icon value are not filled.
            titlePicUrl = tips.get("titleprepic").getAsString();

            // 第一行的内容
            firstContent = UiHelper.fillTemplate(tips.get("firstcontent").getAsString(), extras);
            firstContentTextSize = tips.get("firstcontent_textsize").getAsInt();
            firstContentAlign = tips.get("firstcontent_textalign").getAsInt();

            // 第二行内容
            secondContent = UiHelper.fillTemplate(tips.get("secondcontent").getAsString(), extras);
            secondContentTextSize = tips.get("secondcontent_textsize").getAsInt();
            secondContentAlign = tips.get("secondcontent_align").getAsInt();

            // 左边按钮
            JsonObject button1 = tips.getAsJsonObject("leftbutton");
            // The button objects are optional. When one is absent, its text and action stay null,
            // whereas the positional constructor would give "".
            if (button1 != null)
            {
                leftButtonText = UiHelper.fillTemplate(button1.get("text").getAsString(), extras);
                leftButtonAction = UiHelper.fillTemplate(button1.get("action").getAsString(), extras);
            }

            // 右边按钮
            JsonObject button2 = tips.getAsJsonObject("rightbutton");
            if (button2 != null)
            {
                rightButtonText = UiHelper.fillTemplate(button2.get("text").getAsString(), extras);
                rightButtonAction = UiHelper.fillTemplate(button2.get("action").getAsString(), extras);
            }
        }
    }
}
