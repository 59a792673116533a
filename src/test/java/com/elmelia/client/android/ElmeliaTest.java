/*
 * Checks several ad components under Robolectric: the AdDatabase store, the VDOActivity video
 * screen, the Talk2MeView web page, a banner adapter and VideoPlayer preparation. A store is
 * opened before each test and closed after it, and tests fill it through ad() with times in
 * seconds relative to now. The VDO listener, the replay hook and a local HTTP tracker all write
 * short strings to the shared events list, which the tests then assert on. Media players are given
 * a 1000 ms duration and no preparation delay, so preparing completes when the main looper runs.
 */
package com.elmelia.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.admarvel.android.ads.AdapterExample;
import com.elmelia.client.android.AdConfig.AdSettings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ElmeliaTest {

    /**
     * Every stored ad and the page settings carry these two URLs, and the page tests compare the
     * last loaded URL against HOME.
     */
    static final String HOME = "http://ad.example/home", TALK2ME = "http://ad.example/talk";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the HTTP tracker's handler adds to it from the server's own thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private AdDatabase store;
    private long now;

    @Before
    public void openStore() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VDO.setListener(new VDO.AdEventListener() {
            public void adShown(int type) { events.add("shown " + type); }
            public void noAdsAvailable(int adType, int errorCode) { events.add("none " + adType); }
        });
        store = new AdDatabase(app).open();
        // Seconds, the unit of the from and to bounds given to ads and playlists.
        now = System.currentTimeMillis() / 1000;
    }

    @After
    public void closeAll() {
        store.close();
    }

    /** Stores an ad of the type in the playlist, valid over [from, to). */
    private long ad(long playlist, AdType type, String channel, long from, long to) {
        // Returns the new ad's row id. The network is always "net", so deleteAd can name an ad by
        // its channel, "net" and its type.
        return store.insertAd(playlist, channel, "net", type.toString(), "http://media.example/" + type + ".mp4", null,
                HOME, from, to, "/nowhere/" + type + ".mp4", "md5", 100, 15, null, null, TALK2ME);
    }

    private int count(Cursor cursor) {
        // Returns -1 for a null cursor and closes any other cursor after counting, so checks never
        // leave a cursor open.
        int count = cursor == null ? -1 : cursor.getCount();
        if (cursor != null) cursor.close();
        return count;
    }

    @Test
    public void theStoreKeepsSettingsPlaylistsAdsAndTrackingsAndDeletesExpired() {
        assertNull(store.getChannelValue("volume"));
        // Setting a key twice keeps only the last value.
        store.setChannelValue("volume", "3");
        store.setChannelValue("volume", "7");
        assertEquals("7", store.getChannelValue("volume"));

        // With nothing stored, current ads come back as null rather than as an empty cursor.
        assertNull(store.getCurrentAds(AdType.preapp, false));
        long old = store.insertPlaylist(now + 50);
        long current = store.insertPlaylist(now + 500);
        ad(old, AdType.preapp, "c1", now - 10, now + 100);
        long first = ad(current, AdType.preapp, "c1", now - 10, now + 100);
        ad(current, AdType.preapp, "c1", now + 60, now + 100);
        ad(current, AdType.preapp, "c2", now - 100, now - 1);
        ad(current, AdType.inapp, "c2", now - 10, now + 100);
        // Of the four preapp ads only first qualifies: one sits in the older playlist, one starts
        // at now + 60 and one ended at now - 1.
        Cursor ads = store.getCurrentAds(AdType.preapp, false);
        assertTrue(ads.moveToFirst());
        assertEquals(first, ads.getLong(ads.getColumnIndexOrThrow(AdDatabase.ADS_COLUMN_ID)));
        assertEquals(1, count(ads));
        assertEquals(1, count(store.getCurrentAds(AdType.inapp, true)));

        // A playlist counts as current up to one second before its end: at now + 499 the first row
        // is the current playlist, and at now + 500 no playlist is returned.
        Cursor playlist = store.getCurrentPlaylist(now + 499);
        assertTrue(playlist.moveToFirst());
        assertEquals(current, playlist.getLong(0));
        playlist.close();
        assertEquals(0, count(store.getCurrentPlaylist(now + 500)));

        long tracking = store.insertTracking(first, "tvi", "http://track.example/");
        assertEquals(1, count(store.getTrackings(first)));
        assertEquals(1, store.deleteTracking(tracking));
        assertEquals(0, count(store.getAllTrackings()));

        // Deletion needs the end time to lie strictly before the given time. The playlist ending
        // at now + 50 survives a cut at now + 50 and goes at now + 51; the ad ending at now - 1
        // goes only at a cut of now.
        assertEquals(0, store.deleteExpiredPlaylists(now + 50));
        assertEquals(1, store.deleteExpiredPlaylists(now + 51));
        assertEquals(0, store.deleteExpiredAds(now - 1));
        assertEquals(1, store.deleteExpiredAds(now));
        // Ads are deleted by channel, network and type, so the c1 inapp call matches nothing.
        // Three of the five ads remain, and the ad of the deleted playlist is among them.
        assertEquals(1, store.deleteAd("c2", "net", "inapp"));
        assertEquals(0, store.deleteAd("c1", "net", "inapp"));
        assertEquals(3, count(store.getAllAds()));

        SQLiteDatabase db = new AdDatabase.DatabaseHelper(app).getWritableDatabase();
        // Upgrading the schema from 29 to 30 clears both stored ads and settings.
        new AdDatabase.DatabaseHelper(app).onUpgrade(db, 29, 30);
        assertEquals(0, count(store.getAllAds()));
        assertNull(store.getChannelValue("volume"));
    }

    private ActivityController<VDOActivity> screen(int code) {
        // Opens the video screen with the given code in the vik_adType extra and runs it through
        // create, start and resume.
        Intent intent = new Intent(app, VDOActivity.class).putExtra("vik_adType", code);
        return Robolectric.buildActivity(VDOActivity.class, intent).setup();
    }

    /** A screen that finishes at once, then closes as Android closes it. */
    private void finishesAtOnce(int code) {
        ActivityController<VDOActivity> screen = screen(code);
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void theVideoScreenPlaysTheCurrentAdOfItsTypeOneAtATime() {
        // Before VDO.initialize, even code 44289 finishes at once.
        assertTrue(screen(44289).get().isFinishing());
        VDO.initialize("key-1", app);
        long playlist = store.insertPlaylist(now + 500);
        store.insertTracking(ad(playlist, AdType.preapp, "c1", now - 10, now + 100), "tvi", "http://127.0.0.1:9/tvi?t=[tag]");
        // Code 44293 finishes at once even with a current preapp ad stored.
        finishesAtOnce(44293);

        ActivityController<VDOActivity> screen = screen(44289);
        // Idling the main looper completes the player's preparation.
        shadowOf(Looper.getMainLooper()).idle();
        AdTypeHelper helper = (AdTypeHelper) screen.get().helper;
        assertFalse(screen.get().isFinishing());
        assertEquals(VideoPlayer.STATE_PLAYING, helper.player.state);
        assertTrue(helper.player.isPlaying());
        // Initializing stores the API key among the channel settings.
        assertEquals("key-1", store.getChannelValue(VdoInitializer.KEY_API_KEY));
        View page = ((Talk2MeView) helper.page).getView();
        // The Talk2Me page stays hidden while the video plays and appears when it completes. The
        // replay: link hides it again and restarts playback.
        assertEquals(View.GONE, page.getVisibility());
        shadowOf(helper.player.mediaPlayer).invokeCompletionListener();
        assertEquals(View.VISIBLE, page.getVisibility());
        WebView web = ((BrowserView) page).getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "replay:");
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(helper.player.isPlaying());

        // While this screen is open, a second 44289 screen finishes at once. A 44290 screen also
        // finishes at once and adds no event here.
        finishesAtOnce(44289);
        assertTrue(screen(44290).get().isFinishing());

        // Stopping the screen pauses the player; restarting and resuming plays it again with the
        // page still hidden.
        screen.pause().stop();
        assertFalse(helper.player.isPlaying());
        screen.restart().resume();
        assertTrue(helper.player.isPlaying());
        assertEquals(View.GONE, page.getVisibility());
        screen.pause().stop().destroy();
        // Replay and resume are not reported again, so one shown event covers the whole screen's
        // life.
        assertEquals(Collections.singletonList("shown " + AdType.preapp.code), events);

        // Once the first screen is gone, 44290 finishes and reports no inapp ad as the second
        // event. 12345 finishes at once too.
        finishesAtOnce(44290);
        assertEquals("none " + AdType.inapp.code, events.get(1));
        finishesAtOnce(12345);
    }

    @Test
    public void theTalk2MePageShowsItsPagesAndHandlesBackAndSchemes() throws Exception {
        // A plain activity hosts the page, so the final back press can be seen finishing it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A tracker on a free local port records each request path and answers 204 with no body.
        HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tracker.createContext("/", exchange -> {
            events.add("tracked " + exchange.getRequestURI());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        tracker.start();
        AdSettings settings = new AdSettings();
        settings.homeUrl = HOME;
        settings.talk2meUrl = TALK2ME;
        // The tvi tracking URL points at that tracker; below, its [tag] placeholder must come back
        // as digits.
        settings.trackingUrls.put(AdUtils.ViewIds.tvi, Collections.singletonList(
                "http://127.0.0.1:" + tracker.getAddress().getPort() + "/tvi?t=[tag]"));
        Talk2MeView page = new Talk2MeView(activity, new AdController(settings, () -> events.add("replay")));
        BrowserView browser = (BrowserView) page.getView();
        WebView web = browser.getWebView();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        // Building the page loads HOME and sends the tvi ping, which may arrive later, so this
        // waits up to 500 × 20 ms for it.
        for (int wait = 0; wait < 500 && events.isEmpty(); wait++) Thread.sleep(20);
        tracker.stop(0);
        assertTrue(events.toString(), events.remove(0).matches("tracked /tvi\\?t=\\d+"));
        // The browser's second child is invisible after the first load. loadHomeUrl makes it
        // visible, and a back press then reloads HOME and hides it again.
        assertEquals(View.INVISIBLE, browser.getChildAt(1).getVisibility());

        page.loadHomeUrl();
        assertEquals(View.VISIBLE, browser.getChildAt(1).getVisibility());
        assertTrue(page.handleBackKey(KeyEvent.KEYCODE_BACK, null));
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, browser.getChildAt(1).getVisibility());

        // With back history, back goes back in the WebView once; the menu key is not handled.
        browser.loadUrl("http://ad.example/more");
        shadowOf(web).setCanGoBack(true);
        assertTrue(page.handleBackKey(KeyEvent.KEYCODE_BACK, null));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.handleBackKey(KeyEvent.KEYCODE_MENU, null));

        // The replay: scheme is taken over, calling the replay hook and reloading HOME. A tel:
        // link is taken over and leaves HOME as the last load, while a plain http link is left to
        // the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "replay:"));
        assertEquals(Collections.singletonList("replay"), events);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        browser.loadUrl("http://ad.example/more");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:555"));
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ad.example/x"));

        // A back press at this point finishes the host activity.
        page.handleBackKey(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theIvdopiaBannerShowsAStoredInAppAd() throws Exception {
        // The host loads the adapter by class name. With a current inapp ad stored, every callback
        // after the first is just "banner received".
        AdapterExample.Host host = new AdapterExample.Host("com.admarvel.android.admarvelivdopiaadapter.AdMarvelIvdopiaAdapter");
        ad(store.insertPlaylist(now + 500), AdType.inapp, "c1", now - 10, now + 100);
        host.banner(host.load("<ad pubid=\"iv-9\" creativetype=\"banner\"/>"));
        assertEquals(Collections.singletonList("banner received"), host.callbacks.subList(1, host.callbacks.size()));
    }

    /**
     * Puts all of a player's inputs in place before the looper runs its preparation. The video
     * size is written into the shadow player by reflection, and the surface gets the same 2:1
     * shape at its own width. The seek and the optional pause are also requested before the idle.
     */
    private VideoPlayer prepare(int videoWidth, int surfaceWidth, int seek, boolean play, MediaPlayer.OnPreparedListener outer) {
        VideoPlayer player = new VideoPlayer(app);
        player.onPreparedListener = outer;
        player.play("http://media.example/v.mp4");
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoWidth", videoWidth);
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoHeight", videoWidth / 2);
        player.surfaceWidth = surfaceWidth;
        player.surfaceHeight = surfaceWidth / 2;
        player.seekTo(seek);
        if (!play) player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void aPreparedVideoTakesItsSizeSeeksAndStartsWhenItShould() {
        // A 320-wide video on a 320-wide surface calls the outer listener once, shows controls, is
        // seekable, takes the width, applies the 400 ms seek and plays.
        VideoPlayer sized = prepare(320, 320, 400, true, mp -> events.add("outer"));
        assertEquals(Collections.singletonList("outer"), events);
        assertTrue(sized.controlsShown);
        assertTrue(sized.seekable);
        assertEquals(320, sized.videoWidth);
        assertEquals(400, sized.getCurrentPosition());
        assertTrue(sized.isPlaying());

        // Whether it starts depends on the sizes: a 320-wide video on a 640-wide surface does not
        // play, a video reporting width 0 does, and a paused player stays prepared.
        assertFalse(prepare(320, 640, 0, true, null).isPlaying());
        assertTrue(prepare(0, 640, 0, true, null).isPlaying());
        VideoPlayer paused = prepare(0, 0, 0, false, null);
        assertEquals(VideoPlayer.STATE_PREPARED, paused.state);
        assertFalse(paused.isPlaying());
    }
}
