/*
 * A dialog click handler that removes one channel from either the favourites or the history list,
 * chosen by fav. It then refreshes the fragment's list and dismisses the dialog.
 */
package app.home;

import android.app.Dialog;
import android.view.View;

import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.utils.AppMain;

import java.util.ArrayList;

import channel.ChannelCache;

public final class RemoveItemClick implements View.OnClickListener {
    public final ChalListFragment fragment;
    public final boolean fav;
    public final Chal chal;
    public final Dialog dialog;

    public RemoveItemClick(ChalListFragment fragment, boolean fav, Chal chal, Dialog dialog) {
        this.fragment = fragment;
        this.fav = fav;
        this.chal = chal;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Each branch updates two stores: the persisted list of channel names under its key, and
        // the matching group of Chal objects in ChannelCache. If either entry is missing, an empty
        // list is put in its place and saved, so the key exists afterwards.
        if (this.fav) {
            if (this.chal != null) {
                ArrayList<String> list = (ArrayList<String>) AppAdapter.getInstance().
                        getObj("FAV-LIST");
                if (list == null) {
                    list = new ArrayList<>();
                }
                // ArrayList.remove drops only the first equal name, so if a name appears twice the
                // later copy stays.
                list.remove(this.chal.getName());
                AppAdapter.getInstance().saveObj("FAV-LIST", list);

                ArrayList<Chal> items =
                        ChannelCache.groups.get(AppMain.ctx().getString(R.string.fav_kind));
                if (items == null) {
                    items = new ArrayList<>();
                }
                // This removal uses Chal.equals and does not depend on the name-based removal
                // above.
                items.remove(this.chal);
                ChannelCache.groups.put(AppMain.ctx().getString(R.string.fav_kind), items);
            }
        } else {
            if (this.chal != null) {
                ArrayList<String> list = (ArrayList<String>) AppAdapter.getInstance().
                        getObj("HIS-LIST");
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.remove(this.chal.getName());
                AppAdapter.getInstance().saveObj("HIS-LIST", list);

                ArrayList<Chal> items =
                        ChannelCache.groups.get(AppMain.ctx().getString(R.string.history_kind));
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.remove(this.chal);
                ChannelCache.groups.put(AppMain.ctx().getString(R.string.history_kind), items);
            }
        }

        // These lines run even when chal is null, so the list is still refreshed and the dialog
        // still closes.
        this.fragment.refreshList();
        this.dialog.dismiss();
    }
}
