package app.home;

public final class FocusRunnable implements Runnable {

    public final int action;
    public final MoviesFragment target;

    public FocusRunnable(MoviesFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    // 按任务编号执行对应的聚焦操作
    @Override
    public final void run() {
        // The action code picks the target. 0 focuses settings and scrolls the kind bar to 196
        // dp in pixels. 2 reselects selectedRowIndex and posts a follow-up. 3 focuses the first
        // compact item only if one exists. Any other value assumes the movie grid has a first
        // child.
        switch (action) {
            case 0: {
                target.settingsButton.requestFocus();
                target.horizontalScroll.scrollTo((int) (196.0F * target.getResources().getDisplayMetrics().density), 0);
                return;
            }
            case 1: {
                target.lastClickedView.requestFocus();
                return;
            }
            case 2: {
                int position = target.selectedRowIndex.get();
                target.secondaryKindGrid.setSelectedPosition(position);
                target.secondaryKindGrid.post(new PositionRunnable(target, position, 0));
                return;
            }
            case 3: {
                if (target.compactMovieList.getChildCount() > 0) {
                    target.compactMovieList.getChildAt(0).requestFocus();
                }
                return;
            }
            default: {
                target.movieGrid.getChildAt(0).requestFocus();
                return;
            }
        }
    }
}
