/*
 * Keeps the three TextViews of a transaction log row, so that a recycled row can be refilled
 * without looking them up again.
 */
package com.gardatec.android.qqplugin.activity;

import android.widget.TextView;

class TransLogViewHolder
{

    TextView titleView;
    TextView amountView;
    TextView timeView;

    TransLogViewHolder( TransLogAdapter transLogAdapter) {
        this.adapter = transLogAdapter;
    }

    final TransLogAdapter adapter;
}
