/*
 * Plain holder of init request values. It does not derive from ReqLoginEntity, so it keeps its own
 * uin and skey fields.
 */
package com.gardatec.android.qqplugin.entity;

public class ReqInitEntity {
    private String ver;
    private int globalVer;
    private String qqSkey;
    /**
     * This is an int here, while ReqLoginEntity stores the skey type as a String, so values moving
     * between them need converting.
     */
    private int qqSkeyType;
    private String uin;
    /**
     * This is a long; if never set it stays 0, just as globalVer and qqSkeyType do among the ints.
     */
    private long time;
    private String clientEnv;
    public String getVer() {
        return ver;
    }
    public void setVer(String ver) {
        this.ver = ver;
    }
    public int getGlobalVer() {
        return globalVer;
    }
    public void setGlobalVer(int globalVer) {
        this.globalVer = globalVer;
    }
    public String getQqSkey() {
        return qqSkey;
    }
    public void setQqSkey(String qqSkey) {
        this.qqSkey = qqSkey;
    }
    public int getQqSkeyType() {
        return qqSkeyType;
    }
    public void setQqSkeyType(int qqSkeyType) {
        this.qqSkeyType = qqSkeyType;
    }
    public String getUin() {
        return uin;
    }
    public void setUin(String uin) {
        this.uin = uin;
    }
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public String getClientEnv() {
        return clientEnv;
    }
    public void setClientEnv(String clientEnv) {
        this.clientEnv = clientEnv;
    }

}
