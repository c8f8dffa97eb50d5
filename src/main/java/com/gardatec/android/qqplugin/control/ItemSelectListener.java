/*
 * Receives the event whose page was tapped in ImagePagerDialog.
 */
package com.gardatec.android.qqplugin.control;

import com.gardatec.android.qqplugin.entity.EventEntity;

public interface ItemSelectListener {
    /**
     * 选中某一项时回调
     */
    public void onSelect(EventEntity eventSubEntity);
}
