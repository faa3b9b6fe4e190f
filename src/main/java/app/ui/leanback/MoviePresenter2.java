/*
 * Shows VodMovie items as poster cards and passes clicks and key-downs on them to registered
 * OnAdapterItemListener instances. The presenter creates one click listener and one key listener,
 * and every card view shares them. Each finds the card's adapter position from the parent
 * RecyclerView and calls the listeners in the order they were added. Binding sets or hides every
 * field (poster, score, feature icons, resolution, episode label), so a reused card keeps nothing
 * from its previous movie. Views are found by child index, so the layout's child order is part of
 * the contract.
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
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.prinolix.db.datas.VodMovie;

import java.util.ArrayList;

public final class MoviePresenter2 extends Presenter {
    public boolean shadowEnabled=true;
    public boolean roundedCornersEnabled=true;

    public boolean useFocusDimmer;
    public int focusZoomFactor;
    public int emptyTextRes;
    public LayoutInflater inflater;

    public MovieClickListener clickListener;
    public MovieKeyListener keyListener;

    public  boolean gridInitialized;
    public  ShadowOverlayHelper shadowOverlayHelper;
    public  androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper shadowOverlayWrapper;

    /**
     * Listeners are called in insertion order. addListener skips null and anything already present
     * as judged by equals, so no listener is called twice for one event.
     */
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();

    public MoviePresenter2(Context context)
    {
        inflater = LayoutInflater.from(context);
        focusZoomFactor = 3;
        useFocusDimmer = false;

        // The listeners keep a reference to this presenter and read its current listeners list at
        // event time. Listeners added after cards were created therefore still receive their
        // events.
        clickListener =  new MovieClickListener(this);
        keyListener = new MovieKeyListener(this);
    }

    public void addListener(OnAdapterItemListener listener){
        if( listener!=null ){
            if( listeners.contains(listener)==false ){
                listeners.add(listener);
            }
        }
    }

    public void delListener(OnAdapterItemListener listener){
        if( listener!=null ){
            // Because addListener never stores duplicates, removing the first equal entry removes
            // the listener completely.
            listeners.remove(listener);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent supplies layout params only. MovieViewHolder then takes the card's parts out
        // of this layout by child index.
        View view = inflater.inflate(R.layout.adapter_vod_movie_with_note,parent,false);
        return new MovieViewHolder(view,this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder holder, Object item)
    {
        MovieViewHolder movieHolder = (MovieViewHolder)holder;
        VodMovie movie = (VodMovie)item;
        Context context = movieHolder.view.getContext();

        movieHolder.title.setText(movie.getTitle());

        String image = movie.getImg();
        if (TextUtils.isEmpty(image) == false) {
            // A path that does not start with "http", which also covers "https", is treated as
            // relative and prefixed with the current data host. For example, "/p/1.jpg" becomes
            // host + "/p/1.jpg".
            if (image.startsWith("http") == false) {
                image = HostUtil.Ins().getCurDataHost() + image;
            }

            ImageLoader.load(movieHolder.view.getContext(),image, movieHolder.poster);
        }
        else
        {
            // Without an image, the default drawable replaces whatever poster a reused holder was
            // showing.
            movieHolder.poster.setImageResource(R.drawable.default_vod);
        }

        String score = movie.getScore();
        // An empty score hides the badge, and a non-empty one is shown as given.
        if( score.isEmpty()==false ){
            movieHolder.score.setVisibility(View.VISIBLE);
            movieHolder.score.setText(score);
        }
        else {
            movieHolder.score.setVisibility(View.GONE);
        }

        movieHolder.audioIcon.setVisibility(movie.haveAudio()?View.VISIBLE:View.GONE);
        movieHolder.subtitleIcon.setVisibility(movie.haveSubtitle()?View.VISIBLE:View.GONE);
        movieHolder.dolbyIcon.setVisibility(movie.haveDolby()?View.VISIBLE:View.GONE);

        // 分辨率
        String resolution = movie.resolution();
        // The exact string "-1" hides the resolution label, and any other value is displayed.
        if( resolution.equals("-1")==false ){
            movieHolder.resolution.setVisibility(View.VISIBLE);
            movieHolder.resolution.setText(resolution);
        }
        else{
            movieHolder.resolution.setVisibility(View.GONE);
        }

        // 更新状态
        int vodTotal  =  movie.getVideoTotal();
        // Series with more than one video get a label. With 5 of 10 videos out, the updated string
        // shows 5; with 10 of 10 (or more), the count string shows 10. A total of 0 or 1 hides the
        // label.
        if( vodTotal > 1 ) {

            int vodTime = movie.getVideoNum();
            String value = (vodTime < vodTotal )
                    ? context.getString(R.string.vod_movie_updated, vodTime)
                    : context.getString(R.string.vod_movie_count, vodTotal);

            movieHolder.episodeCount.setText(value);
            movieHolder.episodeCount.setVisibility(View.VISIBLE);
        }
        else{
            movieHolder.episodeCount.setVisibility(View.GONE);
        }

    }

    public static final class MovieViewHolder extends Presenter.ViewHolder {
        public ImageView poster;
        public View audioIcon,subtitleIcon, dolbyIcon;
        public TextView resolution;
        public TextView score;
        public TextView title;
        public TextView episodeCount;

        public MovieViewHolder(View itemView, MoviePresenter2 presenter)
        {
            super(itemView);
            // The presenter's shared listeners are attached here, once per view, and not on every
            // bind.
            itemView.setOnClickListener(presenter.clickListener);
            itemView.setOnKeyListener(presenter.keyListener);
            itemView.setFocusable(true);
            // Focusable in touch mode too, so the card can hold focus whether it is reached by
            // touch or by D-pad.
            itemView.setFocusableInTouchMode(true);

            // Root children: 0 poster, 1 score, 2 icon row, 3 bottom row. Reordering the layout
            // breaks these casts.
            ViewGroup v = (ViewGroup) itemView;
            this.poster = (ImageView)v.getChildAt(0);
            this.score  = (TextView)v.getChildAt(1);

            // Icon row children: 0 audio, 1 subtitle, 2 Dolby, 3 resolution text.
            ViewGroup icon = (ViewGroup)v.getChildAt(2);
            this.audioIcon  = icon.getChildAt(0);
            this.subtitleIcon  = icon.getChildAt(1);
            this.dolbyIcon = icon.getChildAt(2);
            this.resolution = (TextView)icon.getChildAt(3);

            // Bottom row children: 0 episode count, 1 title.
            ViewGroup bottom = (ViewGroup)v.getChildAt(3);
            this.episodeCount = (TextView)bottom.getChildAt(0);
            this.title = (TextView)bottom.getChildAt(1);
        }

    }

    public static final class MovieClickListener implements View.OnClickListener {
        public MoviePresenter2 owner = null;

        public MovieClickListener(MoviePresenter2 owner){
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            if( owner == null ){
                return;
            }

            try {
                // The position comes from the parent RecyclerView. If the parent is not a
                // RecyclerView, the cast throws and the catch ends dispatch before any listener is
                // called. An exception from one listener likewise skips the listeners after it.
                int position = ((RecyclerView)view.getParent()).getChildAdapterPosition(view);

                int i=0,count = owner.listeners.size();
                for(; i<count; i++) {
                    OnAdapterItemListener listener = owner.listeners.get(i);
                    listener.onItemClick(view, position);
                }
            }
            catch (Exception e){

            }
        }

    }

    public static final class MovieKeyListener implements View.OnKeyListener {
        public MoviePresenter2 owner = null;

        public MovieKeyListener(MoviePresenter2 owner){
            this.owner = owner;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
        {
            if( this.owner == null ){
                return false;
            }

            // Only ACTION_DOWN is passed on, so a key-up is never reported. A held key that
            // repeats sends further ACTION_DOWN events, and each of them is reported.
            if( keyEvent.getAction() == KeyEvent.ACTION_DOWN ){
                try {
                    int position = ((RecyclerView)view.getParent()).getChildAdapterPosition(view);
                    int i=0,count = owner.listeners.size();
                    for(; i<count; i++) {
                        OnAdapterItemListener listener = owner.listeners.get(i);
                        listener.onItemKeyCode(view, keyCode, keyEvent, position);
                    }
                }
                catch (Exception e){

                }
            }

            // Returning false leaves the event unconsumed, so the view's normal key handling, such
            // as focus movement and click, still runs.
            return false;
        }

    }

    /**
     * Of its four overrides, only onCreate does anything: it passes the holder's itemView to the
     * owner's shadowOverlayHelper.
     */
    public static final class MovieAttachListener extends androidx.leanback.widget.ItemBridgeAdapter
    {
        public MoviePresenter2 owner;

        public MovieAttachListener(MoviePresenter2 owner){
            this.owner = owner;
        }

        @Override
        public final void onAttachedToWindow(androidx.leanback.widget.ItemBridgeAdapter.ViewHolder viewHolder) {

        }

        @Override
        public final void onBind(androidx.leanback.widget.ItemBridgeAdapter.ViewHolder viewHolder) {

        }

        @Override
        public final void onCreate(androidx.leanback.widget.ItemBridgeAdapter.ViewHolder viewHolder) {
            // Both the owner and its shadowOverlayHelper may be null, and then nothing is forwarded.
            if( owner != null && owner.shadowOverlayHelper != null ){
                owner.shadowOverlayHelper.onViewCreated(viewHolder.itemView);
            }
        }

        @Override
        public final void onUnbind(androidx.leanback.widget.ItemBridgeAdapter.ViewHolder viewHolder)
        {

        }
    }
}
