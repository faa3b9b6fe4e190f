/*
 * On key-down, reports the key and the layout position to keyListener, then consumes right on
 * every row and down on the last row. Left, up, other keys and all key-up events return
 * unconsumed.
 */
package app.ui.adapter

import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KindKeyListener(
    private val adapter: KindAdapter,
    private val viewHolder: BaseViewHolder
): View.OnKeyListener{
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
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                //  到最后一项时拦截焦点
                if (viewHolder.adapterPosition == adapter.itemCount - 1) {
                    return true
                }
            }
            else -> {}
        }

        return false

    }

}
