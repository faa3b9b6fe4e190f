/*
 * Static state shared across the live screens. kindChals is not a copy but the same object as
 * ChannelCache.groups, so a change made through either is seen by both. The private constructor
 * keeps the class from being instantiated.
 */
package app.live.data;

import com.models.live.datas.Chal;
import com.models.live.datas.Kind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cache.ChalCache;
import channel.ChannelCache;

/**
 * The live data of the last channel load (kinds, kinds by tag, channels by kind) and the live
 * menu's selection.
 */
public final class LiveState {
    public static final ChalCache kindChals = ChannelCache.groups;
    public static final List<Kind> kinds = new ArrayList<>();
    public static final Map<String, List<Kind>> tagKinds = new HashMap<>();
    public static int kindIndex;
    public static int chalIndex;
    public static int curKindIndex;
    public static Chal curChal;

    private LiveState() {
    }
}
