/*
 * Extends the platform VideoView to play a URL directly or to play an ad fetched from the ad
 * server. playInteractiveVideoAd sends a video ad request and parses an xml reply with
 * AdResponseHandler. Then, on the main thread, it stores the response and plays its current ad's
 * URL through the same path as playVideoWithoutAd. Errors and replies that are not xml are only
 * logged, so nothing plays.
 */
package com.qualara.sdk.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.qualara.sdk.Ad;
import com.qualara.sdk.AdResponse;
import com.qualara.sdk.AdResponseHandler;
import com.qualara.sdk.AdServerClient;
import com.qualara.sdk.LogUtil;

import java.io.InputStream;

/**
 * Plays a video or audio URL, or the video ad that the ad server picks.
 */
public class RhythmVideoView extends VideoView
{
    boolean fullscreen;
    AdResponse adResponse;

    public RhythmVideoView(Context context)
    {
        super(context);
    }

    public void setFullscreen(boolean fullscreen)
    {
        this.fullscreen = fullscreen;
        // Only turning fullscreen on changes the layout; turning it off keeps whatever layout
        // parameters are already set.
        if (fullscreen) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void playVideoWithoutAd(String url)
    {
        setVideoURI(Uri.parse(url));
        start();
    }

    public void playAudio(String url)
    {
        // Audio goes through the same VideoView path as video.
        playVideoWithoutAd(url);
    }

    /**
     * Asks the ad server for a video ad and plays the response's current ad once it is parsed.
     */
    public void playInteractiveVideoAd(final String advId, final String cookieData)
    {
        new AdServerClient(getContext()).requestAd(new AdServerClient.AdRequest() {
            public String getAdType() { return "video"; }

            public String getUserAgent() { return System.getProperty("http.agent"); }

            // Without an advId no extra query is sent; with advId "a1" the request gets
            // "&advId=a1".
            public String getExtraQuery() { return advId != null ? "&advId=" + advId : null; }

            public void onError(AdServerClient.AdError error) {
                LogUtil.warn("No interactive video ad: %s", error);
            }

            public void onContent(InputStream content, AdServerClient.ContentType type) {
                try {
                    if (type != AdServerClient.ContentType.xml) {
                        LogUtil.warn("Interactive video ad needs xml, got %s", type);
                        return;
                    }
                    final AdResponse response = (AdResponse) new AdResponseHandler().parse(content);
                    // Parsing runs on the thread that delivered the content, and the result is
                    // posted to the main looper because the view may only be touched there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            adResponse = response;
                            // A null response, or an ad without a URL, leaves playback unchanged,
                            // although adResponse is still replaced.
                            Ad ad = response != null ? response.getCurrentAd() : null;
                            if (ad != null && ad.url != null) playVideoWithoutAd(ad.url);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.debugWithCause(e, "Cannot read the interactive video ad");
                }
            }
        });
    }
}
