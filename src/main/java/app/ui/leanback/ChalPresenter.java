/*
 * Renders live channels (Chal) as focusable cards with a name and a logo, and turns a long press
 * of D-pad centre or Enter into a callback to favoriteListener. onCreateViewHolder inflates the
 * card once. onBindViewHolder fills the card and attaches a key listener that captures the bound
 * channel, so the callback receives the item the card currently shows.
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

import app.R;
import app.home.ChalLongPressListener;

public final class ChalPresenter extends Presenter {

    /**
     * Read when the key is pressed, not at bind time, so setting it after items are bound still
     * takes effect for every card.
     */
    public ChalLongPressListener favoriteListener;

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.chal_item, parent, false);
        // Focus is required for D-pad key events to reach the key listener attached in
        // onBindViewHolder.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return new Presenter.ViewHolder(view);
    }


    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder vh) {
        // no op
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {

        final Chal chal = (Chal) item;
        TextView title = vh.view.findViewById(R.id.name);
        title.setText(chal.getName());
        ImageView logo = vh.view.findViewById(R.id.logo);
        String url = chal.getLogoUrl();
        // A null or empty URL, or the literal text "null", falls back to the default logo. A path
        // such as "/logo/a.png" gets the current data host prefixed, while anything starting with
        // "http", including https, is used unchanged.
        if (url != null && !url.isEmpty() && !"null".equals(url)) {
            String logoUrl = url.startsWith("http") ? url : (HostUtil.Ins().getCurDataHost() + url);
            // The default logo shows while loading and again if loading fails; RESOURCE caches
            // only the decoded image on disk.
            Glide.with(vh.view.getContext()).load(logoUrl).error(R.mipmap.chal_logo_default).placeholder(R.mipmap.chal_logo_default).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(logo);
        } else {
            logo.setImageResource(R.mipmap.chal_logo_default);
        }
        // Each bind replaces the previous listener, so a recycled card never reports the channel
        // it showed before.
        vh.view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN || !event.isLongPress()) {
                    // Key-up events and presses that are not long presses pass through, so normal
                    // click handling still runs.
                    return false;
                }
                // long press on DPAD_CENTER or ENTER
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (ChalPresenter.this.favoriteListener != null) {
                        ChalPresenter.this.favoriteListener.onChalChosen(chal);
                    }
                    // The long press is consumed even when no listener is set.
                    return true;
                }
                return false;
            }
        });
    }

    
    public void setOnFavoriteItemLongPressListener(ChalLongPressListener listener) {
        this.favoriteListener = listener;
    }
}
