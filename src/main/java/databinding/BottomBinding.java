/*
 * Holds the bottom bar's one text view, tvChalInfo, found by id in the given root. It is null if
 * the root has no such id.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.renbevia.R;

/**
 * The binding of layout live_bottom.
 */
public class BottomBinding extends ViewDataBinding {
    public final TextView tvChalInfo;

    public BottomBinding(View root) {
        super(root);
        tvChalInfo = root.findViewById(R.id.tvChalInfo);
    }
}
