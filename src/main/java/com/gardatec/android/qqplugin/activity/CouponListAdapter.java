/*
 * List adapter for coupon choices, where each row is a map of string fields: amount, show_amount,
 * coupon_id, coupon_amount and clickable. getView recycles rows through CouponViewHolder and shows
 * the amount converted by Utils.fenToYuan. It shows the coupon label only when all the coupon
 * fields are set, and enables a row with a CouponClickListener unless its clickable field is
 * false. setAllClickable writes that field into every map, so the whole list can be locked or
 * unlocked at once.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatec.android.qqplugin.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponListAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * The adapter keeps its own list, but addAll copies only references, so the maps are shared
     * with the caller and setAllClickable edits them in place.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private LayoutInflater inflater = null;
    /**
     * Package-visible so CouponClickListener can reach it; it may be null, and then clicks do
     * nothing.
     */
    CouponSelectListener listener = null;

    public CouponListAdapter(Context context,
                             ArrayList<HashMap<String, String>> items, CouponSelectListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;

        // items must be non-null here, whereas setItems ignores a null list.
        this.items.clear();
        this.items.addAll(items);
    }

    public HashMap<String, String> getItemMap(int position) {
        return this.items.get(position);
    }

    /**
     * A null list leaves the current items and the view unchanged.
     */
    public void setItems(ArrayList<HashMap<String, String>> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Null maps are skipped; the flag is stored as the string true or false, which getView reads
     * back.
     */
    public void setAllClickable(boolean clickable) {
        if (this.items != null) {
            for (HashMap<String, String> item : this.items) {
                if (item != null) {
                    if (clickable) {
                        item.put("clickable", "true");
                    } else {
                        item.put("clickable", "false");
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemMap(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        CouponViewHolder viewHolder = null;
        // New rows are inflated and their holder is kept in the view tag. Recycled rows reuse that
        // holder, so each branch below must reset whatever state it changes.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coupon_list_item, null);
            viewHolder = new CouponViewHolder(this);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.coupon_list_item_amount);
            viewHolder.couponView = (TextView) convertView.findViewById(R.id.coupon_list_item_coupon_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) convertView.getTag();
        }
        HashMap<String, String> itemMap = items.get(arg0);
        if (itemMap != null) {
            final String amount = itemMap.get("amount");
            if (!TextUtils.isEmpty(amount)) {
                // The amount is converted by Utils.fenToYuan with 0 decimal places, while the
                // coupon label below uses 2.
                viewHolder.amountView.setText(Utils.fenToYuan(amount, 0) + "元");

                String showAmount = itemMap.get("show_amount");
                final String couponId = itemMap.get("coupon_id");
                final String couponAmount = itemMap.get("coupon_amount");

                // The coupon label is hidden unless show_amount, coupon_id and coupon_amount are
                // all non-empty.
                if (TextUtils.isEmpty(showAmount) || TextUtils.isEmpty(couponId)
                        || TextUtils.isEmpty(couponAmount)) {
                    viewHolder.couponView.setVisibility(View.GONE);
                } else {
                    viewHolder.couponView.setVisibility(View.VISIBLE);
                    viewHolder.couponView.setText("支付"
                            + Utils.fenToYuan("" + showAmount, 2) + "元");
                }
                // Only the exact string false disables a row; any other value, or a missing one,
                // enables it and attaches a new CouponClickListener.
                String clickable = itemMap.get("clickable");
                if (TextUtils.isEmpty(clickable) == false) {
                    if ("false".equals(clickable)) {
                        viewHolder.amountView.setEnabled(false);
                        viewHolder.couponView.setEnabled(false);
                        convertView.setEnabled(false);
                        convertView.setClickable(false);
                        convertView.setOnClickListener(null);
                    } else {
                        viewHolder.amountView.setEnabled(true);
                        viewHolder.couponView.setEnabled(true);
                        convertView.setEnabled(true);
                        convertView.setClickable(true);
                        convertView.setOnClickListener(new CouponClickListener(this,amount, couponId, couponAmount));
                    }
                } else {
                    viewHolder.amountView.setEnabled(true);
                    viewHolder.couponView.setEnabled(true);
                    convertView.setEnabled(true);
                    convertView.setClickable(true);
                    convertView.setOnClickListener(new CouponClickListener(this,amount, couponId, couponAmount));
                }
            } else {
                convertView.setEnabled(false);
                convertView.setClickable(false);
                convertView.setOnClickListener(null);
            }
        }
        return convertView;
    }
}
