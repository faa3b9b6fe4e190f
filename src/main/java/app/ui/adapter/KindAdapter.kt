/*
 * Binds Kind category rows with a locale-dependent label, an optional icon and a background
 * marking selectedPosition: selector_chan_item for the selected row and selector_kind_item for the
 * rest. That background is set at bind time, and by highlightSelected and unhighlightSelected only
 * for the row that is on screen. Each bind attaches KindClickListener, KindKeyListener and
 * KindFocusListener, which read clickListener, keyListener and focusListener. A click also moves
 * selectedPosition to the clicked row.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.liuyueyi.quick.transfer.ChineseUtils
import com.models.live.datas.Kind
import app.ui.listener.OnItemClickListener
import app.ui.listener.OnItemFocusChangeListener
import app.ui.listener.OnItemKeyListener
import java.util.Locale

class KindAdapter(kindRv: RecyclerView) :
    BaseQuickAdapter<Kind, BaseViewHolder>(R.layout.item_kind) {

    var keyListener: OnItemKeyListener? = null
    var focusListener: OnItemFocusChangeListener? = null
    var clickListener: OnItemClickListener? = null
    /**
     * Changed by selectPosition only for an on-screen row and by KindClickListener on click;
     * convert compares it with holder.adapterPosition.
     */
    var selectedPosition = 0

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    fun setOnItemKey(listener: OnItemKeyListener?) {
        keyListener = listener
    }

    //  高亮选中项的背景
    fun highlightSelected() {
        (recyclerView.findViewHolderForAdapterPosition(selectedPosition) as BaseViewHolder?)?.let {
            it.itemView.background = context.getDrawable(R.drawable.selector_chan_item)
        }

    }

    /**
     * Uses the current selectedPosition, so it must run before that value changes to clear the old
     * row; an off-screen row is repainted by convert on its next bind.
     */
    fun unhighlightSelected() {
        (recyclerView.findViewHolderForAdapterPosition(selectedPosition) as BaseViewHolder?)?.let {
            it.itemView.background = context.getDrawable(R.drawable.selector_kind_item)
        }

    }

    //  将焦点聚焦到指定索引
    fun selectPosition(index: Int) {
        // An out-of-range index does nothing here; nothing falls back to 0.
        if (index < 0 || index >= itemCount) {
            return
        }
        (recyclerView.findViewHolderForAdapterPosition(index) as BaseViewHolder?)?.let {
            // For an off-screen row selectedPosition stays unchanged, and the index goes to the
            // posted KindScrollRunnable instead.
            selectedPosition = index
            it.itemView.requestFocus()
        } ?: kotlin.run {
            recyclerView.scrollToPosition(index)
            //  再立刻获焦
            recyclerView.post(KindScrollRunnable(this, index))
        }
    }

    fun setOnItemFocusChange(listener: OnItemFocusChangeListener?) {
        focusListener = listener
    }

    fun setOnItemFocusChangeListener(listener: OnItemFocusChangeListener?) {
        focusListener = listener
    }

    fun setOnItemKeyListener(listener: OnItemKeyListener?) {
        keyListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: Kind) {
        val kindTV = holder.getView<TextView>(R.id.kindTV)
        val iconIV = holder.getView<ImageView>(R.id.iconIV)

        //  设置背景
        if (holder.adapterPosition != selectedPosition)
            holder.itemView.background = context.getDrawable(R.drawable.selector_kind_item)
        else
            holder.itemView.background = context.getDrawable(R.drawable.selector_chan_item)
        // 切换简繁体
        val kindName = when {
            // Example: "A/B" gives t2s(A), a newline, then B only when the language is zh and the
            // country CN; any other locale shows "A" and "B" on two lines. In zh-CN a third part
            // after another slash is dropped.
            item.showName.contains("/") -> {
                //  分割繁简体
                val kindNameArray = item.showName.split("/")
                if (Locale.getDefault().language == "zh" && Locale.getDefault().country == "CN") {
                    val simplifiedName = ChineseUtils.t2s(kindNameArray[0])
                    "$simplifiedName\n${kindNameArray[1]}"
                } else {
                    kindNameArray.joinToString("\n")
                }
            }
            else -> {
                item.showName
            }
        }

        println("kindName = $kindName")


        kindTV.text = kindName
        //  设置分类图标
        //  收藏图标
        when (kindName) {
            // Matching is on the final shown text, so a name split onto two lines matches neither
            // case.
            context.resources.getString(R.string.fav) -> {
                iconIV.visibility = View.VISIBLE
                iconIV.setImageDrawable(
                    context.resources.getDrawable(
                        R.mipmap.icon_fav,
                        null
                    )
                )
            }
            "全部" -> {
                iconIV.visibility = View.VISIBLE
                iconIV.setImageDrawable(
                    context.resources.getDrawable(
                        R.mipmap.icon_all,
                        null
                    )
                )
            }
            else -> {
                // Hidden explicitly because a recycled holder can still carry the icon of an
                // earlier item.
                iconIV.visibility = View.GONE
            }
        }

        //  设置点击监听器
        holder.itemView.setOnClickListener(KindClickListener(this, holder))

        //  设置按键监听器
        holder.itemView.setOnKeyListener(KindKeyListener(this, holder))

        //  焦点监听器
        holder.itemView.setOnFocusChangeListener(KindFocusListener(this, holder))

    }
}
