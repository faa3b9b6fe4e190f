/*
 * Runnable posted to act on one MoviesFragment grid position after layout. Mode 0 records the item
 * view bound at that adapter position in secondaryKindGrid as focusedMovieView. Every other mode
 * selects that position in primaryKindGrid.
 */
package app.home;

public final class PositionRunnable implements Runnable {

  public final int mode;
  public final MoviesFragment owner;
  public final int position;

  public PositionRunnable(MoviesFragment owner, int position, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.position = position;
  }

  @Override
  public final void run() {

    switch (mode) {
      case 0: {
        final androidx.leanback.widget.ItemBridgeAdapter.ViewHolder vh =
            (androidx.leanback.widget.ItemBridgeAdapter.ViewHolder)
                owner.secondaryKindGrid.findViewHolderForAdapterPosition(
                    position);

        // No holder is returned when nothing is bound at that position, and then focusedMovieView
        // keeps its old value.
        if (vh != null) {
          final androidx.leanback.widget.Presenter.ViewHolder mh = vh.getViewHolder();
          if (mh != null) {
            owner.focusedMovieView = mh.view;
          }
        }
        return;
      }

      default:
        owner.primaryKindGrid.setSelectedPosition(position);
        return;
    }
  }
}
