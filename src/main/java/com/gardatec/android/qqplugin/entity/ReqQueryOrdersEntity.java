package com.gardatec.android.qqplugin.entity;

public class ReqQueryOrdersEntity extends ReqLoginEntity {
    private String queryType;
    private int offset;
    private int limit;
    private String dataType;
    private String source;
    private int encryptkey;
    private String signkey;

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEncryptkey(int encryptkey) {
        this.encryptkey = encryptkey;
    }

    public void setSignkey(String signkey) {
        this.signkey = signkey;
    }
}
