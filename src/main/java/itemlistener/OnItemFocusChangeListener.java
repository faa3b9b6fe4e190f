/*
 * Callback for a list item's focus change, given its position.
 */
package itemlistener;

public interface OnItemFocusChangeListener {
    void onItemFocusChange(int position, boolean hasFocus);
}
