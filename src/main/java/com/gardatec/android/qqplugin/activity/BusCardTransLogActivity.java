/*
 * Shows a bus card's recent transactions as a list. onCreate reads a string array from the LOGS
 * intent extra and splits each entry on spaces into a LogItem time and amount. It then drops
 * duplicates, keeping the first occurrence, caps the list at ten and sorts it newest first with
 * this class's compare. The result goes into the shared mListData that CustomAdapter reads to
 * render recharges and spending differently. With no extra or an empty array, an empty-state view
 * replaces the list, and the title's right button opens a web page and is hidden when no
 * recharge-record value is stored.
 */
package com.gardatec.android.qqplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.UrlUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 公交卡最近记录页面
 */
public class BusCardTransLogActivity extends NetBaseActivity implements View.OnClickListener,Comparator<BusCardTransLogActivity.LogItem> {

    /**
     * Intent extra key for the String array of raw log lines, each of which onCreate splits on
     * single spaces.
     */
    public static final String LOGS = "trans_log";
    private static final int MAX_LOGS_SIZE = 10;

    
    /**
     * One parsed log line. Equality and hash cover both strings plus the enclosing activity, so
     * removeDuplicateWithOrder treats two items as duplicates only when time and amount match
     * exactly within the same activity.
     */
    class LogItem {

        public String mTime;
        public String mAmount;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((getOuterType() == null) ? 0 : getOuterType().hashCode());
            result = prime * result + ((mAmount == null) ? 0 : mAmount.hashCode());
            result = prime * result + ((mTime == null) ? 0 : mTime.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            LogItem other = (LogItem) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (mAmount == null) {
                if (other.mAmount != null)
                    return false;
            } else if (!mAmount.equals(other.mAmount))
                return false;
            if (mTime == null) {
                if (other.mTime != null)
                    return false;
            } else if (!mTime.equals(other.mTime))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "LogItem [mTime=" + mTime + ", mAmount=" + mAmount + "]";
        }

        private BusCardTransLogActivity getOuterType() {
            return BusCardTransLogActivity.this;
        }

    }

    private Context mContext;

    /**
     * Read directly by CustomAdapter. onCreate replaces this reference twice, for dedup and
     * subList, before the adapter is created, so the adapter sees the final list.
     */
    private List<LogItem> mListData = new ArrayList<LogItem>();

    private RelativeLayout mTransLogRoot;

    private ListView mListView;
    
    private TextView mRightBtn;

    private CustomAdapter mListAdapter;
    
    /**
     * Empty-state view, made visible only when the intent carries no log lines.
     */
    private LinearLayout no_trans_records;

    
    /**
     * Returns a new list in input order with later duplicates dropped: HashSet.add returns false
     * for an item already seen, so [a, b, a] becomes [a, b]. This relies on LogItem's equals and
     * hashCode.
     */
    private List<LogItem> removeDuplicateWithOrder(List<LogItem> list) { 
        Set<LogItem> set  =  new  HashSet<LogItem>();  
        List<LogItem> newList  =  new  ArrayList<LogItem>();   
        for  (Iterator<LogItem> iter  =  list.iterator(); iter.hasNext();) { 
            LogItem element  =  iter.next();  
            if  (set.add(element)) 
                newList.add(element);   
        }   
        return newList;
    } 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.qb_tenpay_bus_translog);
        initViews();
        
        LogUtil.d("CFT","mSp.getString(CardConstant.SP_RECHARGE_RECORD, \"\"):"+ mSp.getString("SP_RECHARGE_RECORD", ""));
        // When the stored recharge-record string is empty, the right button is hidden and loses
        // its click listener.
        if (Utils.isEmpty(mSp.getString("SP_RECHARGE_RECORD", ""))) {
            hideRightBtn();
        }
        
        String[] logs = getIntent().getStringArrayExtra(LOGS);
        if (logs != null && logs.length > 0) {
            for (int i = 0; i < logs.length; i++) {
                // A line is kept only when it splits into more than three tokens. Tokens 0 and 1
                // form the time and token 2 the amount, so "A B C D" gives time "A  B" and amount
                // "C". Runs of spaces yield empty tokens and shift this mapping.
                String[] segs = logs[i].split(" ");
                if (segs.length > 3) {
                    LogItem log = new LogItem();
                    // mTime is the string that compare parses with "yyyy.MM.dd HH:mm". Keep this
                    // join in step with that pattern.
                    log.mTime = segs[0] + "  " + segs[1];
                    log.mAmount = segs[2];
                    mListData.add(log);
                }
            }
            mListData = removeDuplicateWithOrder(mListData);
            // The cap is applied before sorting, so the ten kept are the first ten distinct
            // entries in intent order, which are then reordered newest first.
            if(mListData.size() > MAX_LOGS_SIZE){
                // subList returns a view backed by the deduplicated list; Collections.sort below
                // writes through this view.
                mListData = mListData.subList(0, MAX_LOGS_SIZE);
            }
            Collections.sort(mListData,this);
            mListAdapter = new CustomAdapter(this);
            mListView.setAdapter(mListAdapter);
        }
        else{
            // The adapter is never set in this branch, so the list view stays empty as well as
            // hidden.
            no_trans_records.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        LogUtil.d("CFT","mListData.size()="+mListData.size());

    }

    @Override
    public void onBackPressed() {
        // Finishes directly; the title's back button also routes here through onClick.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Page name passed with the web page opened by the right button, and reported as current_page
     * in getReportData.
     */
    private static final String PAGE_NAME = "Dealmark"; 
	
    private void initViews() {
        no_trans_records = (LinearLayout) findViewById(R.id.no_trans_records);

        TextView backBtn = (TextView) findViewById(R.id.ivTitleBtnLeft);
        backBtn.setOnClickListener(this);

        TextView titleTxt = (TextView) findViewById(R.id.ivTitleName);
        titleTxt.setText(getString(R.string.qb_tenpay_bus_recent_log));
        
        mRightBtn = (TextView) findViewById(R.id.ivTitleBtnRightButton);
        // The right button's label comes from preferences and is empty when nothing is stored.
        mRightBtn.setText(mSp.getString("SP_CACHE_RIGHT_BTN_TEXT", ""));
        mRightBtn.setOnClickListener(this);
        
        mListView = (ListView) findViewById(R.id.list_record);

        mTransLogRoot = (RelativeLayout) findViewById(R.id.translog_root);
        // From API 19 on, the root view takes system window insets into account when laid out.
        if(Build.VERSION.SDK_INT >= 19){
            mTransLogRoot.setFitsSystemWindows(true);
        }
    }

    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.ivTitleBtnLeft) {
            onBackPressed();
        } else if (id == R.id.ivTitleBtnRightButton) {
            // Opens the URL stored under the recharge-record key; hideRightBtn removes this
            // listener when that value is empty.
            gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_RECHARGE_RECORD"), PAGE_NAME);
        }
    }

    @Override
    public int compare(LogItem lhs, LogItem rhs) {
        String logTime1 = lhs.mTime;
        String logTime2 = rhs.mTime;
        
        LogUtil.d("CFT","logTime1: " + logTime1);
        LogUtil.d("CFT","logTime2: " + logTime2);
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm",Locale.getDefault());

        // An entry whose time does not parse sorts as the oldest.
        Date dt1 = new Date(0); 
        Date dt2 = new Date(0); 
        int res;
        try {
            dt1 = df.parse(logTime1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dt2 = df.parse(logTime2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // newest first
        if (dt1.getTime() > dt2.getTime()) {
            res = -1;
        } else if (dt1.getTime() == dt2.getTime()) {
            res = 0;
        } else {
            res = 1;
        }
        
        return res;
    }
    
    /**
     * One row per item of the activity's mListData, read directly; each position doubles as its
     * item id.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CustomAdapter(Activity context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mListData != null ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, caching its three TextViews in
            // a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.qb_tenpay_bus_translog_item, null);
                holder.mTransType = (TextView) convertView.findViewById(R.id.txt_trans_type);
                holder.mTransAmount = (TextView) convertView.findViewById(R.id.txt_trans_amount);
                holder.mTransTime = (TextView) convertView.findViewById(R.id.txt_trans_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

                String strYuan = mContext.getString(R.string.qb_tenpay_bus_cur_cny);

                LogItem log = mListData.get(position);
                // A leading plus marks a recharge, shown with a plus prefix in orange; anything
                // else is spending, shown in black. Both branches pass the amount, sign still
                // attached, to Utils.fen2Yuan and append the currency string. Each branch sets the
                // colour explicitly because a recycled row keeps the colour from its last use.
                if (log.mAmount.startsWith("+")) { // 充值
                    String s = Utils.fen2Yuan(log.mAmount);
                    holder.mTransType.setText(mContext.getString(R.string.qb_tenpay_bus_recharge));
                    holder.mTransAmount.setText("+" + s + strYuan);
                    int color = mContext.getResources().getColor(R.color.qb_tenpay_orange_color);
                    holder.mTransAmount.setTextColor(color);
                } else { // 消费
                    String s = Utils.fen2Yuan(log.mAmount);
                    holder.mTransType.setText(mContext.getResources().getString(R.string.qb_tenpay_bus_consume));
                    holder.mTransAmount.setText(s + strYuan);
                    holder.mTransAmount.setTextColor(mContext.getResources().getColor(R.color.qb_tenpay_black_color));
                }

                holder.mTransTime.setText(log.mTime);
            return convertView;
        }

        class ViewHolder {
            TextView mTransType;
            TextView mTransAmount;
            TextView mTransTime;

        }

    }

    @Override
    public void hideRightBtn() {
        // The listener is cleared as well, so the hidden button no longer opens the page.
        mRightBtn.setVisibility(View.GONE);
        mRightBtn.setOnClickListener(null);
    }

    @Override
    public String getReportData() {
        Intent intent = getIntent();
        StringBuffer sb = new StringBuffer();
        if(intent != null){
            if(intent.hasExtra("source_page")){
                String sourcePage = intent.getStringExtra("source_page");
                sb.append("source_page").append("#").append(sourcePage).append(",");
                sb.append("current_page").append("#").append(PAGE_NAME);
            }
        }
        return sb.toString();
    }
    
}
