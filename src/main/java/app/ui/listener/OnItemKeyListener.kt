/*
 * Callback for a key on a row: view, position, event, then key code.
 */
package app.ui.listener

import android.view.KeyEvent
import android.view.View

interface OnItemKeyListener {
    fun onItemKey(v: View, position: Int, event: KeyEvent, keyCode: Int)
}
