/*
 * Adapts the Greystripe SDK to AdMarvel's adapter contract for banner and interstitial ads. loadAd
 * copies the publisher id and test flag from the parsed ad response. If initialize has not already
 * created the process-wide GSSDK shared instance, the request methods create it lazily with that
 * id. Interstitial requests only report whether the SDK already holds a ready ad, and
 * displayInterstitial shows it later. Banner requests build a BannerView whose outcome arrives
 * through the inner listener, which reads the listener and ad that the latest request stored in
 * fields.
 */
package com.admarvel.android.admarvelgreystripeadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAd.AdType;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AdMarvelGreystripeAdapter extends AdMarvelAdapter {

	/**
	 * Set by requestIntersitialNewAd and used only for that method's immediate success or failure
	 * callbacks.
	 */
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
	/**
	 * Set by requestNewAd and read by InternalGreystripeListener when the banner's result arrives,
	 * so a later banner request replaces it.
	 */
	private AdMarvelAdapterListener adMarvelAdapterListener;
	private InternalGreystripeListener internalGreystripeListener = new InternalGreystripeListener();
	/**
	 * Ad of the most recent request of either kind, passed back in every listener callback.
	 */
	private AdMarvelAd adMarvelAd;

	public AdMarvelGreystripeAdapter() {
		super();
	}

	@Override
	protected void displayInterstitial(Context context, String pubId) {
		try {
			GSSDK sdkInstance = GSSDK.getSharedInstance();
			// Shows nothing unless an SDK instance exists and already holds a ready ad. A
			// non-Activity context is also skipped without any callback, because displayAd takes
			// an Activity.
			if (sdkInstance != null && sdkInstance.isAdReady()) {
				if (context instanceof Activity) {
					sdkInstance.displayAd((Activity) context);
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

	public String getAdapterVersion() {
		return Version.ADAPTER_VERSION;
	}

	protected String getAdnetworkSDKVersionInfo() {
		// SDK version and date are both reported as N/A for this network.
		return "admarvel_version: " + Version.ADAPTER_VERSION + "; version: " + "N/A" + "; date: " + "N/A";
	}

	@Override
	protected void initialize(Context context, Map<SDKAdNetwork, String> pubIds, AdMarvelInitializeListener initializeListener) {
		try {
			if (pubIds != null && pubIds.size() > 0) {

				Iterator<Entry<SDKAdNetwork, String>> iterator = pubIds.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<SDKAdNetwork, String> entry = iterator.next();
					// Only GREYSTRIPE entries are handled. A null key throws here and ends the
					// loop through the catch below.
					if (entry.getKey().equals(SDKAdNetwork.GREYSTRIPE)) {
						String pubId = entry.getValue();
						// GSSDK keeps one shared instance, so a later call with another id leaves
						// the first initialization in place, yet the listener is still notified
						// for each GREYSTRIPE entry.
						if (GSSDK.getSharedInstance() == null) {
							GSSDK.initialize(context, pubId);
						}
						if (initializeListener != null) {
							initializeListener.onInitialized(SDKAdNetwork.GREYSTRIPE);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

	@Override
	protected AdMarvelAd loadAd(AdMarvelAd admarvelAd, AdMarvelXMLReader xmlReader) {
		AdMarvelXMLElement parsedXMLData = xmlReader.getParsedXMLData();

		String strTemp = parsedXMLData.getAttributes().get("pubid");
		// A missing or empty pubid turns the ad into an error with code 306, but the test flag
		// below is still parsed.
		if (strTemp != null && strTemp.length() > 0) {
			admarvelAd.setPubId(strTemp);
		} else {
			admarvelAd.setAdType(AdType.ERROR);
			admarvelAd.setErrorCode(306);
			admarvelAd.setErrorReason("Missing SDK publisher id");
		}

		strTemp = parsedXMLData.getAttributes().get("test");
		// Only a case-insensitive "true" enables test mode; an absent attribute or any other value
		// clears it.
		if (strTemp != null && strTemp.equalsIgnoreCase("true")) {
			admarvelAd.setTest(true);
		} else {
			admarvelAd.setTest(false);
		}

		return admarvelAd;
	}

	@Override
	protected void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String, String> adProperties, int requestedAdWidth, int requestedAdHeight) {
		this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
		this.adMarvelAd = adMarvelAd;
		// Initializes here when initialize never ran for this network. An exception leaves
		// sdkInstance null, which is then reported as a failure below.
		GSSDK sdkInstance = GSSDK.getSharedInstance();
		if (sdkInstance == null) {
			try {
				sdkInstance = GSSDK.initialize(context, adMarvelAd.getPubId());
			} catch (Exception e) {

			}
		}
		// A missing SDK and an SDK with no ready ad both end in error 205. No fetch is started, so
		// success only means the SDK already had an ad ready for displayInterstitial.
		if (sdkInstance == null) {
			if (this.adMarvelInterstitialAdapterListener != null) {
				this.adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE, adMarvelAd.getPubId(), 205, Utils.getErrorReason(205), this.adMarvelAd);
			}
		} else if (!sdkInstance.isAdReady()) {
			if (this.adMarvelInterstitialAdapterListener != null) {
				this.adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE, adMarvelAd.getPubId(), 205, Utils.getErrorReason(205), this.adMarvelAd);
			}
		} else {
			if (this.adMarvelInterstitialAdapterListener != null) {
				this.adMarvelInterstitialAdapterListener.onReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE, adMarvelAd.getPubId(), this.adMarvelAd);
			}
		}
	}

	@Override
	protected View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String, String> adProperties, int requestedAdWidth, int requestedAdHeight) {
		this.adMarvelAdapterListener = adMarvelAdapterListener;
		this.adMarvelAd = adMarvelAd;
		BannerView bannerView = null;
		GSSDK sdkInstance = GSSDK.getSharedInstance();
		if (sdkInstance == null) {
			try {
				sdkInstance = GSSDK.initialize(context, adMarvelAd.getPubId());
			} catch (Exception e) {

			}
		}
		// Without an SDK instance no listener is called and null is returned.
		if (sdkInstance == null) {
		} else if (!sdkInstance.isAdReady()) {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), this.adMarvelAd);
			}
		} else {
			// The view is fixed at 320 by 48 whatever size was requested. refresh starts the load,
			// and the result arrives through internalGreystripeListener.
			bannerView = new BannerView(context);
			bannerView.setLayoutParams(new LinearLayout.LayoutParams(320, 48));
			bannerView.addListener(internalGreystripeListener);
			bannerView.refresh();
		}

		return bannerView;
	}

	@Override
	protected void uninitialize(Context context, Map<SDKAdNetwork, String> pubIds) {

	}

	/**
	 * Forwards banner outcomes to the listener and ad stored by the latest request, mapping every
	 * failure to error 205.
	 */
	private class InternalGreystripeListener implements BannerListener {

		public void onFailedToReceiveAd(BannerView view) {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
			}
		}

		public void onReceivedAd(BannerView view) {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}

	}
}
