/*
 * Code switches on the ordinals, so reordering or inserting constants changes what each command
 * means; add new constants only at the end.
 */
package voice;

/**
 * What a spoken command means. The code switches on the ordinals: 2 a title query, 3 open an
 * app, 4 a channel by number, 6 not supported here, 8 a play control.
 */
public enum MeanType {
    MEAN_UNKNOWN,
    MEAN_SEARCH,
    MEAN_TITLE,
    MEAN_OPEN,
    MEAN_NUM_SWITCH,
    MEAN_SETTING,
    MEAN_NOT_SUPPORT,
    MEAN_WEATHER,
    MEAN_PLAY_CTRL
}
