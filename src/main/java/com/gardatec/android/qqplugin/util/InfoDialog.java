/*
 * Builds a tips dialog from a TipsInfo. bindViews looks up the title, two body texts, two buttons
 * and a divider, and setupDialog fills them, so bindViews must have set those fields before
 * setupDialog runs. Each part is shown only when its text is non-empty and is set to GONE
 * otherwise. Cancelability and a DismissListener come from the same TipsInfo. The left button gets
 * a ButtonClickListener and the right button an ActionClickListener, each only when its action is
 * set.
 */
package com.gardatec.android.qqplugin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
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

    public InfoDialog(Context context, int theme)
    {
        super(context, theme, 2130903062);
        // Kept in its own field because ButtonClickListener reads dialog.context when it opens a
        // URL.
        this.context = context;
    }

    /**
     * Shows the title only when it is non-empty. An icon is put on its left only when titlePicUrl
     * resolves to a non-zero drawable id; the icon is 22dp square with 8dp padding.
     */
    private InfoDialog applyTitle(final TipsInfo tips)
    {
        if (!TextUtils.isEmpty(tips.title))
        {
            this.titleView.setText(tips.title);
            if (!TextUtils.isEmpty(tips.titlePicUrl))
            {
                int iconResId;
                // The icon is looked up by field name in the host's drawable resources
                try
                {
                    iconResId = Class.forName("com.tencent.mobileqq.buscard.R$drawable").getDeclaredField(tips.titlePicUrl).getInt(null);
                }
                catch (Exception e)
                {
                    ReportFacade.getInstance().reportException(e, "e.getMsg=" + (e.getMessage() != null ? e.getMessage() : ""), null);
                    // Any lookup failure, such as a missing class or field, is reported and
                    // treated as id 0, so the title shows with no icon instead of the dialog
                    // failing.
                    iconResId = 0;
                }
                if (iconResId != 0)
                {
                    Drawable drawable = getContext().getResources().getDrawable(iconResId);
                    drawable.setBounds(0, 0, Utils.dpToPx(getContext(), 22.0F), Utils.dpToPx(getContext(), 22.0F));
                    this.titleView.setCompoundDrawables(drawable, null, null, null);
                    this.titleView.setCompoundDrawablePadding(Utils.dpToPx(getContext(), 8.0F));
                }
                else
                {
                    // The icon is cleared explicitly so none is left over from an earlier setup of
                    // the same view.
                    this.titleView.setCompoundDrawables(null, null, null, null);
                }
            }
            else
            {
                this.titleView.setCompoundDrawables(null, null, null, null);
            }
            this.titleView.setVisibility(View.VISIBLE);
        }
        else
        {
            // With an empty title, titlePicUrl is ignored entirely.
            this.titleView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Fills the two body texts independently. Each is parsed as HTML and given LinkMovementMethod
     * so links in it can be tapped. A text size of zero or less keeps the layout's own size.
     */
    private InfoDialog applyMessage(TipsInfo tips)
    {
        if (!TextUtils.isEmpty(tips.firstContent))
        {
            if (tips.firstContentTextSize > 0)
                this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tips.firstContentTextSize);
            // Gravity is always applied from the align field, even when no text size is given.
            this.messageView.setGravity(tips.firstContentAlign);
            this.messageView.setText(Html.fromHtml(tips.firstContent));
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            this.messageView.setLinkTextColor(getContext().getResources().getColor(2131230737));
            this.messageView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.messageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(tips.secondContent))
        {
            if (tips.secondContentTextSize > 0)
                this.detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tips.secondContentTextSize);
            this.detailView.setGravity(tips.secondContentAlign);
            this.detailView.setText(Html.fromHtml(tips.secondContent));
            this.detailView.setMovementMethod(LinkMovementMethod.getInstance());
            this.detailView.setLinkTextColor(getContext().getResources().getColor(2131230737));
            this.detailView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.detailView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * The left button's colour and the divider depend on whether a right button will show. Alone,
     * it gets one colour and the divider is hidden; paired, it gets the other colour and the
     * divider shows.
     */
    private InfoDialog applyPositiveButton(final TipsInfo tips)
    {
        if ((tips == null) || (TextUtils.isEmpty(tips.leftButtonText)))
        {
            this.positiveButton.setVisibility(View.GONE);
            return this;
        }
        this.positiveButton.setText(tips.leftButtonText);
        this.positiveButton.setContentDescription(tips.leftButtonText);
        this.positiveButton.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(tips.rightButtonText))
        {
            this.positiveButton.setTextColor(this.context.getResources().getColor(2131230733));
            this.buttonDivider.setVisibility(View.GONE);
        }
        else
        {
            this.positiveButton.setTextColor(this.context.getResources().getColor(2131230732));
            this.buttonDivider.setVisibility(View.VISIBLE);
        }
        // Without an action no listener is attached, so tapping the button does nothing.
        if ((tips != null) && (!TextUtils.isEmpty(tips.leftButtonAction)))
            this.positiveButton.setOnClickListener(new ButtonClickListener(this, tips));
        return this;
    }

    private InfoDialog applyNegativeButton(final TipsInfo tips)
    {
        if ((tips == null) || (TextUtils.isEmpty(tips.rightButtonText)))
        {
            this.negativeButton.setVisibility(View.GONE);
        }
        else
        {
            this.negativeButton.setText(tips.rightButtonText);
            this.negativeButton.setContentDescription(tips.rightButtonText);
            this.negativeButton.setVisibility(View.VISIBLE);
            if ((tips != null) && (!TextUtils.isEmpty(tips.rightButtonAction)))
                this.negativeButton.setOnClickListener(new ActionClickListener(this, tips));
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
        // Both buttons start hidden, so they stay GONE unless an apply step shows them.
        this.positiveButton.setVisibility(View.GONE);
        this.negativeButton.setVisibility(View.GONE);
        this.buttonLayout = ((LinearLayout)findViewById(2131296383));
        this.buttonDivider = findViewById(2131296388);
    }

    /**
     * A null TipsInfo changes nothing and leaves the dialog as bindViews left it, with both
     * buttons hidden.
     */
    public void setupDialog(final TipsInfo tips)
    {
        if (tips != null)
        {
            // One flag controls both back-key cancel and cancel on an outside touch.
            super.setCancelable(tips.cancelable);
            super.setCanceledOnTouchOutside(tips.cancelable);
            super.setOnDismissListener(new DismissListener(this, tips));
            applyTitle(tips);
            applyMessage(tips);
            applyPositiveButton(tips);
            applyNegativeButton(tips);
        }
    }

    @Override
    public void dismiss()
    {
        try
        {
            super.dismiss();
        }
        catch (Exception e)
        {
        }
    }
}
