/*
 * Focuses the row at index; if no holder exists for it yet, nothing happens.
 */
package app.ui.adapter

/**
 * After the list has scrolled to the row, gives it the focus.
 */
class ChanScrollRunnable(private val adapter: ChanAdapter, private val index: Int) : Runnable {
    override fun run() {
        adapter.recyclerView.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
    }
}
