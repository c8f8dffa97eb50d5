/*
 * Runs the bus-card screen as the view side of a MainPresenterImpl: the presenter holds the logic
 * and calls back into the IMainView methods here to switch pages, fill text and start payment.
 * onCreate builds the presenter, then init checks the login data, inflates the layout only when
 * NfcManager reports NFC support, asks for the city and passes the launch intent to the
 * presenter's NFC setup. After a card is read the presenter calls setIntent(), and the overridden
 * setIntent(Intent) turns that into showing the card result. A charge amount is picked in a popup
 * NumberPicker, payment goes to a host class found by reflection, and onActivityResult parses the
 * payment result and moves on to RedepositActivity. Recommendation items in mList feed the inner
 * CustomAdapter, and the banner view and popup height are fields shared by several methods.
 */
package com.gardatec.android.qqplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.control.CardBgLayout;
import com.gardatec.android.qqplugin.control.HorizontalListView;
import com.gardatec.android.qqplugin.control.LinkTextView;
import com.gardatec.android.qqplugin.control.MarqueeTextView;
import com.gardatec.android.qqplugin.entity.ReqLoginEntity;
import com.gardatec.android.qqplugin.entity.ReqQueryOrdersEntity;
import com.gardatec.android.qqplugin.entity.ReqWhiteListInfoEntity;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.numberpicker.NumberPicker;
import com.gardatec.android.qqplugin.presenter.IGoWebView;
import com.gardatec.android.qqplugin.presenter.IMainPresenter;
import com.gardatec.android.qqplugin.presenter.MainPresenterImpl;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.DialogUtils.DialogInfo;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.NetImageUtil;
import com.gardatec.android.qqplugin.util.NetImageUtil.Callback;
import com.gardatec.android.qqplugin.util.UrlUtil;
import com.gardatec.android.qqplugin.util.Utils;
import com.gardatec.android.qqplugin.view.IMainView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCardActivity extends NetBaseActivity implements IMainView,
		OnClickListener {
	/**
	 * Set to true once setRecommentLayout has loaded at least one item; loadDefaultPage reads it
	 * to decide whether the recommendation strip is shown.
	 */
	private boolean isShowRecommend = false;
	/**
	 * Set by closeBanner; showAnimation then leaves the banner view as it is instead of hiding it
	 * again.
	 */
	protected boolean isBannerClose = false;

	public static final String BUSCARD_PAGE_TAG = "BusCardActivity";
	public static final String FRIEND_PAGE_TAG = "FriendsActivity";
	private static final String PAGE_NAME = "Tickcard";
	private static final String ACTION_READ_CARD = "ACTION_READ_CARD";
	/**
	 * Values of an order record's "order_type" field that goReloadPage compares against: a
	 * friend's order versus the user's own order.
	 */
	private static final String ORDER_TYPE_FRIENDS = "10";
	private static final String ORDER_TYPE_MINE = "0";

	protected TextView titleTxt;
	protected IMainPresenter mPresenter;
	protected ImageView mLeft;
	protected ImageView mRight;
	protected ImageView imgOk;
	protected MarqueeTextView mDiNote1;

	/**
	 * Backing list for CustomAdapter; setRecommentLayout appends to it and the adapter reads it by
	 * position.
	 */
	private List<RecommendItem> mList = new ArrayList<RecommendItem>();

	private RelativeLayout buscard_charge_balance_layout;
	private LinearLayout mRecommendContainer;
	private TextView tenpay_bus_charge_balance_text;
	private TextView tenpay_bus_charge_balance_activity;
	private LinkTextView mPayAgreement;
	private TextView mBalanceLayoutText;
	private TextView mRightBtn;
	private View mDefaultPage;
	private View mCardPage;
	private TextView mCardBalance;
	private TextView mCardNo;
	private TextView mCardName;
	private TextView mCardLog;
	private LinearLayout mRecommendLayout;
	private Button mConfirmBtn;
	private Button mRecommendBtn;
	private LinearLayout mPayFlgLayout;
	private MarqueeTextView mRecommendText;
	private TextView mPayFlgText;
	private ImageView mDiTipsCard;
	protected CardBgLayout mCardBgLayout;
	protected MarqueeTextView mDocLabel;
	private RelativeLayout mhongbaoLayout;
	private TextView mhongbaoTxt;
	private TextView mhongbaoUseTxt;

	private TextView mPayFlgLink;
	private View contentView;
	private LinearLayout mMainRoot;

	private CustomAdapter mCustomAdapter;
	private LinearLayout mPayAgreementContainer;
	private ImageView mPayAgrrementImg;
	private HorizontalListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter must exist before init runs, because init and every lifecycle callback
		// below call into it.
		mPresenter = new MainPresenterImpl(this, BusCardActivity.this, this);
		mPresenter.setFrom(BUSCARD_PAGE_TAG);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// runOnUiThread runs the Runnable at once when called from the UI thread, as lifecycle
		// callbacks are, so the wave animation starts right after the presenter's resume work; the
		// null check covers the case where initViews never ran because NFC is unsupported.
		mPresenter.doOnResume();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCardBgLayout != null) {
					mCardBgLayout.startAnimationForWave();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		// The presenter's pause work runs before super.onPause, and the wave animation is then
		// stopped by the same null-guarded path as in onResume.
		mPresenter.doOnpause();
		super.onPause();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCardBgLayout != null) {
					mCardBgLayout.stopAnimationForWave();
				}
			}
		});

	}

	protected void init() {
		// If the presenter cannot store the login data, nothing else is set up: no views, no city
		// request and no NFC intent handling.
		if (!mPresenter.saveLoginInfo()) {
			return;
		}
		// Views and cached config are only built on NFC-capable devices, so on other devices the
		// view fields stay null; the city request and intent handling run either way.
		if (NfcManager.isSupportNfc) {
			initViews();
			initConfig();
		}
		mPresenter.getCity(BUSCARD_PAGE_TAG);
		// Passes the launching intent through onNewIntent so the presenter's initNfc sees it the
		// same way as a later NFC intent.
		doOnNewIntent();
	}

	@Override
	public void onBackPressed() {
		// While the card-result page is visible, Back returns to the default page instead of
		// closing the activity; mCardPage is null when views were never inflated, and then Back
		// behaves normally.
		if (mCardPage == null) {
			super.onBackPressed();
		} else {
			if (mCardPage.getVisibility() == View.VISIBLE) {
				loadDefaultPage();
			} else {
				super.onBackPressed();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// Back is routed to onBackPressed and reported as consumed (true) so the page-switch logic
		// above also applies to the hardware key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d("CFT", "---onNewIntent---");
		// mNfcManager is inherited; the presenter reads the NFC data carried by the intent.
		mPresenter.initNfc(mNfcManager, intent);
	}

	@Override
	public void setIntent(Intent newIntent) {
		LogUtil.d("CFT", "---setIntent---");
		// An intent with ACTION_READ_CARD is the presenter's signal, sent through setIntent(),
		// that a card was read; the result is shown before the intent is stored.
		if ((newIntent != null) && (ACTION_READ_CARD.equals(newIntent.getAction()))) {
			selectNextStepAfterDiCard();
		}
		super.setIntent(newIntent);
	}

	/**
	 * 在本页面读卡后，展示卡片查询结果
	 */
	protected void selectNextStepAfterDiCard() {
		showResultAfterDiCard(BUSCARD_PAGE_TAG);
	}

	/**
	 * 查询完卡的结果之后的选择下个页面的操作
	 * 
	 * @param from
	 *            ： 从哪个页面进入
	 * @param sourcePage
	 *            ： 来源页面，仅在 from 为 FriendsActivity 时使用
	 */
	protected void showResultAfterDiCard(String from, String... sourcePage) {
		// The variadic sourcePage is read only on the friends path, so callers passing
		// FRIEND_PAGE_TAG must supply at least one value or sourcePage[0] throws
		// ArrayIndexOutOfBoundsException.
		if (from.equals(BUSCARD_PAGE_TAG)) {
			mPresenter.showCardQueryResult();
		} else if (from.equals(FRIEND_PAGE_TAG)) {
			mPresenter.goToH5AfterDicard(sourcePage[0]);
		}
	}

	/**
	 * Reads the cached config JSON and its version from preferences and hands both to the
	 * presenter. When no config is cached the version is lowered by one and clamped at zero:
	 * stored version 3 gives 2, stored version 0 gives -1 and then 0.
	 */
	protected void initConfig() {
		String cacheConfig = mSp.getString("SP_CACHE_CONFIH", "");
		int configVersion = mSp.getInt("SP_CACHE_VERSION", 0);
		if (Utils.isEmpty(cacheConfig)) {
			configVersion = mSp.getInt("SP_CACHE_VERSION", 0) - 1;
		}
		if (configVersion < 0) {
			configVersion = 0;
		}
		mPresenter.initConfig(cacheConfig, configVersion);
	}

	/**
	 * Inflates the main layout and binds every view field; must run before any IMainView method
	 * that touches these fields.
	 */
	protected void initViews() {
		setTheme(R.style.SampleThemeLight);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.qb_tenpay_bus_main, null);
		setContentView(contentView);
		buscard_charge_balance_layout = (RelativeLayout) findViewById(R.id.buscard_charge_balance_layout);
		buscard_charge_balance_layout.setOnClickListener(this);
		tenpay_bus_charge_balance_text = (TextView) findViewById(R.id.tenpay_bus_charge_balance_text);
		TextView backBtn = (TextView) findViewById(R.id.ivTitleBtnLeft);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.ivTitleName);

		mDiTipsCard = (ImageView) findViewById(R.id.img_ditips_card);

		mRightBtn = (TextView) findViewById(R.id.ivTitleBtnRightButton);
		mRightBtn.setOnClickListener(this);

		mDefaultPage = findViewById(R.id.layout_default);
		mCardPage = findViewById(R.id.layout_card);
		mCardBalance = (TextView) findViewById(R.id.txt_card_balance);
		mCardNo = (TextView) findViewById(R.id.card_no);
		mCardLog = (TextView) findViewById(R.id.txt_card_log);
		mDiNote1 = (MarqueeTextView) findViewById(R.id.txt_dinote1);
		mDocLabel = (MarqueeTextView) findViewById(R.id.qb_tenpay_label);

		mBalanceLayoutText = (TextView) findViewById(R.id.balance_layout_text);
		mCardLog.setOnClickListener(this);

		mRecommendLayout = (LinearLayout) findViewById(R.id.layout_recommend);
		mRecommendLayout.setVisibility(View.GONE);
		mListView = (HorizontalListView) findViewById(R.id.list_recommend);
		mCustomAdapter = new CustomAdapter(mContext, mHandler);
		mListView.setAdapter(mCustomAdapter);

		mConfirmBtn = (Button) findViewById(R.id.confirm_pay_btn);
		mConfirmBtn.setOnClickListener(this);
		mConfirmBtn.setTextAppearance(this, R.style.qb_tenpay_btn_disable);
		mConfirmBtn.setEnabled(false);
		mPayFlgText = (TextView) findViewById(R.id.pay_flag_text);
		tenpay_bus_charge_balance_activity = (TextView) findViewById(R.id.tenpay_bus_charge_balance_activity);
		mMainRoot = (LinearLayout) findViewById(R.id.main_root);
		// From API 19 the root fits system windows, which is why showBanner adds the status-bar
		// height to its top offset on the same API levels.
		if (Build.VERSION.SDK_INT >= 19) {
			mMainRoot.setFitsSystemWindows(true);
		}
		mPayFlgLayout = (LinearLayout) findViewById(R.id.pay_flag_text_container);
		mPayFlgLink = (TextView) findViewById(R.id.pay_flag_link);

		mCardName = (TextView) findViewById(R.id.card_name);
		mCardBgLayout = (CardBgLayout) findViewById(R.id.card_bg_scroll);
		mLeft = mCardBgLayout.getmWaveLeft();
		mRight = mCardBgLayout.getmWaveRight();
		imgOk = mCardBgLayout.getmImgOk();
		mCardBgLayout.setResId(R.drawable.tenpay_bus_ditips_bg,
				R.drawable.card_left_wave_animation,
				R.drawable.card_right_wave_animation);
		mPayAgreement = (LinkTextView) findViewById(R.id.pay_agreement);
		mPayAgreementContainer = (LinearLayout) findViewById(R.id.pay_argeement_container);
		mPayAgrrementImg = (ImageView) findViewById(R.id.pay_agree_image);
		// The agreement checkbox starts selected, so the confirm button ends this method enabled
		// with the submit style; onClick keeps the two in step afterwards.
		mPayAgrrementImg.setSelected(true);
		mPayAgrrementImg.setOnClickListener(this);
		mConfirmBtn.setTextAppearance(this, R.style.qb_tenpay_btn_submit);
		mConfirmBtn.setEnabled(true);
		mRecommendContainer = (LinearLayout) findViewById(R.id.friend_recommend_container);
		mRecommendText = (MarqueeTextView) findViewById(R.id.friend_recommend_text);
		mRecommendBtn = (Button) findViewById(R.id.friends_recommend_btn);
		// 红包布局
		mhongbaoLayout = (RelativeLayout) findViewById(R.id.buscard_charge_hongbao_layout);
		mhongbaoTxt = (TextView) findViewById(R.id.buscard_charge_hongbao_txt);
		mhongbaoUseTxt = (TextView) findViewById(R.id.buscard_charge_hongbao_use_txt);

		// The card-tap hint animation is attached first, then the default page is shown with the
		// card page hidden.
		addAnimation();
		loadDefaultPage();
	}

	@Override
	public ReqLoginEntity setLoginIfo() {
		Intent intent = this.getIntent();
		ReqLoginEntity login = new ReqLoginEntity();
		String skey;
		if (intent.hasExtra("skey")) {
			skey = intent.getStringExtra("skey");
			if (!Utils.isEmpty(skey)) {
				login.setQqSkey(skey);
			}
		}

		String skeyType;
		if (intent.hasExtra("skey_type")) {
			// skey_type is read through get() rather than getStringExtra so a non-string extra
			// such as an int is still accepted and turned into text with String.valueOf.
			Object skeyTypeExtra = intent.getExtras().get("skey_type");
			skeyType = skeyTypeExtra == null ? null : String.valueOf(skeyTypeExtra);
			if (!Utils.isEmpty(skeyType)) {
				login.setQqSkeyType(skeyType);
			}
		}

		String uin;
		if (intent.hasExtra("uin")) {
			uin = intent.getStringExtra("uin");
			if (!Utils.isEmpty(uin)) {
				login.setUin(uin);
			}
		}
		return login;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPresenter.doOnDestory();
	}

	@Override
	public void hideRightBtn() {
		mRightBtn.setVisibility(View.GONE);
		// The listener is removed along with hiding, so the button cannot open the record page
		// while hidden.
		mRightBtn.setOnClickListener(null);
	}

	@Override
	public void setRightBtnTxt(String txt) {
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(txt);
	}

	/**
	 * 显示默认页面
	 */
	@Override
	public void loadDefaultPage() {

		mDefaultPage.setVisibility(View.VISIBLE);
		if (mCardPage != null) {
			mCardPage.setVisibility(View.GONE);
		}
		mPayFlgLayout.setVisibility(View.GONE);
		mRecommendContainer.setVisibility(View.GONE);
		mRecommendLayout.setVisibility(isShowRecommend ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * 添加贴卡提示卡片的动画
	 */
	protected void addAnimation() {
		Animation transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF,
				0.1f, Animation.RELATIVE_TO_SELF, -0.45f,
				Animation.RELATIVE_TO_SELF, -0.1f);
		transAnim.setDuration(1500);
		transAnim.setRepeatCount(TranslateAnimation.INFINITE);
		transAnim.setRepeatMode(TranslateAnimation.REVERSE);
		transAnim.setAnimationListener(new AnimationListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Each repeat flips the two wave images and the OK image between GONE and VISIBLE,
				// so they show on alternate passes of the card animation.
				if (mLeft.getVisibility() == View.GONE) {
					mLeft.setVisibility(View.VISIBLE);
				} else {
					mLeft.setVisibility(View.GONE);
				}
				if (mRight.getVisibility() == View.GONE) {
					mRight.setVisibility(View.VISIBLE);
				} else {
					mRight.setVisibility(View.GONE);
				}
				if (imgOk.getVisibility() == View.GONE) {
					imgOk.setVisibility(View.VISIBLE);
				} else {
					imgOk.setVisibility(View.GONE);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onAnimationEnd(Animation animation) {
				// On end all three images are made visible and the wave frame animations are
				// started; the starts are posted so they run after the visibility change has been
				// handled.
				mLeft.setVisibility(View.VISIBLE);
				mRight.setVisibility(View.VISIBLE);
				imgOk.setVisibility(View.VISIBLE);
				mLeft.post(new Runnable() {

					@Override
					public void run() {
						((AnimationDrawable) mLeft.getDrawable()).start();
					}
				});

				mRight.post(new Runnable() {

					@Override
					public void run() {
						((AnimationDrawable) mRight.getDrawable()).start();
					}
				});

			}
		});
		Animation scaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(1500);
		scaleAnim.setRepeatCount(ScaleAnimation.INFINITE);
		scaleAnim.setRepeatMode(ScaleAnimation.REVERSE);
		Animation rotateAnim = new RotateAnimation(30, 0,
				Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF,
				0.7f);
		rotateAnim.setDuration(1500);
		rotateAnim.setRepeatCount(TranslateAnimation.INFINITE);
		rotateAnim.setRepeatMode(TranslateAnimation.REVERSE);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(transAnim);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(rotateAnim);
		animSet.setStartOffset(1500);
		mDiTipsCard.setAnimation(animSet);
	}

	private Animation animation;
	private PopupWindow popu;
	private NumberPicker numberPicker;
	/**
	 * Pixel height of the amount popup, computed by countPopuWinHeight just before the popup is
	 * built.
	 */
	private int popuwinHeight;

	private TextView cancelBtn;
	/**
	 * Banner view created in showBanner; stays null until a banner has been shown.
	 */
	protected View view;
	private TextView confirmBtn;

	/**
	 * Height for the popup = screen height minus title height, status-bar height and the top
	 * offset of the charge-amount row. Example: 1920 − 144 − 72 − 600 = 1104 px. Must run after
	 * layout, which is why it is called from the click handler.
	 */
	private void countPopuWinHeight() {
		// 获取title的高度
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_layout);
		int titleHeight = layout.getHeight();
		// 获取Statusbar的高度
		int titleBarHeight = getStatusHeight(this);
		// 获取屏幕的高度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;

		// getTop is relative to the row's parent, so the result depends on the layout nesting of
		// buscard_charge_balance_layout.
		popuwinHeight = height - titleHeight - titleBarHeight
				- buscard_charge_balance_layout.getTop();
	}

	/**
	 * Plays the enter animation on the whole content view while the popup opens and hides the
	 * banner and the yellow tip so they do not show over it; fill-after keeps the end state.
	 */
	private void showAnimation() {
		// 设置动画效果
		animation = AnimationUtils.loadAnimation(this,
				R.anim.qb_buscard_charge_balance_enter);
		animation.setFillAfter(true);
		contentView.startAnimation(animation);
		// Hides the banner only when it exists and the user has not already closed it.
		if (!(view == null || isBannerClose)) {
			view.setVisibility(View.GONE);
		}
		if (mTips != null) {
			mTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new amount popup on each call, posted to the handler so it is created on the UI
	 * thread after the click has been handled.
	 */
	private void showSelectChargeBalancePopuWindow() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) BusCardActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LogUtil.d("CFT", "inflater----" + inflater);
				if (inflater != null) {
					View view = inflater.inflate(
							R.layout.qb_buscard_charge_balance_pop_layout,
							null);
					LogUtil.d("CFT", "view----" + view);
					cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
					confirmBtn = (TextView) view.findViewById(R.id.confirmBtn);
					confirmBtn.setOnClickListener(BusCardActivity.this);
					cancelBtn.setOnClickListener(BusCardActivity.this);

					numberPicker = (NumberPicker) view
							.findViewById(R.id.pay_amount_selector);
					// Picker values start at 51 and step through one value per entry of the
					// presenter's display array. Example: 3 entries give 51..53, and getPaymount
					// maps value 52 to index 52 − 51 = 1.
					numberPicker.setMinValue(51);
					numberPicker.setMaxValue(numberPicker.getMinValue()
							+ mPresenter.getShowPays().length - 1);
					numberPicker.setDisplayedValues(mPresenter.getShowPays());
					numberPicker.setFocusable(true);
					numberPicker.setFocusableInTouchMode(true);

					popu = new PopupWindow();
					// 创建PopupWindow
					popu.setContentView(view);
					WindowManager wm = getWindowManager();
					Display display = wm.getDefaultDisplay();
					// Focusable so the picker receives touch and key input and a tap outside
					// dismisses the popup.
					popu.setFocusable(true);
					popu.setWidth(display.getWidth());
					// Uses popuwinHeight from countPopuWinHeight, so the click handler calls that
					// first.
					popu.setHeight(popuwinHeight);
					popu.setAnimationStyle(R.style.qb_popuStyle);

					// 背景必须要有值，否则不能点击外部消失
					ColorDrawable dw = new ColorDrawable(0xffffffff);
					// 设置弹出窗体的背景
					popu.setBackgroundDrawable(dw);

					// 设置popu窗口消失时的监听
					popu.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {
							// Any dismissal, whether by a button or by a tap outside, runs the
							// reverse content animation.
							dismissAnimation();
						}
					});

					popu.showAtLocation(buscard_charge_balance_layout,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});

	}

	/**
	 * Plays the exit animation on the content view, undoing showAnimation; the listener object
	 * receives its callbacks.
	 */
	private void dismissAnimation() {
		// 设置动画效果
		animation = AnimationUtils.loadAnimation(this,
				R.anim.qb_buscard_charge_balance_exit);
		animation.setFillAfter(true);
		animation.setAnimationListener(new ViewAnimationListener(this));

		contentView.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks for the title buttons, the card log, the amount row, the popup
		// buttons, the pay button, the pay-tip text and link, and the agreement checkbox by view
		// id.
		int id = v.getId();
		if (id == R.id.ivTitleBtnLeft) {
			onBackPressed();

		} else if (id == R.id.txt_card_log) {
			mPresenter.getCardLogAndGoToLogsPage();

		} else if (id == R.id.buscard_charge_balance_layout) {
			// The popup height must be computed before the popup is built, and the content
			// animation starts at the same time.
			countPopuWinHeight();
			showAnimation();
			showSelectChargeBalancePopuWindow();

		} else if (id == R.id.confirmBtn) {
			// The presenter handles the chosen amount while the popup still exists, and the popup
			// is closed afterwards.
			mPresenter.clickConfirmBtn();
			closePayPop();

		} else if (id == R.id.cancelBtn) {
			closePayPop();

		} else if (id == R.id.confirm_pay_btn) {
			mPresenter.order();

		} else if (id == R.id.ivTitleBtnRightButton) {
			gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_RECHARGE_RECORD"), PAGE_NAME);

		} else if (id == R.id.pay_flag_text) {
			gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_PAY_WHITE_LIST"), PAGE_NAME);

		} else if (id == R.id.pay_flag_link) {
			// The tag is set as an Integer by setPayTipFrpmCfg before this listener is attached: 0
			// opens the white-list H5 page, 1 opens a host activity found by class name, and 2
			// opens the system device-info settings.
			int tag = (Integer) v.getTag();
			LogUtil.d("CFT", "tag: " + tag);
			Class clazz;
			Intent intent;
			if (tag == 0) {
				gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_PAY_WHITE_LIST"),
						PAGE_NAME);
			} else if (tag == 1) {
				try {
					clazz = Class.forName("com.tencent.mobileqq.activity.AboutActivity");
					intent = new Intent(mOutActivity, clazz);
					this.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else if (tag == 2) {
				intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
				this.startActivity(intent);
			}

		} else if (id == R.id.pay_agree_image) {
			// Toggles the agreement checkbox; the confirm button's style and enabled state follow
			// it, so payment can only start while the agreement is checked.
			mPayAgrrementImg.setSelected(!(v.isSelected()));
			if (mPayAgrrementImg.isSelected()) {
				mConfirmBtn.setTextAppearance(this,
						R.style.qb_tenpay_btn_submit);
				mConfirmBtn.setEnabled(true);
			} else {
				mConfirmBtn.setTextAppearance(this,
						R.style.qb_tenpay_btn_disable);
				mConfirmBtn.setEnabled(false);
			}

		}
	}

	private void closePayPop() {
		// Guards against a popup that was never built or is already closed; dismissing triggers
		// the onDismiss listener and so the exit animation.
		if (!(popu == null) && popu.isShowing()) {
			popu.dismiss();
		}
	}

	@Override
	public void showReadCardDialog() {
		// Uses the configured loading text and falls back to the string resource when the config
		// has none.
		String dialogDoc = getPageDocString("qb_tenpay_loading_text");
		if (Utils.isEmpty(dialogDoc)) {
			dialogDoc = getString(R.string.qb_tenpay_loading_text);
		}
		showProgressDialog(dialogDoc, false);
	}

	@Override
	public void setIntent() {
		// Storing an intent with ACTION_READ_CARD goes through the override above and shows the
		// card-query result.
		setIntent(new Intent(ACTION_READ_CARD));
	}

	@Override
	public void hidePayBtn() {
		mConfirmBtn.setVisibility(View.GONE);
		mPayAgreementContainer.setVisibility(View.GONE);
		buscard_charge_balance_layout.setVisibility(View.GONE);
		mPayFlgLayout.setVisibility(View.VISIBLE);
		mRecommendLayout.setVisibility(View.GONE);
		mhongbaoLayout.setVisibility(View.GONE);
	}

	@Override
	public void setPayTip(String DefaultValue, String Key, String linkKey,
			int tag) {
		setPayTipFrpmCfg(DefaultValue, Key, linkKey, tag);
	}

	@Override
	public int getSupportPay() {
		return mSupportPay;
	}

	/**
	 * Fills the pay-tip area from configured page text. Tags 1 and 2 show the link as a separate
	 * clickable view; any other tag joins text and link into one string with the link part
	 * coloured; without a link only the text is shown, or DefaultValue when that text is empty.
	 */
	private void setPayTipFrpmCfg(String DefaultValue, String Key,
			String linkKey, int tag) {
		// A full-width comma is appended here so the link can follow it; the no-link branch strips
		// that one character again.
		String txtBeforeHalf = getPageDocString(Key) + "，";
		String link = getPageDocString(linkKey);
		if (!Utils.isEmpty(link)) {
			mPayFlgLink.setTag(Integer.valueOf(tag));
			if (tag == 1 || tag == 2) {
				mPayFlgText.setText(getPageDocString(Key));
				mPayFlgLink.setVisibility(View.VISIBLE);
				mPayFlgLink.setText(link);
				mPayFlgLink.setOnClickListener(this);
			} else {
				String txt = txtBeforeHalf + link;
				// The colour span starts at the first occurrence of the link text. Example: text
				// "暂不支持" and link "查看" give "暂不支持，查看", index 5 and span 5 to 7.
				int index = txt.indexOf(link);
				SpannableStringBuilder style = new SpannableStringBuilder(txt);
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.qb_tenpay_dialog_link_blue)), index,
						index + link.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				mPayFlgText.setText(style);
				// In the joined form the whole text is clickable and opens the white-list page
				// through onClick.
				mPayFlgText.setOnClickListener(this);
				mPayFlgLink.setVisibility(View.GONE);
				mPayFlgLink.setOnClickListener(null);
			}
		} else {
			txtBeforeHalf = txtBeforeHalf.substring(0,
					txtBeforeHalf.length() - 1);
			// An empty configured text leaves only the comma, which is removed, so DefaultValue is
			// shown.
			txtBeforeHalf = Utils.isEmpty(txtBeforeHalf) ? DefaultValue
					: txtBeforeHalf;
			mPayFlgText.setText(txtBeforeHalf);
			mPayFlgText.setOnClickListener(null);
			mPayFlgLink.setVisibility(View.GONE);
			mPayFlgLink.setOnClickListener(null);
		}
	}

	@Override
	public void showPayBtn() {
		// Restores the amount row and pay button and hides the pay-tip and friend-recommend areas;
		// it does not touch the agreement container or red-packet row.
		mConfirmBtn.setVisibility(View.VISIBLE);
		buscard_charge_balance_layout.setVisibility(View.VISIBLE);
		mPayFlgLayout.setVisibility(View.GONE);

		mRecommendContainer.setVisibility(View.GONE);
	}

	@Override
	public void setDetaultPay(String defaultPay) {
		// The amount is shown with "元" appended; null clears the text.
		tenpay_bus_charge_balance_text
				.setText(defaultPay == null ? "" : defaultPay + "元");
	}

	@Override
	public void showCardInfoPage() {
		mDefaultPage.setVisibility(View.GONE);
		mRecommendLayout.setVisibility(View.GONE);
		if (mCardPage != null) {
			mCardPage.setVisibility(View.VISIBLE);
		}
		// 显示卡信息时，红包的信息不显示
		mhongbaoLayout.setVisibility(View.GONE);
	}

	@Override
	public void setBalanceTxt(String balance) {
		mCardBalance.setText(balance);
	}

	@Override
	public void setCardInfoTxt(String cardInfo) {
		mCardNo.setText(cardInfo);

	}

	@Override
	public void setHongbaoInfo(String hongbaoText, float totalpay, float reday,
			boolean isShowHongbao, boolean isShowUse) {
		if (isShowHongbao) {
			if (isShowUse) {// 可以使用红包
				if (!Utils.isEmpty(hongbaoText)) {
					mhongbaoLayout.setVisibility(View.VISIBLE);
					mhongbaoTxt.setVisibility(View.VISIBLE);
					mhongbaoTxt.setText(hongbaoText);
					// Size unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel size read from
					// the dimension resource.
					mhongbaoTxt
							.setTextSize(
									0,
									mContext.getResources()
											.getDimensionPixelSize(
													R.dimen.qb_tenpay_small_text_size));
					mhongbaoTxt.setTextColor(mContext.getResources().getColor(
							R.color.sc_black));
					mhongbaoUseTxt.setVisibility(View.VISIBLE);
					mhongbaoUseTxt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mPresenter.useHongbao();
						}
					});
				} else {
					mhongbaoLayout.setVisibility(View.GONE);
				}
			} else {// 显示红包抵扣后的支付金额
				// The formatted string must contain the markers "支付", "元(", "抵扣" and "元)"; the two
				// amounts between them are coloured, the part up to and including the first "元" is
				// set to 18 dp and the rest to 14 dp.
				String str = String.format(mContext
						.getString(R.string.qb_tenpay_bus_hongbao_pay_content),
						totalpay, reday);
				SpannableStringBuilder sb = new SpannableStringBuilder(str);
				// 设置字体颜色
				sb.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.qb_tenpay_pay_charge_paycount_color)),
						str.indexOf("支付") + "支付".length(), str.indexOf("元("),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sb.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.qb_tenpay_pay_charge_paycount_color)),
						str.indexOf("抵扣") + "抵扣".length(), str.indexOf("元)"),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// 设置字体大小
				sb.setSpan(
						new AbsoluteSizeSpan(18, true),
						0,
						str.indexOf("元(") + 1,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				sb.setSpan(
						new AbsoluteSizeSpan(14, true),
						str.indexOf("元(") + 1,
						str.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mhongbaoTxt.setText(sb);
				mhongbaoLayout.setVisibility(View.VISIBLE);
				mhongbaoTxt.setVisibility(View.VISIBLE);
				mhongbaoUseTxt.setVisibility(View.GONE);
			}
		} else {
			mhongbaoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public ReqWhiteListInfoEntity getWhiteListInfoEntity() {
		ReqWhiteListInfoEntity entity = new ReqWhiteListInfoEntity();
		entity.setCityName(mSp.getString("SP_CACHE_CITY", null));
		entity.setMobileType(Build.MODEL);
		entity.setProvinceName(mSp.getString("SP_CACHE_PROVINCE", null));
		entity.setUin(mSp.getString("SP_CACHE_UIN", null));
		entity.setQqSkey(mSp.getString("SP_CACHE_SKEY", null));
		entity.setQqSkeyType(String.valueOf(2));
		return entity;
	}

	@Override
	public void setRecommentLayout(JSONObject data) {
		// Does nothing when views were never built (adapter null) or the response has no "content"
		// items.
		if (mCustomAdapter == null)
			return;
		JSONArray content = data.optJSONArray("content");
		if (content == null || content.length() <= 0)
			return;
		// Each item is appended to mList, so a second call adds to the items already loaded
		// instead of replacing them.
		for (int i = 0; i < content.length(); i++) {
			JSONObject obj = content.optJSONObject(i);
			RecommendItem item = new RecommendItem();
			item.url_icon = obj.optString("url_icon");
			item.title = obj.optString("title");
			item.url_des = obj.optString("url_dst");
			mList.add(item);
			mCustomAdapter.notifyDataSetChanged();
		}
		// Once items exist the strip is shown right away unless the card page is visible; in that
		// case loadDefaultPage shows it later through isShowRecommend.
		isShowRecommend = true;
		if (mCardPage.getVisibility() == View.VISIBLE) {
			mRecommendLayout.setVisibility(View.GONE);
		} else {
			mRecommendLayout.setVisibility(View.VISIBLE);
		}
		return;
	}

	@Override
	public void setBanner(JSONObject data) {
		JSONArray banner = data.optJSONArray("banner");
		if (banner == null || banner.length() <= 0) {
			return;
		}
		final String icon_url = banner.optJSONObject(0)
				.optString("icon_url");
		final String act_url = banner.optJSONObject(0).optString("act_url");
		if (!TextUtils.isEmpty(icon_url) && !TextUtils.isEmpty(act_url)) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showBanner(icon_url, act_url);
				}
			}, 500);
		}
		try {
			// URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters; the
			// activity label is made visible even when the decoded text is empty.
			String actText = URLDecoder.decode(banner.optJSONObject(0)
					.optString("act_text"), "utf-8");
			tenpay_bus_charge_balance_activity.setVisibility(View.VISIBLE);
			tenpay_bus_charge_balance_activity.setText(actText);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the banner as an overlay below the title bar. The work waits for a global layout so the
	 * title height is measured, and the listener is removed first so the banner is added only
	 * once.
	 */
	private void showBanner(final String icon_url, final String act_url) {

		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_layout);
		layout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						layout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						int titleHeight = layout.getHeight();
						// On API 19+ the root fits system windows, so the status-bar height is
						// added to place the banner below the title rather than under it.
						if (Build.VERSION.SDK_INT >= 19) {
							titleHeight += getStatusHeight(BusCardActivity.this);
						}
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.TOP;
						layoutParams.topMargin = titleHeight;
						view = LayoutInflater.from(BusCardActivity.this)
								.inflate(R.layout.qb_tenpay_bus_banner, null);
						view.findViewById(R.id.close_banner).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										closeBanner();
									}
								});
						// The banner image is loaded asynchronously; the callback invalidates the
						// banner so it redraws with the downloaded image.
						NetImageUtil.getInstance(BusCardActivity.this)
								.setImage(icon_url, view, new Callback() {

									@Override
									public void onDownloaded() {
										view.invalidate();
									}
								});
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoQQWebview(act_url, PAGE_NAME);
							}
						});
						// addContentView layers the banner over the existing content instead of
						// replacing it.
						addContentView(view, layoutParams);
					}
				});
	}

	/**
	 * Hides the banner and records that it was closed; a banner that was never shown leaves the
	 * flag unchanged.
	 */
	private void closeBanner() {
		if (view == null)
			return;
		view.setVisibility(View.GONE);
		isBannerClose = true;
	}

	@Override
	public void setPageDocFromCfg() {
		String cfgLabel;
		String note1 = getPageDocString("qb_tenpay_bus_dinote1");
		if (!Utils.isEmpty(note1)) {
			mDiNote1.setText(note1);
		}
		String balanceLayoutDoc = getPageDocString("qb_tenpay_bus_balance_rechare");
		if (!Utils.isEmpty(balanceLayoutDoc)) {
			mBalanceLayoutText.setText(balanceLayoutDoc);
		}
		String comfirmBtnDoc = getPageDocString("qb_tenpay_bus_goto_recharge");
		if (!Utils.isEmpty(comfirmBtnDoc)) {
			mConfirmBtn.setText(comfirmBtnDoc);
		}
		cfgLabel = getPageDocString("qb_tenpay_bus_title");
		if (Utils.isEmpty(cfgLabel)) {
			cfgLabel = getString(R.string.qb_tenpay_bus_title);
		}
		titleTxt.setText(cfgLabel);
		if (Utils.isEmpty(mSp.getString("SP_RECHARGE_RECORD", ""))) {
			// 充值明细h5为空时，隐藏右上角的充值明细按钮
			hideRightBtn();
		} else {
			// The right-button label changes only when a text is cached; otherwise the layout's
			// own label remains.
			final String rightBtnTxt = mSp.getString(
					"SP_CACHE_RIGHT_BTN_TEXT", "");
			if (!Utils.isEmpty(rightBtnTxt)) {
				setRightBtnTxt(rightBtnTxt);
			}
		}
	}

	@Override
	public ReqQueryOrdersEntity getReqQueryOrdersEntity() {
		ReqQueryOrdersEntity queryOrd = new ReqQueryOrdersEntity();
		queryOrd.setDataType("2");
		queryOrd.setEncryptkey(mSp.getInt("SP_CACHE_CLIENT_SEQ", 0));
		queryOrd.setLimit(10);
		queryOrd.setOffset(0);
		queryOrd.setQqSkey(mSp.getString("SP_CACHE_CFT_SKEY", ""));
		queryOrd.setQqSkeyType(String.valueOf(mSp.getInt("SP_CACHE_CFT_SKEY_TYPE",
				0)));
		queryOrd.setQueryType("1");
		queryOrd.setSignkey(Utils.decStr(mSp.getInt("SP_CACHE_CLIENT_SEQ", 0),
				mSp.getString("SP_CACHE_QNFC_FIRST_KEY", "")));
		queryOrd.setSource("SDK");
		queryOrd.setUin(mSp.getString("SP_CACHE_UIN", null));
		return queryOrd;
	}

	@Override
	public void goReloadPage(JSONObject data) {
		int totalNum = data.optInt("total_num");
		JSONArray orderList = data.optJSONArray("records");
		if (orderList == null)
			return;
		LogUtil.d("CFT", orderList.toString());
		try {
			if (totalNum == 1 && orderList.length() == 1) {
				JSONObject orderObj = orderList.getJSONObject(0);
				if (orderObj == null)
					return;
				String orderType = orderObj.optString("order_type");
				// A single friend order shows the yellow tip and closes the banner; a single own
				// order opens RedepositActivity and finishes this page.
				if (ORDER_TYPE_FRIENDS.equals(orderType)) {
					showYelloTips(BusCardActivity.this, orderObj, PAGE_NAME);
					closeBanner();
				} else if (ORDER_TYPE_MINE.equals(orderType)) {
					startActivity(getOrderIntent(orderObj, PAGE_NAME,
							RedepositActivity.class));
					finish();
				}
			} else if (totalNum == 2 && orderList.length() == 2) {
				Intent intent = null;
				JSONObject friendObj = null;
				// Two records resolve to one RedepositActivity intent built from the own order
				// with the friend order attached. Example: [mine, friend] builds from mine and
				// attaches friend; [friend, mine] builds from friend first, then rebuilds from
				// mine with friend attached.
				for (int i = 0; i < orderList.length(); i++) {
					JSONObject orderObj = orderList.getJSONObject(i);
					if (intent == null) {
						intent = getOrderIntent(orderObj, PAGE_NAME,
								RedepositActivity.class);
					}
					String orderType = orderObj.optString("order_type");
					if (ORDER_TYPE_FRIENDS.equals(orderType)) {
						friendObj = orderObj;
						intent.putExtra("friend_order", friendObj.toString());
					} else if (ORDER_TYPE_MINE.equals(orderType)
							&& friendObj != null) {
						intent = getOrderIntent(orderObj, PAGE_NAME,
								RedepositActivity.class);
						intent.putExtra("friend_order", friendObj.toString());
					}
				}
				startActivity(intent);
				finish();
			}
		} catch (JSONException e) {

		}
	}

	@Override
	public void goCardTransLogPage(String[] logs) {
		// Opens the transaction-log page with the log lines from the presenter and a source-page
		// marker.
		Intent intent = new Intent(mContext, BusCardTransLogActivity.class);
		intent.putExtra("trans_log", logs);
		intent.putExtra("source_page", "Tickard");
		startActivity(intent);
	}

	@Override
	public String getPaymount() {
		return numberPicker.getDisplayedValues()[numberPicker.getValue()
				- numberPicker.getMinValue()];
	}

	/**
	 * 调用支付页面
	 * 
	 * @param token
	 */
	@Override
	public void pay(final String token, CardApp app) {
		// 调用充值
		try {
			// The payment entry is a static method of a host class found by name and called
			// through reflection with this activity, the JSON extra, 9 and "0"; any failure,
			// including a missing class or method, is caught and the call returns without effect.
			Class clazz = Class.forName("com.tencent.mobileqq.activity.PayBridgeActivity");
			if (clazz != null) {
				JSONObject extra = new JSONObject();
				extra.put("tokenId", token);
				extra.put("comeForm", 2);
				extra.put("appInfo",
						"appid#APP_ID|bargainor_id#BARGAINOR_ID|channel#wallet");
				extra.put("h5_success", true);
				LogUtil.d("CFT", "extra built, comeForm: " + extra.optInt("comeForm"));
				Method tenpay = clazz.getMethod("tenpay", Activity.class,
						String.class, int.class, String.class);
				tenpay.invoke(clazz, this, extra.toString(), 9, "0");
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("CFT", "requestCode: " + requestCode + "---resultCode: "
				+ resultCode);
		// Only a successful result with data is parsed; cancellations and empty results are logged
		// and ignored.
		if (data != null) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				LogUtil.d("CFT", "result=" + result);
				goReload(result);
			}
		}
	}

	/**
	 * Parses the payment result: URL-decode to JSON, require resultCode 0, URL-decode
	 * data.sp_data, take the part after "attach=", decode it again and split it into key=value
	 * pairs. RedepositActivity is then started with the parsed fields and this page finishes.
	 */
	private void goReload(final String str) {
		if (!Utils.isEmpty(str)) {
			try {
				JSONObject obj = new JSONObject(URLDecoder.decode(str, "utf-8"));
				int resultCode = obj.getInt("resultCode");
				if (resultCode == 0) {
					String spData = URLDecoder.decode(obj.getJSONObject("data")
							.optString("sp_data"), "UTF-8");
					if (!Utils.isEmpty(spData)) {
						spData = URLDecoder.decode(spData.substring(spData
								.indexOf("attach=") + "attach=".length()),
								"UTF-8");
						LogUtil.d("CFT", "spData:======= " + spData);
						String orderId = "", cardNo = "", totalFee = "";
						int cityNo = 0;
						String[] params = spData.split("&");
						// Keys are matched with contains in order, and split with limit -1 keeps
						// an empty value. Example:
						// "transaction_id=123&card_face_no=456&total_fee=1000&city_code=5" gives
						// orderId "123", cardNo "456", totalFee "1000", cityNo 5; a non-numeric
						// city code becomes 0 through toInt's default.
						for (String temp : params) {
							if (temp.contains("transaction_id")) {
								orderId = temp.split("=", -1)[1];
							} else if (temp.contains("card_face_no")) {
								cardNo = temp.split("=", -1)[1];
							} else if (temp.contains("total_fee")) {
								totalFee = temp.split("=", -1)[1];
							} else if (temp.contains("city_code")) {
								cityNo = Utils.toInt(temp.split("=", -1)[1], 0);
							}
						}

						Intent intent = new Intent(mContext,
								RedepositActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("source_page",
								"Tickcard");
						intent.putExtra("cardNo", cardNo);
						intent.putExtra("cardName",
								mPresenter.getCardname());
						intent.putExtra("totalFee", totalFee);
						intent.putExtra("cityNo", cityNo);
						intent.putExtra("isPay", true);
						startActivity(intent);
						finish();
					}
				}
				LogUtil.d("CFT", "---------" + obj + "-----");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void showSessionExceptionDialog(final Activity ctx) {
		String retMsg = ctx.getString(R.string.qb_tenpay_bus_pay_card_login_timeout);
		DialogInfo dialogInfo = new DialogInfo(2,
				null, null, retMsg, 0, Gravity.CENTER, null, 0, 0,
				ctx.getString(R.string.qb_tenpay_bus_ok), "onLeftBtnClick",
				null, null, null) {

			@Override
			public void onLeftBtnClick() {
				Utils.notifyToExit(ctx);
			}
		};
		DialogUtils.showDialog(ctx, dialogInfo);
	}

	@Override
	public int getReason() {
		return mReason;
	}

	@Override
	public void doOnNewIntent() {
		// Routes the current intent through onNewIntent so the presenter's NFC setup runs as it
		// would for a new intent.
		onNewIntent(getIntent());
	}

	@Override
	public void hidePayTipLayout() {
		mPayFlgLayout.setVisibility(View.GONE);
	}

	@Override
	public void setCardName(String name) {
		mCardName.setText(name);
	}

	@Override
	public void setRefundFlg(int flg) {
		// commit() writes the flag synchronously, so it is stored before the method returns.
		mSp.edit().putInt("SP_CACHE_REFUNDFLG", flg).commit();
	}

	@Override
	public void showPayAgreeMent(String text, IGoWebView goWebView) {
		// The listener is set before init so the agreement links can open pages as soon as they
		// are built.
		mPayAgreement.setGoWebViewListener(goWebView);
		mPayAgreement.init(text, PAGE_NAME);
	}

	@Override
	public void hidePayAgreeMentContainer() {
		mPayAgreementContainer.setVisibility(View.GONE);
	}

	@Override
	public void showPayAgreeMentContainer() {
		mPayAgreementContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void showRecommendContainer() {
		mRecommendContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideRecommendContainer() {
		mRecommendContainer.setVisibility(View.GONE);
	}

	@Override
	public void setRecommendText(String text) {
		mRecommendText.setText(text);
	}

	@Override
	public void setRecommedBtnText(String text) {
		mRecommendBtn.setText(text);
	}

	@Override
	public void setRecommendBtnOnclickJumpUrl(final String url) {
		// A new listener replaces any earlier one, so only the latest URL is opened; this page
		// stays open.
		mRecommendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoQQWebviewWithoutFinish(url, PAGE_NAME);
			}
		});

	}

	/**
	 * 本页面已经不使用本方法来获取登入信息了
	 */
	@Override
	public ReqLoginEntity getLoginInfo() {
		return null;
	}

	@Override
	public String getReportData() {
		Intent intent = this.getIntent();
		StringBuffer sb = new StringBuffer();
		if (intent != null && intent.hasExtra("source_page")) {
			final String sourcePage = intent
					.getStringExtra("source_page");
			sb.append("source_page").append("#").append(sourcePage).append(",");
			sb.append("current_page").append("#").append(PAGE_NAME);
		}
		return sb.toString();
	}

	/**
	 * One recommendation entry parsed from the "content" array: icon URL, title and target URL
	 * (from "url_dst").
	 */
	private class RecommendItem {
		public String url_icon;
		public String title;
		public String url_des;
	}

	/**
	 * Adapter for the horizontal recommendation list over the activity's mList; its context and
	 * handler come from the activity and are used to inflate rows and post refreshes.
	 */
	public class CustomAdapter extends BaseAdapter {
		private Context mContext;
		private Handler mHandler;

		public CustomAdapter(Context c, Handler h) {
			this.mContext = c;
			this.mHandler = h;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view-holder reuse: a recycled row keeps its looked-up child views in the
			// tag, so only new rows are inflated.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.qb_tenpay_bus_recommend_item, null);
				holder.mBg = (LinearLayout) convertView
						.findViewById(R.id.layout_bg);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RecommendItem item = mList.get(pos);
			// The icon loads asynchronously; when it arrives, a refresh of the whole list is
			// posted through the handler so rows redraw with the image.
			NetImageUtil.getInstance(mContext).setImage(item.url_icon,
					holder.mIcon, new Callback() {

						@Override
						public void onDownloaded() {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mCustomAdapter.notifyDataSetChanged();
								}
							});

						}
					});
			holder.mTitle.setText(item.title);
			// Each bind installs a new click listener for the current item, so a recycled row
			// opens the right item; an empty target URL does nothing.
			holder.mBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = item.url_des;
					if (!TextUtils.isEmpty(url)) {
						gotoQQWebviewWithoutFinish(item.url_des, "");
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			LinearLayout mBg;
			ImageView mIcon;
			TextView mTitle;
		}
	}
}
