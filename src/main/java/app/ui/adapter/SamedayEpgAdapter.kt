/*
 * Shows a day's programme guide as a list of header rows that toggleSameDay expands and collapses.
 * Opening a header inserts one child row per entry of its epgList right below it, showing the
 * title and an HH:mm-HH:mm range, and the first entry not yet ended is tagged with the playing
 * string. Opening a different header first removes the current children by selectedStartPosition
 * and selectedEndPosition and resets the old arrow through selectedHolder. Clicks, focus and keys
 * go to per-row listener classes given this adapter.
 */
package app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.models.live.datas.SamedayEpgBean
import app.ui.listener.OnItemClickListener
import app.ui.listener.OnItemFocusChangeListener
import app.ui.listener.OnItemKeyListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Rows are headers (type 0) and their expanded programme rows (type 1). At most one header is open
 * at a time: selectedHolder is set while one is, and selectedStartPosition is the row after its header.
 */
class SamedayEpgAdapter(epgRv: RecyclerView) :
    BaseMultiItemQuickAdapter<SamedayEpgBean, BaseViewHolder>(null) {

    var keyListener: OnItemKeyListener? = null
    var focusListener: OnItemFocusChangeListener? = null
    var clickListener: OnItemClickListener? = null
    private var selectedHolder: BaseViewHolder? = null
    /**
     * Adapter index of the first child row; it is kept after a collapse, and only selectedHolder
     * shows whether a group is open.
     */
    var selectedStartPosition = 0
    /**
     * Adapter index of the last child row, inclusive; with an empty epgList it is one below
     * selectedStartPosition.
     */
    var selectedEndPosition = 0
    /**
     * Formats with the JVM default time zone, and Locale.ENGLISH fixes the digits used.
     */
    private var timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)

    init {
        // BaseMultiItemQuickAdapter picks the layout from each bean's itemType: 0 for headers and
        // 1 for children.
        addItemType(0, R.layout.item_epg_header_down)
        addItemType(1, R.layout.item_epg_menu_child)
    }

    //  展开/收缩epg菜单
    fun toggleSameDay(item: SamedayEpgBean, holder: BaseViewHolder) {
        println("onClick " + itemCount)
        val statusIV = holder.getView<ImageView>(R.id.statusIV)
        // In seconds to match the timestamps, which are multiplied by 1000 only for Date.
        val nowSeconds = System.currentTimeMillis() / 1000
        if (selectedHolder == null) {
            statusIV.setImageDrawable(context.resources.getDrawable(R.mipmap.list_arrow_down, null))
            val sameday = ArrayList<SamedayEpgBean>()
            for (i in item.epgList.indices) {
                val epg = SamedayEpgBean()
                epg.itemType = 1
                epg.sameDay = item.epgList[i].title
                // Every child keeps the whole day's list, not just its own entry.
                epg.epgList = item.epgList
                epg.desc = timeFormat.format(Date(item.epgList[i].playTimestamp * 1000)) +
                        "-" +
                        timeFormat.format(Date(item.epgList[i].endTimestamp * 1000))
                sameday.add(epg)
            }
            for (i in sameday.indices) {
                val epg = sameday[i]
                // Child i pairs with epgList[i] because both lists share order and size. Only the
                // first entry ending after now is tagged before the loop stops, and if all entries
                // have ended none is tagged.
                if (nowSeconds < item.epgList[i].endTimestamp) {
                    epg.desc =
                        timeFormat.format(Date(item.epgList[i].playTimestamp * 1000)) +
                                "-" +
                                timeFormat.format(Date(item.epgList[i].endTimestamp * 1000)) +
                                context.resources.getString(R.string.playing)
                    break
                }
            }
            // Example: a header at 2 with 4 entries fills rows 3 to 6, so start is 3 and end is 2
            // + 4 = 6.
            this.addData(holder.adapterPosition + 1, sameday)
            selectedStartPosition = holder.adapterPosition + 1
            selectedEndPosition = holder.adapterPosition + sameday.size
            println("onClick " + itemCount)
            selectedHolder = holder
        } else {    //  选中的holder不为空
            if (holder.adapterPosition + 1 == selectedStartPosition) {  //  the clicked header is the open one, whichever holder shows it
                statusIV.setImageDrawable(context.resources.getDrawable(R.mipmap.list_arrow, null))
                // Each removal shifts the next child into selectedStartPosition, so that index is
                // removed end - start + 1 times, e.g. 3..6 removes four rows and 3..2 removes
                // none.
                for (i in selectedStartPosition..selectedEndPosition) {
                    this.removeAt(selectedStartPosition)
                }
                // A null selectedHolder makes the next toggle take the open branch.
                selectedHolder = null
            } else {    //  the clicked header is not the open one
                //  关闭当前视图下已经打开的子层
                //  关闭选中holder的视图
                if (holder.adapterPosition + 1 != selectedStartPosition) {
                    // The old header's arrow is reached through the saved holder, because the
                    // clicked holder is a different row.
                    selectedHolder!!.getView<ImageView>(R.id.statusIV).setImageDrawable(context.resources.getDrawable(R.mipmap.list_arrow, null))
                    for (i in selectedStartPosition..selectedEndPosition) {
                        this.removeAt(selectedStartPosition)
                    }
                    statusIV.setImageDrawable(context.resources.getDrawable(R.mipmap.list_arrow_down, null))
                    val sameday = ArrayList<SamedayEpgBean>()
                    for (i in item.epgList.indices) {
                        val epg = SamedayEpgBean()
                        epg.itemType = 1
                        epg.sameDay = item.epgList[i].title
                        epg.epgList = item.epgList
                        epg.desc = timeFormat.format(Date(item.epgList[i].playTimestamp * 1000)) +
                                "-" +
                                timeFormat.format(Date(item.epgList[i].endTimestamp * 1000))
                        sameday.add(epg)
                    }
                    for (i in sameday.indices) {
                        val epg = sameday[i]
                        if (nowSeconds < item.epgList[i].endTimestamp) {
                            epg.desc =
                                timeFormat.format(Date(item.epgList[i].playTimestamp * 1000)) +
                                        "-" +
                                        timeFormat.format(Date(item.epgList[i].endTimestamp * 1000)) +
                                        context.resources.getString(R.string.playing)
                            break
                        }
                    }
                    this.addData(holder.adapterPosition + 1, sameday)
                    selectedStartPosition = holder.adapterPosition + 1
                    selectedEndPosition = holder.adapterPosition + sameday.size
                    selectedHolder = holder
                }

            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: SamedayEpgBean) {
        holder.itemView.tag = holder

        // itemType also chose the layout, so each branch reads only the views of its own layout;
        // any other type gets only the key listener.
        when (item.itemType) {
            0 -> {
                val epgDayMenu = holder.getView<TextView>(R.id.epgDayMenu)
                epgDayMenu.text = item.sameDay

                holder.itemView.setOnClickListener(SamedayHeaderClickListener(this, item, holder))

                holder.itemView.setOnFocusChangeListener(SamedayHeaderFocusListener(this, holder))

            }

            1 -> {
                val epgTv = holder.getView<TextView>(R.id.epgTv)
                val descTv = holder.getView<TextView>(R.id.descTv)
                epgTv.text = item.sameDay
                descTv.text = item.desc
                // Child rows get no focus listener, so only headers report focus.
                holder.itemView.setOnClickListener(SamedayClickListener(this, holder))
            }
            else -> {}
        }

        // Both row types get a key listener, which also receives the bound item.
        holder.itemView.setOnKeyListener(SamedayKeyListener(this, holder, item))
    }

    fun setOnItemKeyListener(listener: OnItemKeyListener?) {
        keyListener = listener
    }

    fun setOnItemFocusChangeListener(listener: OnItemFocusChangeListener?) {
        focusListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }
}
