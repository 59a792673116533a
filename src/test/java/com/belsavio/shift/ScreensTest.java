/*
 * Robolectric tests for the screens that Shift's static launch calls open. Each test triggers a
 * launch, takes the intent Shift started, builds the screen from it, and checks what the screen
 * reports back to the game engine, the scores server or the status server. ShiftTestBase supplies
 * the running shift activity, its renderer and the recorded engine calls. noFill switches
 * interstitial fill off after each test.
 */
package com.belsavio.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAnalytics;
import com.admarvel.android.ads.AdMarvelInterstitialAds;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ScoresServer;
import standin.TwitterServer;

/**
 * The screens that the engine opens through the static launch calls, each built from the intent
 * that Shift started.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ShiftTestBase {

    @Before
    public void start() throws Exception {
        startShift();
    }

    @After
    public void noFill() {
        AdMarvelInterstitialAds.fill = false;
    }

    /**
     * Fails unless Shift's next started intent targets the expected screen. It then builds that
     * screen from the same intent and runs it through setup to a resumed, visible state.
     */
    private <T extends Activity> ActivityController<T> launched(Class<T> screen) {
        Intent intent = shadowOf(shift).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void type(EditText box, String text, boolean enter) {
        box.setText(text);
        if (enter) {
            // Both key-down and key-up are sent, so the screen sees a complete Enter press
            // whichever action it listens for.
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }

    @Test
    public void keypadHandsThePseudoToTheEngineOnEnter() {
        // Wi-Fi is shadowed with connection info and switched on; the keypad reads it for its
        // connected flag and MAC address.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:00:00:12:34:56");
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);

        Keypad.launch();
        Keypad keypad = launched(Keypad.class).get();
        assertTrue(Keypad.getIsConnected());
        assertEquals("02:00:00:12:34:56", Keypad.GetMacAddress());

        EditText box = keypad.findViewById(R.id.pseudoTextBox);
        // Text without Enter does nothing. engineCalls() is called here to drop what was recorded
        // so far, so the next check sees only the call made by Enter.
        type(box, "An", false);
        assertFalse(keypad.isFinishing());
        engineCalls();
        // Enter sends the pseudo to the engine, keeps it as Keypad's pseudo and closes the screen.
        type(box, "Ann", true);
        assertEquals("engine: sendPseudo(Ann)\n", engineCalls());
        assertEquals("Ann", Keypad.getPseudo());
        assertTrue(keypad.isFinishing());

        // With Wi-Fi off the keypad reports not connected, yet Enter still sends the pseudo.
        wifi.setWifiEnabled(false);
        Keypad.launch();
        keypad = launched(Keypad.class).get();
        assertFalse(Keypad.getIsConnected());
        type(keypad.findViewById(R.id.pseudoTextBox), "Bob", true);
        assertEquals("engine: sendPseudo(Bob)\n", engineCalls());
    }

    @Test
    public void highScoresComeFromTheScoresServerAndEmptyWithoutIt() throws Exception {
        // Scores are posted and read over HTTP on port 80 while the server runs.
        ScoresServer server = new ScoresServer(80);
        try {
            assertEquals("OK", Keypad.postHighScores("3", "12", "Ann Lee", "id1", "x"));
            assertEquals("OK", Keypad.postHighScores("3", "20", "Bob", "id2", "x"));
            assertEquals("OK", Keypad.postHighScores("4", "5", "Cy", "id3", "x"));
            // Reading level 3 returns only that level's entries, highest score first, one
            // name|score|id line each; a second argument of 1 drops the first line here.
            assertEquals("Bob|20|id2\nAnn Lee|12|id1\n", Keypad.requestHighScores(3, 0));
            assertEquals("Ann Lee|12|id1\n", Keypad.requestHighScores(3, 1));
        } finally {
            server.stop();
        }
        // With the server stopped, both calls return an empty string rather than throwing.
        assertEquals("", Keypad.requestHighScores(3, 0));
        assertEquals("", Keypad.postHighScores("3", "1", "Ann", "id1", "x"));
    }

    /** Waits for the Twitter screen's sending thread to get there. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 1000 tries, about ten seconds, then asserts, so a timeout
        // fails the test instead of hanging.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void tweetSignsInPostsAndClosesButStaysWhenRefused() throws Exception {
        TwitterServer server = new TwitterServer();
        server.pointTwitter4jHere();
        // Android's rule: a connection opened on the UI thread throws.
        ProxySelector proxies = ProxySelector.getDefault();
        // The selector is consulted for every connection, so a post made from the UI thread fails
        // the test; the old selector is put back in finally.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });
        try {
            Tweet.launch("I scored 12");
            Tweet tweet = launched(Tweet.class).get();
            type(tweet.findViewById(R.id.pseudoTextBox), "ann", false);
            // An empty password with Enter leads to one log line under the " TwitterTest " tag,
            // posts nothing and leaves the screen open.
            type(tweet.findViewById(R.id.passwordTextBox), "", true);
            waitFor(() -> ShadowLog.getLogsForTag(" TwitterTest ").size() == 1);
            assertFalse(tweet.isFinishing());
            assertTrue(server.statuses.isEmpty());

            // With a password, the OK button signs in, posts the status and closes the screen.
            type(tweet.findViewById(R.id.passwordTextBox), "secret", false);
            tweet.findViewById(R.id.OKButton).performClick();
            waitFor(tweet::isFinishing);
            assertEquals(Arrays.asList("I scored 12"), server.statuses);

            // A second launch with its own status shows that Enter in the password box also posts.
            Tweet.launch("Level 3 done");
            Tweet second = launched(Tweet.class).get();
            type(second.findViewById(R.id.pseudoTextBox), "bob", false);
            type(second.findViewById(R.id.passwordTextBox), "pw", true);
            waitFor(second::isFinishing);
            assertEquals(Arrays.asList("I scored 12", "Level 3 done"), server.statuses);
        } finally {
            ProxySelector.setDefault(proxies);
            server.stop();
        }
    }

    @Test
    public void bannerStopsUpdatesAndClosesItselfAfterFiveSecondsWithUpdatesBack() {
        Banner.launch();
        ActivityController<Banner> banner = launched(Banner.class);
        // Launching the banner stops engine updates and opens an analytics session; without fill,
        // no interstitial activity is started.
        assertFalse(shift.hasToUpdate());
        assertTrue(AdMarvelAnalytics.sessionOpen);
        assertNull(shadowOf(banner.get()).getNextStartedActivity());

        // At 4900 ms the banner is still open; the remaining 100 ms reach the 5000 ms close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(banner.get().isFinishing());
        assertFalse(shift.hasToUpdate());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(banner.get().isFinishing());
        // After the close, the next frame drawn calls the engine's update again.
        engineCalls();
        renderer.onDrawFrame(gl);
        assertTrue(engineCalls().contains("engine: update()"));
        // Pausing and stopping the banner closes the analytics session.
        banner.pause().stop();
        assertFalse(AdMarvelAnalytics.sessionOpen);
    }

    @Test
    public void bannerDisplaysAReceivedInterstitialAndItsCloseTurnsUpdatesOn() {
        AdMarvelInterstitialAds.fill = true;
        Banner.launch();
        Banner banner = launched(Banner.class).get();
        assertFalse(shift.hasToUpdate());

        // With fill, the banner starts the interstitial activity. Updates stay off after the
        // banner closes at 5000 ms and come back only when the interstitial is closed with back.
        Intent adIntent = shadowOf(banner).getNextStartedActivity();
        AdMarvelActivity ad = Robolectric.buildActivity(AdMarvelActivity.class, adIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(banner.isFinishing());
        assertFalse(shift.hasToUpdate());
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertTrue(shift.hasToUpdate());
    }

    @Test
    public void quitScreenOkAsksTheGameToQuitAndCancelOnlyCloses() {
        Barcode.launch();
        ActivityController<Barcode> quit = launched(Barcode.class);
        // Updates are turned off first, so that pausing after Cancel visibly turns them back on.
        Shift.setMustUpdate(false);
        quit.get().findViewById(R.id.cancel).performClick();
        assertTrue(quit.get().isFinishing());
        assertFalse(Shift.mustQuit);
        quit.pause();
        assertTrue(shift.hasToUpdate());

        Barcode.launch();
        Barcode barcode = launched(Barcode.class).get();
        // OK both closes the screen and sets Shift.mustQuit, which Cancel left false.
        barcode.findViewById(R.id.ok).performClick();
        assertTrue(barcode.isFinishing());
        assertTrue(Shift.mustQuit);
    }
}
