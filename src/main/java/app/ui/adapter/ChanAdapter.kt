/*
 * Binds Chal channel rows that each show "id.name", a Glide logo from the current data host, a
 * marker for the row equal to LiveState.curChal and a favourite marker. Each bind attaches a
 * ChanKeyListener and a ChanFocusListener built from this adapter and the holder, while outside
 * handlers sit in keyListener and focusListener. highlightSelected and focusPosition reach only
 * rows that currently have a view holder, so for an off-screen row focusPosition scrolls and then
 * posts its focus step.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.linklib.utils.HostUtil
import com.models.live.datas.Chal
import app.live.data.LiveState
import app.ui.listener.OnItemFocusChangeListener
import app.ui.listener.OnItemKeyListener

class ChanAdapter(chanRv: RecyclerView) : BaseQuickAdapter<Chal, BaseViewHolder>(R.layout.item_chan) {

    var keyListener: OnItemKeyListener? = null
    var focusListener: OnItemFocusChangeListener? = null
    /**
     * Read here only by highlightSelected; focusPosition does not change it.
     */
    var selectedPosition = 0

    //  高亮选中项的背景
    fun highlightSelected() {
        (recyclerView.findViewHolderForAdapterPosition(selectedPosition) as BaseViewHolder?)?.let {
            it.itemView.background = context.getDrawable(R.drawable.selector_chan_item)
        }

    }

    //  将焦点聚焦到指定索引
    fun focusPosition(index: Int) {
        var newIndex = index
        // Any out-of-range index falls back to the first row, e.g. 7 with 5 rows, or -1, gives 0.
        if (index < 0 || index >= itemCount)
            newIndex = 0
        (recyclerView.findViewHolderForAdapterPosition(newIndex) as BaseViewHolder?)?.let {
            println("itemView.requestFocus")
            it.itemView.requestFocus()
        } ?: kotlin.run {
            //  先滑动到指定位置
            recyclerView.scrollToPosition(newIndex)
            //  再立刻获焦
            recyclerView.post(ChanScrollRunnable(this, newIndex))
        }
    }

    override fun convert(holder: BaseViewHolder, item: Chal) {
        val chanName = holder.getView<TextView>(R.id.chan_name)
        val logoIV = holder.getView<ImageView>(R.id.logoIV)
        val selectedIV = holder.getView<ImageView>(R.id.selectedIV)
        val favIV = holder.getView<ImageView>(R.id.favIV)
        // The label joins id and showName with a dot, e.g. id 3 and name News show "3.News".
        chanName.text = "${item.id}.${item.showName}"


        // Matching uses Chal equality, and a null curChal hides the marker on every row.
        if (LiveState.curChal != null && LiveState.curChal == item)
            selectedIV.visibility = View.VISIBLE
        else
            selectedIV.visibility = View.GONE
        if (item.isFav)
            favIV.visibility = View.VISIBLE
        else
            favIV.visibility = View.GONE

        // A null or empty logoUrl skips Glide and shows the error image at once; otherwise the URL
        // is the host string plus logoUrl, with that same image as placeholder and error fallback.
        if (item.logoUrl != null && item.logoUrl.isNotEmpty())
            Glide.with(holder.itemView.context).load(HostUtil.Ins().getCurDataHost()+item.logoUrl)
                .placeholder(R.mipmap.error).error(R.mipmap.error)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(logoIV)
        else
            logoIV.setImageResource(R.mipmap.error)

        holder.itemView.setOnKeyListener(ChanKeyListener(this, holder))

        holder.itemView.setOnFocusChangeListener(ChanFocusListener(this, holder))
    }

    fun setOnItemKeyListener(listener: OnItemKeyListener?) {
        keyListener = listener
    }

    fun setOnItemFocusChangeListener(listener: OnItemFocusChangeListener?) {
        focusListener = listener
    }
}
