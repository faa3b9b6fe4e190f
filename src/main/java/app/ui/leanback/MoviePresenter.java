/*
 * Presents VodMovie items as poster cards showing a title, poster, score, audio, subtitle and
 * Dolby tags, resolution and episode progress. The constructor creates one MovieClickListener and
 * one MovieKeyListener, and every card shares them. Both look up the card's adapter position in
 * its parent RecyclerView and forward the event to each registered OnAdapterItemListener.
 * MovieRowCallbacks is an ItemBridgeAdapter that passes each newly created item view to
 * overlayHelper when one is set. MovieViewHolder finds its views by child index, so the structure
 * of movie_item2 is part of the contract.
 */
package app.ui.leanback;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.prinolix.db.datas.VodMovie;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import app.R;
import app.image.ImageLoader;

public final class MoviePresenter extends Presenter {

    /**
     * Holds the registered OnAdapterItemListener objects.
     */
    public ArrayList listeners;
    public ItemBridgeAdapter.Wrapper overlayWrapper;
    /**
     * Shared by every card, and it reads the listener list at click time, so listeners registered
     * later still receive clicks.
     */
    public MovieClickListener clickListener;
    public boolean initialized;
    public boolean shadowEnabled;
    public boolean roundedCorners;
    public int zoomFactor;
    public boolean dimmerEnabled;
    public LayoutInflater inflater;
    public MovieKeyListener keyListener;
    /**
     * Optional; MovieRowCallbacks.onCreate skips the call while it is null.
     */
    public ShadowOverlayHelper overlayHelper;

    public static final class MovieClickListener implements View.OnClickListener {
        public MoviePresenter presenter;

        public MovieClickListener(MoviePresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onClick(View v) {
            // A null presenter reference turns clicks into no-ops.
            if (this.presenter == null) {
                return;
            }
            try {
                // The card must be a direct child of the RecyclerView; otherwise the cast throws,
                // the exception is swallowed and no listener is told.
                RecyclerView rv = (RecyclerView) v.getParent();
                // For a view not bound to an adapter item this yields RecyclerView.NO_POSITION
                // (-1), and listeners receive that value.
                int position = rv.getChildAdapterPosition(v);
                for (int i = 0, len = this.presenter.listeners.size(); i < len; i++) {
                    ((OnAdapterItemListener) this.presenter.listeners.get(i)).onItemClick(v, position);
                }
            } catch (Exception ignore) {
            }
        }
    }


    public MoviePresenter(Context context) {
        this.shadowEnabled = true;
        this.roundedCorners = true;
        this.listeners = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.zoomFactor = 3;
        this.dimmerEnabled = false;
        // Both listeners are created here, so every holder made later receives these same
        // instances.
        this.clickListener = new MovieClickListener(this);
        this.keyListener = new MovieKeyListener(this);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without attaching; MovieViewHolder wires the listeners and focus settings.
        View v = this.inflater.inflate(R.layout.movie_item2, parent, false);
        return new MovieViewHolder(v, this);
    }

    public void addListener(OnAdapterItemListener listener) {
        // Null and duplicates are ignored; listeners are notified in the order they were added.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void delListener(OnAdapterItemListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        MovieViewHolder holder = (MovieViewHolder) vh;

        VodMovie movie = (VodMovie) item;

        Context context = holder.view.getContext();

        holder.title.setText(movie.getTitle());
        // set image
        String logoUrl = movie.getImg();
        // A null or empty image path shows img_error without loading anything. A path such as
        // "/p/1.jpg" gets the current data host prefixed, while "http..." (including https) is
        // used unchanged.
        if (!TextUtils.isEmpty(logoUrl)) {
            String imgUrl = logoUrl.startsWith("http") ? logoUrl : (HostUtil.Ins().getCurDataHost() + logoUrl);
            ImageLoader.load(holder.view.getContext(), imgUrl, holder.poster);
        } else {
            holder.poster.setImageResource(R.drawable.img_error);
        }
        // set score
        String score = movie.getScore();
        // Hidden when null or empty, so a recycled card never shows the previous movie's score.
        if (score != null && !score.isEmpty()) {
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setText(score);
        } else {
            holder.score.setVisibility(View.GONE);
        }
        // update tag
        holder.audioIcon.setVisibility(movie.haveAudio() ? View.VISIBLE : View.GONE);
        // Every tag is set to shown or hidden on each bind, because holders are reused.
        holder.subtitleIcon.setVisibility(movie.haveSubtitle() ? View.VISIBLE : View.GONE);
        holder.dolbyIcon.setVisibility(movie.haveDolby() ? View.VISIBLE : View.GONE);
        // update resolution
        String resolution = movie.resolution();
        // "-1" and null both hide the resolution label.
        if (resolution != null && !resolution.equals("-1")) {
            holder.resolution.setVisibility(View.VISIBLE);
            holder.resolution.setText(resolution);
        } else {
            holder.resolution.setVisibility(View.GONE);
        }
        // update episode
        int total = movie.getVideoTotal();
        // Shown only for multi-video entries. With total 10 and num 4, video_fof_num is formatted
        // with 4. With num 10 or more, video_fof_end is formatted with 10. A total of 1 or less
        // hides the line.
        if (total > 1) {
            String msg;
            int num = movie.getVideoNum();
            if (num < total) {
                msg = context.getString(R.string.video_fof_num, num);
            } else {// end
                msg = context.getString(R.string.video_fof_end, total);
            }
            holder.episode.setText(msg);
            holder.episode.setVisibility(View.VISIBLE);
        } else {
            holder.episode.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the presenter only to reach its overlayHelper when item views are created; attach,
     * bind and unbind do nothing.
     */
    public static final class MovieRowCallbacks extends ItemBridgeAdapter {
        public MoviePresenter presenter;

        public MovieRowCallbacks(MoviePresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onAttachedToWindow(ItemBridgeAdapter.ViewHolder vh) {
        }

        @Override
        public final void onBind(ItemBridgeAdapter.ViewHolder vh) {
        }

        @Override
        public final void onCreate(ItemBridgeAdapter.ViewHolder vh) {
            // Of these callbacks only this one acts: it passes the item view to overlayHelper when
            // one is set.
            if (this.presenter != null && this.presenter.overlayHelper != null) {
                // Passes the new item view to the helper so the helper can set up its overlay on
                // it.
                this.presenter.overlayHelper.onViewCreated(vh.itemView);
            }
        }

        @Override
        public final void onUnbind(ItemBridgeAdapter.ViewHolder vh) {
        }
    }


    /**
     * Shared by all cards; it reads the listener list when each key event arrives.
     */
    public static final class MovieKeyListener implements View.OnKeyListener {
        public MoviePresenter presenter;

        public MovieKeyListener(MoviePresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is forwarded, so each press reaches listeners once.
            if (this.presenter == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                // Nothing is forwarded for a null presenter or for actions other than key-down.
                return false;
            }
            try {
                // As with clicks, the card must be a direct child of the RecyclerView, or the
                // swallowed cast failure skips every listener.
                RecyclerView rv = (RecyclerView) v.getParent();
                int position = rv.getChildAdapterPosition(v);
                for (int i = 0, len = this.presenter.listeners.size(); i < len; i++) {
                    ((OnAdapterItemListener) this.presenter.listeners.get(i)).onItemKeyCode(v, keyCode, event, position);
                }
            } catch (Exception ignore) {
            }
            // Returning false keeps default handling such as D-pad focus moves and centre-key
            // clicks.
            return false;
        }
    }


    public static final class MovieViewHolder extends Presenter.ViewHolder {
        public ImageView poster;
        public TextView score;
        public View audioIcon;
        public View subtitleIcon;
        public View dolbyIcon;
        public TextView resolution;
        public TextView episode;
        public TextView title;

        public MovieViewHolder(View v, MoviePresenter presenter) {
            super(v);
            // The shared listeners go on the card root; focusability lets D-pad focus land on the
            // card.
            v.setOnClickListener(presenter.clickListener);
            v.setOnKeyListener(presenter.keyListener);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            // Child layout: 0 poster, 1 score, 2 tag row (audio, subtitle, Dolby, resolution), 3
            // bottom bar (episode, title), 4 loading indicator. Reordering the layout breaks these
            // casts.
            ViewGroup group = (ViewGroup) v;
            this.poster = (ImageView) group.getChildAt(0);
            this.score  = (TextView)  group.getChildAt(1);
            ViewGroup tags = (ViewGroup) group.getChildAt(2);
            this.audioIcon    = tags.getChildAt(0);
            this.subtitleIcon = tags.getChildAt(1);
            this.dolbyIcon    = tags.getChildAt(2);
            this.resolution   = (TextView) tags.getChildAt(3);
            ViewGroup bottom = (ViewGroup) group.getChildAt(3);
            this.episode = (TextView) bottom.getChildAt(0);
            this.title   = (TextView) bottom.getChildAt(1);
            // Child 4 must be an AVLoadingIndicatorView, or the holder fails to build with a cast
            // exception.
            AVLoadingIndicatorView indicator = (AVLoadingIndicatorView) group.getChildAt(4);
        }
    }
}
