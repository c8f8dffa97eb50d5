/*
 * Click handler for an active red packet row that makes its entry the only selected one. It sets
 * selectStatus 0 on every non-null entry in the adapter's list, sets 1 on its own entry and
 * redraws the list.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.entity.HongBaoEntity;

class HongbaoSelectListener implements View.OnClickListener {
    final HongbaoListAdapter adapter;
    final HongBaoEntity hongbao;
    HongbaoSelectListener(HongbaoListAdapter adapter, HongBaoEntity hongbao) {
        this.adapter = adapter;
        this.hongbao = hongbao;
    }

    @Override
    public void onClick(View v) {

        for (int i = 0; i < adapter.items.size(); ++i) {
            HongBaoEntity tmp = adapter.items.get(i);
            if (tmp != null) {
                tmp.setSelectStatus(0);
            }
        }
        hongbao.setSelectStatus(1);
        // The redraw lets getView update the select flag of every visible row.
        adapter.notifyDataSetChanged();
    }
}
