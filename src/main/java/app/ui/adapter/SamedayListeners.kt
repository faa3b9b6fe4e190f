/*
 * Four per-row listeners for SamedayEpgAdapter. A header click goes to toggleSameDay. Header focus
 * changes, programme clicks and key-downs go to the adapter's optional listeners. Each listener
 * reads the holder's position when the event happens, not when the listener is made.
 */
package app.ui.adapter

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.models.live.datas.SamedayEpgBean

/**
 * A day header click opens that day (and closes the open one).
 */
class SamedayHeaderClickListener(
    private val adapter: SamedayEpgAdapter,
    private val item: SamedayEpgBean,
    private val holder: BaseViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.toggleSameDay(item, holder)
    }
}

/**
 * Reports both focus gain and loss of a day header to the adapter's focusListener, if set, with
 * the header's current layout position.
 */
class SamedayHeaderFocusListener(
    private val adapter: SamedayEpgAdapter,
    private val holder: BaseViewHolder
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        adapter.focusListener?.onItemFocusChange(v, holder.layoutPosition, hasFocus)
    }
}

/**
 * A programme click goes to the click listener (to play it).
 */
class SamedayClickListener(
    private val adapter: SamedayEpgAdapter,
    private val holder: BaseViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Uses adapterPosition, where the other listeners here use layoutPosition.
        adapter.clickListener?.onItemClick(v, holder.adapterPosition)
    }
}

/**
 * Forwards key presses; keeps Right, and Down on the last row.
 */
class SamedayKeyListener(
    private val adapter: SamedayEpgAdapter,
    private val holder: BaseViewHolder,
    private val item: SamedayEpgBean
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key-ups pass through unhandled.
        if (event.action == KeyEvent.ACTION_UP) {
            return false
        }
        adapter.keyListener?.onItemKey(v, holder.layoutPosition, event, keyCode)
        // Right is always consumed, and Down only on the last row, so default focus search does
        // not run there; every other key goes on to normal handling.
        return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && holder.layoutPosition == adapter.itemCount - 1)
    }
}
