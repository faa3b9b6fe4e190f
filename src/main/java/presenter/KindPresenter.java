/*
 * Lets each Home row choose its own presenter.
 */
package presenter;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.models.vod.datas.HomeListRow;

/**
 * Picks each Home row's own row presenter.
 */
public final class KindPresenter extends PresenterSelector {
    public final int type;

    public KindPresenter(int type) {
        this.type = type;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Any item that is not a HomeListRow throws ClassCastException.
        return ((HomeListRow) item).getPresenter();
    }
}
