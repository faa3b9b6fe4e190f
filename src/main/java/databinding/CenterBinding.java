/*
 * Finds the centre overlay's loading image and speed text by id in the given root, once, at
 * construction. Either field is null if its id is missing.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.renbevia.R;

/**
 * The binding of layout live_center.
 */
public class CenterBinding extends ViewDataBinding {
    public final ImageView imgLoading;
    public final TextView tvSpeed;

    public CenterBinding(View root) {
        super(root);
        imgLoading = root.findViewById(R.id.imgLoading);
        tvSpeed = root.findViewById(R.id.tvSpeed);
    }
}
