/*
 * Robolectric tests that drive each ad network adapter through a Host built from the adapter's
 * class name. They cover initializing with network ids, parsing ad XML into the loaded ad's fields
 * and error codes, and requesting banners and interstitials. Host records the callbacks it
 * receives as strings in callbacks, so most checks compare that list in order. The SDK classes on
 * the other side expose static flags that decide whether an ad is available; noFill turns them off
 * after each test so a fill never carries into the next one.
 */
package com.admarvel.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.admarvel.android.ads.AdapterExample.Host;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOView;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.medialets.advertising.AdManager;
import com.qualara.sdk.AdParameters;
import com.qualara.sdk.display.InterstitialAdView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Fully qualified adapter class names; each test passes one to a Host.
     */
    static final String GREYSTRIPE = "com.admarvel.android.admarvelgreystripeadapter.AdMarvelGreystripeAdapter";
    static final String IVDOPIA = "com.admarvel.android.admarvelivdopiaadapter.AdMarvelIvdopiaAdapter";
    static final String MEDIALETS = "com.admarvel.android.admarvelmedialetsadapter.AdMarvelMedialetsAdapter";
    static final String RHYTHM = "com.admarvel.android.admarvelrhythmadapter.AdMarvelRhythmAdapter";

    @After
    public void noFill() {
        com.medialets.advertising.AdView.adsAvailable = false;
        com.qualara.sdk.display.AdView.fill = false;
    }

    @Test
    public void greystripeServesReadyAdsAndRefusesOthers() throws Exception {
        Host host = new Host(GREYSTRIPE);
        // A second initialize with another id keeps the first shared SDK instance, yet both calls
        // report initialized.
        host.initialize(SDKAdNetwork.GREYSTRIPE, "gs-app");
        GSSDK sdk = GSSDK.getSharedInstance();
        host.initialize(SDKAdNetwork.GREYSTRIPE, "gs-other");
        assertEquals(sdk, GSSDK.getSharedInstance());
        assertEquals(Arrays.asList("initialized GREYSTRIPE", "initialized GREYSTRIPE"), host.callbacks);
        assertEquals("2.1.26", host.adapter.getAdapterVersion());

        AdMarvelAd ad = host.load("<ad pubid=\"gs-1\" test=\"TRUE\"/>");
        assertEquals("gs-1", ad.getPubId());
        assertTrue(ad.isTest());
        host.callbacks.clear();
        // With no ad ready, requestNewAd returns null and both banner and interstitial fail with
        // 205 NO_AD_FOUND. Once an ad is ready, the banner is a BannerView and the interstitial is
        // displayed exactly once.
        sdk.adReady = false;
        assertNull(host.adapter.requestNewAd(host, host.activity, ad, null, 320, 50));
        host.interstitial(ad);
        sdk.adReady = true;
        assertTrue(host.banner(ad) instanceof BannerView);
        host.interstitial(ad);
        assertEquals(1, sdk.adsDisplayed);
        assertEquals(Arrays.asList("banner failed 205 NO_AD_FOUND", "interstitial failed 205 NO_AD_FOUND",
                "banner received", "interstitial received gs-1"), host.callbacks);
    }

    @Test
    public void loadAdMarksAMissingIdOrCreativeTypeAsError306() throws Exception {
        // For these three adapters, an empty pubid makes the load an ERROR ad with code 306, and
        // the test attribute is then not reported.
        for (String adapter : new String[] { GREYSTRIPE, IVDOPIA, RHYTHM }) {
            AdMarvelAd ad = new Host(adapter).load("<ad pubid=\"\" test=\"yes\"/>");
            assertEquals(adapter, AdMarvelAd.AdType.ERROR, ad.getAdType());
            assertEquals(306, ad.getErrorCode());
            assertFalse(ad.isTest());
        }
        // Without appid, an ad with adid and slotname still fails with 306 but keeps both values.
        AdMarvelAd noApp = new Host(MEDIALETS).load("<ad adid=\"ad-7\" slotname=\"top\"/>");
        assertEquals(306, noApp.getErrorCode());
        assertEquals("ad-7", noApp.getAdId());
        assertEquals("top", noApp.getSlotName());

        Host ivdopia = new Host(IVDOPIA);
        // The creativetype attribute must be present and supported; banner gives an SDKCALL ad
        // that must be visible and keeps test="true".
        assertEquals("Unsupported SDK creative type: video", ivdopia.load("<ad pubid=\"iv\" creativetype=\"video\"/>").getErrorReason());
        assertEquals("Missing SDK creative type", ivdopia.load("<ad pubid=\"iv\"/>").getErrorReason());
        AdMarvelAd banner = ivdopia.load("<ad pubid=\"iv\" creativetype=\"banner\" test=\"true\"/>");
        assertEquals(AdMarvelAd.AdType.SDKCALL, banner.getAdType());
        assertTrue(banner.isMustBeVisible());
        assertTrue(banner.isTest());
    }

    @Test
    public void ivdopiaInitializesOncePerPubIdAndHandsTheTypeToVdoActivity() throws Exception {
        Host host = new Host(IVDOPIA);
        // Initialize stores the pubid as VDO's api key, but only once per pubid. After another
        // caller sets a key, the same pubid does not overwrite it until uninitialize has run for
        // it.
        host.initialize(SDKAdNetwork.IVDOPIA, "iv-1");
        assertEquals("iv-1", VDO.getApiKey(host.activity));
        VDO.initialize("someone-else", host.activity);
        host.initialize(SDKAdNetwork.IVDOPIA, "iv-1");
        assertEquals("someone-else", VDO.getApiKey(host.activity));
        host.adapter.uninitialize(host.activity, Collections.singletonMap(SDKAdNetwork.IVDOPIA, "iv-1"));
        host.initialize(SDKAdNetwork.IVDOPIA, "iv-1");
        assertEquals("iv-1", VDO.getApiKey(host.activity));
        host.initialize(SDKAdNetwork.GREYSTRIPE, "gs");
        assertEquals(4, host.callbacks.size());

        // The interstitial id is the pubid and creative type joined by '|'; displaying it starts
        // VDOActivity with a vik_adType extra chosen by that type.
        host.interstitial(host.load("<ad pubid=\"iv-1\" creativetype=\"in_app_video\"/>"));
        assertEquals("interstitial received iv-1|in_app_video", host.callbacks.get(5));
        assertEquals("started com.elmelia.client.android.VDOActivity Bundle[{vik_adType=44290}]", host.callbacks.get(6));
        // Nothing starts for a banner type, another pubid, or an id without a type; the
        // pre_app_video type of the initialized pubid starts the activity with a different
        // vik_adType.
        for (String id : new String[] { "iv-1|banner", "iv-2|pre_app_video", "iv-1" }) {
            host.adapter.displayInterstitial(host.activity, id);
            assertNull(id, shadowOf(host.activity).getNextStartedActivity());
        }
        host.adapter.displayInterstitial(host.activity, "iv-1|pre_app_video");
        Intent preApp = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(44289, preApp.getIntExtra("vik_adType", 0));

        host.callbacks.clear();
        // A banner request for a new pubid still returns a VDOView while reporting failure.
        assertTrue(host.banner(host.load("<ad pubid=\"iv-3\" creativetype=\"banner\"/>")) instanceof VDOView);
        assertEquals("banner failed 205 NO_AD_FOUND", host.callbacks.get(1));
    }

    @Test
    public void medialetsReportsBySlotTypeOnceItsServiceConnects() throws Exception {
        Host host = new Host(MEDIALETS);
        // An id without the '|version' part initializes nothing and reports nothing; "app|version"
        // reports initialized and starts the AdManager for that pair.
        host.adapter.initialize(RuntimeEnvironment.getApplication(), Collections.singletonMap(SDKAdNetwork.MEDIALETS, "mm-app"), host);
        assertTrue(host.callbacks.isEmpty());
        host.initialize(SDKAdNetwork.MEDIALETS, "mm-app|1.0");
        assertEquals(Collections.singletonList("initialized MEDIALETS"), host.callbacks);
        assertTrue(AdManager.getInstance("mm-app", "1.0").started);

        AdMarvelAd ad = host.load("<ad appid=\"mm-app\" slotname=\"top\"/>");
        com.medialets.advertising.AdView banner = (com.medialets.advertising.AdView) host.banner(ad);
        assertEquals("top", banner.slotName);
        // Without available ads the banner keeps only its slot name; with ads available and an ad
        // id set, it prepares that ad.
        assertNull(banner.preparedAdId);
        com.medialets.advertising.AdView.adsAvailable = true;
        ad.setAdId("ad-7");
        assertEquals("ad-7", ((com.medialets.advertising.AdView) host.banner(ad)).preparedAdId);
        host.interstitial(ad);
        com.medialets.advertising.AdView.adsAvailable = false;
        host.interstitial(ad);
        // The adapter keeps its interstitial only through a weak reference, read here by
        // reflection so the test can dismiss it and see the closed callback.
        com.medialets.advertising.InterstitialAdView interstitial = ReflectionHelpers.<java.lang.ref.WeakReference<com.medialets.advertising.InterstitialAdView>>getField(host.adapter, "interstitialAdViewReference").get();
        interstitial.dismiss();
        assertEquals(Arrays.asList("banner failed 205 NO_AD_FOUND", "banner received", "banner received",
                "interstitial received ad-7", "interstitial received ad-7", "interstitial failed 205 NO_AD_FOUND", "interstitial closed"),
                host.callbacks.subList(2, host.callbacks.size()));

        // Calling uninitialize with the same app|version pair stops that AdManager.
        host.adapter.uninitialize(host.activity, Collections.singletonMap(SDKAdNetwork.MEDIALETS, "mm-app|1.0"));
        assertFalse(AdManager.getInstance("mm-app", "1.0").started);
    }

    @Test
    public void rhythmSetsTheUsersGenderAndTargetsItsInterstitials() throws Exception {
        Host host = new Host(RHYTHM);
        host.initialize(SDKAdNetwork.RHYTHM, "rhythm");
        // The targetting attribute becomes the ad's creative type.
        AdMarvelAd ad = host.load("<ad pubid=\"rh-1\" targetting=\"sports\" test=\"true\"/>");
        assertEquals("sports", ad.getCreativeType());

        // Each banner or interstitial request copies the user details into the static
        // AdParameters: GENDER "Male" sets male, along with the app id and test mode taken from
        // the ad.
        host.userDetails.put("GENDER", "Male");
        host.banner(ad);
        assertEquals(AdParameters.Gender.male, AdParameters.getGender());
        assertEquals("rh-1", AdParameters.getAppId());
        assertTrue(AdParameters.isTestMode());
        // An unrecognised gender leaves the previous value, because AdParameters keeps each value
        // until it is set again; "f" later gives female.
        host.userDetails.put("GENDER", "unknown");
        host.banner(ad);
        assertEquals(AdParameters.Gender.male, AdParameters.getGender());
        host.interstitial(ad);

        // With fill on, the interstitial created by the adapter carries the ad's targeting and has
        // been shown.
        com.qualara.sdk.display.AdView.fill = true;
        host.userDetails.put("GENDER", "f");
        host.interstitial(ad);
        assertEquals(AdParameters.Gender.female, AdParameters.getGender());
        InterstitialAdView interstitial = ReflectionHelpers.getField(host.adapter, "interstitialAdView");
        assertEquals("sports", interstitial.targeting);
        assertTrue(interstitial.shown);
        assertEquals(Arrays.asList("initialized RHYTHM", "loaded SDKCALL", "banner failed 205 NO_AD_FOUND",
                "banner failed 205 NO_AD_FOUND", "interstitial failed 205 NO_AD_FOUND", "interstitial received rh-1"), host.callbacks);
    }
}
