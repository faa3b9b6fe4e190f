/*
 * Adapts KeywordPresenter to a RecyclerView. Each Holder wraps the presenter's view holder, so
 * creation and binding are delegated while the adapter owns the keyword list.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.live.ui.ActionClickListener;
import presenter.ItemClickHandler;

/**
 * Compact mode's keyword list: KeywordPresenter's views in a plain RecyclerView; a click goes
 * through ActionClickListener (mode 3) to listener.
 */
public final class KeywordListAdapter extends RecyclerView.Adapter<KeywordListAdapter.Holder> {
    /**
     * Final but mutable; callers fill it directly and must notify the adapter themselves.
     */
    public final List<String> items = new ArrayList<>();
    public final ItemClickHandler.Callback listener;
    private final KeywordPresenter keywords;

    public KeywordListAdapter(Context context, ItemClickHandler.Callback listener) {
        this.keywords = new KeywordPresenter(context);
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The presenter's own click, key and focus handlers are set on the view here.
        return new Holder(keywords.onCreateViewHolder(parent));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String keyword = items.get(position);
        keywords.onBindViewHolder(holder.card, keyword);
        // Set on every bind, this replaces the click handler the presenter put on the view. It
        // captures the keyword, so a recycled row clicks the keyword it now shows.
        holder.itemView.setOnClickListener(new ActionClickListener(this, keyword, 3));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static and public, so MovieListAdapter reuses it for its movie cards.
     */
    public static final class Holder extends RecyclerView.ViewHolder {
        public final Presenter.ViewHolder card;

        public Holder(Presenter.ViewHolder card) {
            super(card.view);
            this.card = card;
        }
    }
}
