/*
 * On key-down, reports the key and the row's layout position to the adapter's keyListener, then
 * consumes left and right on every row and down only on the last row, so those presses do not move
 * focus. Up, other keys and all key-up events return unconsumed.
 */
package app.ui.adapter

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EpgItemKeyListener(
    private val adapter: EpgWidthAdapter,
    private val viewHolder: BaseViewHolder
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP) {
            return false
        }

        adapter.keyListener?.onItemKey(
            v,
            viewHolder.layoutPosition,
            event,
            keyCode
        )
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                println("ChanAdapter KEYCODE_DPAD_DOWN adapterPosition" + viewHolder.adapterPosition)
                println("ChanAdapter KEYCODE_DPAD_DOWN itemCount ${adapter.itemCount}")
                // The last-row test uses adapterPosition, e.g. with 10 rows only position 9
                // consumes down.
                if (viewHolder.adapterPosition == adapter.itemCount - 1) {
                    //  到最后一项时拦截焦点
                    return true
                }
            }
            else -> {}
        }

        return false
    }

}
