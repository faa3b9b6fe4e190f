/*
 * A focusable popup shows a vertical channel list and closes itself after 15 seconds unless the
 * user keeps interacting. scheduleDismiss starts a one-shot RxJava timer whose callback runs on
 * the main thread and calls dismiss, and cancelDismiss disposes that timer. Item events drive the
 * timer: selecting an item restarts it, while a click, key or long press cancels it. A click plays
 * the chosen channel by its id, and a few keys are forwarded to the live page before the popup
 * closes.
 */
package app.live.ui;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ChalListAdapter;

import com.linklib.listeners.OnAdapterItemListener;
import com.renbevia.live.LiveAct;
import com.models.live.datas.Chal;

import java.util.concurrent.TimeUnit;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;

/**
 * Popup window for displaying channel list in the Live menu.
 * Shows a vertical list of available channels with auto-dismiss timer.
 */
public final class ChalPopupWindow {

	public RecyclerView listView;
	public PopupWindow popup;
	public ChalListAdapter adapter;
	/**
	 * Holds the pending timer observer, or null when no timer is running; it is kept so the timer
	 * can be disposed.
	 */
	public MaybeCallbackObserver subscription; // Auto-dismiss after 15 seconds
	public LiveAct livePage;
	public ChalPopupItemListener itemListener;

	public ChalPopupWindow(LiveAct livePage) {
		// Inflate layout
		View popupView = LayoutInflater.from(livePage).inflate(R.layout.popup_mode, null);
		
		// Initialize RecyclerView
		this.livePage = livePage;
		this.listView = popupView.findViewById(R.id.typeList);
		this.listView.setLayoutManager(new LinearLayoutManager(livePage, RecyclerView.VERTICAL, false));
		// Adds bottom spacing below each row.
		this.listView.addItemDecoration(new SpaceItemDecoration(livePage));
		// The adapter is assigned inline so the field and the list share one instance.
		this.listView.setAdapter(adapter = new ChalListAdapter());
		itemListener = new ChalPopupItemListener(this);
		adapter.addAdapterItemListener(itemListener);
		
		// Create popup window with dimensions
		Resources resources = livePage.getResources();
		// getDimension returns pixels as a float, and the cast truncates the fraction.
		int width = (int)resources.getDimension(R.dimen.modelist_width);
		int height = (int)resources.getDimension(R.dimen.modelist_height);
		popup = new PopupWindow(popupView, width, height);
		
		// Configure popup
		popup.setAnimationStyle(R.style.MyPopupWindow);
		popup.setBackgroundDrawable(new BitmapDrawable(resources));
		popup.setTouchable(true);
		// Focusable so the list inside the popup receives D-pad and key events.
		popup.setFocusable(true);
	}

	/**
	 * Dismiss the popup window and cancel auto-dismiss timer.
	 */
	public void dismiss() {
		// Cancel first so the pending timer cannot fire again after the popup is closed.
		cancelDismiss();
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * Schedule auto-dismiss after 15 seconds of inactivity.
	 */
	public void scheduleDismiss() {
		// Cancelling first keeps at most one timer, and each call restarts the full 15 seconds;
		// selections at 0s and 10s move the close to 25s.
		cancelDismiss();
		// Emits a single TRUE after the delay and hands it to the main thread, where the popup is
		// dismissed.
		Maybe delayed = Maybe.just(Boolean.TRUE)
			.delay(15L, TimeUnit.SECONDS)
			.observeOn(AndroidSchedulers.mainThread());
		Consumer onTimeout = new Consumer() {
			@Override
			public final void accept(Object aBoolean) {
				ChalPopupWindow.this.dismiss();
			}
		};
		// Errors go to RxJava's default error consumer, and completion without a value does
		// nothing.
		MaybeCallbackObserver observer = new MaybeCallbackObserver<>(onTimeout, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION);
		delayed.subscribe(observer);
		subscription = observer;
	}

	/**
	 * Cancel the auto-dismiss timer.
	 */
	public void cancelDismiss() {
		if (subscription != null) {
			// Disposing the observer stops the delayed emission; clearing the field makes a repeat
			// call do nothing.
			DisposableHelper.dispose(subscription);
			subscription = null;
		}
	}

	/**
	 * Item click listener for channel list popup.
	 */
	public static final class ChalPopupItemListener implements OnAdapterItemListener {

		public ChalPopupWindow controller;

		public ChalPopupItemListener(ChalPopupWindow controller) {
			this.controller = controller;
		}

		@Override
		public final void onItemClick(View view, int index) {
			if (this.controller == null || this.controller.adapter == null) return;

			ChalListAdapter adapter = this.controller.adapter;
			// A negative or out-of-range index gives null, and then nothing is played.
			Chal selectedChal = (index >= 0 && adapter.getItemCount() > index) ? adapter.items.get(index) : null;

			if (this.controller.livePage != null && selectedChal != null) {
				// Playback is started from the channel id converted to a string.
				this.controller.livePage.startNumPlayTask(String.valueOf(selectedChal.getId()));
			}
			// After a click the timer stays off until the next selection schedules it again.
			this.controller.cancelDismiss();
		}

		@Override
		public final void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int adapterPosition) {
			if (this.controller == null) return;

			this.controller.cancelDismiss();
			// KEYCODE_SEARCH and key codes 135 and 217 are passed on to the live page, and the
			// popup is then closed.
			if (keyCode == KeyEvent.KEYCODE_SEARCH || 
			    keyCode == 135 || 
			    keyCode == 217) {
				if (this.controller.livePage != null) {
					this.controller.livePage.onKeyDown(keyCode, keyEvent);
				}
				this.controller.dismiss();
			}
		}

		@Override
		public final void onItemLongClick(View view, int index) {
			if (this.controller == null) return;

			this.controller.cancelDismiss();
		}

		@Override
		public final void onItemSelected(View view, int index) {
			if (this.controller == null) return;

			// Each selection restarts the auto-close countdown.
			this.controller.scheduleDismiss();
		}
	}
}
