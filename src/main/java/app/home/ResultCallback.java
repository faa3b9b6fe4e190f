package app.home;

import app.ui.leanback.ResultDispatcher;

// 结果回调
public final class ResultCallback implements ResultDispatcher.Callback {

    /**
     * Stores the given MovieResultCallback for this ResultDispatcher callback.
     */
    public final MovieResultCallback callback;

    public ResultCallback(MovieResultCallback callback) {
        this.callback = callback;
    }
}
