/*
 * Adds one dialog method per recharge outcome to CommonView for the result page shown after a card
 * read. beginRecharge takes an int, and the success dialog receives its amounts and details as
 * strings.
 */
package com.gardatec.android.qqplugin.callback;

/**
 * <P>读卡后充值结果页面相关的view接口
 */
public interface RechargeResultView extends CommonView {

	public void showExceptionDialog();

	public void showDoubtDialog(boolean isQuery);

	public void showWriteCardDialog();

	public void showNotAllowRechargeDialog();

	public void showRetryDialog();

	public void showFailDialog(int failType);

	public void showSuccessDialog(String couponFee, String cftInfo, String total_fee, String strCftDetatil,
			String couponSetDetail);

	public void beginRecharge(int recharge);

}
