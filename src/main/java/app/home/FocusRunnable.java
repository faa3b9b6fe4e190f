package app.home;

import app.util.DisplayUtil;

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
        // The action code picks the target. 0 focuses the anchor and scrolls the container to 196
        // dp in pixels. 2 reselects selectedIndex and posts a follow-up. 3 focuses the first
        // compact item only if one exists. Any other value assumes the movie grid has a first
        // child.
        switch (action) {
            case 0: {
                target.focusAnchor.requestFocus();
                target.scrollContainer.scrollTo(DisplayUtil.dpToPx(196.0F), 0);
                return;
            }
            case 1: {
                target.defaultFocusView.requestFocus();
                return;
            }
            case 2: {
                int position = target.selectedIndex.get();
                target.contentGrid.setSelectedPosition(position);
                target.contentGrid.post(new SelectPositionRunnable(target, position, 0));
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
