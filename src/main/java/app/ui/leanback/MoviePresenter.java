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

/**
 * Presents VodMovie cards with poster, score, audio/subtitle/Dolby tags, resolution, episode state
 * and title. Clicks and key-downs go to every registered OnAdapterItemListener.
 */
public final class MoviePresenter extends Presenter {

    /**
     * Holds the registered OnAdapterItemListener objects, not movies.
     */
    public ArrayList items;
    public ItemBridgeAdapter.Wrapper overlayWrapper;
    public MovieClickListener clickListener;
    public boolean initialized;
    public boolean shadowEnabled;
    public boolean roundedCorners;
    public int zoomFactor;
    public boolean dimmerEnabled;
    public LayoutInflater inflater;
    public MovieKeyListener keyListener;
    public ShadowOverlayHelper overlayHelper;

    public static final class MovieClickListener implements View.OnClickListener {
        public MoviePresenter presenter;

        public MovieClickListener(MoviePresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onClick(View v) {
            if (this.presenter == null) {
                return;
            }
            try {
                // The cast assumes the card is a direct RecyclerView child. Otherwise the catch
                // drops the click for all listeners.
                RecyclerView rv = (RecyclerView) v.getParent();
                int idx = rv.getChildAdapterPosition(v);
                for (int i = 0, len = this.presenter.items.size(); i < len; i++) {
                    ((OnAdapterItemListener) this.presenter.items.get(i)).onItemClick(v, idx);
                }
            } catch (Exception ignore) {
            }
        }
    }


    public MoviePresenter(Context context) {
        this.shadowEnabled = true;
        this.roundedCorners = true;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.zoomFactor = 3;
        this.dimmerEnabled = false;
        this.clickListener = new MovieClickListener(this);
        this.keyListener = new MovieKeyListener(this);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = this.inflater.inflate(R.layout.movie_item2, parent, false);
        return new MovieViewHolder(v, this);
    }

    public void addListener(OnAdapterItemListener lis) {
        // Null and duplicate listeners are ignored, so each gets each event once.
        if (lis != null && !this.items.contains(lis)) {
            this.items.add(lis);
        }
    }

    public void delListener(OnAdapterItemListener lis) {
        if (lis != null) {
            this.items.remove(lis);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        MovieViewHolder mh = (MovieViewHolder) vh;

        VodMovie mi = (VodMovie) item;

        Context context = mh.view.getContext();

        mh.title.setText(mi.getTitle());
        // set image
        String logoUrl = mi.getImg();
        if (!TextUtils.isEmpty(logoUrl)) {
            // Relative paths get the current data host prepended, and the "http" check also
            // matches "https". Example: "/p/1.jpg" becomes the host followed by "/p/1.jpg".
            String imgUrl = logoUrl.startsWith("http") ? logoUrl : (HostUtil.Ins().getCurDataHost() + logoUrl);
            ImageLoader.load(mh.view.getContext(), imgUrl, mh.poster);
        } else {
            // The error image replaces any poster left over on a recycled card.
            mh.poster.setImageResource(R.drawable.img_error);
        }
        // set score
        String score = mi.getScore();
        if (score != null && !score.isEmpty()) {
            mh.score.setVisibility(View.VISIBLE);
            mh.score.setText(score);
        } else {
            mh.score.setVisibility(View.GONE);
        }
        // update tag
        mh.audioIcon.setVisibility(mi.haveAudio() ? View.VISIBLE : View.GONE);
        mh.subtitleIcon.setVisibility(mi.haveSubtitle() ? View.VISIBLE : View.GONE);
        mh.dolbyIcon.setVisibility(mi.haveDolby() ? View.VISIBLE : View.GONE);
        // update resolution
        String resolution = mi.resolution();
        // "-1" means no resolution, so the label is hidden.
        if (resolution != null && !resolution.equals("-1")) {
            mh.resolution.setVisibility(View.VISIBLE);
            mh.resolution.setText(resolution);
        } else {
            mh.resolution.setVisibility(View.GONE);
        }
        // update episode
        int total = mi.getVideoTotal();
        // Episode text shows only when there is more than one video. Example: total 20 and num 12
        // give the video_fof_num text with 12; num 20 or more gives video_fof_end with 20.
        if (total > 1) {
            String msg;
            int num = mi.getVideoNum();
            if (num < total) {
                msg = context.getString(R.string.video_fof_num, num);
            } else {// end
                msg = context.getString(R.string.video_fof_end, total);
            }
            mh.episode.setText(msg);
            mh.episode.setVisibility(View.VISIBLE);
        } else {
            mh.episode.setVisibility(View.GONE);
        }
    }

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
                this.presenter.overlayHelper.onViewCreated(vh.itemView);
            }
        }

        @Override
        public final void onUnbind(ItemBridgeAdapter.ViewHolder vh) {
        }
    }


    public static final class MovieKeyListener implements View.OnKeyListener {
        public MoviePresenter presenter;

        public MovieKeyListener(MoviePresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is forwarded, so each press reaches listeners once.
            if (this.presenter == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            try {
                RecyclerView rv = (RecyclerView) v.getParent();
                int idx = rv.getChildAdapterPosition(v);
                for (int i = 0, len = this.presenter.items.size(); i < len; i++) {
                    ((OnAdapterItemListener) this.presenter.items.get(i)).onItemKeyCode(v, keyCode, event, idx);
                }
            } catch (Exception ignore) {
            }
            // Always false, so default focus navigation still runs after listeners see the key.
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

        public MovieViewHolder(View v, MoviePresenter gp) {
            super(v);
            v.setOnClickListener(gp.clickListener);
            v.setOnKeyListener(gp.keyListener);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            ViewGroup l1 = (ViewGroup) v;
            // The layout must keep this child order: poster, score, a tag group (audio, subtitle,
            // Dolby, resolution), a group (episode, title), then the loading indicator.
            this.poster = (ImageView) l1.getChildAt(0);
            this.score  = (TextView)  l1.getChildAt(1);
            ViewGroup l2 = (ViewGroup) l1.getChildAt(2);
            this.audioIcon    = l2.getChildAt(0);
            this.subtitleIcon = l2.getChildAt(1);
            this.dolbyIcon    = l2.getChildAt(2);
            this.resolution   = (TextView) l2.getChildAt(3);
            ViewGroup l3 = (ViewGroup) l1.getChildAt(3);
            this.episode = (TextView) l3.getChildAt(0);
            this.title   = (TextView) l3.getChildAt(1);
            AVLoadingIndicatorView indicator = (AVLoadingIndicatorView) l1.getChildAt(4);
        }
    }
}
