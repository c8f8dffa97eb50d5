/*
 * List adapter for red packet entries shown in SelectHongbaoActivity. getView recycles rows
 * through HongbaoViewHolder and styles each row by the entry's status. Status 1 rows get the
 * active background, dark text, a select flag that follows selectStatus, and a
 * HongbaoSelectListener. Every other status gets grey text, the status cover and no click
 * listener. HongbaoSelectListener reads the shared items list directly, changes the selection and
 * asks this adapter to redraw.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.util.Utils;

import java.util.ArrayList;

public class HongbaoListAdapter extends BaseAdapter {

    /**
     * Package-visible because HongbaoSelectListener walks it to clear selections; getItems returns
     * this same list, not a copy.
     */
    ArrayList<HongBaoEntity> items = new ArrayList<HongBaoEntity>();
    private LayoutInflater inflater = null;
    private Context context = null;
    final SelectHongbaoActivity activity;
    public HongbaoListAdapter(SelectHongbaoActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public HongBaoEntity getHongbao(int position) {
        return items.get(position);
    }

    public ArrayList<HongBaoEntity> getItems() {
        return items;
    }

    /**
     * Replaces the contents in place and keeps the same list object; a null argument makes addAll
     * throw.
     */
    public void setItems(ArrayList<HongBaoEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getHongbao(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HongbaoViewHolder viewHolder = null;
        // The holder is built once per inflated row and kept in the tag. Recycled rows must have
        // every field below reset, and both status branches do this.
        if (convertView == null) {
            viewHolder = new HongbaoViewHolder(activity);
            convertView = inflater.inflate(R.layout.hongbao_list_item, null);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.select_hongbao_item_content);
            viewHolder.selectFlag =  (ImageView) convertView.findViewById(R.id.select_hongbao_item_select_flag);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.select_hongbao_item_amount);
            viewHolder.amountUnitView = (TextView) convertView.findViewById(R.id.select_hongbao_item_amount_unit);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.select_hongbao_item_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.select_hongbao_item_time);
            viewHolder.limitView = (TextView) convertView.findViewById(R.id.select_hongbao_item_limit);
            viewHolder.statusCover = (ImageView) convertView.findViewById(R.id.hongbao_item_status_cover);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HongbaoViewHolder) convertView.getTag();
        }
        final HongBaoEntity hongbao = getHongbao(position);
        // Only status 1 can be selected; any other value gets the disabled styling.
        if (hongbao.getStatus() == 1) {
            viewHolder.contentLayout.setBackgroundResource(R.drawable.m_pay_gifthongbao_button_style1);
            viewHolder.selectFlag.setVisibility(View.VISIBLE);
            // selectStatus 1 marks the chosen entry; HongbaoSelectListener sets it on one entry
            // after clearing all the others.
            if (hongbao.getSelectStatus() == 1) {
                viewHolder.selectFlag.setSelected(true);
            } else {
                viewHolder.selectFlag.setSelected(false);
            }
            viewHolder.amountView.setTextColor(Color.parseColor("#000000"));
            viewHolder.amountUnitView.setTextColor(Color.parseColor("#000000"));
            viewHolder.titleView.setTextColor(Color.parseColor("#000000"));
            viewHolder.timeView.setTextColor(Color.parseColor("#777777"));
            viewHolder.limitView.setTextColor(Color.parseColor("#777777"));
            viewHolder.statusCover.setVisibility(View.INVISIBLE);
            // A new listener is made on each bind and captures this row's entity, so a recycled
            // view never selects the entry it showed before.
            viewHolder.contentLayout.setOnClickListener(new HongbaoSelectListener(this,hongbao));
        } else {
            viewHolder.contentLayout.setBackgroundResource(R.drawable.m_pay_gifthongbao_button_style2);
            viewHolder.selectFlag.setVisibility(View.INVISIBLE);
            viewHolder.amountView.setTextColor(Color.parseColor("#9b9b9b"));
            viewHolder.amountUnitView.setTextColor(Color.parseColor("#9b9b9b"));
            viewHolder.titleView.setTextColor(Color.parseColor("#FFDFDCDC"));
            viewHolder.timeView.setTextColor(Color.parseColor("#FFDFDCDC"));
            viewHolder.limitView.setTextColor(Color.parseColor("#FFDFDCDC"));
            viewHolder.statusCover.setVisibility(View.VISIBLE);
            // The listener is removed so that a recycled active row cannot be selected while it
            // shows a disabled entry.
            viewHolder.contentLayout.setOnClickListener(null);
        }

        // The text fields are set after the status styling and apply to both branches; the amount
        // gets 2 decimal places through Utils.fenToYuan.
        viewHolder.amountView.setText(Utils.fenToYuan(hongbao.getAmount(), 2));
        viewHolder.titleView.setText(hongbao.getTitle());
        viewHolder.timeView.setText(hongbao.getTimeText());
        // INVISIBLE rather than GONE keeps the row the same height whether or not there is a limit
        // text.
        if (TextUtils.isEmpty(hongbao.getLimitText()) == false) {
            viewHolder.limitView.setVisibility(View.VISIBLE);
            viewHolder.limitView.setText(hongbao.getLimitText());
        } else {
            viewHolder.limitView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
