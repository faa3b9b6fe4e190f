/*
 * Sizes each EPG row from its entry's time span: the width in pixels is endTimestamp minus
 * playTimestamp divided by 8, and a zero or negative result falls back to 100 dp converted to
 * pixels. Each bind attaches an EpgItemKeyListener and an EpgItemFocusListener, which forward to
 * keyListener and focusListener.
 */
package app.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.models.live.datas.EpgObj
import app.ui.listener.OnItemFocusChangeListener
import com.blankj.utilcode.util.SizeUtils
import app.ui.listener.OnItemKeyListener

class EpgWidthAdapter protected constructor() : BaseQuickAdapter<EpgObj, BaseViewHolder>(R.layout.item_epg_width) {


    var keyListener: OnItemKeyListener? = null
    var focusListener: OnItemFocusChangeListener? = null

    override fun convert(holder: BaseViewHolder, item: EpgObj) {
        val epgTv = holder.getView<TextView>(R.id.epgTv)
        val layoutParams = holder.itemView.layoutParams
        // Every row, the first and last too: the duration is divided by 8. For example, a span of
        // 3600 gives 450 px.
        var width = ((item.endTimestamp - item.playTimestamp) / 8).toInt()
        //  dp 转 px
        if (width <= 0) width = SizeUtils.dp2px(100f)
        // The holder's existing LayoutParams are changed in place, e.g. a span of 1200 gives 150
        // px, while equal timestamps give 0 and so take the 100 dp fallback.
        layoutParams.width = width
        println("width = $width , 计算 = " + (item.endTimestamp- item.playTimestamp))

        //  设置按键监听器
        holder.itemView.setOnKeyListener(EpgItemKeyListener(this, holder))

        //  焦点监听器
        holder.itemView.setOnFocusChangeListener(EpgItemFocusListener(this, holder))
    }



    fun setOnItemFocusChangeListener(listener: OnItemFocusChangeListener?) {
        focusListener = listener
    }

    fun setOnItemKeyListener(listener: OnItemKeyListener?) {
        keyListener = listener
    }
}
