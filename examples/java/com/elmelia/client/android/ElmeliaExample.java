/*
 * Initializes the SDK, stores one pre-app ad with its playlist in the ad store, and then opens
 * VDOActivity for that type to check its player and Talk2Me page. The test and the SDK share state
 * through statics and app storage: the listener set on VDO, the API key in shared preferences, and
 * the ad rows. The ad is written and the store closed before the screen is built, because
 * AdTypeHelper reads the current ad from the store.
 */
package com.elmelia.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belsavio.shift.ShiftLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Uses the Elmelia SDK part as an app would: initializes VDO, puts a pre-app ad into the store,
 * starts the video screen for it and shows its Talk2Me page.
 */
@RunWith(RobolectricTestRunner.class)
public class ElmeliaExample {

    public static void main(String[] args) {
        ShiftLauncher.run(ElmeliaExample.class);
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's media player reports a duration of 15000 ms for every source, with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        VDO.setListener(new VDO.AdEventListener() {
            public void adShown(int type) { System.out.println("VDO: ad shown, type " + type); }
            public void noAdsAvailable(int adType, int errorCode) { System.out.println("VDO: no ads for type " + adType); }
        });
        VDO.initialize("example-key", app);
        System.out.println("VDO initialized: " + VDO.isInitialized(app));

        // Times are in seconds since the epoch, so now - 60 and now + 3600 place the present
        // between the two times given to insertAd.
        long now = System.currentTimeMillis() / 1000;
        AdDatabase store = new AdDatabase(app).open();
        long playlist = store.insertPlaylist(now + 3600);
        // AdTypeHelper plays the stored local path only if that file exists; otherwise it falls
        // back to the file URL.
        long ad = store.insertAd(playlist, "channel-1", "net", AdType.preapp.toString(), "http://media.example/pre.mp4", null,
                "http://ad.example/home", now - 60, now + 3600, "/none/pre.mp4", "md5", 1000, 15, null, null, "http://ad.example/talk");
        store.close();
        System.out.println("stored pre-app ad " + ad + " in playlist " + playlist);

        // 44289 is AdType.preapp.code.
        Intent intent = new Intent(app, VDOActivity.class).putExtra("vik_adType", 44289);
        ActivityController<VDOActivity> screen = Robolectric.buildActivity(VDOActivity.class, intent).setup();
        // Idling runs the work the screen posted during setup before the player is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        AdTypeHelper helper = (AdTypeHelper) screen.get().helper;
        System.out.println("video screen playing: " + helper.player.isPlaying() + ", state " + helper.player.state);
        // Calling the completion listener stands for the video ending, which is when AdTypeHelper
        // makes its Talk2Me page visible.
        shadowOf(helper.player.mediaPlayer).invokeCompletionListener();
        Talk2MeView page = (Talk2MeView) helper.page;
        // A visibility of 0 is View.VISIBLE.
        System.out.println("Talk2Me page shown: " + (page.getView().getVisibility() == 0) + ", loaded "
                + ((BrowserView) page.getView()).getWebView().getUrl());
        // Takes the screen through the rest of its lifecycle so it ends the way it would on a
        // device.
        screen.pause().stop().destroy();
    }
}
