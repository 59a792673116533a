/*
 * Adapts the Medialets SDK to the AdMarvel mediation API for banner and interstitial ads.
 * Initialization starts a Medialets AdManager for each configured app name, and success reaches
 * the host only later, when onServiceConnected fires. loadAd copies the appid, adid and slot name
 * from the ad XML into the AdMarvelAd. The request methods then look up the AdManager by that
 * appid, build a view and attach the shared inner listener. That listener turns Medialets view
 * events into host callbacks, using the listener and ad stored by the latest request, and tells
 * banners from interstitials by slot type.
 */
package com.admarvel.android.admarvelmedialetsadapter;

import android.app.Activity;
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
import com.medialets.advertising.AdManager;
import com.medialets.advertising.AdView;
import com.medialets.advertising.BannerAdView;
import com.medialets.advertising.InterstitialAdView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Also acts as the Medialets service listener, which lets initialization finish asynchronously.
 */
public class AdMarvelMedialetsAdapter extends AdMarvelAdapter implements
		AdManager.ServiceListener {
	/**
	 * Ad of the most recent banner or interstitial request; both kinds share this field, so
	 * callbacks report whichever was requested last.
	 */
	private AdMarvelAd adMarvelAd;
	/**
	 * Kept from initialize so onServiceConnected can report success later.
	 */
	private AdMarvelInitializeListener listener;
	private AdMarvelAdapterListener adMarvelAdapterListener;
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
	/**
	 * Weak, so the interstitial view may be collected before display, in which case
	 * displayInterstitial does nothing.
	 */
	private WeakReference<InterstitialAdView> interstitialAdViewReference;
	private InternalMedialetsListener internalMedialetsListener = new InternalMedialetsListener();

	@Override
	public String getAdapterVersion() {
		return Version.ADAPTER_VERSION;
	}

	@Override
	protected String getAdnetworkSDKVersionInfo() {
		// No Medialets SDK version is queried, so the SDK version and date are reported as N/A.
		return "admarvel_version: " + Version.ADAPTER_VERSION + "; " + "version: "
				+ "N/A" + "; date: " + "N/A";
	}

	@Override
	protected void initialize(Context context,
			Map<SDKAdNetwork, String> networkInfos,
			AdMarvelInitializeListener listener) {
		// Stored before the loop so the service callback triggered by start can find it.
		this.listener = listener;
		try {
			if (networkInfos != null && networkInfos.size() > 0) {
				for (Iterator<Entry<SDKAdNetwork, String>> iterator = networkInfos
						.entrySet().iterator(); iterator.hasNext();) {
					Entry<SDKAdNetwork, String> entry = iterator.next();

					if (entry.getKey().equals(SDKAdNetwork.MEDIALETS)) {
						// The network value is pipe-separated and only its first field is used as
						// the app name; for example "abc|def" yields "abc", and a value without a
						// pipe is used whole.
						String[] medialetsInfoArray = entry.getValue().split(
								"\\|");
						String appName = medialetsInfoArray[0];
						// The same fixed version is paired with the app name in every getInstance
						// call in this class.
						final String appVersion = "1.0";

						AdManager adManager = AdManager.getInstance(appName, appVersion);
						// Registering this adapter before start lets the later onServiceConnected
						// callback report initialization.
						adManager.setServiceListener(this);
						// The context must be an Activity; any other type throws
						// ClassCastException, which the catch below logs.
						adManager.start((Activity) context);

						Log.e("admarvel",
								"Initializing Medialets: appName: " + appName + "; appVersion: " + appVersion);
					}
				}
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so in that case the host gets no initialized
			// callback.
			Log.e("admarvel", Log.getStackTraceString(e));
		}

	}

	@Override
	protected void uninitialize(Context context,
			Map<SDKAdNetwork, String> networkInfos) {
		try {
			if (networkInfos != null && networkInfos.size() > 0) {
				for (Iterator<Entry<SDKAdNetwork, String>> iterator = networkInfos
						.entrySet().iterator(); iterator.hasNext();) {
					Entry<SDKAdNetwork, String> entry = iterator.next();

					if (entry.getKey().equals(SDKAdNetwork.MEDIALETS)) {
						// The app name is parsed the same way as in initialize, so getInstance
						// receives the same arguments.
						String[] medialetsInfoArray = entry.getValue().split(
								"\\|");
						String appName = medialetsInfoArray[0];
						final String appVersion = "1.0";

						AdManager adManager = AdManager.getInstance(appName, appVersion);
						adManager.stop((Activity) context);

						Log.e("admarvel",
								"UnInitializing Medialets: appName: " + appName + "; appVersion: " + appVersion);
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}

	}

	@Override
	protected AdMarvelAd loadAd(AdMarvelAd admarvelAd, AdMarvelXMLReader reader) {
		AdMarvelXMLElement adMarvelXMLElement = reader.getParsedXMLData();
		// Medialets ads are flagged as needing to be visible.
		admarvelAd.setMustBeVisible(true);
		String appId = adMarvelXMLElement.getAttributes().get("appid");
		if (appId != null && appId.length() > 0) {
			admarvelAd.setAppId(appId);
		} else {
			// A missing appid marks the ad as error 306, but adid and slot name are still read
			// below.
			admarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
			admarvelAd.setErrorCode(306);
			admarvelAd.setErrorReason("Missing SDK medialets appid");
		}
		String adId = adMarvelXMLElement.getAttributes().get("adid");
		if (adId != null && adId.length() > 0) {
			admarvelAd.setAdId(adId);
		}
		String slotName = adMarvelXMLElement.getAttributes().get("slotname");
		if (slotName != null && slotName.length() > 0) {
			admarvelAd.setSlotName(slotName);
		}
		return admarvelAd;
	}

	@Override
	protected View requestNewAd(AdMarvelAdapterListener adapterListener,
			Context context, AdMarvelAd admarvelAd,
			Map<String, String> userDetails, int width, int height) {
		this.adMarvelAdapterListener = adapterListener;
		this.adMarvelAd = admarvelAd;
		final String appVersion = "1.0";
		// The ad's appid serves as the app name here, with the same fixed version used in
		// initialize.
		AdManager adManager = AdManager.getInstance(admarvelAd.getAppId(), appVersion);
		BannerAdView adView = null;
		if (adManager != null) {

			// The context must be an Activity for this cast to succeed.
			adManager.setCurrentActivity((Activity)context);
			adView = new BannerAdView(context);
			adView.setAdListener(internalMedialetsListener);
			// The banner has a fixed 320 by 50 size; the width and height arguments are not used.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
			adView.setLayoutParams(layoutParams);
			if (admarvelAd.getSlotName() != null && admarvelAd.getSlotName().length() > 0) {
				adView.setSlotName(admarvelAd.getSlotName());
			}
			adView.setWidth(320);
			adView.setHeight(50);

			// A non-empty adid is passed to prepare; otherwise prepare runs without one.
			if (admarvelAd.getAdId() != null && admarvelAd.getAdId().length() > 0) {
				adView.prepare(admarvelAd.getAdId());
			} else {
				adView.prepare();
			}
		} else {
			// Without an AdManager the failure is reported with code 205 and null is returned as
			// the view.
			if (adapterListener != null) {
				adapterListener.onFailedToReceiveAd(
						205,
						Utils.getErrorReason(205), adMarvelAd);
			}
		}
		return adView;
	}

	@Override
	public void onServiceConnected() {

		// Called by Medialets after start in initialize; only then is initialization reported to
		// the host.
		Log.e("admarvel", "Medialets: Service Connected");
		if (listener != null) {
			listener.onInitialized(SDKAdNetwork.MEDIALETS);
		}

	}

	@Override
	protected void requestIntersitialNewAd(
			AdMarvelInterstitialAdapterListener interstitialAdapterListener,
			Context context, AdMarvelAd admarvelAd,
			Map<String, String> userDetails, int width, int height) {
		this.adMarvelInterstitialAdapterListener = interstitialAdapterListener;
		this.adMarvelAd = admarvelAd;
		final String appVersion = "1.0";
		AdManager adManager = AdManager.getInstance(admarvelAd.getAppId(), appVersion);
		if (adManager != null) {

			adManager.setCurrentActivity((Activity)context);
			InterstitialAdView adView = new InterstitialAdView(context);
			if (admarvelAd.getSlotName() != null && admarvelAd.getSlotName().length() > 0) {
				adView.setSlotName(admarvelAd.getSlotName());
			}
			adView.setAdListener(internalMedialetsListener);
			// Only a weak reference is kept, and the view is not attached to any layout here.
			interstitialAdViewReference = new WeakReference<InterstitialAdView>(adView);
			// Receipt is reported right away, before any Medialets load; prepare runs only in
			// displayInterstitial.
			if (interstitialAdapterListener != null) {
				interstitialAdapterListener.onReceiveInterstitialAd(
						SDKAdNetwork.MEDIALETS, admarvelAd.getAdId(), adMarvelAd);
			}

		} else {
			if (interstitialAdapterListener != null) {
				interstitialAdapterListener.onFailedToReceiveInterstitialAd(
						SDKAdNetwork.MEDIALETS, admarvelAd.getAdId(),
						205,
						Utils.getErrorReason(205), adMarvelAd);
			}
		}

	}

	@Override
	protected void displayInterstitial(Context context, String locationId) {
		try {
			if (interstitialAdViewReference != null) {
				InterstitialAdView adView = interstitialAdViewReference.get();
				if (adView != null) {
					if (locationId != null && locationId.length() > 0) {
						// A non-empty locationId is passed to prepare; a null or empty one
						// prepares without an id.
						adView.prepare(locationId);
					} else {
						adView.prepare();
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}

	}

	/**
	 * Shared by banner and interstitial views; slot type 1 marks a banner and 2 an interstitial.
	 */
	private class InternalMedialetsListener implements AdView.AdListener {

		@Override
		public void onAdVisible(AdView adView) {
			// slot type 1: banner
			if (adView.getSlotType() == 1
					&& adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}

		@Override
		public void onFinishedLoadingView(AdView adView) {
			// Both this and onAdVisible report banner receipt, so the host can receive onReceiveAd
			// from each.
			if (adView.getSlotType() == 1
					&& adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);

			}
		}

		@Override
		public void onInterstitialDismissed(AdView adView) {
			// Closes are forwarded without a slot type check.
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener.onCloseInterstitialAd();
			}
		}

		@Override
		public void onNoAdsAvailable(AdView adView) {
			// Slot types other than 1 and 2 produce no callback.
			if (adView.getSlotType() == 1
					&& adMarvelAdapterListener != null) {
				adMarvelAdapterListener
						.onFailedToReceiveAd(
								205,
								Utils.getErrorReason(205), adMarvelAd);
			}
			// slot type 2: interstitial
			if (adView.getSlotType() == 2
					&& adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener
						.onFailedToReceiveInterstitialAd(
								SDKAdNetwork.MEDIALETS,
								adMarvelAd.getAdId(),
								205,
								Utils.getErrorReason(205), adMarvelAd);
			}
		}
	}
}
