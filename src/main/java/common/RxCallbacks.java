/*
 * Shared consumers for subscribe calls: onNext drops each item, while onError and doOnError both
 * log the error's toString, which gives its class and message but no stack trace.
 */
package common;

import com.linklib.utils.MLog;

import io.reactivex.functions.Consumer;

/**
 * The end callbacks of the screens' Rx chains: items are already handled upstream, errors are
 * logged.
 */
public class RxCallbacks {
    public static final Consumer<Object> onNext = item -> {
    };
    public static final Consumer<Throwable> onError = e -> MLog.e("Rx", String.valueOf(e));
    public static final Consumer<Throwable> doOnError = e -> MLog.e("Rx", String.valueOf(e));
}
