package com.gardatec.android.qqplugin.entity;

public class ReqRefundEntity extends ReqLoginEntity {
    private String version;
    private String source;
    private String transactionId;
    private int failflag;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getFailflag() {
        return failflag;
    }

    public void setFailflag(int failflag) {
        this.failflag = failflag;
    }
}
