/*
 * Leanback presenter for keyword chips. Every created view gets the same shared click, key and
 * focus handlers, and binding writes the keyword into the view. The handlers are built around the
 * listeners list. addListener fills that list and skips null and duplicate listeners.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.linklib.listeners.OnAdapterItemListener;

import java.util.ArrayList;
import java.util.List;

import presenter.ItemClickHandler;
import presenter.ItemSelectHandler;

/**
 * Presents the keywords of the search tabs; each keyword is also its view's tag.
 */
public final class KeywordPresenter extends Presenter {
    public List<OnAdapterItemListener> listeners = new ArrayList<>();
    public ItemClickHandler clickHandler = new ItemClickHandler(listeners);
    /**
     * The same ItemClickHandler object also serves as every view's key listener.
     */
    public ItemClickHandler keyHandler = clickHandler;
    public ItemSelectHandler focusHandler = new ItemSelectHandler(listeners);
    private final LayoutInflater inflater;

    public KeywordPresenter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addListener(OnAdapterItemListener listener) {
        // contains uses equals, so adding the same listener twice keeps a single entry.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout's root must be a TextView, or this cast fails.
        TextView view = (TextView) inflater.inflate(R.layout.search_keyword_item, parent, false);
        view.setOnClickListener(clickHandler);
        view.setOnKeyListener(keyHandler);
        view.setOnFocusChangeListener(focusHandler);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText((String) item);
        // The keyword can then be read back from the view alone, without the view holder.
        viewHolder.view.setTag(item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
