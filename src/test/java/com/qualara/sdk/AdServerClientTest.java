/*
 * Runs AdServerClient, GeoLocator and the video views against a local ad server that each test
 * starts and points the app at, filled per test with put and keeping each request line. Request
 * answers the client's callbacks by putting one string per result into a blocking queue, so the
 * test thread can wait up to 10 seconds for an answer from another thread. AdParameters are
 * static: the app id and test mode are set before each test, and the demographic values are
 * cleared after it so they do not reach later URLs.
 */
package com.qualara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.qualara.sdk.video.RhythmVideoView;
import com.qualara.sdk.video.VideoEventAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import standin.RhythmAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdServerClientTest {

    /**
     * Reply body used by the content and video tests; its ad url is what the interactive video
     * view ends up playing.
     */
    static final String XML_AD = "<adresponse requestId=\"r1\" url=\"http://landing.example/\">"
            + "<ad id=\"a1\" url=\"http://media.example/one.mp4\" duration=\"2.5\"/></adresponse>";

    private final Application app = RuntimeEnvironment.getApplication();
    private RhythmAdServer server;

    /** An ad request that keeps what came back: the content as text, or the error. */
    static final class Request implements AdServerClient.AdRequest {
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        final String type;
        String extraQuery;

        Request(String type) {
            this.type = type;
        }

        public String getAdType() { return type; }
        public String getUserAgent() { return "test-agent"; }
        public String getExtraQuery() { return extraQuery; }
        public void onError(AdServerClient.AdError error) { results.add("error " + error); }

        /**
         * Reads the whole stream as UTF-8 and records it after the content type. A read failure is
         * recorded rather than thrown, so the waiting test still gets a result.
         */
        public void onContent(InputStream content, AdServerClient.ContentType contentType) {
            try {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                content.transferTo(text);
                results.add(contentType + " " + text.toString(StandardCharsets.UTF_8));
            } catch (Exception e) {
                results.add("unreadable " + e);
            }
        }

        /**
         * Starts the request and returns the first result, or null after 10 seconds without one.
         */
        String result(AdServerClient client) throws InterruptedException {
            client.requestAd(this);
            return results.poll(10, TimeUnit.SECONDS);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new RhythmAdServer();
        server.pointClientHere(app);
        AdParameters.setAppId("app-1");
        // With test mode off the configured app id is sent; with it on, the URL carries 55
        // instead, as a later test shows.
        AdParameters.setTestMode(false);
    }

    @After
    public void stopServer() {
        server.stop();
        AdParameters.setGender(null);
        AdParameters.setPostalCode(null);
        AdParameters.setAreaCode(null);
        AdParameters.setBirthday(null);
    }

    @Test
    public void requestAdReportsTheServersContentUnzipped() throws Exception {
        server.put("video", "text/xml; charset=utf-8", XML_AD);
        server.put("banner", "text/html", "<b>ad</b>");
        AdServerClient client = new AdServerClient(app);
        // A text/xml reply with a charset is reported as xml and text/html as html, each with its
        // body unchanged.
        assertEquals("xml " + XML_AD, new Request("video").result(client));
        assertEquals("html <b>ad</b>", new Request("banner").result(client));
        // The first recorded request line starts with the getAds path and the appId, cl and t
        // parameters, in that order.
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("GET /getAds?appId=app-1&cl=2&t=video"));
    }

    @Test
    public void eachServerFailureBecomesItsAdError() throws Exception {
        server.put("untyped", null, "x");
        server.put("image", "image/png", "x");
        AdServerClient client = new AdServerClient(app);
        // A type with nothing put gives noAd, a missing content type gives noContentType, and an
        // image type gives unexpectedContentType.
        assertEquals("error noAd", new Request("none").result(client));
        assertEquals("error noContentType", new Request("untyped").result(client));
        assertEquals("error unexpectedContentType", new Request("image").result(client));

        // A server with no contexts answers every path with 404, which becomes unexpectedStatus.
        // The client finds this server through the rnmdAdServer preference, so a new client is
        // built after writing it.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.start();
        app.getSharedPreferences("rnmdSDKPrefs", 0).edit().putString("rnmdAdServer", "127.0.0.1:" + bare.getAddress().getPort()).commit();
        assertEquals("error unexpectedStatus", new Request("video").result(new AdServerClient(app)));
        bare.stop(0);
        // Once that server is stopped the connection fails, and the error is serverError.
        assertEquals("error serverError", new Request("video").result(new AdServerClient(app)));
    }

    @Test
    public void theAdUrlCarriesTheParametersThatAreSet() {
        Request request = new Request("banner");
        AdServerClient client = new AdServerClient(app);
        String plain = client.buildAdUrl(request);
        // The plain URL holds only appId, cl and t, plus lat and what follows when a location is
        // already known.
        assertTrue(plain, plain.matches("http://127\\.0\\.0\\.1:\\d+/getAds\\?appId=app-1&cl=2&t=banner(&lat=.*)?"));

        AdParameters.setTestMode(true);
        AdParameters.setGender(AdParameters.Gender.female);
        AdParameters.setPostalCode("10001");
        AdParameters.setAreaCode("212");
        Calendar birthday = Calendar.getInstance();
        // Calendar months count from 0, so MARCH is given as a constant; the date goes out as
        // dob=19900307.
        birthday.set(1990, Calendar.MARCH, 7);
        AdParameters.setBirthday(birthday);
        // The extra query is appended exactly as given, at the very end.
        request.extraQuery = "&zone=7";
        String full = client.buildAdUrl(request);
        // Test mode swaps the app id for 55, and gender, postal code and area code go out as g, z
        // and ac in that order.
        assertTrue(full, full.contains("/getAds?appId=55&cl=2&t=banner&g=female&z=10001&ac=212&dob=19900307"));
        assertTrue(full, full.endsWith("&zone=7"));
    }

    @Test
    public void theLocationIsAskedOnceWithPermissionReusedAndSentWithRequests() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without either location permission, no update listener is registered.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GeoLocator.instance.requestLocation(app);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(!GeoLocator.isPermitted());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With fine location granted and GPS on, two requests register only one listener between
        // them.
        GeoLocator.instance.requestLocation(app);
        GeoLocator.instance.requestLocation(app);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        // Delivering a fix and idling the looper unregisters the listener and keeps the fix as the
        // last location.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertEquals(48.5, GeoLocator.instance.getLastLocation().getLatitude(), 0);

        // With a fix held, a new request registers nothing, and ad URLs end with its latitude and
        // longitude.
        GeoLocator.instance.requestLocation(app);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(new AdServerClient(app).buildAdUrl(new Request("banner")).endsWith("&lat=48.5&lon=2.25"));
    }

    @Test
    public void videoViewsPlayUrlsAndTheServersInteractiveAd() throws Exception {
        RhythmVideoView audio = new RhythmVideoView(app);
        // Audio plays through the video view: the shadow records its URI and the START state.
        audio.playAudio("http://media.example/a.mp3");
        assertEquals("http://media.example/a.mp3", shadowOf(audio).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(audio).getCurrentVideoState());

        server.put("video", "text/xml", XML_AD);
        RhythmVideoView video = new RhythmVideoView(app);
        video.setFullscreen(true);
        // The interactive ad is fetched off the main thread, so the loop idles the main looper
        // every 20 ms for up to 10 seconds until the posted result sets the video URI.
        video.playInteractiveVideoAd("adv-9", "cookie");
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(video).getVideoURIString() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://media.example/one.mp4", shadowOf(video).getVideoURIString());
        // The advertiser id is appended to the ad request as advId.
        assertTrue(server.requests.get(0).endsWith("&advId=adv-9"));

        // An adapter with no overrides accepts an error callback without throwing.
        new VideoEventAdapter() { }.onError(video, 1, 2, 3, 4);
        // The full-page glossy size is 768 wide in portrait and 1024 in landscape, and the badge
        // size uses the banner slot.
        assertEquals(768, AdSize.fullPageGlossy.getPortraitWidth());
        assertEquals(1024, AdSize.fullPageGlossy.landscapeWidth);
        assertEquals("banner", AdSize.badge.getSlot());
    }

    @Test
    public void pingGetsOrPostsEachUrl() throws Exception {
        AdServerClient client = new AdServerClient(app);
        String base = client.getBaseUrl();
        // true sends each URL as GET and false as POST. The test polls up to 10 seconds for three
        // recorded requests and checks them without regard to order.
        client.ping(Arrays.asList(base + "/seen?a=1", base + "/done"), true);
        client.ping(Arrays.asList(base + "/click"), false);
        long end = System.currentTimeMillis() + 10000;
        while (server.requests.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(server.requests.toString(), server.requests.containsAll(Arrays.asList("GET /seen?a=1", "GET /done", "POST /click")));
    }
}
