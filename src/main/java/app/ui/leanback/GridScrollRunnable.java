/*
 * When run, sets the grid's selected position; grid and position are fixed at construction, so
 * selecting another position needs a new runnable.
 */
package app.ui.leanback;

import androidx.leanback.widget.VerticalGridView;

/**
 * Posted selection of a grid position.
 */
public final class GridScrollRunnable implements Runnable {
    public final VerticalGridView grid;
    public final int position;
    public final int mode;

    public GridScrollRunnable(VerticalGridView grid, int position, int mode) {
        this.grid = grid;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void run() {
        grid.setSelectedPosition(position);
    }
}
