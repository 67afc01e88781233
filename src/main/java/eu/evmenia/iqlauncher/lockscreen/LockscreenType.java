/*
 * Lockscreen designs chosen by preference, plus CLOSE_NO_PASSWORD, a marker for closing without
 * the password prompt.
 */
package eu.evmenia.iqlauncher.lockscreen;

public enum LockscreenType {
    IMAGE,
    SLIDESHOW,
    GPIO,
    VISION_APP,
    VISION_NATIVE,
    CLOSE_NO_PASSWORD
}
