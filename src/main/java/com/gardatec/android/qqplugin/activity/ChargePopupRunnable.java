/*
 * Builds and shows the charge-amount popup. It inflates the popup layout and stores its cancel and
 * confirm buttons, its number picker and the PopupWindow on the activity, which handles both
 * button clicks itself. The picker's range is sized to the presenter's charge values. Dismissing
 * the popup runs the activity's dismiss animation through PopupDismissListener. Nothing is shown
 * if no inflater is returned.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.numberpicker.NumberPicker;
import com.gardatec.android.qqplugin.util.LogUtil;

class ChargePopupRunnable implements Runnable {
	final BusCardActivity cardActivity;

	ChargePopupRunnable(BusCardActivity cardActivity) {
		this.cardActivity = cardActivity;
	}

	public void run() {
		LayoutInflater inflater = (LayoutInflater) cardActivity.getSystemService("layout_inflater");
		LogUtil.log("CFT", "inflater----" + inflater);
		if (inflater != null) {
			View popupview = inflater.inflate(R.layout.buscard_charge_popup, null);
			LogUtil.log("CFT", "view----" + popupview);
			cardActivity.cancelBtn = (TextView) popupview.findViewById(R.id.cancle);
			cardActivity.confirmBtn = (TextView) popupview.findViewById(R.id.confirm);
			cardActivity.confirmBtn.setOnClickListener(cardActivity);
			cardActivity.cancelBtn.setOnClickListener(cardActivity);
			cardActivity.numberPicker = (NumberPicker) popupview.findViewById(R.id.number_picker);
			// The picker counts its displayed values up from the minimum, so max is min plus count
			// minus one; with five charge values the range is 51 to 55, one slot per label.
			cardActivity.numberPicker.setMinValue(51);
			cardActivity.numberPicker.setMaxValue(cardActivity.numberPicker.getMinValue()
					+ cardActivity.mPresenter.getChargeValues().length - 1);
			cardActivity.numberPicker.setDisplayedValues(cardActivity.mPresenter.getChargeValues());
			cardActivity.numberPicker.setFocusable(true);
			cardActivity.numberPicker.setFocusableInTouchMode(true);
			cardActivity.popu = new PopupWindow();
			cardActivity.popu.setContentView(popupview);
			Display display = cardActivity.getWindowManager().getDefaultDisplay();
			cardActivity.popu.setFocusable(true);
			cardActivity.popu.setWidth(display.getWidth());
			cardActivity.popu.setHeight(cardActivity.countPopuWinHeight());
			cardActivity.popu.setAnimationStyle(R.style.mystyle);
			// -1 is the ARGB value 0xFFFFFFFF, an opaque white background.
			ColorDrawable dw = new ColorDrawable(-1);
			cardActivity.popu.setBackgroundDrawable(dw);
			cardActivity.popu.setOnDismissListener(new PopupDismissListener(this));
			// The balance layout only anchors the popup to its window; the popup appears at the
			// bottom, centred horizontally, at full display width.
			cardActivity.popu.showAtLocation(cardActivity.buscard_charge_balance_layout,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
}
