/*
 * Callback for a click on a list row, with its view and position.
 */
package app.ui.listener

import android.view.View

interface OnItemClickListener {
    fun onItemClick(v: View, position: Int)
}
