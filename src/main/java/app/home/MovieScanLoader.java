/*
 * Serves one SearchFragment as four RxJava callbacks. subscribe builds the two keyword tab
 * adapters, accept switches to the tab chosen by the emitted Boolean, apply runs the movie scan,
 * and run tears down. subscribe fills firstTabRows from search_keywords, and fills secondTabRows
 * and queryParams from paired zhuyin key and value arrays. It then emits whether the first tab is
 * selected.
 */
package app.home;

import android.content.res.Resources;

import com.prinolix.utils.VodUtils;

import java.util.ArrayList;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import store.Storage;
import androidx.leanback.widget.ArrayObjectAdapter;

public final class MovieScanLoader implements Action, Consumer, ObservableOnSubscribe, Function {

    public final SearchFragment host;

    public MovieScanLoader(SearchFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Teardown hides the loading ring and cancels the fetch.
        host.hideLoading();
        host.cancelFetch();
    }

    @Override
    public Object apply(Object obj) {
        // The input is ignored; the result is the tag helper's scan over the shared Storage, using
        // whatever searchParams the host holds at call time.
        return host.tagHelper.scanMovies(Storage.instance(),
                host.getContext(), host.searchParams);
    }

    @Override
    public void accept(Object val) {
        SearchFragment.selectTab(host, (Boolean) val);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        Resources res = host.getResources();
        String[] keys = res.getStringArray(R.array.search_keywords);
        int count = keys.length;
        ArrayList<String> keysList = new ArrayList<>(keys.length);
        for (int i = 0; i < count && !emitter.isDisposed(); i++) {
            keysList.add(keys[i]);
        }
        // If disposal interrupts the loop, the adapter is still replaced with the partial list,
        // but nothing is emitted.
        host.firstTabRows = new ArrayObjectAdapter(host.keywordAdapter);
        host.firstTabRows.addAll(0, keysList);

        keys = res.getStringArray(R.array.search_zhuyin_keys);
        String[] vals = res.getStringArray(R.array.search_zhuyin_values);
        count = keys.length;
        keysList = new ArrayList<>(count);
        for (int i = 0; i < count && !emitter.isDisposed(); i++) {
            // Keys and values are paired by index, so search_zhuyin_values must be at least as
            // long as the keys array, or this line throws.
            host.queryParams.put(keys[i], vals[i]);
            keysList.add(keys[i]);
        }
        host.secondTabRows = new ArrayObjectAdapter(host.keywordAdapter);
        host.secondTabRows.addAll(0, keysList);

        // The first tab is selected for every system language except zh-TW, which opens on the
        // zhuyin tab.
        host.firstTabSelected = !VodUtils.getSysLanguage(null).equals("zh-TW");

        if (emitter.isDisposed()) return;
        emitter.onNext(host.firstTabSelected);
        emitter.onComplete();
    }
}
