/*
 * Loads the kind list for the fragment and reacts when loading finishes. subscribe gives each kind
 * from KindHelper a content layout type taken from resource name lists, puts built-in kinds in
 * front and emits the list once. accept hides the loading indicator and, on success, marks rows
 * ready and replays the selection callback for the current row.
 */
package app.home;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prinolix.db.datas.VodKind;
import com.prinolix.helpers.KindHelper;

import java.util.Arrays;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public final class KindsLoadObserver implements Consumer<Boolean>, ObservableOnSubscribe<List<VodKind>> {
    public final ChalListFragment fragment;

    public KindsLoadObserver(ChalListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Boolean succ) {
        if (fragment.loadingView != null) {
            fragment.loadingHandler.stop();
            fragment.loadingView.setVisibility(View.GONE);
        }

        if (succ) {
            fragment.rowsReady = true;
            // rowsReady lets both row loaders append their extra rows from now on. The selection
            // callback is called by hand with the currently selected position so the listener acts
            // on it now, with selected set first; a position below 0 means nothing is selected and
            // skips the call. The view holder can be null if that position is not laid out.
            int selIdx = fragment.rowsGrid.getSelectedPosition();
            if (selIdx >= 0 && fragment.rowSelectionListener != null) {
                fragment.rowSelectionListener.selected = true;
                RecyclerView.ViewHolder vh = fragment.rowsGrid.findViewHolderForAdapterPosition(selIdx);
                fragment.rowSelectionListener.onChildViewHolderSelected(fragment.rowsGrid, vh, selIdx, 0);
            }
        }
    }

    @Override
    public void subscribe(ObservableEmitter<List<VodKind>> em) {
        // If the fragment's adapter already holds rows, the stream completes without emitting a
        // list, so no reload happens.
        if (fragment.rowAdapter.size() > 0) {
            if (!em.isDisposed())
                em.onComplete();
            return;
        }
        Resources res = fragment.getResources();
        List<String> special2Kinds = Arrays.asList(res.getStringArray(R.array.spc_kinds_infinite));
        List<String> precompiledKinds = Arrays.asList(res.getStringArray(R.array.precompiled_kinds));
        List<VodKind> localKinds = KindHelper.Ins().getPKinds();
        int size = localKinds.size();
        if (size > 0) {
            // Names are checked against spc_kinds_infinite first, so a name in both lists gets
            // type 2; unmatched kinds get type 1.
            for (int i = 0; i < size; i++) {
                VodKind kind = localKinds.get(i);
                String kindName = kind.getName();
                if (special2Kinds.contains(kindName)) {
                    kind.setContentLayoutType(2);
                } else if (precompiledKinds.contains(kindName)) {
                    kind.setContentLayoutType(3);
                } else {
                    kind.setContentLayoutType(1);
                }
            }
            // Built-in kinds are put in front of the loaded ones.
            String[] uiKinds = res.getStringArray(R.array.ui_kinds);
            String[] kindNames = res.getStringArray(R.array.kinds);
            String[] kindTIds = res.getStringArray(R.array.kinds_tids);
            int[] layoutTypes = new int[]{1, 4};
            int builtInCount = Math.min(kindTIds.length, layoutTypes.length);
            // kinds and ui_kinds are read with the same index as kinds_tids, so each must have at
            // least as many entries; built-ins beyond layoutTypes are left out. Inserting at index i
            // keeps the array order: two built-ins take positions 0 and 1.
            for (int i = 0; i < builtInCount; i++) {
                VodKind kind = new VodKind();
                kind.setName(kindNames[i]);
                kind.setUiName(uiKinds[i]);
                kind.setTypeId(kindTIds[i]);
                kind.setStatus(2);
                kind.setContentLayoutType(layoutTypes[i]);
                localKinds.add(i, kind);
            }
        } else {
            // With no loaded kinds, the empty list is emitted as it is, without the built-in
            // kinds.
            em.onNext(localKinds);
            em.onComplete();
            return;
        }

        em.onNext(localKinds);
        em.onComplete();
    }
}
