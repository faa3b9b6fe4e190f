/*
 * Builds a focusable popup in code holding three buttons: search, history and settings. Each click
 * dismisses the popup first, then asks Navigator to open its screen for the given activity. The
 * constructor does not show the popup; the caller shows popupWindow.
 */
package dialogs;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renbevia.R;

import app.navigation.Navigator;

/**
 * The menu popup: search, history and settings, opened through the app's navigation helper.
 */
public class MenuPop {
    public PopupWindow popupWindow;

    public MenuPop(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because, on older Android versions, a PopupWindow without
        // one does not close on an outside touch or on Back.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xee202838));
        addItem(root, R.string.skygo_search, () -> Navigator.openSearch(activity));
        addItem(root, R.string.skygo_history, () -> Navigator.openHistory(activity));
        addItem(root, R.string.skygo_settings, () -> Navigator.openSettings(activity));
    }

    private void addItem(LinearLayout root, int text, Runnable open) {
        Button item = new Button(root.getContext());
        item.setText(text);
        item.setOnClickListener(v -> {
            popupWindow.dismiss();
            open.run();
        });
        root.addView(item);
    }
}
