/*
 * Exercises the click-URL classifier, the ad-response parser and the landing-page activity under
 * Robolectric. Each click goes through the ClickHandler from ServiceRegistry with fixed advertiser
 * and cookie arguments. The intent a click launches is read back from the application's queue of
 * started intents, so each launching click is followed by one read to keep later reads aligned.
 * The second test sets AdParameters through its static setters and turns on Robolectric's activity
 * checks before its last clicks. The landing-page test builds RhythmVideoActivity from an intent
 * carrying a registered RhythmVideoView, then drives its WebViewClient, buttons and back key
 * directly.
 */
package com.qualara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualara.sdk.ClickHandler.ClickResult;
import com.qualara.sdk.ClickHandler.ClickType;
import com.qualara.sdk.video.RhythmVideoActivity;
import com.qualara.sdk.video.RhythmVideoView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClickAndPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClickHandler clicks = ServiceRegistry.instance.get(ClickHandler.class);

    private ClickResult click(String url) {
        return clicks.handleClickUrl(url, app, "adv", "cookie");
    }

    /**
     * Each call removes and returns the oldest started intent, or null when none is left.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickUrlsAreClassifiedAndStartTheirActivity() {
        // An SDK command URL: cmd picks the action, tel becomes the tel: data of the started
        // intent, and label is copied to the result.
        ClickResult call = click("http://rhythm.sdk/?cmd=call&tel=555-1234&label=Call");
        assertEquals(ClickType.clickCall, call.action);
        assertEquals("Call", call.label);
        assertEquals("tel:555-1234", started().getDataString());
        // A bare number with no scheme is also taken as a call and opens the dialer.
        assertEquals(ClickType.clickCall, click("555-1234").action);
        assertEquals(Intent.ACTION_DIAL, started().getAction());

        assertEquals(ClickType.clickMarketplace, click("market://details?id=game").action);
        assertEquals("market://details?id=game", started().getDataString());
        // The market check comes before the video suffix.
        assertEquals(ClickType.clickMarketplace, click("http://market.android.com/clip.mp4").action);
        // Discards this click's intent so that the next read yields the mail intent.
        started();

        ClickResult video = click("http://media.example/clip.mp4");
        assertEquals(ClickType.clickVideo, video.action);
        // Video and audio clicks start no activity, since the next read after them yields the mail
        // intent.
        assertTrue(video.autoClose);
        assertTrue(video.view instanceof RhythmVideoView);
        assertEquals(ClickType.clickAudio, click("http://rhythm.sdk/?cmd=audio&url=http%3A%2F%2Fm.example%2Fa.mp3").action);

        ClickResult mail = click("mailto:ann@example.com?subject=Hi");
        assertEquals(ClickType.clickEmail, mail.action);
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals(ClickType.clickWebcal, click("webcal://cal.example/x.ics").action);
        // rmb=1 sends an ordinary http link to the browser through an intent.
        assertEquals(ClickType.openBrowser, click("http://shop.example/?rmb=1").action);
        assertEquals("http://shop.example/?rmb=1", started().getDataString());
        ClickResult plain = click("http://shop.example/page");
        assertEquals(ClickType.clickUrl, plain.action);
        assertTrue(plain.success);
        // A plain link succeeds without starting any activity.
        assertNull(started());
    }

    @Test
    public void sdkCommandsAndFailures() {
        assertEquals(ClickType.dismiss, click("http://rhythm.sdk/?cmd=dismiss").action);
        assertEquals(ClickType.hideDone, click("http://rhythm.sdk/?cmd=done&hide=yes").action);
        assertEquals(ClickType.showDone, click("http://rhythm.sdk/?cmd=done").action);
        // With no app id and test mode off, the interactive-video command is refused with action
        // none.
        AdParameters.setAppId(null);
        AdParameters.setTestMode(false);
        assertEquals(ClickType.none, click("http://rhythm.sdk/?cmd=ivideo").action);
        AdParameters.setAppId("app-1");
        // Once an app id is set the same command is accepted, and autoclose=no turns auto-close
        // off.
        ClickResult ivideo = click("http://rhythm.sdk/?cmd=ivideo&autoclose=no");
        assertEquals(ClickType.clickInteractiveVideo, ivideo.action);
        assertFalse(ivideo.autoClose);

        ClickResult unknown = click("http://rhythm.sdk/?cmd=dance");
        assertEquals(ClickType.none, unknown.action);
        assertFalse(unknown.success);
        // A call command without tel fails rather than dialing.
        ClickResult noNumber = click("http://rhythm.sdk/?cmd=call");
        assertEquals(ClickType.none, noNumber.action);
        assertFalse(noNumber.success);

        // From here starting an activity that no registered activity resolves throws, so the mail
        // and browser launches below fail.
        shadowOf(app).checkActivities(true);
        ClickResult noMail = click("mailto:ann@example.com");
        assertEquals(ClickType.clickEmail, noMail.action);
        assertFalse(noMail.success);
        // A failed browser launch gives action none and autoClose false, unlike a failed mail
        // launch, which keeps clickEmail.
        ClickResult noBrowser = click("http://shop.example/?rmb=1");
        assertEquals(ClickType.none, noBrowser.action);
        assertFalse(noBrowser.autoClose);
    }

    @Test
    public void adResponsesAreParsedAndWalked() throws Exception {
        String xml = "<adresponse requestId=\"r2\" session-url=\"http://s.example/\">"
                + "<ad id=\"a1\" url=\"http://m.example/1.mp4\" duration=\"2.5\"/>"
                + "<content id=\"c1\" url=\"http://m.example/c\" title=\"Song\" duration=\"3\"/>"
                + "<ad id=\"a2\" url=\"http://m.example/2.mp4\"/></adresponse>";
        // The content element is kept in the same list as the ads, as the middle of three entries.
        AdResponse response = (AdResponse) new AdResponseHandler().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("r2", response.requestId);
        assertEquals("http://s.example/", response.url);
        assertFalse(response.direct);
        assertEquals(3, response.ads.size());
        // Durations are read as seconds: 2.5 becomes 2500 ms.
        assertEquals(2500, response.getCurrentAd().duration);
        assertEquals("Song", ((Content) response.getAd(1)).title);
        // totalDuration is private, so reflection reads it: 2500 for a1, plus 3000 for the
        // content, plus 0 for a2, which has no duration, gives 5500.
        Field total = AdResponse.class.getDeclaredField("totalDuration");
        total.setAccessible(true);
        assertEquals(5500, total.getInt(response));

        // advance moves the index from 0 to 1 to 2, then returns false at the last entry without
        // moving.
        assertTrue(response.advance());
        assertTrue(response.advance());
        assertEquals("a2", response.getCurrentAd().id);
        assertFalse(response.advance());
        assertEquals("a2", response.getCurrentAd().id);
        // Indexes outside 0..2 give null rather than throwing.
        assertNull(response.getAd(3));
        assertNull(response.getAd(-1));

        AdResponse direct = (AdResponse) new AdResponseHandler().parse(new ByteArrayInputStream(
                AdServerClientTest.XML_AD.getBytes(StandardCharsets.UTF_8)));
        assertTrue(direct.direct);
        assertEquals("http://landing.example/", direct.url);
    }

    /**
     * The view is registered with PayloadRegistry and its key passed as ipckey so that the
     * activity can look it up; setup takes the activity to resumed and visible.
     */
    private ActivityController<RhythmVideoActivity> landingPage(String url) {
        RhythmVideoView video = new RhythmVideoView(app);
        Intent intent = new Intent(app, RhythmVideoActivity.class)
                .putExtra("ipckey", PayloadRegistry.registerPayload(video))
                .putExtra("url", url)
                .putExtra("backgroundColor", Color.BLUE)
                .putExtra("channelNum", 4)
                .putExtra("contentNum", 9);
        return Robolectric.buildActivity(RhythmVideoActivity.class, intent).setup();
    }

    @Test
    public void theLandingPageLoadsItsIntentAndBlocksNonClickUrls() {
        RhythmVideoActivity activity = landingPage("http://landing.example/").get();
        RhythmVideoLandingPage page = activity.landingPage;
        assertEquals("http://landing.example/", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(4, page.channelNum);
        assertEquals(9, page.contentNum);
        assertTrue(page.videoView != null);

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // A page that starts on a non-http scheme is replaced by about:blank.
        client.onPageStarted(page.webView, "market://details?id=game", null);
        assertEquals("about:blank", shadowOf(page.webView).getLastLoadedUrl());
        client.onPageFinished(page.webView, "about:blank");
        // http links stay in the WebView (false); tel links are taken over (true) and open the
        // dialer.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "http://landing.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:555"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(page.webView).setCanGoBack(true);
        // View 100 goes back in the page history while the WebView can go back.
        activity.findViewById(100).performClick();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        // The back key is consumed and goes back while history remains; only with no history does
        // it finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page.webView).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        RhythmVideoActivity closed = landingPage("http://landing.example/").get();
        // View 101 finishes the activity.
        closed.findViewById(101).performClick();
        assertTrue(closed.isFinishing());
    }
}
