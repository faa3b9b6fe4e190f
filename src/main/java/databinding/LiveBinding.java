/*
 * Finds the live screen's video view and channel-number text by id, and wraps the login view stub
 * in a ViewStubProxy.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.renbevia.R;
import com.widget.media.LiveIjkVideoView;

/**
 * The binding of layout live_main.
 */
public class LiveBinding extends ViewDataBinding {
    public final ViewStubProxy loginStub;
    public final LiveIjkVideoView videoView;
    public final TextView tvChalNum;

    public LiveBinding(View root) {
        super(root);
        // The proxy lets the login layout be inflated later, when needed, while the stub itself is
        // looked up only here.
        loginStub = new ViewStubProxy(root.findViewById(R.id.loginStub));
        videoView = root.findViewById(R.id.videoView);
        tvChalNum = root.findViewById(R.id.tvChalNum);
    }
}
