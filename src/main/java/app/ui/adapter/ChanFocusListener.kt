/*
 * Reports focus gain and loss to the adapter's focusListener, if set, reading the holder's layout
 * position when the event happens.
 */
package app.ui.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Forwards focus changes with the row's layout position.
 */
class ChanFocusListener(
    private val adapter: ChanAdapter,
    private val viewHolder: BaseViewHolder
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        adapter.focusListener?.onItemFocusChange(v, viewHolder.layoutPosition, hasFocus)
    }
}
