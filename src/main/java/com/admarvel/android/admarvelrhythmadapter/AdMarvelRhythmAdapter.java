/*
 * Adapts the Rhythm display SDK (com.qualara.sdk) to the AdMarvel mediation API for banner and
 * interstitial ads. Initialization only reports success for each RHYTHM entry. loadAd copies the
 * publisher id, targeting and test flag from the ad XML. Each request method then writes the
 * publisher id, test mode and gender into the static AdParameters before creating a view with the
 * shared inner listener. That listener maps SDK events to the host listener and ad stored by the
 * latest request, and displayInterstitial shows the last requested interstitial.
 */
package com.admarvel.android.admarvelrhythmadapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.qualara.sdk.AdParameters;
import com.qualara.sdk.NoAdReason;
import com.qualara.sdk.display.AdEventListener;
import com.qualara.sdk.display.AdView;
import com.qualara.sdk.display.InterstitialAdView;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AdMarvelRhythmAdapter extends AdMarvelAdapter {
	private AdMarvelAd adMarvelAd;
	private AdMarvelAdapterListener adMarvelAdapterListener;
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
	private InternalRhythmListener internalRhythmListener = new InternalRhythmListener();
	/**
	 * Strong reference to the last requested interstitial; displayInterstitial shows it and
	 * onNoAdReceived compares against it to route failures.
	 */
	private InterstitialAdView interstitialAdView;

	@Override
	public String getAdapterVersion() {
		return Version.ADAPTER_VERSION;
	}

	@Override
	protected String getAdnetworkSDKVersionInfo() {
		// Embeds the version reported by AdParameters.getVersion.
		return "admarvel_version: " + Version.ADAPTER_VERSION + "; "
				+ AdParameters.getVersion() + " date: " + "N/A";
	}

	@Override
	protected void initialize(Context context,
			Map<SDKAdNetwork, String> networkInfos,
			AdMarvelInitializeListener initializeListener) {
		try {
			if (networkInfos != null && networkInfos.size() > 0) {
				for (Iterator<Entry<SDKAdNetwork, String>> iterator = networkInfos
						.entrySet().iterator(); iterator.hasNext();) {
					Entry<SDKAdNetwork, String> entry = iterator.next();

					if (entry.getKey().equals(SDKAdNetwork.RHYTHM)) {
						// Success is reported synchronously, once per RHYTHM entry, with no SDK
						// call.
						if (initializeListener != null) {
							initializeListener
									.onInitialized(SDKAdNetwork.RHYTHM);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}

	}

	/**
	 * No SDK state is torn down; the method is empty.
	 */
	@Override
	protected void uninitialize(Context context,
			Map<SDKAdNetwork, String> networkInfos) {
	}

	@Override
	protected AdMarvelAd loadAd(AdMarvelAd admarvelAd, AdMarvelXMLReader reader) {
		AdMarvelXMLElement adMarvelXMLElement = reader.getParsedXMLData();
		String pubId = adMarvelXMLElement.getAttributes().get("pubid");

		if (pubId != null && pubId.length() > 0) {
			admarvelAd.setPubId(pubId);
		} else {
			// A missing pubid marks the ad as error 306; targeting and test are still read.
			admarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
			admarvelAd.setErrorCode(306);
			admarvelAd.setErrorReason("Missing SDK publisher id");
		}

		String targetting = adMarvelXMLElement.getAttributes().get("targetting");
		if (targetting != null && targetting.length() > 0) {
			// The targeting string is carried in the creative type field and applied to
			// interstitials only.
			admarvelAd.setCreativeType(targetting);
		}
		String test = adMarvelXMLElement.getAttributes().get("test");
		// Only "true", in any case, enables test mode; any other value, or none, clears it.
		if (test != null && test.equalsIgnoreCase("true")) {
			admarvelAd.setTest(true);
		} else {
			admarvelAd.setTest(false);
		}
		return admarvelAd;
	}

	@Override
	public View requestNewAd(AdMarvelAdapterListener adapterListener,
			Context context, AdMarvelAd admarvelAd,
			Map<String, String> userDetails, int width, int height) {
		this.adMarvelAdapterListener = adapterListener;
		this.adMarvelAd = admarvelAd;
		// AdParameters is static, so these settings also apply to later requests until
		// overwritten.
		AdParameters.setAppId(admarvelAd.getPubId());
		AdParameters.setTestMode(admarvelAd.isTest());
		if (userDetails != null) {
			String gender = userDetails.get("GENDER");
			if (gender != null && gender.length() > 0) {
				// Only the first letter after lowercasing counts: "Male" becomes male, "F" female,
				// and any other value leaves the gender as previously set.
				gender = gender.toLowerCase();
				if (gender.startsWith("m")) {
					AdParameters.setGender(AdParameters.Gender.male);
				} else if (gender.startsWith("f")) {
					AdParameters.setGender(AdParameters.Gender.female);
				}
			}
		}
		AdView adView = new AdView(context);
		adView.setBackgroundColor(width);
		adView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		adView.setAdEventListener(internalRhythmListener);
		// Results arrive later through onAdReceived or onNoAdReceived; the view is returned before
		// then.
		adView.requestNewAd();
		return adView;
	}

	@Override
	protected void requestIntersitialNewAd(
			AdMarvelInterstitialAdapterListener interstitialAdapterListener,
			Context context, AdMarvelAd admarvelAd,
			Map<String, String> userDetails, int width, int height) {
		this.adMarvelInterstitialAdapterListener = interstitialAdapterListener;
		this.adMarvelAd = admarvelAd;
		AdParameters.setAppId(admarvelAd.getPubId());
		AdParameters.setTestMode(admarvelAd.isTest());
		if (userDetails != null) {
			String gender = userDetails.get("GENDER");
			if (gender != null && gender.length() > 0) {
				gender = gender.toLowerCase();
				if (gender.startsWith("m")) {
					AdParameters.setGender(AdParameters.Gender.male);
				} else if (gender.startsWith("f")) {
					AdParameters.setGender(AdParameters.Gender.female);
				}
			}
		}
		interstitialAdView = new InterstitialAdView(context);
		// Targeting from loadAd is applied only when present.
		if(admarvelAd.getCreativeType() != null){
			interstitialAdView.setTargeting(admarvelAd.getCreativeType());
		}
		interstitialAdView.setAdEventListener(internalRhythmListener);
		// Receipt is reported later, through onAdReady.
		interstitialAdView.requestNewAd();

	}

	@Override
	protected void displayInterstitial(Context context, String locationId) {
		if (interstitialAdView != null) {
			// locationId is not used; the most recently requested interstitial is shown.
			interstitialAdView.showAsTakeover();
		}

	}

	private class InternalRhythmListener implements AdEventListener {

		@Override
		public void onAdReady(AdView adView) {
			// Signals a loaded interstitial; no view check is made.
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener
						.onReceiveInterstitialAd(SDKAdNetwork.RHYTHM,
								adMarvelAd.getPubId(), adMarvelAd);
			}
		}

		@Override
		public void onAdReceived(AdView adView) {
			// Banner receipt; with no view check, any received view reaches the banner listener.
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}

		}

		@Override
		public void onNoAdReceived(AdView adView, NoAdReason reason) {
			// The failure goes to the listener of the request whose view raised it.
			if (adView != interstitialAdView && adMarvelAdapterListener != null) {
				adMarvelAdapterListener
						.onFailedToReceiveAd(
								205,
								Utils.getErrorReason(205), adMarvelAd);
			}else if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener
						.onFailedToReceiveInterstitialAd(
								SDKAdNetwork.RHYTHM,
								adMarvelAd.getPubId(),
								205,
								Utils.getErrorReason(205), adMarvelAd);
			}

		}

		@Override
		public void onWillRequestAd(AdView adView) {

		}

	}

}
