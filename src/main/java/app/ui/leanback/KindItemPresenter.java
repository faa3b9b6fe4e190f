/*
 * A PresenterSelector that asks each item, which must be a VodKind, for its own presenter, so
 * different kinds can use different presenters in one row.
 */
package app.ui.leanback;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.prinolix.db.datas.VodKind;

/**
 * Gives each VodKind the presenter set on it.
 */
public final class KindItemPresenter extends PresenterSelector {
    public final int id;

    public KindItemPresenter(int id) {
        this.id = id;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return ((VodKind) item).getPresenter();
    }
}
