/*
 * Connects ChalListFragment to two kinds of callback. As a long-press listener it passes a chosen
 * channel to selectChal. As an Rx consumer it installs an emitted ArrayObjectAdapter into the
 * fragment's rows adapter and then hands that adapter to the channel grid.
 */
package app.home;

import com.models.live.datas.Chal;

import io.reactivex.functions.Consumer;

public final class AdapterCallback implements ChalLongPressListener, Consumer {
    public final int mode;
    public final ChalListFragment fragment;

    public AdapterCallback(ChalListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Mode 0 passes false to selectChal, and every other mode passes true.
     */
    public final void onChalChosen(Chal chal) {
        switch (mode) {
            case 0:
                this.fragment.selectChal(chal, false);
                break;
            default:
                this.fragment.selectChal(chal, true);
                break;
        }
    }

    @Override
    public final void accept(Object adapter) {
        this.fragment.rowsAdapter.setAdapter((androidx.leanback.widget.ArrayObjectAdapter) adapter);
        this.fragment.chalGrid.setAdapter(this.fragment.rowsAdapter);
    }
}
