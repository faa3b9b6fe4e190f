/*
 * Leanback presenter that inflates a focusable card for each Kind and writes its show name into
 * the name view. Items must be Kind instances, since binding casts them.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.models.live.datas.Kind;

/**
 * Presents a live channel kind as a card with its name.
 */
public final class KindPresenter extends Presenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_kind_item, parent, false);
        view.setFocusable(true);
        // Focusable in touch mode too, so the card can take focus while the screen is in touch
        // mode.
        view.setFocusableInTouchMode(true);
        return new Presenter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        ((TextView) vh.view.findViewById(R.id.name)).setText(((Kind) item).getShowName());
    }

    /**
     * Nothing is held per item, so there is nothing to release.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }
}
