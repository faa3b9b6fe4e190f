/*
 * A single click listener dispatches on an integer mode to several unrelated actions: flipping the
 * stored AutoStart flag, revealing the live channel list, appending a search keyword, or opening a
 * movie detail screen from one of several lists. The constructor fixes target, extra and mode, and
 * onClick casts them only when a click arrives, so the pairing chosen at construction decides what
 * a click does. The detail-opening branches follow one path: reach the owning fragment through the
 * listener held by the target, cast its activity to BaseActivity, push a new MovieDetailFragment
 * with changeFragmentAnim, then store a view reference on that fragment.
 */
package app.live.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.CallbackHolder;
import app.home.KindFilterHandler;
import app.home.MovieDetailFragment;
import app.home.MoviesFragment;
import app.home.ResultCallback;
import app.home.SearchFragment;
import app.home.VoiceSearchResultFragment;
import app.live.data.LiveState;
import app.ui.adapter.ChalListAdapter;
import app.ui.leanback.KeywordListAdapter;
import presenter.ItemClickHandler;
import app.ui.leanback.KindPresenter;
import app.ui.leanback.MovieListAdapter;
import app.ui.leanback.MovieRowPresenter;
import app.ui.leanback.VoiceResultPresenter;
import app.voice.VoiceCallbackHolder;

import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.renbevia.live.LiveAct;
import com.models.live.datas.Chal;
import com.renbevia.BaseActivity;
import com.utils.AppMain;
import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;

import java.util.List;
import java.util.Objects;

/**
 * The types of target and extra depend on mode, and a wrong pairing throws ClassCastException. 0:
 * LiveMenuHolder and TextView. 1: LiveMenuHolder and ChalListAdapter. 2: MovieRowPresenter and
 * MovieViewHolder. 3: KeywordListAdapter and String. 4: MovieListAdapter and VodMovie. 5:
 * KindPresenter and VodMovie. Any other mode: VoiceResultPresenter and VodMovie.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Owner object whose fields the chosen branch reads; its concrete type must match mode.
     */
    public final Object target;
    /**
     * Per-item payload for the branch, such as the clicked movie or keyword.
     */
    public final Object extra;
    /**
     * Selects the branch in onClick; any value outside 0 to 5 falls through to the default branch.
     */
    public final int mode;

    public ActionClickListener(Object target, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // Each case ends in break or an early exit, so exactly one branch runs per click.
        switch (mode) {
            case 0: {
                // Toggle autoStart setting
                LiveMenuHolder holder = (LiveMenuHolder)target;
                TextView textView = (TextView)extra;
                // A null holder fails here, before the preference is changed.
                Objects.requireNonNull(holder);
                // The flag is read, inverted and written back, so each click flips it: stored true
                // becomes false, and false becomes true.
                boolean isAutoStart = AppAdapter.getInstance().getB("AutoStart");
                if (isAutoStart) {
                    AppAdapter.getInstance().saveB("AutoStart", false);
                } else {
                    AppAdapter.getInstance().saveB("AutoStart", true);
                }
                Context context = textView.getContext();
                // The value is read again after the write, so the label shows what was stored;
                // after turning the flag off, state is the close string.
                String state = AppAdapter.getInstance().getB("AutoStart") 
                    ? context.getString(R.string.open) 
                    : context.getString(R.string.close);
                // setautostart is a format string that takes the open or close text as its
                // argument.
                String formattedMessage = context.getString(R.string.setautostart, state);
                textView.setText(formattedMessage);
                LiveAct livePage = holder.livePage;
                if (livePage != null) {
                    livePage.showToast(formattedMessage);
                }
                // Message 7 goes to the live page handler after the label and toast are updated.
                Utils.sendMsg(holder.livePage.getMhandle(), 7);
                break;
            }
            
            case 1: {
                // Show the channel list for the clicked menu button
                LiveMenuHolder holder = (LiveMenuHolder)target;
                ChalListAdapter adapter = (ChalListAdapter)extra;
                // Sets the flag that MenuFocusListener checks before it hides the channel list
                // when focus is lost.
                holder.focused = true;
                view.setBackgroundResource(R.drawable.item);
                holder.livePage.getChalListView().setVisibility(View.VISIBLE);
                // Populate channel list
                List<Chal> chals = LiveState.kindChals.get(AppMain.res().getString(R.string.all));
                adapter.setItems(chals, -1);
                break;
            }
            
            case 2: {
                // Handle movie item click
                MovieRowPresenter presenter = (MovieRowPresenter)target;
                MovieRowPresenter.MovieViewHolder holder = (MovieRowPresenter.MovieViewHolder)extra;
                // Fails fast on a null presenter, before the holder position is used.
                Objects.requireNonNull(presenter);
                // The adapter position is the index into presenter.movies, so the two must stay in
                // step.
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder is not bound to an item, so the click is dropped.
                if (position != RecyclerView.NO_POSITION) {
                    MovieRowPresenter.MovieClickListener listener = presenter.listener;
                    VodMovie movie = presenter.movies.get(position);
                    // The presenter's listener must be a ResultCallback; any other implementation
                    // throws ClassCastException here.
                    ResultCallback callback = (ResultCallback)listener;
                    BaseActivity activity = (BaseActivity)callback.owner.getActivity();
                    MovieDetailFragment fragment = new MovieDetailFragment(movie);
                    activity.changeFragmentAnim(fragment);
                    // After navigating, the owner's pendingRows become its activeRows.
                    callback.owner.activeRows = callback.owner.pendingRows;
                }
                break;
            }
            
            case 3: {
                // Handle keyword click in search
                KeywordListAdapter adapter = (KeywordListAdapter)target;
                String keyword = (String)extra;
                // The listener is optional; when it is null, the click does nothing.
                ItemClickHandler.Callback listener = adapter.listener;
                if (listener != null) {
                    CallbackHolder callback = (CallbackHolder)listener;
                    // The keyword is appended rather than replacing the text, so clicking "ab" and
                    // then "cd" leaves "abcd" after any existing input.
                    callback.fragment.searchInput.append(keyword);
                }
                break;
            }
            
            case 4: {
                // Handle movie card click
                MovieListAdapter adapter = (MovieListAdapter)target;
                VodMovie movie = (VodMovie)extra;
                // Unlike mode 3, there is no null check, so the adapter's listener must be a
                // non-null CallbackHolder.
                CallbackHolder callback = (CallbackHolder)adapter.listener;
                SearchFragment fragment = callback.fragment;
                BaseActivity activity = (BaseActivity)fragment.getActivity();
                MovieDetailFragment detailFragment = new MovieDetailFragment(movie);
                activity.changeFragmentAnim(detailFragment);
                // Stores the grid as the search fragment's focusedView once the detail screen is
                // pushed.
                fragment.focusedView = fragment.compactNarrowGrid;
                break;
            }
            
            case 5: {
                // Open movie details, tagging the movie with the selected kind
                KindPresenter presenter = (KindPresenter)target;
                VodMovie movie = (VodMovie)extra;
                KindPresenter.KindListener listener = presenter.listener;
                if (listener != null) {
                    KindFilterHandler handler = (KindFilterHandler)listener;
                    MoviesFragment fragment = handler.fragment;
                    // Leaves before any cast when the activity is not a BaseActivity; a null
                    // activity also fails instanceof and exits here.
                    if (!(fragment.getActivity() instanceof BaseActivity)) {
                        break;
                    }
                    int kindIndex = fragment.selectedKindIndex.get();
                    // Only an index inside kindAdapter tags the movie; with -1, or an index equal
                    // to the size, the movie is opened untagged.
                    if (kindIndex >= 0 && kindIndex < fragment.kindAdapter.size()) {
                        VodKind kind = (VodKind) fragment.kindAdapter.get(kindIndex);
                        String kindName = kind.getName();
                        // The kind name is added to the movie before the detail fragment is built
                        // from it.
                        movie.addReMark(kindName);
                    }
                    BaseActivity activity = (BaseActivity)fragment.getActivity();
                    MovieDetailFragment detailFragment = new MovieDetailFragment(movie);
                    activity.changeFragmentAnim(detailFragment);
                    // Stores the compact list as the fragment's lastClickedView.
                    fragment.lastClickedView = fragment.compactMovieList;
                }
                break;
            }

            // Every mode not matched above, not only one specific value, is treated as a
            // voice-result click.
            default: {
                // Handle voice search result click
                VoiceResultPresenter presenter = (VoiceResultPresenter)target;
                VodMovie movie = (VodMovie)extra;
                VoiceCallbackHolder callback = (VoiceCallbackHolder)presenter.listener;
                VoiceSearchResultFragment fragment = callback.fragment;
                BaseActivity activity = (BaseActivity)fragment.getActivity();
                MovieDetailFragment detailFragment = new MovieDetailFragment(movie);
                activity.changeFragmentAnim(detailFragment);
                // Stores the result list as the voice fragment's focusedView.
                fragment.focusedView = fragment.recyclerView;
                break;
            }
        }
    }
}
