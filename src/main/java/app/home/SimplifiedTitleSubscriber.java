package app.home;

import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills fragment.searchParams from the search box. Emits true when there is a query to run and
 * completes without a value when there is none.
 */
public final class SimplifiedTitleSubscriber implements ObservableOnSubscribe<Boolean> {
    public final SearchFragment fragment;
    public final boolean nextPage;

    public SimplifiedTitleSubscriber(final SearchFragment fragment, boolean nextPage) {
        this.fragment = fragment;
        this.nextPage = nextPage;
    }

    @Override
    public final void subscribe(final ObservableEmitter<Boolean> emitter) {
        boolean hasQuery = true;
        // When nextPage is true, searchParams is left as it is and true is emitted.
        if (!nextPage) {
            String titleOriginal = null;
            int queryType = 2;
            if (fragment.searchInput.getText().toString().length() > 0) {
                // convert traditional characters of the input to simplified ones
                titleOriginal = ChineseConverter.convert(fragment.searchInput.getText().toString(),
                        ConversionType.T2S,
                        fragment.getContext());
                // Any character in U+4E00..U+9FA5 keeps the converted text as typed and sets
                // queryType 1. Otherwise each character is lowercased.
                Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
                Matcher m = p.matcher(titleOriginal);


                if (m.find()) {
                    queryType = 1;
                } else {
                    // lowercase each character, mapped through the query table unless the first tab is selected
                    String repackageTitle = "";
                    char[] queryChar = titleOriginal.toCharArray();

                    for (int i = 0; i < queryChar.length; i++) {
                        if (fragment.firstTabSelected) {
                            repackageTitle += String.valueOf(queryChar[i]).toLowerCase();
                        } else {
                            // A character with no entry in queryParams is kept as typed.
                            repackageTitle += (fragment.queryParams.getOrDefault(String.valueOf(queryChar[i]), String.valueOf(queryChar[i]))).toLowerCase();
                        }
                    }

                    titleOriginal = repackageTitle;
                }
            } else {
                // Empty input with an earlier query still sets keyword to null with queryType 2.
                // With no earlier query, the emitter completes without emitting.
                queryType = 2;
                if (fragment.searchParams.keyword == null) {
                    hasQuery = false;
                }
            }
            if (hasQuery) {
                fragment.searchParams.keyword = titleOriginal;
                fragment.searchParams.keywordSet = true;
                fragment.searchParams.keywordKind = queryType;
                fragment.searchParams.o = 2;
                fragment.searchParams.page = 1;
            }
        }

        if (!emitter.isDisposed()) {
            if (hasQuery) {
                emitter.onNext(hasQuery);
            } else {
                emitter.onComplete();
            }
        }

    }
}
