/*
 * Finds the two list views of the live list layout, lvKinds and lvChals, by id in the given root,
 * once, at construction.
 */
package databinding;

import android.view.View;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import com.renbevia.R;

/**
 * The binding of layout live_list.
 */
public class ListBinding extends ViewDataBinding {
    public final ListView lvKinds;
    public final ListView lvChals;

    public ListBinding(View root) {
        super(root);
        lvKinds = root.findViewById(R.id.lvKinds);
        lvChals = root.findViewById(R.id.lvChals);
    }
}
