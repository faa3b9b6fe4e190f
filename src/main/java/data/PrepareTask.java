/*
 * Bridges DataRepo.loadKinds into RxJava. On subscription it loads the kinds in the subscribing
 * thread, then emits TRUE and completes, unless the subscriber has already disposed.
 */
package data;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Loads what the app needs after login, then emits one item, so that the next screen is chosen.
 */
public class PrepareTask implements ObservableOnSubscribe<Boolean> {
    private final DataRepo repo;
    private final Context context;

    public PrepareTask(DataRepo repo, Context context) {
        this.repo = repo;
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        // If this throws, nothing is emitted.
        repo.loadKinds(context);
        if (!emitter.isDisposed()) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        }
    }
}
