/*
 * Marks the row at index as selected and focuses it, but only when its holder exists; otherwise
 * neither changes.
 */
package app.ui.adapter

/**
 * After the list has scrolled to the row, selects it and gives it the focus.
 */
class KindScrollRunnable(private val adapter: KindAdapter, private val index: Int) : Runnable {
    override fun run() {
        adapter.recyclerView.findViewHolderForAdapterPosition(index)?.let {
            adapter.selectedPosition = index
            it.itemView.requestFocus()
        }
    }
}
