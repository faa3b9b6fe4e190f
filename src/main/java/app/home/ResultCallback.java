package app.home;

import app.ui.leanback.ResultDispatcher;

// 结果回调
public final class ResultCallback implements ResultDispatcher.Callback {

    /**
     * The detail screen whose related movies this callback opens.
     */
    public final MovieDetailFragment owner;

    public ResultCallback(MovieDetailFragment owner) {
        this.owner = owner;
    }
}
