package com.zb.kiddoodle.base;

/**
 * Lifecycle events that BaseActivity forwards to the delegate from createDelegate().
 */
public interface ActivityCallbacks {
    void onFirstResume();

    void onResume();

    void onPause();

    void onDestroy();
}
