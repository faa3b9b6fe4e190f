/*
 * Leanback ListRow that also keeps a RowPresenter next to its header and items. The presenter is
 * null until setPresenter is called.
 */
package com.models.vod.datas;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.RowPresenter;

/**
 * A row of a home screen that carries the row presenter drawing it.
 */
public class HomeListRow extends ListRow {
    private RowPresenter presenter;

    public HomeListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

    public RowPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(RowPresenter presenter) {
        this.presenter = presenter;
    }
}
