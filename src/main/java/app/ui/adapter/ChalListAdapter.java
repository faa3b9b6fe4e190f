/*
 * Binds each Chal to a row showing its id and show name, a selection mark on selectedPosition, and
 * a favourite mark when isFav is true. Each view holder sets its click, long-click, focus and key
 * listeners once, when it is created. Each listener loops over the adapter's listener list at
 * event time, so listeners added later still get events from existing rows. Gaining focus moves
 * selectedPosition, which the next bind uses to place the selection mark.
 */
package app.ui.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.models.live.datas.Chal;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView list of channels ("id.name" rows) whose clicks, long presses, focus and keys go
 * to its item listeners.
 */
public class ChalListAdapter extends RecyclerView.Adapter<ChalListAdapter.Holder> {
    public List<Chal> items = new ArrayList<>();
    /**
     * -1 matches no position, so no row shows the selection mark.
     */
    public int selectedPosition = -1;
    private final List<OnAdapterItemListener> listeners = new ArrayList<>();

    public void addAdapterItemListener(OnAdapterItemListener listener) {
        listeners.add(listener);
    }

    /**
     * A null list becomes an empty one, so getItemCount and binding still work; a non-null list is
     * kept as given, not copied.
     */
    public void setItems(List<Chal> items, int selectedPosition) {
        this.items = items == null ? new ArrayList<>() : items;
        this.selectedPosition = selectedPosition;
        // The whole list is rebound, so both marks follow the new items and position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Chal chal = items.get(position);
        // For id 12 and show name News the row reads 12.News.
        holder.name.setText(chal.getId() + "." + chal.getShowName());
        holder.itemView.findViewById(R.id.selectedIV).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.findViewById(R.id.favIV).setVisibility(chal.isFav() ? View.VISIBLE : View.GONE);
    }

    /**
     * Non-static, so its lambdas read the adapter's listeners and selectedPosition directly.
     */
    public class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.chan_name);
            view.setOnClickListener(v -> {
                for (OnAdapterItemListener listener : listeners) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
            view.setOnLongClickListener(v -> {
                for (OnAdapterItemListener listener : listeners) {
                    listener.onItemLongClick(v, getAdapterPosition());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            view.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Only the field changes here; no rebind happens, so the marks on screen stay
                    // as they are until the next bind.
                    selectedPosition = getAdapterPosition();
                    for (OnAdapterItemListener listener : listeners) {
                        listener.onItemSelected(v, getAdapterPosition());
                    }
                }
            });
            view.setOnKeyListener((v, keyCode, event) -> {
                // Only key-downs are forwarded, so listeners get one call per press, plus one for
                // each auto-repeat while the key is held.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    for (OnAdapterItemListener listener : listeners) {
                        listener.onItemKeyCode(v, keyCode, event, getAdapterPosition());
                    }
                }
                // Returning false leaves the key to normal handling, so D-pad focus moves and
                // clicks still happen after the listeners run.
                return false;
            });
        }
    }
}
