/*
 * The programmes arrive in a SparseArray keyed by int; callers must handle a null argument.
 */
package callbacks;

import android.util.SparseArray;

import com.models.live.datas.EpgObj;

/**
 * Gets one channel's programmes for one date, by index; null when they could not be loaded.
 */
public interface OnEpgListener {
    void onEpgLoaded(SparseArray<EpgObj> epgs);
}
