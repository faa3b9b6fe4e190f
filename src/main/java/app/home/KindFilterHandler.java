/*
 * Drives the movie screen's kind pickers and filter rows through RxJava callbacks, with the
 * integer type choosing which branch each instance runs. The subscribe branches build data from
 * the fragment's state: the primary kind list, the secondary kinds with an added leading entry,
 * the area, language, year and section filter rows with their total height, or subtitle text
 * joined from the chosen filters. The accept branches put such results into the fragment's
 * adapters and grids or show the subtitle, and on error hide loading and cancel the movies task.
 * Branches share nothing but the fragment's fields, so an accept branch reads values that a
 * subscribe branch stored there, such as selectedKindIndex or filterRowsHeight.
 */
package app.home;

import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.ObservableEmitter;
import requests.MovieScanRequest;
import io.reactivex.ObservableOnSubscribe;
import com.prinolix.utils.VodTagHelper;
import store.Storage;
import app.ui.leanback.KindPresenter;
import com.renbevia.R;
import com.prinolix.db.datas.VodKind;
import com.prinolix.helpers.KindHelper;

import java.util.List;

/**
 * apply ignores type, while subscribe and accept each branch on it, so one instance runs one
 * subscribe branch and one accept branch, picked together by type.
 */
public final class KindFilterHandler implements ObservableOnSubscribe, Consumer, Function, KindPresenter.KindListener {

    // Selects which of the fragment's callbacks this instance performs.
    public final int type;
    /**
     * Every branch reads and writes state only through this fragment, so instances of different
     * types communicate through its fields: selectedKindIndex, selectedRowIndex, selectedRowKind,
     * the per-row maps and filterRowsHeight.
     */
    public final MoviesFragment fragment;

    public KindFilterHandler(MoviesFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    /**
     * obj is cast to the shape its branch expects: a List for 1 and 7, a Throwable for 3, an
     * ItemBridgeAdapter for 5 and a StringBuilder for any other type, so a value of another shape
     * throws ClassCastException.
     */
    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 1: {
                List secondaryKinds = (List) obj;
                // The old secondary kinds are cleared before the new list is inserted at 0, so the
                // adapter holds exactly the emitted list before the wrapper is set on the grid.
                fragment.kindItemsAdapter.clear();
                fragment.kindItemsAdapter.addAll(0, secondaryKinds);
                fragment.secondaryKindGrid.setAdapter(fragment.kindItemsWrapper);
                // Focus is posted rather than applied at once, so it runs on a later pass of the
                // UI message loop, after this rebinding.
                fragment.secondaryKindGrid.post(new FocusRunnable(fragment, 2));
                if (fragment.movieStatusListener != null) {
                    // Passes the row index that subscribe case 0 stored, with a null item.
                    fragment.movieStatusListener.onItemSelected(null, fragment.selectedRowIndex.get());
                    return;
                }
                return;
            }
            case 3: {
                Throwable th = (Throwable) obj;
                // On error the loading indicator is hidden and the running movies task is
                // cancelled.
                fragment.hideLoading();
                fragment.cancelMoviesTask();
                return;
            }
            case 5: {
                ItemBridgeAdapter adapter = (ItemBridgeAdapter) obj;
                fragment.filterRowsGrid.setAdapter(adapter);
                ViewGroup.LayoutParams lp = fragment.filterRowsGrid.getLayoutParams();
                // filterRowsHeight is the value subscribe case 4 computed for the current row
                // count; writing the params back resizes the grid to hold every row.
                lp.height = fragment.filterRowsHeight.get();
                fragment.filterRowsGrid.setLayoutParams(lp);
                return;
            }
            case 7: {
                List primaryKinds = (List) obj;
                fragment.kindAdapter.clear();
                fragment.kindAdapter.addAll(0, primaryKinds);
                fragment.primaryKindGrid.setAdapter(fragment.kindWrapper);
                // selectedKindIndex is the position subscribe case 6 found for currentKind in the
                // primary list.
                int pos = fragment.selectedKindIndex.get();
                // pos is -1 when the current kind was not found in the primary list; then nothing is
                // selected.
                if (pos >= 0) {
                    fragment.primaryKindGrid.setSelectedPosition(pos);
                    // The position is set directly and again through a posted runnable, which runs
                    // after the new adapter has been attached.
                    fragment.primaryKindGrid.post(new PositionRunnable(fragment, pos, 1));
                }
                if (pos >= 0 && fragment.kindSelectListener != null) {
                    fragment.kindSelectListener.onItemSelected(null, pos);
                    return;
                }
                return;
            }
            default: {
                StringBuilder sb = (StringBuilder) obj;
                fragment.subtitleView.setText(sb);
                return;
            }
        }
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        switch (this.type) {
            case 0: {
                int pos = fragment.selectedKindIndex.get();
                // An index that is out of range emits nothing; it only completes.
                if (pos < 0 || pos >= fragment.kindAdapter.size()) {
                    emitter.onComplete();
                    return;
                }
                // The list from getCKinds is changed in place: the added entry goes to position 0,
                // shifting each child kind up by one.
                List<VodKind> sections = KindHelper.Ins().getCKinds(fragment.currentKind.getName());
                VodKind firstKind = (VodKind) fragment.kindAdapter.get(pos);
                Resources res = fragment.getResources();
                // The added entry copies noWithChild and the JSON field name and value from the
                // selected primary kind, and starts with status 2 and the statusSource presenter.
                VodKind kind = new VodKind();
                kind.setName(res.getString(R.string.kinds_all));
                kind.setUiName(res.getString(R.string.all_kinds));
                kind.setNoWithChild(firstKind.isNoWithChild());
                kind.setJsonFieldName(firstKind.getJsonFieldName());
                kind.setJsonFieldValue(firstKind.getJsonFieldValue());
                kind.setStatus(2);
                kind.setPresenter(fragment.statusSource);
                sections.add(0, kind);
                // Example: sections [added, A, B] with selectedRowKind B gives index 2, so B gets
                // status 0; if selectedRowKind is not in the list, the added entry gets status 0
                // and index 0 is stored.
                int index = sections.indexOf(fragment.selectedRowKind);
                if (index < 0) {
                    kind.setStatus(0);
                    index = 0;
                } else {
                    sections.get(index).setStatus(0);
                }
                fragment.selectedRowIndex.set(index);
                fragment.selectedRowKind = sections.get(index);
                // The loop starts at 1, so only the added entry keeps statusSource and every child
                // kind gets tagSource.
                int sectionCount = sections.size();
                for (int i = 1; i < sectionCount; i++) {
                    sections.get(i).setPresenter(fragment.tagSource);
                }
                // If disposed, the method returns without emitting or completing.
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onNext(sections);
                emitter.onComplete();
                return;
            }
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            default: {
                // With row 0, the added entry of subscribe case 0, selected, the subtitle lists
                // the filter chosen in each row; otherwise it shows only the selected secondary
                // kind's UI name.
                StringBuilder builder = new StringBuilder();
                if (fragment.selectedRowIndex.get() == 0) {
                    int length = fragment.selectedIndexPerRow.size();
                    for (int i = 0; i < length; i++) {
                        // Rows still at index 0, their header, are skipped; keys run from 0 to
                        // size-1 as case 4 stores them. Example: area at 2 with UI name X,
                        // language at 0 and year at 1 with Y give X·Y·.
                        if (fragment.selectedIndexPerRow.get(i) != 0) {
                            VodKind selectedKind = fragment.selectedKindPerRow.get(i);
                            builder.append(selectedKind.getUiName());
                            builder.append("·");
                        }
                    }
                } else {
                    builder.append(fragment.selectedRowKind.getUiName());
                }
                // One trailing separator is removed, so X·Y· becomes X·Y; an empty result falls
                // back to the kind_all string.
                int length = builder.length();
                if (length > 0) {
                    if (builder.charAt(length - 1) == '·') {
                        builder.deleteCharAt(length - 1);
                    }
                } else {
                    builder.append(fragment.getContext().getString(R.string.kind_all));
                }
                emitter.onNext(builder);
                emitter.onComplete();
                return;
            }
            case 4: {
                int pos = fragment.selectedKindIndex.get();
                if (pos < 0 || pos >= fragment.kindAdapter.size()) {
                    emitter.onComplete();
                    return;
                }
                Resources res = fragment.getResources();
                VodKind firstKind = (VodKind) fragment.kindAdapter.get(pos);
                // All three are cleared before rebuilding, so rows from an earlier primary kind do
                // not remain.
                fragment.filterRowAdapter.clear();
                fragment.selectedIndexPerRow.clear();
                fragment.selectedKindPerRow.clear();
                // Card width and row spacing are read here for the grid height computed at the
                // end.
                int cardWidth = (int) res.getDimension(R.dimen.kind_card_width);
                int rowSpacing = (int) res.getDimension(R.dimen.kind_row_spacing);
                KindHelper model = KindHelper.Ins();
                // index serves only as the start position of the section loop below.
                int index = 0;
                List<VodKind> areas = model.getAreaCache(firstKind.getName());
                int areaSize = areas.size();
                // Area and language rows are added only when their cache for the primary kind is
                // non-empty.
                if (areaSize > 0) {
                    ArrayObjectAdapter areaAdapter = new ArrayObjectAdapter(fragment.filterKindSource);
                    // Each row begins with a header entry that has status 0 and an empty JSON
                    // value, followed by the cached kinds, so position 0 in a row is its header.
                    VodKind areaHeader = new VodKind();
                    areaHeader.setName(res.getString(R.string.classify_area));
                    areaHeader.setUiName(areaHeader.getName());
                    areaHeader.setJsonFieldName("area");
                    areaHeader.setJsonFieldValue("");
                    areaHeader.setStatus(0);
                    areaAdapter.add(areaHeader);
                    for (int i = 0; i < areaSize; i++) {
                        areaAdapter.add(areas.get(i));
                    }
                    // If disposed, the method returns without completing, and rows already added
                    // stay in filterRowAdapter.
                    if (emitter.isDisposed()) {
                        return;
                    }
                    fragment.filterRowAdapter.add(areaAdapter);
                    // Using size() as the key keeps selectedKindPerRow and selectedIndexPerRow keyed by
                    // the same row position as filterRowAdapter; the subtitle reads them by that
                    // index.
                    fragment.selectedKindPerRow.put(fragment.selectedKindPerRow.size(), areaHeader);
                    fragment.selectedIndexPerRow.put(fragment.selectedIndexPerRow.size(), 0);
                }
                List<VodKind> langs = model.getLangCache(firstKind.getName());
                int langSize = langs.size();
                if (langSize > 0) {
                    ArrayObjectAdapter langAdapter = new ArrayObjectAdapter(fragment.filterKindSource);
                    VodKind langHeader = new VodKind();
                    langHeader.setName(res.getString(R.string.classify_lang));
                    langHeader.setUiName(langHeader.getName());
                    langHeader.setJsonFieldName("vod_language");
                    langHeader.setJsonFieldValue("");
                    langHeader.setStatus(0);
                    langAdapter.add(langHeader);
                    for (int i = 0; i < langSize; i++) {
                        langAdapter.add(langs.get(i));
                    }
                    if (emitter.isDisposed()) {
                        return;
                    }
                    fragment.filterRowAdapter.add(langAdapter);
                    fragment.selectedKindPerRow.put(fragment.selectedKindPerRow.size(), langHeader);
                    fragment.selectedIndexPerRow.put(fragment.selectedIndexPerRow.size(), 0);
                }
                // The year row is added even when the year cache is empty, so rowCount below is at
                // least 1.
                List<VodKind> years = model.getYearsCache();
                int yearSize = years.size();
                ArrayObjectAdapter yearAdapter = new ArrayObjectAdapter(fragment.filterKindSource);
                VodKind yearHeader = new VodKind();
                yearHeader.setName(res.getString(R.string.classify_year));
                yearHeader.setUiName(yearHeader.getName());
                yearHeader.setJsonFieldName("year");
                yearHeader.setJsonFieldValue("");
                yearHeader.setStatus(0);
                yearAdapter.add(yearHeader);
                for (int i = 0; i < yearSize; i++) {
                    yearAdapter.add(years.get(i));
                }
                if (emitter.isDisposed()) {
                    return;
                }
                fragment.filterRowAdapter.add(yearAdapter);
                fragment.selectedKindPerRow.put(fragment.selectedKindPerRow.size(), yearHeader);
                fragment.selectedIndexPerRow.put(fragment.selectedIndexPerRow.size(), 0);
                List<VodKind> sections = model.getCKinds(firstKind.getName());
                int length = sections.size();
                if (length > 0) {
                    ArrayObjectAdapter sectionAdapter = new ArrayObjectAdapter(fragment.filterKindSource);
                    VodKind sectionHeader = new VodKind();
                    sectionHeader.setName(res.getString(R.string.section_title));
                    sectionHeader.setUiName(sectionHeader.getName());
                    // Unlike the other headers, the section header takes noWithChild and its JSON
                    // field name and value from the primary kind.
                    sectionHeader.setNoWithChild(firstKind.isNoWithChild());
                    sectionHeader.setJsonFieldName(firstKind.getJsonFieldName());
                    sectionHeader.setJsonFieldValue(firstKind.getJsonFieldValue());
                    sectionHeader.setStatus(0);
                    sectionAdapter.add(sectionHeader);
                    while (index < length) {
                        sectionAdapter.add(sections.get(index));
                        index++;
                    }
                    if (emitter.isDisposed()) {
                        return;
                    }
                    fragment.filterRowAdapter.add(sectionAdapter);
                    fragment.selectedKindPerRow.put(fragment.selectedKindPerRow.size(), sectionHeader);
                    fragment.selectedIndexPerRow.put(fragment.selectedIndexPerRow.size(), 0);
                }
                if (emitter.isDisposed()) {
                    return;
                }
                int rowCount = fragment.filterRowAdapter.size();
                // Height is cardWidth per row plus spacing between rows; for example 3 rows, width
                // 100 and spacing 10 give 300 + 20 = 320.
                fragment.filterRowsHeight.set((cardWidth * rowCount) + ((rowCount - 1) * rowSpacing));
                // Emits the wrapper around the rows, which accept case 5 can set on filterRowsGrid
                // together with the height stored above.
                emitter.onNext(fragment.filterRowWrapper);
                emitter.onComplete();
                return;
            }
            case 6: {
                // Primary kinds are loaded only while the grid has no children; otherwise it only
                // completes.
                if (!(fragment.primaryKindGrid.getChildCount() > 0)) {
                    KindHelper model = KindHelper.Ins();
                    List<VodKind> primaryKinds = model.getPKinds();
                    // indexOf gives -1 when currentKind is absent; then no kind is marked and
                    // accept case 7 selects nothing.
                    fragment.selectedKindIndex.set(primaryKinds.indexOf(fragment.currentKind));
                    // Resetting selectedRowIndex to -1 makes a later subtitle build take its else
                    // branch until subscribe case 0 stores a row index.
                    fragment.selectedRowIndex.set(-1);
                    if (fragment.selectedKindIndex.get() >= 0) {
                        primaryKinds.get(fragment.selectedKindIndex.get()).setStatus(0);
                    }
                    if (emitter.isDisposed()) {
                        return;
                    }
                    emitter.onNext(primaryKinds);
                }
                emitter.onComplete();
                return;
            }
        }
    }

    @Override
    public final Object apply(Object obj) {
        // Ignores type: casts obj to MovieScanRequest and returns the VodTagHelper scan result
        // built with Storage.get() and the fragment's context; any other input throws
        // ClassCastException.
        return VodTagHelper.getInstance().scanMovies(Storage.get(), fragment.getContext(), (MovieScanRequest) obj);
    }
}
