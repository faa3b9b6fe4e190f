/*
 * Callback for a key pressed on a list item, with its position.
 */
package itemlistener;

public interface OnItemKeyListener {
    void onItemKey(int position, int keyCode);
}
