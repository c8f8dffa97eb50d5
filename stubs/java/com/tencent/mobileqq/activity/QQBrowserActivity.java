// Stand-in for the host app's browser screen (not this project's code), which the plug-in opens
// by class name for its H5 pages (extras "url", "startOpenPageTime"). It loads nothing: it shows
// and keeps the URL it was opened with. Tests read getUrl(), or the static lastUrl / lastIntent
// of the last one created.
package com.tencent.mobileqq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class QQBrowserActivity extends Activity {

    public static volatile String lastUrl;
    public static volatile Intent lastIntent;

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUrl = intent != null ? intent.getStringExtra("url") : null;
        lastUrl = mUrl;
        lastIntent = intent;
        TextView view = new TextView(this);
        view.setText(mUrl != null ? mUrl : "");
        setContentView(view);
    }

    public String getUrl() {
        return mUrl;
    }
}
