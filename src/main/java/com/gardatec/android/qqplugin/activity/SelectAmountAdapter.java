/*
 * Backs a list of selectable amounts. refreshData copies AmountEntity items into the adapter's own
 * list, and getView renders each one as an amount label plus an optional 支付 line. A tap on an
 * enabled row hands that entity to the AmountClickListener given at construction. setClickable
 * flips the clickable flag on every held entity and redraws, so the caller can lock or unlock all
 * rows at once.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.entity.AmountEntity;
import com.gardatec.android.qqplugin.util.Utils;

import java.util.ArrayList;

public class SelectAmountAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AmountEntity> mDataList;
	private AmountClickListener mClickListener;

	public interface AmountClickListener {
		public void onClick(AmountEntity entity);
	};

	public SelectAmountAdapter(Context context, AmountClickListener clickListener) {
		mContext = context;
		mClickListener = clickListener;

		mDataList = new ArrayList<AmountEntity>();
	}

	/**
	 * A null argument leaves the current rows untouched. Otherwise the list is cleared and
	 * refilled with the same entity references, so setClickable later changes the caller's objects
	 * too.
	 */
	public void refreshData(ArrayList<AmountEntity> dataList) {
		if (dataList != null) {
			mDataList.clear();
			mDataList.addAll(dataList);

			this.notifyDataSetChanged();
		}
	}

	/**
	 * Only changes entities already held; rows loaded later by refreshData keep their own
	 * clickable values.
	 */
	public void setClickable(boolean clickable) {
		if (mDataList != null) {
			for (AmountEntity entity : mDataList) {
				entity.clickable = clickable;
			}

			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public AmountEntity getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.qb_tenpay_bus_amout_item, null);
			holder = new Holder();
			holder.tvPayAmount = (TextView) convertView.findViewById(R.id.tv_payamout);
			holder.tvPayText = (TextView) convertView.findViewById(R.id.tv_paytxt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final AmountEntity entity = mDataList.get(position);
		// A null entity or an empty amountFen falls to the else branch and is shown disabled.
		// Otherwise amountFen must parse as a long, since Long.parseLong throws on anything else.
		if (entity != null && !TextUtils.isEmpty(entity.amountFen)) {
			// 优化展示
			if (Long.parseLong(entity.amountFen) < 100) {
				// For example, amountFen "50" takes this branch with argument 2, while "1000" goes
				// to the next branch with argument 0.
				holder.tvPayAmount.setText(Utils.changeF2Y(entity.amountFen, 2) + "元");
			} else {
				holder.tvPayAmount.setText(Utils.changeF2Y(entity.amountFen, 0) + "元");
			}

			// 优惠满减的展示
			if (TextUtils.isEmpty(entity.discountAmount) || TextUtils.isEmpty(entity.hongbaoId) || TextUtils.isEmpty(entity.hongbaoAmount)) {
				// The 支付 line shows only when discountAmount, hongbaoId and hongbaoAmount are all
				// non-empty; missing any one hides it.
				holder.tvPayText.setVisibility(View.GONE);
			} else {
				holder.tvPayText.setVisibility(View.VISIBLE);
				holder.tvPayText.setText("支付" + Utils.changeF2Y(entity.discountAmount, 2) + "元");
			}

			// 设置按钮是否可点击
			if (!entity.clickable) {
				// Each branch sets enabled, clickable and the listener explicitly, because a
				// recycled convertView otherwise keeps the previous row's state and click handler.
				holder.tvPayAmount.setEnabled(false);
				holder.tvPayText.setEnabled(false);
				convertView.setEnabled(false);
				convertView.setClickable(false);
				convertView.setOnClickListener(null);
			} else {
				holder.tvPayAmount.setEnabled(true);
				holder.tvPayText.setEnabled(true);
				convertView.setEnabled(true);
				convertView.setClickable(true);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mClickListener != null) {
							mClickListener.onClick(entity);
						}
					}
				});
			}

		} else {
			//数据为空时不可点击且无效果
			convertView.setEnabled(false);
			convertView.setClickable(false);
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	private class Holder {
		public TextView tvPayAmount = null;
		public TextView tvPayText = null;
	}

}
