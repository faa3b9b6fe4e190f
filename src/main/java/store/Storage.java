/*
 * Three aliases that all return AccountClient.instance(), so every caller reaches the same account
 * hub whichever name it uses.
 */
package store;

import account.AccountClient;

/**
 * Where the screens find the account hub.
 */
public class Storage {
    public static AccountClient instance() {
        return AccountClient.instance();
    }

    public static AccountClient get() {
        return AccountClient.instance();
    }

    public static AccountClient current() {
        return AccountClient.instance();
    }
}
