/*
 * Opens the registration agreement page in the in-app web view when its view is clicked, and
 * reports a decoding failure instead of crashing.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.CardParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

class AgreementClickListener implements View.OnClickListener {
	final PhoneRegisterActivity activity;

	AgreementClickListener(PhoneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {

			// The page params come from CardParams.addPageParams with no base map and 1300, then
			// b_c_flag is set to "0" before they go to the web view.
			HashMap<String, String> params = CardParams.addPageParams(null, 1300);
			params.put("b_c_flag", "0");

			// The stored agreement URL is treated as URL-encoded and decoded as UTF-8 first, so
			// %3A becomes a colon.
			activity.gotoQQWebView(URLDecoder.decode(activity.registPhoneAgreeUrl, "UTF-8"), params, null, false);
		} catch (UnsupportedEncodingException e) {
			// The report carries the raw URL, or an empty string when it is null.
			ReportFacade.getInstance().reportException(
					e,
					"mRegistphoneAgreeUrl="
							+ (activity.registPhoneAgreeUrl != null ? activity.registPhoneAgreeUrl : ""), null);
		}
	}

}
