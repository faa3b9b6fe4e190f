/*
 * Adapts MoviePresenter cards to a RecyclerView and reuses KeywordListAdapter.Holder to carry each
 * card's view holder. The mode given at construction, 4 by default, is passed to every
 * ActionClickListener. Subclasses choose their own mode through the package-private constructor.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prinolix.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

import app.live.ui.ActionClickListener;

/**
 * Compact mode's movie list: MoviePresenter's cards in a plain RecyclerView; a click goes through
 * ActionClickListener (mode) to listener.
 */
public class MovieListAdapter extends RecyclerView.Adapter<KeywordListAdapter.Holder> {
    public final List<VodMovie> items = new ArrayList<>();
    /**
     * Any type is accepted; the subclasses pass KindListener and VoiceCallbackHolder here.
     */
    public final Object listener;
    private final MoviePresenter cards;
    private final int mode;

    public MovieListAdapter(Context context, Object listener) {
        this(context, listener, 4);
    }

    /**
     * Package-private, so only classes in this package can choose another mode.
     */
    MovieListAdapter(Context context, Object listener, int mode) {
        this.cards = new MoviePresenter(context);
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public KeywordListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeywordListAdapter.Holder(cards.onCreateViewHolder(parent));
    }

    @Override
    public void onBindViewHolder(KeywordListAdapter.Holder holder, int position) {
        VodMovie movie = items.get(position);
        cards.onBindViewHolder(holder.card, movie);
        // A new listener on each bind captures the movie itself, so a recycled card clicks the
        // movie it now shows.
        holder.itemView.setOnClickListener(new ActionClickListener(this, movie, mode));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
