package app.live.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.live.data.LiveState;
import app.ui.adapter.ChalListAdapter;

import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.renbevia.live.LiveAct;
import com.models.live.datas.Chal;
import com.models.live.datas.Kind;

import java.util.List;

/**
 * Controller for the channel list (Chal list) in the Live menu.
 */
public final class ChalListController {

	public LiveAct livePage;
	public ChalListAdapter chalAdapter;
	public RecyclerView listView;

	/**
	 * listView is not set here. It must be assigned before a right-key press reaches
	 * ChalItemListener, which reads its parent.
	 */
	public ChalListController(LiveAct livePage, ChalListAdapter chalAdapter) {
		this.livePage = livePage;
		this.chalAdapter = chalAdapter;
	}

	/**
	 * Item listener for channel list items. Handles click, selection, key events, and favorites.
	 */
	public static final class ChalItemListener implements OnAdapterItemListener {

		public View anchorView; // The view to refocus to when exiting the chal list
		public ViewGroup parentGroup; // Parent group of anchorView for focus management
		public ChalListController controller;

		/**
		 * anchorView must already sit in a ViewGroup when this listener is built. Its parent is
		 * captured once and not refreshed if the view moves.
		 */
		public ChalItemListener(ChalListController controller, View anchorView) {
			this.controller = controller;
			this.anchorView = anchorView;
			this.parentGroup = (ViewGroup) anchorView.getParent();
		}

		@Override
		public final void onItemClick(View view, int index) {
			MLog.d("ListListen", "chal onItemClick " + view);
			if (this.controller == null) return;

			AppAdapter preference = AppAdapter.getInstance();
			// The current kind is stored as the previous one before CUR-KIND may be overwritten
			// below. Reversing the order would store the new kind twice.
			preference.saveStr("PREV-KIND", preference.getStr("CUR-KIND"));

			// Update selected position in adapter
			this.controller.chalAdapter.selectedPosition = index;

			// Get selected channel
			List<Chal> chals = LiveState.kindChals.get(LiveState.kinds.get(LiveState.kindIndex).getName());
			// index is a position in the kind that was current before the switch to the
			// all-channels kind below.
			LiveState.chalIndex = index;
			Chal selectedChal = chals.get(index);

			// Find the index of the kind holding all channels
			Kind allKind = new Kind();
			allKind.setName(this.controller.livePage.getString(R.string.all));
			// indexOf finds a match only if Kind.equals treats a Kind carrying just this name as
			// equal to the stored one.
			int curIndex = LiveState.kinds.indexOf(allKind);
			LiveState.kindIndex = curIndex;

			// Save current kind if changed
			if (LiveState.curKindIndex != curIndex) {
				LiveState.curKindIndex = curIndex;
				preference.saveStr("CUR-KIND", LiveState.kinds.get(curIndex).getName());
			}

			// Only notify a channel change when another channel was picked
			if (!selectedChal.getName().equals(LiveState.curChal.getName())) {
				// Channels are compared by name, so two channels sharing a name count as the same
				// one.
				Utils.sendMsg(this.controller.livePage.getMhandle(), 16);
			}

			Utils.sendMsg(this.controller.livePage.getMhandle(), 3);
			Utils.sendMsg(this.controller.livePage.getMhandle(), 7);
		}

		@Override
		public final void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int adapterPosition) {
			if (this.controller == null) return;

			// Only the right key is handled; every other key is ignored here.
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Move focus out of the channel list
				ViewGroup grandParent = (ViewGroup) this.controller.listView.getParent();
				Utils.changeViewFocus(grandParent, false, false);
				// The list's container is blocked first so focus cannot fall back into the list
				// while it moves to the anchor.
				grandParent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

				// Let the anchor's parent container take focus
				Utils.changeViewFocus(this.parentGroup, true, false);
				this.parentGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				// Final focus on the anchor view
				Utils.changeViewFocus(this.anchorView, true, true);
			}
		}

		@Override
		public final void onItemLongClick(View view, int index) {
			if (this.controller == null) return;

			// Start the favourite task for the pressed channel
			ChalListAdapter chalAdapter = this.controller.chalAdapter;
			int itemCount = chalAdapter.getItemCount();
			// An empty list or an out-of-range index passes null to startFavTask.
			Chal selectedChal = (itemCount > 0 && index >= 0 && itemCount > index) ? 
				chalAdapter.items.get(index) : null;

			this.controller.livePage.startFavTask(selectedChal, view);
		}

		@Override
		public final void onItemSelected(View view, int index) {
			MLog.d("ListListen", "onItemSelected");
			if (this.controller == null) return;

			// Selection only tracks the position; the stored kinds and the channel change only on
			// click.
			this.controller.chalAdapter.selectedPosition = index;
		}
	}

}
