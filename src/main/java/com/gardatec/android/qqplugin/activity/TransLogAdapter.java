/*
 * Feeds the transaction log of BusCardTransLogActivity to a list view. The adapter reads the
 * activity's listData on every call and keeps no copy of it. Each row is inflated once and then
 * reused through a TransLogViewHolder kept in the view's tag. getView formats the amount with
 * Utils.fenToYuan, keeps a leading plus sign and colors those entries differently from the rest.
 */
package com.gardatec.android.qqplugin.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatec.android.qqplugin.util.Utils;

class TransLogAdapter extends BaseAdapter
{

    public TransLogAdapter( BusCardTransLogActivity activity1,  Activity context)
    {
        super();
        this.activity = activity1;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null listData counts as empty, so the list shows no rows instead of failing.
        int length = 0;
        if (activity.listData != null) {
            length = activity.listData.size();
        }
        return length;
    }

    @Override
    public Object getItem(int position) {
        // getItem has no null guard; it is valid only for positions below getCount, which requires
        // listData to be set.
        return activity.listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        TransLogViewHolder holder = null;
        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only when a row is first inflated.
        if ( null == convertView) {
            convertView = inflater.inflate(2130903058, null);
            holder = new TransLogViewHolder(this);
            holder.titleView = (TextView)convertView.findViewById(2131296367);
            holder.amountView = (TextView)convertView.findViewById(2131296368);
            holder.timeView = (TextView)convertView.findViewById(2131296369);
            convertView.setTag(holder);
        } else {
            holder = (TransLogViewHolder)convertView.getTag();
        }
        TransLogItem mTransLogItem = (TransLogItem)activity.listData.get(position);
        StringBuilder s = new StringBuilder();
        // Only a leading plus sign is kept. All plus signs are removed before conversion and a
        // leading one is added back, so "+150" becomes "+" followed by fenToYuan("150", 2) and
        // then the unit string.
        s.append(mTransLogItem.amount.startsWith("+") ? "+" : "");
        s.append(Utils.fenToYuan(mTransLogItem.amount.replace("+", ""), 2));
        s.append(activity.context.getString(2131427351));
        holder.titleView.setText(mTransLogItem.title);
        holder.amountView.setText(s.toString());
        // The color is set in both branches because a recycled row may still carry the color of
        // its previous item.
        if (mTransLogItem.amount.startsWith("+")) {
            int color = activity.context.getResources().getColor(2131230765);
            holder.amountView.setTextColor(color);
        } else {
            holder.amountView.setTextColor(-16777216);
        }
        holder.timeView.setText(mTransLogItem.time);
        return convertView;
    }

    final BusCardTransLogActivity activity;

    private LayoutInflater inflater;
}
