package app.home;

import android.content.res.Resources;
import android.view.View;

import com.prinolix.utils.VodUtils;

import java.util.ArrayList;

import functions.Action;
import functions.Consumer;
import functions.Runnable;
import loader.ViewLoader;
import rx.Emitter;
import rx.Source;
import storage.Storage;
import androidx.leanback.widget.a_2;

public final class MovieScanLoader implements Action, Consumer, Source, Runnable {

    public final SearchFragment host;

    public MovieScanLoader(SearchFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Teardown hides both loading indicators and cancels the fetch.
        if(host.loadingView != null) {
            host.loadingView.setVisibility(View.GONE);
        }
        host.hideLoading();
        host.cancelFetch();
    }

    @Override
    public Object apply(Object obj) {
        return host.tagHelper.scanMovies(Storage.get(),
                host.getContext(), host.searchParams);
    }

    @Override
    public void accept(Object val) {
        SearchFragment.selectTab(host, (Boolean) val);
    }

    @Override
    public void subscribe(Emitter e) {
        Resources r = host.getResources();
        String[] keys = r.getStringArray(2130903063);
        int count = keys.length;
        ArrayList<String> keysList = new ArrayList<>(keys.length);
        // Copying stops on cancel, which can leave a partial list.
        for (int i = 0; i < count && !((ViewLoader.LoadCallback) e).isCancelled(); i++) {
            keysList.add(keys[i]);
        }
        host.firstTabRows = new a_2(host.keywordAdapter);
        host.firstTabRows.e(0, keysList);

        keys = r.getStringArray(2130903078);
        String[] vals = r.getStringArray(2130903081);
        count = keys.length;
        keysList = new ArrayList<>(count);
        for (int i = 0; i < count && !((ViewLoader.LoadCallback) e).isCancelled(); i++) {
            // keys and vals are paired by index, so vals must be at least as long as keys.
            host.queryParams.put(keys[i], vals[i]);
            keysList.add(keys[i]);
        }
        host.secondTabRows = new a_2(host.keywordAdapter);
        host.secondTabRows.e(0, keysList);

        // The first tab is selected unless the system language is zh-TW.
        host.firstTabSelected = !VodUtils.getSysLanguage(null).equals("zh-TW");

        ViewLoader.LoadCallback callback = (ViewLoader.LoadCallback) e;
        // A cancelled load delivers nothing, although the tab rows and queryParams have already
        // been replaced.
        if (callback.isCancelled()) return;
        callback.setResult(host.firstTabSelected);
        callback.onComplete();
    }
}
