/*
 * Backs a list view of hongbao entries, drawing each row from one HongBaoEntity and reusing row
 * views through a view holder. Rows with status 1 are drawn as usable: they show a selection icon
 * that matches the entry's select flag and get a click listener that makes the entry the only one
 * selected. Any other status draws a disabled row with no click handling. The adapter owns its
 * list and replaces it whole through setHongbaoList.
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

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.util.StringUtil2;

import java.util.ArrayList;

public class SelectHongbaoAdapter extends BaseAdapter {

	final SelectHongbaoActivity activity;

	private LayoutInflater inflater = null;

	// hongbao list
	ArrayList<HongBaoEntity> hongbaoList = new ArrayList<HongBaoEntity>();
	private Context context;

	@Override
	public int getCount() {
		return hongbaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return getHongbao(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the id, so ids do not stay stable when the list is replaced.
		return position;
	}

	public SelectHongbaoAdapter(SelectHongbaoActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public HongBaoEntity getHongbao(int position) {
		return hongbaoList.get(position);
	}

	public ArrayList<HongBaoEntity> getHongbaoList() {
		return hongbaoList;
	}

	public void setHongbaoList(ArrayList<HongBaoEntity> hongbaoList) {
		// Entries are copied into the adapter's own list, so later changes to the caller's list do
		// not show; a null argument throws from addAll.
		this.hongbaoList.clear();
		this.hongbaoList.addAll(hongbaoList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HongbaoViewHolder holder;
		// A new row is inflated and its child views are looked up once. Reused rows take the
		// holder stored in the tag, so both status branches must set every property the other
		// branch may have changed.
		if (convertView == null) {
			holder = new HongbaoViewHolder(activity);
			convertView = inflater.inflate(R.layout.hongbao_item_fake, null);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.hongbao_item_layout);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.selected_hongbao);
			holder.valueText = (TextView) convertView.findViewById(R.id.value);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.timeDescText = (TextView) convertView.findViewById(R.id.time_desc);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.dayMoreText = (TextView) convertView.findViewById(R.id.day_more);
			holder.freeFlag = (ImageView) convertView.findViewById(R.id.free_flag);
			convertView.setTag(holder);
		} else {
			holder = (HongbaoViewHolder) convertView.getTag();
		}
		HongBaoEntity item = getHongbao(position);
		// only usable items can be selected
		if (item.getStatus() == 1) {
			holder.itemLayout.setBackgroundResource(R.drawable.hongbao_item_bg);
			holder.selectedIcon.setVisibility(View.VISIBLE);
			if (item.getSelectFlag() == 1) {
				holder.selectedIcon.setSelected(true);
			} else {
				holder.selectedIcon.setSelected(false);
			}
			holder.valueText.setTextColor(Color.parseColor("#000000"));
			holder.titleText.setTextColor(Color.parseColor("#000000"));
			holder.timeDescText.setTextColor(Color.parseColor("#000000"));
			holder.timeText.setTextColor(Color.parseColor("#808080"));
			holder.dayMoreText.setTextColor(Color.parseColor("#808080"));
			holder.freeFlag.setVisibility(View.INVISIBLE);
			// A new listener is attached on every bind and is tied to the entry now at this
			// position, so a reused row never keeps an old entry.
			holder.itemLayout.setOnClickListener(new SelectHongbaoItemClickListener(this,
					item));
		} else {
			holder.itemLayout.setBackgroundResource(R.drawable.hongbao_item_bg_disabled);
			holder.selectedIcon.setVisibility(View.INVISIBLE);
			holder.valueText.setTextColor(Color.parseColor("#9b9b9b"));
			holder.titleText.setTextColor(Color.parseColor("#9b9b9b"));
			holder.timeDescText.setTextColor(Color.parseColor("#FFDFDCDC"));
			holder.timeText.setTextColor(Color.parseColor("#FFDFDCDC"));
			holder.dayMoreText.setTextColor(Color.parseColor("#FFDFDCDC"));
			holder.freeFlag.setVisibility(View.VISIBLE);
			// Clearing the listener stops a reused row that was usable from still accepting taps.
			holder.itemLayout.setOnClickListener(null);
		}

		// Amount, time description and time are set for every status, so they show on disabled
		// rows too.
		holder.valueText.setText(StringUtil2.formatAmount(item.getAmount()));
		holder.timeDescText.setText(item.getTimeDesc());
		holder.timeText.setText(item.getTime());

		// An empty day note hides the view with INVISIBLE, so it still takes up its space in the
		// row.
		if (TextUtils.isEmpty(item.getDayMore())) {
			holder.dayMoreText.setVisibility(View.INVISIBLE);
		} else {
			holder.dayMoreText.setVisibility(View.VISIBLE);
			holder.dayMoreText.setText(item.getDayMore());
		}
		return convertView;
	}
}
