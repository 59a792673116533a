/*
 * Registers one XML answer for ad type "video" with a local ad server, sets the static ad
 * parameters, requests an ad through AdServerClient and parses the answer with AdResponseHandler.
 * It then passes several click URLs to the ClickHandler found in ServiceRegistry and opens
 * RhythmVideoActivity on a landing URL. The answer arrives through callbacks, so a latch holds the
 * test until onError or onContent counts it down, or until ten seconds pass. AdParameters and
 * ServiceRegistry.instance are static, so their values are shared with every part of the SDK in
 * the process.
 */
package com.qualara.sdk;

import android.app.Application;
import android.content.Intent;

import com.belsavio.shift.ShiftLauncher;
import com.qualara.sdk.video.RhythmVideoActivity;
import com.qualara.sdk.video.RhythmVideoView;

import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RhythmAdServer;

/**
 * Uses the Rhythm SDK part as an app would: sets the ad parameters, asks the (stand-in) ad server
 * for an XML ad and parses it, handles a few click URLs and shows a landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class RhythmExample {

    public static void main(String[] args) {
        ShiftLauncher.run(RhythmExample.class);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RhythmAdServer server = new RhythmAdServer();
        // This is called before any request is made.
        server.pointClientHere(app);
        // The key matches what getAdType returns below, so the request receives this body.
        server.put("video", "text/xml", "<adresponse requestId=\"r1\" url=\"http://landing.example/\">"
                + "<ad id=\"a1\" url=\"http://media.example/one.mp4\" duration=\"15\"/>"
                + "<content id=\"c1\" url=\"http://media.example/song\" title=\"Song\" duration=\"3.5\"/></adresponse>");

        // These setters are static, so the values apply to every later request in the process.
        AdParameters.setAppId("example-app");
        AdParameters.setGender(AdParameters.Gender.female);
        AdParameters.setPostalCode("10001");
        Calendar birthday = Calendar.getInstance();
        // Calendar.set(year, month, day) leaves the time of day as it was when the Calendar was
        // made.
        birthday.set(1990, Calendar.DECEMBER, 24);
        AdParameters.setBirthday(birthday);

        // A count of one means whichever callback fires first releases the await.
        final CountDownLatch done = new CountDownLatch(1);
        new AdServerClient(app).requestAd(new AdServerClient.AdRequest() {
            public String getAdType() { return "video"; }
            public String getUserAgent() { return "example"; }
            public String getExtraQuery() { return null; }

            public void onError(AdServerClient.AdError error) {
                System.out.println("ad request failed: " + error);
                done.countDown();
            }

            public void onContent(InputStream content, AdServerClient.ContentType type) {
                try {
                    // parse returns an untyped result, which is cast to AdResponse here.
                    AdResponse response = (AdResponse) new AdResponseHandler().parse(content);
                    System.out.println("ad response " + response.requestId + " (" + type + "), landing page " + response.url);
                    // The do-while prints the current ad before calling advance, so the first ad
                    // is printed even when advance returns false straight away.
                    do {
                        Ad ad = response.getCurrentAd();
                        System.out.println("  ad " + ad.id + ": " + ad.url + ", " + ad.duration + " ms");
                    } while (response.advance());
                } catch (Exception e) {
                    System.out.println("unreadable ad: " + e);
                }
                // The count-down sits after the try/catch, so a response that cannot be parsed
                // still releases the latch.
                done.countDown();
            }
        });
        // The result of await is ignored, so after ten seconds the test continues whether or not a
        // callback arrived.
        done.await(10, TimeUnit.SECONDS);
        System.out.println("request sent: " + server.requests.get(0));

        ClickHandler clicks = ServiceRegistry.instance.get(ClickHandler.class);
        for (String url : new String[] { "http://rhythm.sdk/?cmd=call&tel=555-0100", "market://details?id=com.belsavio.shift",
                "http://media.example/clip.mp4", "mailto:ann@example.com?subject=Hello", "http://shop.example/" }) {
            // Each URL is handled with the application context, and the result's action and
            // success flag are printed.
            ClickHandler.ClickResult result = clicks.handleClickUrl(url, app, "adv", null);
            System.out.println("click " + url + " -> " + result.action + (result.success ? "" : " (failed)"));
        }

        // The video view is registered and passed by the key registerPayload returns, as the
        // "ipckey" extra, next to the landing URL.
        Intent intent = new Intent(app, RhythmVideoActivity.class)
                .putExtra("ipckey", PayloadRegistry.registerPayload(new RhythmVideoView(app)))
                .putExtra("url", "http://landing.example/");
        RhythmVideoActivity activity = Robolectric.buildActivity(RhythmVideoActivity.class, intent).setup().get();
        System.out.println("landing page shows " + activity.landingPage.webView.getUrl());
        server.stop();
    }
}
