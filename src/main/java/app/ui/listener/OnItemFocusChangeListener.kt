/*
 * Callback for a row gaining or losing focus, with its view and position.
 */
package app.ui.listener

import android.view.View

interface OnItemFocusChangeListener {
    fun onItemFocusChange(v: View, position: Int, hasFocus: Boolean)
}
