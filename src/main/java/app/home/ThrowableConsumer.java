/*
 * Rx consumer that casts each received value to Throwable and does nothing further.
 */
package app.home;

public final class ThrowableConsumer implements io.reactivex.functions.Consumer {
  @Override
  public final void accept(final Object o) {
    Throwable e = (Throwable) o;
  }
}
