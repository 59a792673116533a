/*
 * Builds each ad adapter by class name under Robolectric and drives it the way a host app would,
 * with Host acting as every listener and collecting the callbacks it receives. For each adapter,
 * play initializes it once and then loads each XML response in turn. Before each load it sets a
 * static flag in the network's SDK class: the first response runs the fill action and every later
 * one runs the empty action. Only responses that load as a non-error ad go on to a banner request
 * and then an interstitial request. Host's callbacks list and interstitialId are the state that
 * the adapter's callbacks and Host's request methods share.
 */
package com.admarvel.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belsavio.shift.ShiftLauncher;
import com.greystripe.android.sdk.GSSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the AdMarvel host's part for each adapter: makes it by its class name, reads ad responses
 * through AdMarvelXMLReader, and calls initialize, loadAd, requestNewAd, requestIntersitialNewAd and
 * displayInterstitial with listeners that print each callback. The first response of each adapter
 * is filled by its network's stand-in, the second is not, the third lacks its id.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {

    /**
     * Running it as a program hands the class to ShiftLauncher.run, which runs the test through
     * JUnit and exits with 0 only when it passed.
     */
    public static void main(String[] args) {
        ShiftLauncher.run(AdapterExample.class);
    }

    /** The host: one adapter, the activity it shows ads in, and the callbacks it got. */
    public static class Host implements AdMarvelInitializeListener, AdMarvelAdapterListener, AdMarvelInterstitialAdapterListener {
        /**
         * Callbacks are kept in the order they arrive; report both appends here and prints.
         */
        public final List<String> callbacks = new ArrayList<String>();
        public final AdMarvelAdapter adapter;
        /**
         * Robolectric builds the activity and takes it through setup when the Host is constructed,
         * so each adapter gets its own activity.
         */
        public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        public final Map<String, String> userDetails = new HashMap<String, String>();
        /**
         * Only onReceiveInterstitialAd sets this, and interstitial clears it first, so only a
         * receive callback that arrives before requestIntersitialNewAd returns leads to a display.
         */
        public String interstitialId;

        public Host(String adapterClass) throws Exception {
            // The adapter class needs a no-argument constructor that can be reached here; any
            // reflection failure propagates out of the test.
            adapter = (AdMarvelAdapter) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
        }

        void report(String callback) {
            callbacks.add(callback);
            System.out.println("    " + callback);
        }

        public void onInitialized(SDKAdNetwork network) { report("initialized " + network); }
        public void onReceiveAd(AdMarvelAd ad) { report("banner received"); }
        public void onFailedToReceiveAd(int code, Utils.ErrorReason reason, AdMarvelAd ad) { report("banner failed " + code + " " + reason); }
        public void onCloseInterstitialAd() { report("interstitial closed"); }

        public void onReceiveInterstitialAd(SDKAdNetwork network, String id, AdMarvelAd ad) {
            interstitialId = id;
            report("interstitial received " + id);
        }

        public void onFailedToReceiveInterstitialAd(SDKAdNetwork network, String id, int code, Utils.ErrorReason reason, AdMarvelAd ad) {
            report("interstitial failed " + code + " " + reason);
        }

        public void initialize(SDKAdNetwork network, String info) {
            // The map holds exactly one entry, pairing this network with its info string, and the
            // host is passed as the initialize listener.
            adapter.initialize(activity, Collections.singletonMap(network, info), this);
        }

        public AdMarvelAd load(String xml) throws Exception {
            // Each response gets a fresh ad object, and loadAd returns the ad that the rest of
            // play uses; an ERROR result also prints its code and reason.
            AdMarvelAd ad = adapter.loadAd(new AdMarvelAd(), new AdMarvelXMLReader(xml));
            report("loaded " + ad.getAdType() + (ad.getAdType() == AdMarvelAd.AdType.ERROR ? " " + ad.getErrorCode() + " " + ad.getErrorReason() : ""));
            return ad;
        }

        /** Requests a banner and shows the view that comes back. */
        public View banner(AdMarvelAd ad) {
            View view = adapter.requestNewAd(this, activity, ad, userDetails, 320, 50);
            if (view != null) {
                activity.addContentView(view, new ViewGroup.LayoutParams(320, 50));
                // Idling the main looper runs the tasks the view posted, so layout and any posted
                // callbacks finish before banner returns.
                shadowOf(Looper.getMainLooper()).idle();
            }
            return view;
        }

        public void interstitial(AdMarvelAd ad) {
            interstitialId = null;
            adapter.requestIntersitialNewAd(this, activity, ad, userDetails, 320, 480);
            if (interstitialId != null) {
                adapter.displayInterstitial(activity, interstitialId);
                // Robolectric returns the next intent the activity started and removes it from its
                // queue, or null when none was started.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null) report("started " + started.getComponent().getShortClassName() + " " + started.getExtras());
            }
        }
    }

    /**
     * The adapter's name and its two version strings are printed before initialize, so each block
     * of output starts with the adapter it belongs to.
     */
    private static void play(Host host, SDKAdNetwork network, String info, Runnable fill, Runnable empty, String... responses) throws Exception {
        System.out.println(host.adapter.getClass().getSimpleName() + " " + host.adapter.getAdapterVersion() + " (" + host.adapter.getAdnetworkSDKVersionInfo() + ")");
        host.initialize(network, info);
        for (int i = 0; i < responses.length; i++) {
            System.out.println("  " + responses[i]);
            (i == 0 ? fill : empty).run();
            AdMarvelAd ad = host.load(responses[i]);
            // An ERROR load skips both requests, so a failed response only produces its "loaded
            // ERROR" line.
            if (ad.getAdType() != AdMarvelAd.AdType.ERROR) {
                host.banner(ad);
                host.interstitial(ad);
            }
        }
    }

    @Test
    public void run() throws Exception {
        Host greystripe = new Host("com.admarvel.android.admarvelgreystripeadapter.AdMarvelGreystripeAdapter");
        // The first response has pubid and test set, the second has only pubid, and the third has
        // no pubid.
        play(greystripe, SDKAdNetwork.GREYSTRIPE, "gs-app", () -> GSSDK.getSharedInstance().adReady = true, () -> GSSDK.getSharedInstance().adReady = false,
                "<ad pubid=\"gs-1\" test=\"true\"/>", "<ad pubid=\"gs-2\"/>", "<ad test=\"true\"/>");

        Host ivdopia = new Host("com.admarvel.android.admarvelivdopiaadapter.AdMarvelIvdopiaAdapter");
        // The fill and empty actions do nothing for this adapter, so its three responses differ
        // only in their pubid and creativetype attributes.
        play(ivdopia, SDKAdNetwork.IVDOPIA, "iv-1", () -> { }, () -> { },
                "<ad pubid=\"iv-1\" creativetype=\"pre_app_video\"/>", "<ad pubid=\"iv-2\" creativetype=\"in_app_video\"/>", "<ad creativetype=\"banner\"/>");

        Host medialets = new Host("com.admarvel.android.admarvelmedialetsadapter.AdMarvelMedialetsAdapter");
        // Here the flag is a static field on AdView; the third response has adid but no appid.
        play(medialets, SDKAdNetwork.MEDIALETS, "mm-app|1", () -> com.medialets.advertising.AdView.adsAvailable = true, () -> com.medialets.advertising.AdView.adsAvailable = false,
                "<ad appid=\"mm-app\" adid=\"ad-7\" slotname=\"top\"/>", "<ad appid=\"mm-app\"/>", "<ad adid=\"ad-7\"/>");

        Host rhythm = new Host("com.admarvel.android.admarvelrhythmadapter.AdMarvelRhythmAdapter");
        // GENDER goes in before play, so every banner and interstitial request for this adapter
        // carries it in userDetails.
        rhythm.userDetails.put("GENDER", "Female");
        play(rhythm, SDKAdNetwork.RHYTHM, "rhythm", () -> com.qualara.sdk.display.AdView.fill = true, () -> com.qualara.sdk.display.AdView.fill = false,
                "<ad pubid=\"rh-1\" targetting=\"sports\" test=\"true\"/>", "<ad pubid=\"rh-2\"/>", "<ad test=\"true\"/>");
    }
}
