/*
 * Click callback that carries only the position, with no view.
 */
package clicks;

public interface OnItemClickListener {
    void onItemClick(int position);
}
