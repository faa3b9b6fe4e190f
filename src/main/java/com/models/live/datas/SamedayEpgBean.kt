/*
 * The list adapter reads itemType to pick each row's layout; only the fields that the row's kind
 * uses need to be filled.
 */
package com.models.live.datas

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of the per-day guide: a day header (type 0) or one programme of that day (type 1).
 */
class SamedayEpgBean : MultiItemEntity {
    override var itemType: Int = 0
    var sameDay: String? = null
    var epgList: List<EpgObj> = ArrayList()
    var desc: String? = null
}
