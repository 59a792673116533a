package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elmelia.client.android.AdConfig.AdSettings;
import com.elmelia.client.android.AdUtils.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the current ad of its type from the ad store in a VideoPlayer, with the ad's Talk2Me page
 * over it once the video is done. Without a current ad it reports noAdsAvailable and finishes.
 */
final class AdTypeHelper extends AdHandler {

    VideoPlayer player;
    AdController.ControllerListener page;
    private View pageView;
    private String videoUrl;

    AdTypeHelper(final Activity activity, final AdType adType, final String demoType) {
        super(activity, adType);
        AdSettings settings = readCurrentAd();
        if (videoUrl == null) {
            VDO.noAdsAvailable(adType.code, VDO.ERROR_NO_ADS);
            activity.finish();
            return;
        }
        player = new VideoPlayer(activity);
        player.onCompletionListener = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                pageView.setVisibility(View.VISIBLE);
            }
        };
        Talk2MeView talk2Me = new Talk2MeView(activity, new AdController(settings, new Runnable() {
            public void run() {
                replay();
            }
        }));
        page = talk2Me;
        pageView = talk2Me.getView();
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(player);
        layout.addView(pageView);
        activity.setContentView(layout);
        player.play(videoUrl);
    }

    /** Reads the first current ad of this type: its video into videoUrl, its pages and trackings into the settings. */
    private AdSettings readCurrentAd() {
        AdSettings settings = new AdSettings();
        AdDatabase database = new AdDatabase(activity).open();
        try {
            Cursor ads = database.getCurrentAds(adType, false);
            if (ads == null) {
                return settings;
            }
            if (ads.moveToFirst()) {
                String localFile = ads.getString(ads.getColumnIndexOrThrow(AdDatabase.ADS_COLUMN_LOCALFILE));
                videoUrl = new File(localFile).exists()
                        ? localFile : ads.getString(ads.getColumnIndexOrThrow(AdDatabase.ADS_COLUMN_FILEURL));
                settings.homeUrl = ads.getString(ads.getColumnIndexOrThrow(AdDatabase.ADS_COLUMN_CAMPAIGNURL));
                settings.talk2meUrl = ads.getString(ads.getColumnIndexOrThrow(AdDatabase.ADS_COLUMN_TALKTOMEURL));
                Cursor trackings = database.getTrackings(ads.getLong(ads.getColumnIndexOrThrow(AdDatabase.ADS_COLUMN_ID)));
                while (trackings.moveToNext()) {
                    ViewIds type = ViewIds.valueOf(trackings.getString(trackings.getColumnIndexOrThrow(AdDatabase.ADTRACKINGS_COLUMN_TYPE)));
                    List<String> urls = settings.trackingUrls.get(type);
                    if (urls == null) {
                        urls = new ArrayList<String>();
                        settings.trackingUrls.put(type, urls);
                    }
                    urls.add(trackings.getString(trackings.getColumnIndexOrThrow(AdDatabase.ADTRACKINGS_COLUMN_URL)));
                }
                trackings.close();
            }
            ads.close();
        } finally {
            database.close();
        }
        return settings;
    }

    /** The page's replay: the video again from its start, the page hidden. */
    void replay() {
        pageView.setVisibility(View.GONE);
        player.seekTo(0);
        player.start();
    }

    @Override
    Dialog createDialog(int id) {
        return page != null ? page.createDialog(id) : null;
    }

    /** The screen is closing: the ad counts as shown, and the player is let go. */
    @Override
    void showAd() {
        if (player != null) {
            VDO.adShown(adType.code);
            player.release();
        }
    }

    @Override
    void pauseAd() {
        if (player != null) player.pause();
    }

    @Override
    void resumeAd() {
        if (player != null) player.start();
    }

    /** The screen shows again: a video that had not ended plays on, its page hidden. */
    @Override
    void hideAd() {
        if (pageView != null && player.state != VideoPlayer.STATE_COMPLETED) {
            pageView.setVisibility(View.GONE);
            player.start();
        }
    }

    @Override
    boolean handleKey(int keyCode, KeyEvent msg) {
        return page != null && page.handleBackKey(keyCode, msg);
    }
}
