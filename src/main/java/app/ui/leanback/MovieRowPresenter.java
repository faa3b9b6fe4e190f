/*
 * A RecyclerView adapter in which MoviePresenter creates and binds each card. Each bind sets a new
 * click listener and a new focus listener on the row's view. Both listeners receive the view
 * holder rather than the movie.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import app.live.ui.ActionClickListener;
import com.prinolix.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of related movies (MoviePresenter's cards): a focused card grows, a click opens that
 * movie's detail (ActionClickListener mode 2).
 */
public final class MovieRowPresenter extends RecyclerView.Adapter<MovieRowPresenter.MovieViewHolder> {
    /**
     * Callers fill this list directly and must notify the adapter themselves.
     */
    public final List<VodMovie> movies = new ArrayList<>();
    public final MovieClickListener listener;
    private final MoviePresenter cards;

    public MovieRowPresenter(Context context, MovieClickListener listener) {
        this.cards = new MoviePresenter(context);
        this.listener = listener;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MovieViewHolder(cards.onCreateViewHolder(parent));
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        cards.onBindViewHolder(holder.card, movies.get(position));
        // The holder, not the movie, is handed over, unlike in MovieListAdapter.
        holder.itemView.setOnClickListener(new ActionClickListener(this, holder, 2));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(holder, 0));
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    /**
     * Has no methods; ResultDispatcher.Callback extends it.
     */
    public interface MovieClickListener {
    }

    public static final class MovieViewHolder extends RecyclerView.ViewHolder {
        public final Presenter.ViewHolder card;
        /**
         * The same view as card.view and itemView.
         */
        public final View focusView;

        public MovieViewHolder(Presenter.ViewHolder card) {
            super(card.view);
            this.card = card;
            this.focusView = card.view;
        }
    }
}
