/*
 * Base holder for the user identity sent with requests: uin, skey, skey type and an options
 * string.
 */
package com.gardatec.android.qqplugin.entity;

public class ReqLoginEntity {
    /**
     * The fields are protected so subclasses such as ReqReloadEntity and ReqCardInfoEntity can
     * read them directly; all start as null.
     */
    protected String uin;
    protected String qqSkey;
    protected String qqSkeyType;
    protected String options;
    public String getOptions() {
        return options;
    }
    public void setOptions(String options) {
        this.options = options;
    }
    public String getUin() {
        return uin;
    }
    public void setUin(String uin) {
        this.uin = uin;
    }
    public String getQqSkey() {
        return qqSkey;
    }
    public void setQqSkey(String qqSkey) {
        this.qqSkey = qqSkey;
    }
    public String getQqSkeyType() {
        return qqSkeyType;
    }
    public void setQqSkeyType(String qqSkeyType) {
        this.qqSkeyType = qqSkeyType;
    }
    
}
