/*
 * A single static ChalCache shared by all callers; the class cannot be instantiated.
 */
package channel;

import cache.ChalCache;

/**
 * The channel lists by kind name that the last channel load gave, for every screen.
 */
public final class ChannelCache {
    public static final ChalCache groups = new ChalCache();

    private ChannelCache() {
    }
}
