/*
 * Declares the payment screen that a caller drives: read-card progress and failure, card and cloud
 * balances, pay tips, notices, events, recommendations and the selectable amount list. It also
 * shows, hides or disables the pay button and the agreement area. Most methods take ready-made
 * strings and only update the display. pay hands an APDU string and a CardApp to the view to carry
 * out the payment. The view also supplies state back through login info and white-list card info.
 * Navigation methods open the transaction log, the recharge screen and hongbao selection.
 */
package com.gardatec.android.qqplugin.view;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.entity.CardInfoEntity;
import com.gardatec.android.qqplugin.entity.EventPkgEntity;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.entity.LoginInfo;
import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.nfc.CardApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * As a BaseView, an implementation must also handle dialogs, NFC pause and resume, and web
 * navigation. setLoginIfo and getLoginInfo both return LoginInfo. freshPayAmountList receives each
 * selectable amount as a map of strings, along with the manually selected item and a style flag.
 * setRefundFlg takes an int flag.
 */
public interface PayView extends BaseView{

    /**
     * 读卡失败
     */
    void onReadCardFailed();

    /**
     * 设置支付提示
     */
    void setPayTip(String info_type, String need_tip, String info, int btn_jump);

    /**
     * 设置提示信息
     */
    void setInfoTips(String card_info);

    /**
     * 显示云余额部分
     */
    void showCloudBalance(String cloudpay_balance_text, String cloudpay_tip);

    /**
     * 隐藏云余额部分
     */
    void hideCloudBalance();

    /**
     * 显示正在读取卡信息的进度dialog
     */
    void showReadCardProgressDialog();

    /**
     * 支付
     */
    void pay(final String apdu, final CardApp cardApp);

    /**
     * 设置推荐按钮的文字
     */
    void setRecommedBtnText(String recharge_text);

    /**
     * 隐藏公告
     */
    void hideNotice();

    /**
     * 设置推荐文案
     */
    void setRecommendText(String recommend_text);

    /**
     * 设置推荐按钮的点击跳转链接
     */
    void setRecommendBtnOnclickJumpUrl(String recommend_btn_jump_url);

    /**
     * 显示session失效提醒的dialog
     */
    void showSessionExceptionDialog(Activity activity);

    /**
     * 显示支付协议区域
     */
    void showPayAgreeMentContainer();

    /**
     * 隐藏支付协议区域
     */
    void hidePayAgreeMentContainer();

    /**
     * 显示支付按钮
     */
    void showPayBtn();

    /**
     * 隐藏支付按钮
     */
    void hidePayBtn();

    /**
     * 显示推荐区域
     */
    void showRecommendContainer();

    /**
     * 隐藏支付提示
     */
    void hidePayTipLayout();

    /**
     * 显示公告
     */
    void showNotice(NoticeEntity bean);

    /**
     * 设置余额文字
     */
    void setBalanceTxt(String balance);

    /**
     * 设置卡名字
     */
    void setCardName(String card_name);

    /**
     * 显示卡信息页面
     */
    void showCardInfoPage();

    /**
     * 刷新金额选择列表
     */
    void freshPayAmountList(ArrayList<HashMap<String, String>> pay_amount_selectable_list, final String selectedItemManual, boolean showStyle);

    /**
     * 设置卡信息文字
     */
    void setCardInfoTxt(String cardInfo);

    /**
     * 显示活动
     */
    void showEvents(EventPkgEntity eventPkg);

    /**
     * 设置默认视图
     */
    void setDefaultView();

    /**
     * 重新加载页面
     */
    void goReloadPage(JsonObject json);

    /**
     * 根据配置设置页面文案
     */
    void setPageDocFromCfg();

    /**
     * 设置登录信息
     */
    LoginInfo setLoginIfo();

    /**
     * 获取登录信息
     */
    LoginInfo getLoginInfo();

    /**
     * 获取白名单卡信息
     */
    CardInfoEntity getWhiteListInfoEntity();

    /**
     * 跳转交易明细界面
     */
    void goCardTransLogPage(String[] config);

    /**
     * 禁止支付按钮
     */
    void disablePayBtn();

    /**
     * 跳转充值界面
     */
    void jumpRedepositActivity(String login_info, String card_info);

    /**
     * 跳转红包选择界面
     */
    void startHongbaoSelectActivity(ArrayList<HongBaoEntity> hongbaoList);

    /**
     * 设置退款标志
     */
    void setRefundFlg(int flg);
}
