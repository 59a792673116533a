package com.elmelia.client.android;

import android.app.Dialog;
import android.view.KeyEvent;

import com.elmelia.client.android.AdConfig.AdSettings;

/**
 * Gives an ad's page its settings and takes the page's events.
 */
final class AdController {

    /** The page asks for the ad to be played again. */
    static final int EVENT_REPLAY = 16;

    /** What the screen hands on to the ad's page. */
    interface ControllerListener {
        Dialog createDialog(int id);

        boolean handleBackKey(int keyCode, KeyEvent event);
    }

    private final AdSettings settings;
    private final Runnable replay;

    AdController(AdSettings settings, Runnable replay) {
        this.settings = settings;
        this.replay = replay;
    }

    AdSettings getSettings() {
        return settings;
    }

    void handleEvent(int event) {
        if (event == EVENT_REPLAY) {
            replay.run();
        }
    }
}
