/*
 * The caller sets tips and apkFile, and the content is built when the dialog is first created: the
 * tips text and an Install button. Install wraps the file in a content URI from FileProvider and
 * starts the installer with ACTION_VIEW and the package-archive type.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renbevia.R;

import java.io.File;

/**
 * Shows an update's tips; Install hands the downloaded APK to the system's package installer.
 */
public class UpdateDialog extends Dialog {
    /**
     * tips must be set before the dialog is first shown, and apkFile before Install is pressed.
     */
    public File apkFile;
    public String tips;

    public UpdateDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView text = new TextView(getContext());
        text.setText(tips);
        root.addView(text);
        Button install = new Button(getContext());
        install.setText(R.string.skygo_install);
        // The authority is the package name plus .apk and must match a FileProvider declared for
        // the file's folder, or getUriForFile throws IllegalArgumentException. The read grant lets
        // the installer open the URI.
        install.setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".apk", apkFile),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK)));
        root.addView(install);
        setContentView(root);
    }
}
