/*
 * Callback contract for being notified when the app moves to the background.
 */
package com.weltenia.android.listener;

/**
 * Told when the app leaves the foreground.
 */
public interface BackgroundListener {

    void movedToBackground();
}
