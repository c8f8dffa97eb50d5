package com.gardatec.android.qqplugin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatec.android.qqplugin.report.ReportFacade;

public class InfoDialog extends BaseDialog
{
    private static String TAG = InfoDialog.class.getSimpleName();
    TextView titleView;
    TextView messageView;
    TextView detailView;
    TextView positiveButton;
    TextView negativeButton;
    View buttonDivider;
    LinearLayout buttonLayout;
    Context context;

    public InfoDialog(Context paramContext, int paramInt)
    {
        super(paramContext, paramInt, 2130903062);
        this.context = paramContext;
    }

    private InfoDialog applyTitle(final TipsInfo paramTipsInfo)
    {
        if (!TextUtils.isEmpty(paramTipsInfo.title))
        {
            this.titleView.setText(paramTipsInfo.title);
            if (!TextUtils.isEmpty(paramTipsInfo.titlePicUrl))
            {
                int i;
                // The icon is looked up by field name in the host's drawable resources
                try
                {
                    i = Class.forName("com.tencent.mobileqq.buscard.R$drawable").getDeclaredField(paramTipsInfo.titlePicUrl).getInt(null);
                }
                catch (Exception localException)
                {
                    ReportFacade.getInstance().reportException(localException, "e.getMsg=" + (localException.getMessage() != null ? localException.getMessage() : ""), null);
                    i = 0;
                }
                if (i != 0)
                {
                    Drawable localDrawable = getContext().getResources().getDrawable(i);
                    localDrawable.setBounds(0, 0, Utils.dpToPx(getContext(), 22.0F), Utils.dpToPx(getContext(), 22.0F));
                    this.titleView.setCompoundDrawables(localDrawable, null, null, null);
                    this.titleView.setCompoundDrawablePadding(Utils.dpToPx(getContext(), 8.0F));
                }
                else
                {
                    this.titleView.setCompoundDrawables(null, null, null, null);
                }
            }
            else
            {
                this.titleView.setCompoundDrawables(null, null, null, null);
            }
            this.titleView.setVisibility(0);
        }
        else
        {
            this.titleView.setVisibility(8);
        }
        return this;
    }

    private InfoDialog applyMessage(TipsInfo paramTipsInfo)
    {
        if (!TextUtils.isEmpty(paramTipsInfo.firstContent))
        {
            if (paramTipsInfo.firstContentTextSize > 0)
                this.messageView.setTextSize(2, paramTipsInfo.firstContentTextSize);
            this.messageView.setGravity(paramTipsInfo.firstContentAlign);
            this.messageView.setText(Html.fromHtml(paramTipsInfo.firstContent));
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            this.messageView.setLinkTextColor(getContext().getResources().getColor(2131230737));
            this.messageView.setVisibility(0);
        }
        else
        {
            this.messageView.setVisibility(8);
        }
        if (!TextUtils.isEmpty(paramTipsInfo.secondContent))
        {
            if (paramTipsInfo.secondContentTextSize > 0)
                this.detailView.setTextSize(2, paramTipsInfo.secondContentTextSize);
            this.detailView.setGravity(paramTipsInfo.secondContentAlign);
            this.detailView.setText(Html.fromHtml(paramTipsInfo.secondContent));
            this.detailView.setMovementMethod(LinkMovementMethod.getInstance());
            this.detailView.setLinkTextColor(getContext().getResources().getColor(2131230737));
            this.detailView.setVisibility(0);
        }
        else
        {
            this.detailView.setVisibility(8);
        }
        return this;
    }

    private InfoDialog applyPositiveButton(final TipsInfo paramTipsInfo)
    {
        if ((paramTipsInfo == null) || (TextUtils.isEmpty(paramTipsInfo.leftButtonText)))
        {
            this.positiveButton.setVisibility(8);
            return this;
        }
        this.positiveButton.setText(paramTipsInfo.leftButtonText);
        this.positiveButton.setContentDescription(paramTipsInfo.leftButtonText);
        this.positiveButton.setVisibility(0);
        if (TextUtils.isEmpty(paramTipsInfo.rightButtonText))
        {
            this.positiveButton.setTextColor(this.context.getResources().getColor(2131230733));
            this.buttonDivider.setVisibility(8);
        }
        else
        {
            this.positiveButton.setTextColor(this.context.getResources().getColor(2131230732));
            this.buttonDivider.setVisibility(0);
        }
        if ((paramTipsInfo != null) && (!TextUtils.isEmpty(paramTipsInfo.leftButtonAction)))
            this.positiveButton.setOnClickListener(new ButtonClickListener(this, paramTipsInfo));
        return this;
    }

    private InfoDialog applyNegativeButton(final TipsInfo paramTipsInfo)
    {
        if ((paramTipsInfo == null) || (TextUtils.isEmpty(paramTipsInfo.rightButtonText)))
        {
            this.negativeButton.setVisibility(8);
        }
        else
        {
            this.negativeButton.setText(paramTipsInfo.rightButtonText);
            this.negativeButton.setContentDescription(paramTipsInfo.rightButtonText);
            this.negativeButton.setVisibility(0);
            if ((paramTipsInfo != null) && (!TextUtils.isEmpty(paramTipsInfo.rightButtonAction)))
                this.negativeButton.setOnClickListener(new ActionClickListener(this, paramTipsInfo));
        }
        return this;
    }

    @Override
    public void bindViews()
    {
        this.titleView = ((TextView)findViewById(2131296382));
        this.messageView = ((TextView)findViewById(2131296262));
        this.detailView = ((TextView)findViewById(2131296384));
        this.positiveButton = ((TextView)findViewById(2131296387));
        this.negativeButton = ((TextView)findViewById(2131296389));
        this.positiveButton.setVisibility(8);
        this.negativeButton.setVisibility(8);
        this.buttonLayout = ((LinearLayout)findViewById(2131296383));
        this.buttonDivider = findViewById(2131296388);
    }

    public void setupDialog(final TipsInfo paramTipsInfo)
    {
        if (paramTipsInfo != null)
        {
            super.setCancelable(paramTipsInfo.cancelable);
            super.setCanceledOnTouchOutside(paramTipsInfo.cancelable);
            super.setOnDismissListener(new DismissListener(this, paramTipsInfo));
            applyTitle(paramTipsInfo);
            applyMessage(paramTipsInfo);
            applyPositiveButton(paramTipsInfo);
            applyNegativeButton(paramTipsInfo);
        }
    }

    @Override
    public void dismiss()
    {
        try
        {
            super.dismiss();
        }
        catch (Exception localException)
        {
        }
    }
}
