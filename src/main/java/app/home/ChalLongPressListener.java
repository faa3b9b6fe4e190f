/*
 * One-method callback through which a card passes its Chal on to whoever listens.
 */
package app.home;

import com.models.live.datas.Chal;

/**
 * Told of the channel that a channel card reports (a long press, or a choice through
 * AdapterCallback).
 */
public interface ChalLongPressListener {
    void onChalChosen(Chal chal);
}
