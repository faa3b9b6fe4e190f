/*
 * On click, passes the row's adapter position to clickListener, then makes that row
 * selectedPosition and repaints it as selected.
 */
package app.ui.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KindClickListener(
    private val adapter: KindAdapter,
    private val viewHolder: BaseViewHolder,
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.clickListener?.onItemClick(v, viewHolder.adapterPosition)
        //  	点击后高亮当前选中项
        adapter.selectedPosition = viewHolder.adapterPosition
        adapter.highlightSelected()
    }
}
