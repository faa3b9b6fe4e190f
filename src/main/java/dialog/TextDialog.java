/*
 * Builds every settings dialog from the dialog_text layout: a title from a resource, an OK button
 * bound to dismiss, and a public text view that subclasses fill after this constructor.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

/**
 * The settings dialogs' base: a title, a text and an OK button that closes the dialog.
 */
public class TextDialog extends Dialog {
    public final TextView textView;

    public TextDialog(Activity activity, int titleRes) {
        super(activity);
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.renbevia.R.layout.dialog_text);
        ((TextView) findViewById(com.renbevia.R.id.dialog_title)).setText(titleRes);
        textView = findViewById(com.renbevia.R.id.dialog_text);
        findViewById(com.renbevia.R.id.dialog_ok).setOnClickListener(v -> dismiss());
    }
}
