/*
 * Shows each emitted value in the detail screen's infoText; the value must be a StringBuilder, or
 * the cast throws.
 */
package app.home;

public final class TextSetter implements io.reactivex.functions.Consumer {

    public final MovieDetailFragment fragment;

    public TextSetter(MovieDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        StringBuilder stringBuilder = (StringBuilder) o;
        // 设置文本
        fragment.infoText.setText(stringBuilder);
    }
}
