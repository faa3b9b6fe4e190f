/*
 * Sends each key-down to the ChanAdapter's keyListener, if one is set, with the row's current
 * layout position.
 */
package app.ui.adapter

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Forwards key presses with the row's position; keeps Right, and Down on the last row.
 */
class ChanKeyListener(
    private val adapter: ChanAdapter,
    private val viewHolder: BaseViewHolder
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key-ups are neither forwarded nor consumed.
        if (event.action == KeyEvent.ACTION_UP) {
            return false
        }
        adapter.keyListener?.onItemKey(v, viewHolder.layoutPosition, event, keyCode)
        // True consumes the key, so focus stays put: always for Right, and for Down only on the
        // last row, for example position 9 of 10 items.
        return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && viewHolder.layoutPosition == adapter.itemCount - 1)
    }
}
