/*
 * Code switches on the ordinals, so new constants belong at the end and the existing order must
 * not change.
 */
package voice;

/**
 * The screens a voice command can open. The names are the first field of the entries of
 * app_name_package_arr, and the code switches on the ordinals: 1 live, 2 VOD, 3 playback.
 */
public enum AppType {
    UNKNOWN,
    LIVE,
    VOD,
    PLAYBACK
}
