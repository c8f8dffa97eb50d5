/*
 * A two-step phone registration screen. It first takes a mobile number, with optional agreement
 * consent, and then reuses the same input field and confirm button to take the verification code.
 * The click handlers save the number or the code into fields and then call the presenter. The two
 * entity getters build request objects from those same fields. The step on screen is tracked only
 * by the visibility of mNotReceiveText: GONE means the number step and VISIBLE means the code
 * step, and both the confirm handler and the back key branch on it. Lifecycle callbacks are passed
 * on to the presenter, so it must exist before onResume runs.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.entity.ReqPhoneVerifyCodeEntity;
import com.gardatec.android.qqplugin.presenter.IPhoneRegisterPresenter;
import com.gardatec.android.qqplugin.presenter.PhoneRegisterPresenterImpl;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.TimeCountUtil;
import com.gardatec.android.qqplugin.util.Utils;
import com.gardatec.android.qqplugin.view.IPhoneRegisterView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Acts as the view for the presenter. The presenter drives the switch between steps through the
 * overridden IPhoneRegisterView callbacks.
 */
public class PhoneRegisterActivity extends NetBaseActivity implements IPhoneRegisterView {
    private static String TAG = PhoneRegisterActivity.class.getSimpleName();

    private static final String PAGE_NAME = "PhoneRegist";

    private String mCardName;

    /**
     * Stays 0 when the extras carry no parseable city code. It is copied into both request
     * entities.
     */
    private int mCityCode;

    /**
     * Set only when the confirm button accepts a valid number on the first step. Both entity
     * getters need it to be non-empty, and showVerifyPage masks it for the title.
     */
    private String mPhoneNumber;

    /**
     * Holds whatever non-empty text was typed on the code step. It is read only by
     * getVerifyPhoneVerifyCodeEntity.
     */
    private String mPhoneCode;

    /**
     * Shared by both steps: it holds the phone number first and the verification code after
     * showVerifyPage clears it.
     */
    EditText mInputPhone;

    ImageView mInputPhoneCloseImg;

    private RelativeLayout mBottomArea;

    Button mConfirmBtn;

    private String mRegistphoneTitle;

    private String mRegistphoneAgree;

    private String mRegistphoneAgreeUrl;

    private ImageView mAgreeImg;

    private TextView mAgreeContentText;

    private IPhoneRegisterPresenter mPresenter;

    TextView mPhoneRegetText;

    /**
     * At most one countdown is kept. showVerifyPage cancels any old one before it starts a new
     * one.
     */
    private TimeCountUtil timeCount;

    private RelativeLayout mMainRoot;

    private TextView mTitleBackBtn;

    private TextView mRightBtn;

    private TextView mNotReceiveText;

    private TextView mTitile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.SampleThemeLight);
        setContentView(R.layout.qb_tenpay_bus_phoneregister);

        // Extras are parsed before initData reads them. The presenter is created before initData
        // attaches the click listeners that call it.
        initParams();

        initView();

        mPresenter = new PhoneRegisterPresenterImpl(this, this);

        initData();

    }

    /**
     * 初始化页面数据
     */
    private void initParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mCardName = bundle.getString("cardname");
            // An int from goToPhoneRegister or a String from a tmast:// link; 0 when missing.
            mCityCode = Utils.toInt(String.valueOf(bundle.get("citycode")), 0);
            mRegistphoneTitle = bundle.getString("registphone_title");
            mRegistphoneAgree = bundle.getString("registphone_agree");
            mRegistphoneAgreeUrl = bundle.getString("registphone_agree_url");
            LogUtil.d(
                    "cft",
                    "PhoneRegisterActivity====initParams===: " + "mCardName="
                            + (mCardName != null ? mCardName : "") + ";" + "mCityCode=" + mCityCode + ";"
                            + "mRegistphoneTitle=" + (mRegistphoneTitle != null ? mRegistphoneTitle : "") + ";"
                            + "mRegistphoneAgree=" + (mRegistphoneAgree != null ? mRegistphoneAgree : "") + ";"
                            + "mRegistphoneAgreeUrl=" + (mRegistphoneAgreeUrl != null ? mRegistphoneAgreeUrl : ""));
        }
    }

    /**
     * 初始化页面布局控件
     */
    private void initView() {
        showTitleBar();

        mTitile = (TextView) findViewById(R.id.tipstitle);

        mInputPhone = (EditText) findViewById(R.id.input_edittext);
        mInputPhoneCloseImg = (ImageView) findViewById(R.id.input_edittext_close);

        mPhoneRegetText = (TextView) findViewById(R.id.tv_phone_reget);

        mConfirmBtn = (Button) findViewById(R.id.confirm_next_btn);

        mBottomArea = (RelativeLayout) findViewById(R.id.phoneregister_bottom_area);

        mAgreeImg = (ImageView) findViewById(R.id.phoneregister_bottom_agree_image);
        mAgreeImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state of this image is the only record of consent. The confirm
                // handler reads it with isSelected.
                v.setSelected(!v.isSelected());
            }
        });

        mAgreeContentText = (TextView) findViewById(R.id.phoneregister_bottom_agree_content_tx);

        mNotReceiveText = (TextView) findViewById(R.id.phoneregister_bottom_not_receive_tx);
        mNotReceiveText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showNotRevCodeErrorDialog();

            }
        });
        mInputPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String content = s.toString();
                // Only emptiness is checked here, so any non-empty text enables confirm. Number
                // format is checked later, when the button is clicked.
                if (content.length() > 0) {
                    mInputPhoneCloseImg.setVisibility(View.VISIBLE);
                    mConfirmBtn.setTextAppearance(PhoneRegisterActivity.this, R.style.qb_tenpay_btn_submit);
                    mConfirmBtn.setEnabled(true);
                } else {
                    mInputPhoneCloseImg.setVisibility(View.GONE);
                    mConfirmBtn.setTextAppearance(PhoneRegisterActivity.this, R.style.qb_tenpay_btn_disable);
                    mConfirmBtn.setEnabled(false);
                }

            }
        });
        mInputPhone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showFocusAndHint();
            }
        });

        mInputPhoneCloseImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing the text also fires afterTextChanged, which hides this icon and
                // disables confirm. The explicit GONE gives the same result.
                mInputPhone.setText("");
                mInputPhoneCloseImg.setVisibility(View.GONE);
            }
        });

        mMainRoot = (RelativeLayout) findViewById(R.id.main_root);
        // fitsSystemWindows is turned on only on API level 19 and above. Older devices keep the
        // layout's default.
        if (Build.VERSION.SDK_INT >= 19) {
            mMainRoot.setFitsSystemWindows(true);
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {

        // A title passed in the extras wins over the resource text. The resource text is formatted
        // with the card name.
        if (!Utils.isEmpty(mRegistphoneTitle)) {
            mTitile.setText(mRegistphoneTitle);
        } else {
            String phoneregister_title = this.getResources().getString(R.string.qb_tenpay_bus_phoneregister_title_text);

            mTitile.setText(String.format(phoneregister_title, mCardName));
        }

        // Confirm starts disabled and is enabled only by the text watcher once the user types
        // something.
        mConfirmBtn.setText(R.string.qb_tenpay_bus_phoneregister_confirm_next_btn_text);
        mConfirmBtn.setTextAppearance(this, R.style.qb_tenpay_btn_disable);
        mConfirmBtn.setEnabled(false);

        mInputPhoneCloseImg.setVisibility(View.GONE);

        // The agreement area appears only when agreement text was passed in, and its checkbox
        // starts already selected.
        if (!Utils.isEmpty(mRegistphoneAgree)) {

            mBottomArea.setVisibility(View.VISIBLE);

            mAgreeImg.setSelected(true);
            mAgreeContentText.setText(mRegistphoneAgree);

            if (!Utils.isEmpty(mRegistphoneAgreeUrl)) {
                mAgreeContentText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // The link arrives URL-encoded in the extras and is decoded with UTF-8
                            // at click time. The page stays open under it.
                            gotoQQWebviewWithoutFinish(URLDecoder.decode(mRegistphoneAgreeUrl, "UTF-8"), PAGE_NAME);
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.uploadExceptionToRDM(TAG, e, "mRegistphoneAgreeUrl="
                                    + (mRegistphoneAgreeUrl != null ? mRegistphoneAgreeUrl : ""), true, false, false,
                                    true);
                        }
                    }
                });
            }
        } else {

            mBottomArea.setVisibility(View.GONE);
        }

        mNotReceiveText.setVisibility(View.GONE);

        mConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String mInputPhoneNum = mInputPhone.getText().toString();
                // A GONE mNotReceiveText means the number step. For example, "12345" fails
                // isMobileNumber and shows a toast, and the presenter is not called.
                if (mNotReceiveText.getVisibility() == View.GONE) {
                    if (Utils.isEmpty(mInputPhoneNum) || !Utils.isMobileNumber(mInputPhoneNum)) {
                        DialogUtils.showToast(mContext, mContext
                                .getString(R.string.qb_tenpay_bus_phoneregister_input_right_tips),
                                1);
                    } else {
                        // Consent blocks the flow only when agreement text exists. With no
                        // agreement configured, the unselected image is ignored.
                        if (!mAgreeImg.isSelected() && !Utils.isEmpty(mRegistphoneAgree)) {
                            DialogUtils.showToast(mContext, mContext
                                    .getString(R.string.qb_tenpay_bus_phoneregister_input_selectdoc_tips),
                                    1);
                        } else {

                            // The number is stored before the presenter is called, so
                            // getPhoneVerifyCodeEntity can build its request from it.
                            mPhoneNumber = mInputPhoneNum;
                            mPresenter.goVerfiyCodePage();
                        }
                    }
                } else {
                    // On the code step, any non-empty input is accepted as the code. No format
                    // check is done here.
                    if (!Utils.isEmpty(mInputPhoneNum)) {

                        mPhoneCode = mInputPhoneNum;

                        mPresenter.verifyPhoneCode();

                    } else {
                        DialogUtils.showToast(mContext, mContext
                                .getString(R.string.qb_tenpay_bus_phoneregister_verify_input_tips),
                                1);
                    }
                }

                // The keyboard is hidden after every click, including those that only showed an
                // error toast.
                hiddenKeyboard();
            }
        });

        // The resend link stays hidden until showVerifyPage shows it and starts the countdown.
        mPhoneRegetText.setVisibility(View.GONE);
        mPhoneRegetText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Resending uses the number already stored in mPhoneNumber, not the field, which
                // now holds the code.
                mPresenter.goVerfiyCodePage();

            }
        });

    }

    private void showTitleBar() {

        mRightBtn = (TextView) findViewById(R.id.ivTitleBtnRightButton);

        // The cached button text is loaded and then hidden at once by hideRightBtn.
        mRightBtn.setText(mSp.getString("SP_CACHE_RIGHT_BTN_TEXT", ""));

        hideRightBtn();

        TextView titleTxt = (TextView) findViewById(R.id.ivTitleName);

        // Page-specific text is used if there is any. Otherwise the built-in title string is used.
        String titleStr = getPageDocString("qb_tenpay_bus_title");

        if (Utils.isEmpty(titleStr)) {
            titleStr = getString(R.string.qb_tenpay_bus_title);
        }

        titleTxt.setText(titleStr);

        mTitleBackBtn = (TextView) findViewById(R.id.ivTitleBtnLeft);
        mTitleBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }

    /*
     * 隐藏右上角按钮
     */
    @Override
    public void hideRightBtn() {

        // Removing the listener as well stops a hidden button from still acting on a stray click.
        mRightBtn.setVisibility(View.GONE);
        mRightBtn.setOnClickListener(null);
    }

    /*
     * 跳转到验证手机号页面
     * (non-Javadoc)
     * @see com.gardatec.android.qqplugin.view.IPhoneRegisterView#showVerifyPage()
     */
    @Override
    public void showVerifyPage() {

        mBottomArea.setVisibility(View.GONE);

        // Making this visible is what switches the confirm handler and onBackPressed to code-step
        // behavior.
        mNotReceiveText.setVisibility(View.VISIBLE);

        String verify_title = this.getResources().getString(R.string.qb_tenpay_bus_phoneregister_verify_title_text);

        String mNumberSub = "";
        // Only the middle digits are masked. For example, "13812345678" becomes "138" + "******" +
        // "78", since substring(9) keeps the last two digits. Numbers shorter than 11 characters
        // give an empty string.
        if (mPhoneNumber != null && mPhoneNumber.length() >= 11) {
            mNumberSub = mPhoneNumber.substring(0, 3) + "******" + mPhoneNumber.substring(9);
        }

        mTitile.setText(String.format(verify_title, mNumberSub));

        mInputPhone.setHint(R.string.qb_tenpay_bus_phoneregister_verify_input_hinttext);
        // Clearing the field fires the watcher, which disables confirm. The lines below set the
        // code-step label and disabled style.
        mInputPhone.setText("");

        mConfirmBtn.setText(R.string.qb_tenpay_bus_phoneregister_confirm_next_btn_text2);
        mConfirmBtn.setTextAppearance(this, R.style.qb_tenpay_btn_disable);
        mConfirmBtn.setEnabled(false);

        mPhoneRegetText.setVisibility(View.VISIBLE);
        mPhoneRegetText.setTextColor(getResources().getColor(R.color.phone_register_input_hint_color));
        // Resend is grey and disabled until the countdown finishes or setVerifyCode re-enables it.
        mPhoneRegetText.setEnabled(false);

        // Cancelling the old timer keeps repeated sends from running two countdowns over the same
        // label.
        if (null != timeCount) {
            timeCount.cancel();
            timeCount = null;
        }

        // A countdown built with 60000 ms and 1000 ms. Each tick shows whole seconds by integer
        // division, so 59400 ms shows "(59)".
        timeCount = new TimeCountUtil(60000L, 1000L) {

            @Override
            public void onDoTick(long millisUntilFinished) {
                mPhoneRegetText.setText(getResources().getString(R.string.qb_tenpay_bus_phoneregister_reget_text)
                        + "(" + millisUntilFinished / 1000 + ")");
                mPhoneRegetText.setEnabled(false);

            }

            @Override
            public void onDoFinish() {
                // When the countdown ends, the resend label loses its seconds suffix, takes the
                // active color and becomes clickable.
                mPhoneRegetText.setText(getResources().getString(R.string.qb_tenpay_bus_phoneregister_reget_text));
                mPhoneRegetText.setTextColor(getResources().getColor(R.color.phone_register_reget_text_color));
                mPhoneRegetText.setEnabled(true);

            }
        };

        timeCount.start();
    }

    /**
     * 回到第一个页面-输入手机号码页面
     */
    private void showInputPhonePage() {
        String phoneregister_title = this.getResources().getString(R.string.qb_tenpay_bus_phoneregister_title_text);
        // Always uses the resource title with the card name, even if a registphone_title extra was
        // given at start.
        mTitile.setText(String.format(phoneregister_title, mCardName));

        mConfirmBtn.setText(R.string.qb_tenpay_bus_phoneregister_confirm_next_btn_text);
        mConfirmBtn.setTextAppearance(this, R.style.qb_tenpay_btn_submit);

        // Putting the saved number back fires the watcher, which enables confirm when the number
        // is non-empty.
        mInputPhone.setText(mPhoneNumber);
        mInputPhoneCloseImg.setVisibility(View.VISIBLE);

        mBottomArea.setVisibility(View.VISIBLE);

        // Consent is selected again on return, and the agreement text is rebuilt from a resource
        // formatted with the card name.
        mAgreeImg.setSelected(true);

        String format = this.getResources().getString(R.string.qb_tenpay_bus_phoneregister_reget_agree_content);
        mAgreeContentText.setText(String.format(format, mCardName));

        // Hiding this switches the confirm button back to number validation on its next click.
        mNotReceiveText.setVisibility(View.GONE);

        mPhoneRegetText.setVisibility(View.GONE);

    }

    /*
     * set验证码
     * (non-Javadoc)
     * @see com.gardatec.android.qqplugin.view.IPhoneRegisterView#setVerifyCode(java.lang.String)
     */
    @Override
    public void setVerifyCode(String verifycode) {

        // An empty or null code is ignored. A filled code enables confirm through the text
        // watcher.
        if (!Utils.isEmpty(verifycode)) {
            mInputPhone.setText(verifycode);

            // The countdown is cancelled but not cleared. The next showVerifyPage cancels it again
            // and replaces it.
            if (null != timeCount) {
                timeCount.cancel();
            }
            mPhoneRegetText.setText(getResources().getString(R.string.qb_tenpay_bus_phoneregister_reget_text));
            mPhoneRegetText.setTextColor(getResources().getColor(R.color.phone_register_reget_text_color));
            // Resend becomes available at once, without waiting for the countdown to finish.
            mPhoneRegetText.setEnabled(true);
        }
    }

    /*
     * 关闭本页面
     */
    @Override
    public void goToShowResult() {
        finish();

    }

    /*
     * 获取ReqPhoneVerifyCodeEntity实体
     * @see com.gardatec.android.qqplugin.view.IPhoneRegisterView#getPhoneVerifyCodeEntity()
     */
    @Override
    public ReqPhoneVerifyCodeEntity getPhoneVerifyCodeEntity() {

        LogUtil.d("cft", "getPhoneVerifyCodeEntity; mPhoneNumber=" + (mPhoneNumber != null ? mPhoneNumber : "")
                + "; mCityCode=" + mCityCode);

        ReqPhoneVerifyCodeEntity reqPhoneVerifyCodeEntity = null;
        // Returns null when no number has been stored, so callers must handle a null request.
        if (!Utils.isEmpty(mPhoneNumber)) {
            reqPhoneVerifyCodeEntity = new ReqPhoneVerifyCodeEntity();
            reqPhoneVerifyCodeEntity.setVer("1.0");
            reqPhoneVerifyCodeEntity.setQq_ver("6.2.1");
            // The uin comes from the cached preferences and is null when nothing is cached. The
            // version strings are fixed literals.
            reqPhoneVerifyCodeEntity.setUin(mSp.getString("SP_CACHE_UIN", null));

            reqPhoneVerifyCodeEntity.setCityCode(mCityCode);
            reqPhoneVerifyCodeEntity.setPhoneNumber(mPhoneNumber);

            LogUtil.d("cft", "getPhoneVerifyCodeEntity; req="
                    + reqPhoneVerifyCodeEntity.toString());
        }
        return reqPhoneVerifyCodeEntity;
    }

    /*
     * 获取验证手机号码实体
     * @see com.gardatec.android.qqplugin.view.IPhoneRegisterView#getVerifyPhoneVerifyCodeEntity()
     */
    @Override
    public ReqPhoneVerifyCodeEntity getVerifyPhoneVerifyCodeEntity() {
        // the verification code itself is masked in the log
        LogUtil.d("cft", "getVerifyPhoneVerifyCodeEntity; mPhoneCode=" + (mPhoneCode != null ? "***" : "")
                + ";  mPhoneNumber=" + (mPhoneNumber != null ? mPhoneNumber : ""));
        ReqPhoneVerifyCodeEntity reqPhoneVerifyCodeEntity = null;
        // Both the stored number and the stored code must be non-empty, or the result is null.
        if (!Utils.isEmpty(mPhoneNumber) && !Utils.isEmpty(mPhoneCode)) {
            reqPhoneVerifyCodeEntity = new ReqPhoneVerifyCodeEntity();
            reqPhoneVerifyCodeEntity.setVer("1.0");
            reqPhoneVerifyCodeEntity.setQq_ver("6.2.1");
            reqPhoneVerifyCodeEntity.setUin(mSp.getString("SP_CACHE_UIN", null));

            reqPhoneVerifyCodeEntity.setCityCode(mCityCode);
            reqPhoneVerifyCodeEntity.setPhoneNumber(mPhoneNumber);
            reqPhoneVerifyCodeEntity.setPhoneCode(mPhoneCode);
        }
        return reqPhoneVerifyCodeEntity;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mPresenter.doOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mPresenter.doOnpause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPresenter.doOnDestory();
    }

    /*
     * 系统按钮返回按钮
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        hiddenKeyboard();

        // On the code step, back returns to the number step instead of closing the page.
        if (mNotReceiveText.getVisibility() == View.VISIBLE) {

            showInputPhonePage();
        } else {

            finish();
        }
    }

    /*
     * 针对手机系统自带返回按钮做特殊处理
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        switch (keyCode) {
        // The back key is consumed here and routed through onBackPressed, so the step logic also
        // covers the hardware key. Other keys go to the superclass.
        case KeyEvent.KEYCODE_BACK:

            onBackPressed();

            handled = true;
            break;
        }

        if (handled) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开软键盘并请求焦点
     */
    void showFocusAndHint() {
        if (mInputPhone != null) {
            // The field is made focusable in touch mode before focus is requested, so the soft
            // keyboard then has a focused target.
            mInputPhone.setFocusable(true);
            mInputPhone.setFocusableInTouchMode(true);
            mInputPhone.requestFocus();
            showKeyboard();
        }
    }

    @Override
    public void showVerifyCodeErrorDialog() {

        // No dialog is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        String msg = getString(R.string.qb_tenpay_bus_phoneregister_verifycode_error);
        // Shows a one-button dialog with centered text. The button callback is named by the string
        // "onLeftBtnClick".
        DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2, null, null, msg, 0,
                Gravity.CENTER, null, 0, 0, getString(R.string.qb_tenpay_btn_confirm), "onLeftBtnClick",
                null, null, null);
        DialogUtils.showDialog(this, dialogInfo);
        closeDialog();
    }

    @Override
    public void showNotRevCodeErrorDialog() {

        // Reached from the "not received" link on the code step. Like the error dialog, it does
        // nothing once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        String msg = getString(R.string.qb_tenpay_bus_phoneregister_notrev_verifycode_error);
        // Same shape as the code-error dialog, but with left-aligned text and a different button
        // label.
        DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2, null, null, msg, 0, Gravity.LEFT, null, 0,
                0, getString(R.string.qb_tenpay_btn_konwn), "onLeftBtnClick", null, null, null);
        DialogUtils.showDialog(this, dialogInfo);
        closeDialog();
    }

    /**
     * 隐藏键盘
     */
    private void hiddenKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager == null) {
            return;
        }

        // Returns early when the input method manager reports it is not active, so no hide request
        // is sent.
        if (!inputManager.isActive()) {
            return;
        }

        if (mInputPhone != null) {
            // The request uses the input field's window token, so it applies to this screen's
            // window.
            inputManager.hideSoftInputFromWindow(mInputPhone.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager == null)
            return;
        if (mInputPhone != null) {
            // SHOW_FORCED asks for the keyboard even when the system would not show it on its own.
            inputManager.showSoftInput(mInputPhone, InputMethodManager.SHOW_FORCED);
        }
    }

	/* (non-Javadoc)
	 * 返回上报所需的数据
	 */
    @Override
    public String getReportData() {
        Intent intent = getIntent();
        StringBuffer sb = new StringBuffer();
        String souce_page = intent.getStringExtra("source_page");
        if (intent != null) {
            // Builds "source_page#<value>,current_page#PhoneRegist" only when the source_page
            // extra is present. Otherwise an empty string is returned.
            if (intent.hasExtra("source_page")) {
                sb.append("source_page")
                        .append("#")
                        .append(souce_page)
                        .append(",");
                sb.append("current_page").append("#").append(PAGE_NAME);
            }
        }
        return sb.toString();
    }
}
