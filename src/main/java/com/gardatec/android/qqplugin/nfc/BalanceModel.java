package com.gardatec.android.qqplugin.nfc;

/**
 * The balance command of a card and the rule that parses its answer, kept so the balance can be
 * read again after a recharge.
 */
public class BalanceModel {
	private String capdu;// 查询余额指令，可为以|分隔的多条
	private int start;
	private int end;
	private String methodName;// AlgorithmUtil中的解析方法名

	public String getCapdu() {
		return capdu;
	}

	public void setCapdu(String capdu) {
		this.capdu = capdu;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
