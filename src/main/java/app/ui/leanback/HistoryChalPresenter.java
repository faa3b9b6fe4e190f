/*
 * Leanback presenter for history channel cards, each with a focusable item view. Each bind writes
 * the name and loads the logo through Glide, with a default image shown while loading and on
 * failure. It also sets a new key listener that holds the bound Chal, so a recycled view always
 * reports the channel it currently shows. longPressListener is read at key time, so setting it
 * after binding still takes effect.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linklib.utils.HostUtil;
import com.models.live.datas.Chal;

import app.home.ChalLongPressListener;

/**
 * Presenter for Chal rows. It shows the channel name and logo, and it reports a long press of the
 * centre or Enter key to longPressListener.
 */
public final class HistoryChalPresenter extends Presenter {
    /**
     * May stay null; the key listener checks it on every long press.
     */
    public ChalLongPressListener longPressListener;
    
    public void setOnHistoryItemLongPressListener(ChalLongPressListener listener) {
        this.longPressListener = listener;
    }
    
    @Override
    public
    Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.chal_item2, parent, false);
        itemView.setFocusable(true);
        // Focusable in touch mode too, so the card can take focus while the screen is in touch
        // mode.
        itemView.setFocusableInTouchMode(true);
        return new Presenter.ViewHolder(itemView);
    }
    
    @Override
    public
    void onBindViewHolder(Presenter.ViewHolder holder, Object data) {
        // The item must be a Chal; anything else fails this cast.
        Chal chal = (Chal) data;
        
        TextView textView = holder.view.findViewById(R.id.name);
        textView.setText(chal.getName());
        
        ImageView logoView = holder.view.findViewById(R.id.iconImg);
        // For example, /logo/7.png becomes the current data host followed by /logo/7.png.
        String logo = chal.getLogoUrl();
        // An empty string or the literal text "null" counts as no logo, so the row shows the
        // placeholder resource instead.
        if (logo != null && !logo.isEmpty() && !"null".equals(logo)) {
            // A path that does not start with "http" is treated as relative and gets the current
            // data host in front. URLs starting with "https" pass unchanged.
            if (!logo.startsWith("http")) logo = HostUtil.Ins().getCurDataHost() + logo;
            // Glide.with ties the load to the lifecycle of the view's context, and loading into
            // the same ImageView again replaces the earlier request.
            Context context = holder.view.getContext();
            // RESOURCE caches the decoded, transformed image on disk rather than the downloaded
            // source.
            Glide.with(context)
                    .load(logo)
                    .error(R.mipmap.chal_logo_default).placeholder(R.mipmap.chal_logo_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(logoView);
            
        } else logoView.setImageResource(R.mipmap.chal_logo_default);
        //长按监听器
        holder.view.setOnKeyListener(new View.OnKeyListener() {
            // The listener captures the chal of this bind, not a position, so it stays correct for
            // as long as this bind lasts.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the repeated key-down that Android flags as a long press counts. A short
                // press returns false, so the view's normal click handling still sees it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                    // Other keys held down fall through to false and keep their normal handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (longPressListener != null) {
                            longPressListener.onChalChosen(chal);
                        }
                        // The long press is consumed even when no listener is set.
                        return true;
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * The Glide request and the key listener stay in place; the next bind replaces both.
     */
    @Override
    public
    void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }
}
