/*
 * Wraps a MoviePresenter, which does all creation and binding. Each new card view gets the shared
 * click handler as both its click listener and its key listener. GridAdapter is the
 * ItemBridgeAdapter that lets overlayHelper, once assigned, prepare each created card for its
 * shadow overlay. overlayHelper and overlayWrapper are public and left null here.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ShadowOverlayHelper;

import com.linklib.listeners.OnAdapterItemListener;

import java.util.ArrayList;
import java.util.List;

import presenter.ItemClickHandler;

/**
 * Presents the search results as MoviePresenter's movie cards, with the grid's shadow and
 * focus-zoom settings; clicks and key-downs go to the listeners.
 */
public final class MovieGridPresenter extends Presenter {
    public List<OnAdapterItemListener> listeners = new ArrayList<>();
    public ItemClickHandler clickHandler = new ItemClickHandler(listeners);
    /**
     * Same object as clickHandler, so clicks and key events on a card reach one handler.
     */
    public ItemClickHandler keyHandler = clickHandler;
    public boolean initialized;
    /**
     * Null until assigned; GridAdapter checks it for every created card.
     */
    public ShadowOverlayHelper overlayHelper;
    public ItemBridgeAdapter.Wrapper overlayWrapper;
    public boolean dimmerEnabled = false;
    public boolean roundedCornersEnabled = true;
    public boolean shadowEnabled = true;
    public int focusZoomFactor = 3;
    private final MoviePresenter card;

    public MovieGridPresenter(Context context) {
        card = new MoviePresenter(context);
    }

    /**
     * Null and already-added listeners are skipped, so each listener is called once per event.
     */
    public void addListener(OnAdapterItemListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder vh = card.onCreateViewHolder(parent);
        vh.view.setOnClickListener(clickHandler);
        vh.view.setOnKeyListener(keyHandler);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        card.onBindViewHolder(viewHolder, item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    /**
     * The grid's bridge adapter: prepares each new card for the grid's shadows.
     */
    public static final class GridAdapter extends ItemBridgeAdapter {
        /**
         * Keeps the presenter so it can read overlayHelper at creation time; a helper assigned
         * later affects only cards created after that.
         */
        public final MovieGridPresenter presenter;

        public GridAdapter(MovieGridPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected void onCreate(ItemBridgeAdapter.ViewHolder vh) {
            // While overlayHelper is null, cards are created without overlay preparation.
            if (presenter.overlayHelper != null) {
                presenter.overlayHelper.onViewCreated(vh.itemView);
            }
        }
    }
}
