/*
 * Shows the HongBaoEntity items passed in the launching Intent, lets the user mark at most one,
 * and returns that choice on leaving. initData reads the current selection and the list from the
 * extras and feeds the list to the inner HongbaoAdapter. The activity and the adapter share
 * selectedEntity: row taps overwrite it and the 暂不使用 button clears it. Every exit goes through
 * onBackPressed, which returns selectedEntity under "result" with STARTPAGE_RESULTCODE. initView
 * must run before initData because initData uses mAdapter.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.UrlParamUtils;
import com.gardatec.android.qqplugin.util.Utils;

import java.util.ArrayList;

public class SelectHongbaoActivity extends NfcBaseAty implements View.OnClickListener {

	/**
	 * Intent extra keys read by initData; the result comes back under "result", not under either
	 * key.
	 */
	public static final String HONGBAO_SELECTED = "com.tencent.buscard.hongbao.selected";
	public static final String HONGBAO_LIST = "com.tencent.buscard.hongbao.list";
	public static final int STARTPAGE_REQUESTCODE = 58;
	/**
	 * Result code set on every return, whether or not the selection changed.
	 */
	public static final int STARTPAGE_RESULTCODE = 59;
	private ArrayList<HongBaoEntity> entities;
	private HongbaoAdapter mAdapter;
	/**
	 * Read and written by both the activity and HongbaoAdapter; null means no coupon is chosen.
	 */
	private HongBaoEntity selectedEntity; //已选中的红包

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initView() {
		setContentView(R.layout.qb_tenpay_bus_hongbaoselect);
		final RelativeLayout mMainRoot = (RelativeLayout) this.findViewById(R.id.main_root);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			mMainRoot.setFitsSystemWindows(true);
		}
		//左上角的返回
		TextView backBtn = (TextView) findViewById(R.id.ivTitleBtnLeft);
		backBtn.setOnClickListener(this);

		TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.qb_tenpay_bus_title);

		//右上角的暂不使用
		TextView mRightBtn = (TextView) findViewById(R.id.ivTitleBtnRightButton);
		mRightBtn.setText(R.string.qb_tenpay_bus_select_notuse);
		mRightBtn.setOnClickListener(this);

		//使用规则
		TextView mTxtTips = (TextView) this.findViewById(R.id.hongbao_tipstitle);
		mTxtTips.setOnClickListener(this);

		ListView listView = (ListView) this.findViewById(R.id.select_listview);
		// A cache color hint of 0 is transparent, so the list background is not painted over while
		// scrolling.
		listView.setCacheColorHint(0);
		//去掉点击时的底色
		listView.setSelector(android.R.color.transparent);

		mAdapter = new HongbaoAdapter(this);
		listView.setAdapter(mAdapter);
	}

	public void initData() {

		selectedEntity = getIntent().getParcelableExtra(HONGBAO_SELECTED); //选中的红包
		entities = getIntent().getParcelableArrayListExtra(HONGBAO_LIST);  //可用的红包列表
		// An absent or empty list leaves the adapter on its own empty list, so no rows show.
		if (entities != null && entities.size() > 0) {
			mAdapter.refreshData(entities); //刷新列表
		}
		BuscardReport.getInstance()
				.reportDataLog(ReportConstant.ModuleEventName.SHOW, null, String.valueOf(2000), 3000,
						0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			onBackPressed();
			break;
		case R.id.ivTitleBtnRightButton:
			// Clearing the selection before leaving makes the result carry null.
			selectedEntity = null;
			onBackPressed();
			break;
		case R.id.hongbao_tipstitle:
			gotoQQWebView("http://act.nfc.wallet.example/coupon/redbag_rule.html", UrlParamUtils.addStatisticParams(UrlParamUtils.addActionParams(null, 0), 3000),
					false);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Runs for the title back button, the 暂不使用 button and the system back key alike. The
		// caller therefore receives the latest selectedEntity, which may be the one it passed in
		// or null.
		intent.putExtra("result", selectedEntity);

		setResult(STARTPAGE_RESULTCODE, intent);

		super.onBackPressed();
	}

	public class HongbaoAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;
		private ArrayList<HongBaoEntity> mDataList;

		public HongbaoAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			mDataList = new ArrayList<HongBaoEntity>();
		}

		/**
		 * Keeps the given list itself, not a copy. It must be non-null because getCount calls size
		 * on it; initData checks this before calling.
		 */
		public void refreshData(ArrayList<HongBaoEntity> dataList) {
			mDataList = dataList;

			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return mDataList.size();
		}

		@Override
		public HongBaoEntity getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.qb_tenpay_bus_hongbaoselect_item, null);
				holder.content_layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
				holder.choose = (ImageView) convertView.findViewById(R.id.qb_choose);
				holder.coupon_balance_tx = (TextView) convertView.findViewById(R.id.balance_tx);
				holder.coupon_balance_tx_de = (TextView) convertView.findViewById(R.id.balance_tx_de);
				holder.coupon_name = (TextView) convertView.findViewById(R.id.coupon_name);
				holder.coupon_validate = (TextView) convertView.findViewById(R.id.coupon_validate);
				holder.coupon_coupon_must = (TextView) convertView.findViewById(R.id.coupon_must);
				holder.qb_notuse = (ImageView) convertView.findViewById(R.id.qb_no_use);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HongBaoEntity entity = getItem(position);
			// Background, check mark, text colors and qb_notuse visibility are reset on every
			// bind, because a recycled row may carry another row's state.
			holder.content_layout.setBackgroundResource(R.drawable.qb_tenpay_buscard_hongbao_item_bg);
			holder.choose.setVisibility(View.VISIBLE);
			//如果是当前选中的项
			if (entity.equals(selectedEntity)) {
				holder.choose.setSelected(true);
			} else {
				holder.choose.setSelected(false);
			}
			holder.coupon_balance_tx.setTextColor(Color.parseColor("#000000"));
			holder.coupon_balance_tx_de.setTextColor(Color.parseColor("#000000"));
			holder.coupon_name.setTextColor(Color.parseColor("#000000"));
			holder.coupon_validate.setTextColor(Color.parseColor("#777777"));
			holder.coupon_coupon_must.setTextColor(Color.parseColor("#777777"));
			holder.qb_notuse.setVisibility(View.INVISIBLE);

			holder.content_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Replacing the single shared field and redrawing the whole list moves the
					// check mark, so at most one row appears selected. Tapping the selected row
					// again keeps it selected.
					selectedEntity = getItem(position); //选中点击的项
					HongbaoAdapter.this.notifyDataSetChanged();
				}
			});

			holder.coupon_balance_tx.setText(Utils.changeF2Y(entity.amount, 2));
			holder.coupon_name.setText(entity.name);
			holder.coupon_validate.setText(entity.invalidTimeText);
			// INVISIBLE hides the line but keeps its layout space.
			if (TextUtils.isEmpty(entity.minPayText)) {
				holder.coupon_coupon_must.setVisibility(View.INVISIBLE);
			} else {
				holder.coupon_coupon_must.setVisibility(View.VISIBLE);
				holder.coupon_coupon_must.setText(entity.minPayText);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views in the row's tag, so getView calls findViewById only when it
	 * inflates a new row.
	 */
	public final class ViewHolder {
		public RelativeLayout content_layout;
		public ImageView choose;
		public TextView coupon_balance_tx;
		public TextView coupon_balance_tx_de;
		public TextView coupon_name;
		public TextView coupon_validate;
		public TextView coupon_coupon_must;
		public ImageView qb_notuse;
	}
}
