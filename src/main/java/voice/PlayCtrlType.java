/*
 * Code switches on the ordinals, so reordering or inserting constants changes which control is
 * meant; add new constants only at the end.
 */
package voice;

/**
 * The play controls a spoken command names. The code switches on the ordinals: 9 the next
 * channel (up), 10 the previous one (down).
 */
public enum PlayCtrlType {
    CTRL_UNKNOWN,
    CTRL_PLAY,
    CTRL_PAUSE,
    CTRL_STOP,
    CTRL_FORWARD,
    CTRL_BACKWARD,
    CTRL_VOLUME_UP,
    CTRL_VOLUME_DOWN,
    CTRL_MUTE,
    CTRL_NEXT,
    CTRL_PREV
}
