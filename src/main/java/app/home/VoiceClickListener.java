/*
 * Click listener that starts voice recognition on the hosting MainActivity, keeping its own
 * fragment reference for that lookup apart from the one handed to the superclass.
 */
package app.home;

import android.view.View;

import com.renbevia.MainActivity;

public final class VoiceClickListener extends MoviesFragment.ClickListener {

    public final MoviesFragment fragment;

    @Override
    public final void onClick(View view) {
        // Acts only when getActivity() is a MainActivity; otherwise the click is ignored.
        if (this.fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) this.fragment.getActivity()).startVoiceRecognition();
        }
    }

    public VoiceClickListener(MoviesFragment fragment, MoviesFragment fragment2) {
        super(fragment2);
        this.fragment = fragment;
    }
}
