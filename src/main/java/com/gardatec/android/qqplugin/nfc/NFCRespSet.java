/*
 * Keeps the ordered NFCResp entries of one command run and answers questions about the run as a
 * whole. Entries go into a list created on the first add. getAllCapduStr and getAllRapduStr join
 * the hex strings with '|', the same format executeCapdus takes as input. isSuccessed and isLeave
 * check each entry in turn.
 */
package com.gardatec.android.qqplugin.nfc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

// 包含一组C-APDU和R-APDU
public class NFCRespSet {

    /**
     * Null until the first addNFCResp unless a list is passed to the constructor, so
     * getAllRespList can return null.
     */
    private List<NFCResp> mRespList;

    public NFCRespSet() {
    }

    /**
     * Stores the given list itself, so later adds go into that same list.
     */
    public NFCRespSet(List<NFCResp> respList) {
        this.mRespList = respList;
    }

    public void addNFCResp(NFCResp resp) {
        if (resp == null) {
            return;
        }
        if (mRespList == null) {
            mRespList = new ArrayList<NFCResp>();
        }
        mRespList.add(resp);
    }

    public List<NFCResp> getAllRespList() {
        return mRespList;
    }

    /**
     * 获得十六进制的C-APDUs(以|为分隔符连接多条C-APDU)
     * @return
     */
    public String getAllCapduStr() {
        return getAllApduStr("CAPDU");
    }

    /**
     * 获得十六进制的R-APDUs(以|为分隔符连接多条R-APDU)
     * @return
     */
    public String getAllRapduStr() {
        return getAllApduStr("RAPDU");
    }

    // 获得所有APDU
    private String getAllApduStr(String type) {
        // Returns null for an empty set, and also as soon as an entry lacks the requested string,
        // such as a RAPDU join after a command got no reply because the tag left; an unknown type
        // also gives null.
        if (TextUtils.isEmpty(type) || mRespList == null || mRespList.size() == 0) {
            return null;
        }

        StringBuilder respStr = new StringBuilder();
        for (int i = 0; i < mRespList.size(); ++i) {
            NFCResp resp = mRespList.get(i);
            if (resp == null) {
                continue;
            }
            if (type.equalsIgnoreCase("CAPDU") && resp.getCapduStr() != null) {
                respStr.append(resp.getCapduStr());
            } else if (type.equalsIgnoreCase("RAPDU") && resp.getRapduStr() != null) {
                respStr.append(resp.getRapduStr());
            } else {
                return null;
            }

            // No separator follows the last index, so three entries give "a|b|c".
            respStr.append(i == mRespList.size() - 1 ? "" : "|");
        }
        return respStr.toString();
    }

    /**
     * 获得最后一条NFC信息
     *
     * @return 最后一条NFC信息
     */
    public NFCResp getLastResp() {
        if (mRespList == null || mRespList.size() == 0) {
            return null;
        }
        return mRespList.get(mRespList.size() - 1);
    }

    /**
     * True only when the set is non-empty and every entry is non-null and succeeded; a single null
     * entry makes it false.
     */
    public boolean isSuccessed() {
        boolean bSuccessed = false;
        if (mRespList == null || mRespList.size() == 0) {
            return bSuccessed;
        }
        for (NFCResp resp : mRespList) {
            if (resp == null || resp.isSuccessed() == false) {
                return bSuccessed;
            }
        }
        bSuccessed = true;
        return bSuccessed;
    }

    /**
     * 当前NFC是否离开
     *
     * @return true:离开 false:没有离开
     */
    public boolean isLeave() {
        // An empty or missing list counts as left; otherwise the result is true if any entry is
        // null or flagged as left.
        boolean bLeave = true;
        if (mRespList == null || mRespList.size() == 0) {
            return bLeave;
        }
        for (NFCResp resp : mRespList) {
            if (resp == null || resp.isLeave()) {
                return bLeave;
            }
        }
        return false;
    }
}
