/*
 * Builds the home screen's kind rows once and emits them as one adapter, and also writes each
 * received value into the host's title view. subscribe completes without emitting when
 * host.kindsBuilt is already set. Otherwise it assembles a first row (a history entry, up to two
 * parent kinds and a search entry) and a second row holding the remaining parent kinds. It passes
 * each non-empty row to HomeFragment.addRow, which fills holders, then copies the holders into the
 * adapter. kindsBuilt is set only just before emitting.
 */
package app.home;

import com.prinolix.db.datas.VodKind;
import com.prinolix.helpers.KindHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import presenter.KindPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;

public final class KindLoader implements ObservableOnSubscribe<ArrayObjectAdapter>, Consumer<Object> {

    public final HomeFragment host;

    public KindLoader(HomeFragment host) {
        this.host = host;
    }

    @Override
    public void subscribe(ObservableEmitter<ArrayObjectAdapter> emitter) {
        // The flag is set only after a full build that was not disposed, so a build cancelled
        // midway runs again on the next subscription.
        if(host.kindsBuilt) {
            emitter.onComplete();
            return;
        }

        // 分类
        ArrayObjectAdapter items = new ArrayObjectAdapter(new KindPresenter(0));
        ArrayList<Object> holders = new ArrayList<>();

        // Background and icon ids are paired by the same index j, so an entry always gets the bg
        // and icon at matching positions; j wraps to 0 once it reaches the array length.
        final int[] bgResId = {
                R.drawable.kind_bg_5, R.drawable.kind_bg_3,
                R.drawable.kind_bg_4, R.drawable.kind_bg_2,
                R.drawable.kind_bg_6, R.drawable.kind_bg_5,
                R.drawable.kind_bg_2, R.drawable.kind_bg_7,
                R.drawable.kind_bg_8, R.drawable.kind_bg_3,
                R.drawable.kind_bg_9, R.drawable.kind_bg_1
        };
        final int[] iconResId = {
                R.drawable.kind_icon_1, R.drawable.kind_icon_4,
                R.drawable.kind_icon_1, R.drawable.kind_icon_3,
                R.drawable.kind_icon_5, R.drawable.kind_icon_4,
                R.drawable.kind_icon_7, R.drawable.kind_icon_6,
                R.drawable.kind_icon_8, R.drawable.kind_icon_9,
                R.drawable.kind_icon_10, R.drawable.kind_icon_2
        };

        List<VodKind> pKinds = KindHelper.Ins().getPKinds();
        int count = pKinds.size();
        ArrayList<VodKind> firstKinds = new ArrayList<>(2);
        ArrayList<VodKind> secondKinds = new ArrayList<>(2);

        // i walks pKinds and j walks the resource arrays, one ahead because the history entry
        // takes index 0. With 5 parent kinds, kinds 0 and 1 use 1 and 2, search uses 3, and kinds
        // 2 to 4 use 4, 5 and 6.
        int i = 0, j = 1;
        VodKind current, aKind;

        current = new VodKind();
        current.setName(host.getString(R.string.kind_name_history));
        current.setUiName(host.getString(R.string.kind_ui_history));
        current.setTypeId(host.getString(R.string.kind_type_history));
        current.setStatus(2);
        current.setBgResId(bgResId[0]);
        current.setIconResId(iconResId[0]);
        current.setPresenter(host.kindPresenter);
        firstKinds.add(current);

        // 前两个父分类放入第一行
        for (i = 0; i < count && i < 2; i++, j++) {
            current = pKinds.get(i);
            if (j >= bgResId.length) j = 0;
            current.setBgResId(bgResId[j]);
            current.setIconResId(iconResId[j]);
            current.setPresenter(host.kindPresenter);
            firstKinds.add(current);
        }

        current = new VodKind();
        current.setName(host.getString(R.string.kind_name_search));
        current.setUiName(host.getString(R.string.kind_ui_search));
        current.setTypeId(host.getString(R.string.kind_type_search));
        current.setStatus(2);
        current.setBgResId(bgResId[j]);
        current.setIconResId(iconResId[j]);
        current.setPresenter(host.kindPresenter);
        firstKinds.add(current);
        j++;

        // 其余父分类放入第二行
        for (; i < count; i++, j++) {
            aKind = pKinds.get(i);
            if (j >= bgResId.length) j = 0;
            aKind.setBgResId(bgResId[j]);
            aKind.setIconResId(iconResId[j]);
            // Second-row kinds get the grid presenter while first-row entries use kindPresenter;
            // addRow receives the matching presenter for each row.
            aKind.setPresenter(host.kindGridPresenter);
            secondKinds.add(aKind);
        }

        // firstKinds always holds at least the history and search entries, so this row is always
        // added.
        if(!firstKinds.isEmpty()) HomeFragment.addRow(host, firstKinds, host.primaryRowPresenter, host.kindPresenter, holders);
        if(!secondKinds.isEmpty()) HomeFragment.addRow(host, secondKinds, host.secondaryRowPresenter, host.kindGridPresenter, holders);

        // j is reused as the holder count. Disposal is checked before each add, so a cancelled
        // subscriber gets neither items nor completion.
        for (i = 0, j = holders.size(); i < j; i++) {
            if (emitter.isDisposed()) {
                return;
            }
            items.add(holders.get(i));
        }

        if (emitter.isDisposed()) return;
        host.kindsBuilt = true;
        emitter.onNext(items);
        emitter.onComplete();
    }

    @Override
    public void accept(Object val) {
        // The value must be a String, or the cast throws ClassCastException.
        host.titleView.setText((String) val);
    }
}
