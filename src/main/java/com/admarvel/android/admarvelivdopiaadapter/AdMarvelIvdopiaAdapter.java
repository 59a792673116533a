/*
 * Bridges the VDO SDK into AdMarvel's adapter contract. VDO.initialize runs at most once per
 * publisher id while that id sits in a static map shared by all adapter instances; initialize,
 * both request methods and uninitialize read or update the map. loadAd validates the publisher id
 * and creative type. Interstitial requests report success at once with a "pubId|creativeType"
 * string that displayInterstitial splits to launch VDOActivity, while banner requests return a
 * VDOView. SDK outcomes arrive through one static VDO listener that each request re-registers.
 */
package com.admarvel.android.admarvelivdopiaadapter;

import android.content.Context;
import android.content.Intent;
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
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOActivity;
import com.elmelia.client.android.VDOView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Connects Elmelia to AdMarvel. The creative type from the ad response decides between a banner
 * view and a video activity.
 */
public class AdMarvelIvdopiaAdapter extends AdMarvelAdapter {

	/**
	 * Static registry of initialized publisher ids, with key and value equal. Removing an id makes
	 * the next request call VDO.initialize again.
	 */
	private static Map<String, String> initializationMap = new HashMap<String, String>();
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
	private AdMarvelAdapterListener adMarvelAdapterListener;
	private InternalIvdopiaListener internalIvdopiaListener = new InternalIvdopiaListener();
	/**
	 * Ad from the latest request, interstitial or banner, and passed back by both listener
	 * callbacks.
	 */
	private AdMarvelAd adMarvelAd;

	public AdMarvelIvdopiaAdapter() {
		super();
	}

	@Override
	protected void displayInterstitial(Context context, String pubInfo) {
		try {
			// Expects "pubId|creativeType", and the pipe is escaped because split takes a regex.
			// With fewer than two parts, parts[1] throws and the catch only logs. For
			// "p1|in_app_video" with p1 initialized, VDOActivity starts with vik_adType 44290.
			String[] parts = pubInfo.split("\\|");
			String pubId = parts[0];
			String creativeType = parts[1];
			// An id that was never initialized, or was removed by uninitialize, shows nothing. A
			// banner creative type matches neither branch and also shows nothing.
			if (initializationMap.get(pubId) != null) {
				if (creativeType.equals("pre_app_video")) {
					Intent intent = new Intent();
					intent.setClass(context, VDOActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("vik_adType", 44289);
					context.startActivity(intent);
				} else if (creativeType.equals("in_app_video")) {
					Intent intent = new Intent();
					intent.setClass(context, VDOActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("vik_adType", 44290);
					context.startActivity(intent);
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
		// Reports the adapter version together with fixed SDK version and date strings.
		return "admarvel_version: " + Version.ADAPTER_VERSION + "; version: " + "1.4.3" + "; date: " + "28-09-2010";
	}

	@Override
	protected void initialize(Context context, Map<SDKAdNetwork, String> pubIds, AdMarvelInitializeListener initializeListener) {

		try {
			if (pubIds != null && pubIds.size() > 0) {

				Iterator<Entry<SDKAdNetwork, String>> iterator = pubIds.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<SDKAdNetwork, String> entry = iterator.next();
					if (entry.getKey().equals(SDKAdNetwork.IVDOPIA)) {
						String pubId = entry.getValue();
						// The map check keeps VDO.initialize from running twice for the same id.
						if (initializationMap.get(pubId) == null) {
							VDO.initialize(pubId, context);
							initializationMap.put(pubId, pubId);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
		// Called once, outside the try, so the listener hears back even when no IVDOPIA entry
		// exists or initialization threw.
		if (initializeListener != null) {
			initializeListener.onInitialized(SDKAdNetwork.IVDOPIA);
		}

	}

	@Override
	protected void uninitialize(Context context, Map<SDKAdNetwork, String> pubIds) {
		try {
			if (pubIds != null && pubIds.size() > 0) {
				Iterator<Entry<SDKAdNetwork, String>> iterator = pubIds.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<SDKAdNetwork, String> entry = iterator.next();
					if (entry.getKey().equals(SDKAdNetwork.IVDOPIA)) {
						String pubId = entry.getValue();
						// Only forgets the id without calling VDO, so a later request runs
						// VDO.initialize for it again.
						initializationMap.remove(pubId);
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

		String pubId = parsedXMLData.getAttributes().get("pubid");
		if (pubId != null && pubId.length() > 0) {
			admarvelAd.setPubId(pubId);
		} else {
			admarvelAd.setAdType(AdType.ERROR);
			admarvelAd.setErrorCode(306);
			admarvelAd.setErrorReason("Missing SDK publisher id");
		}

		String testMode = parsedXMLData.getAttributes().get("test");
		if (testMode != null && testMode.equalsIgnoreCase("true")) {
			admarvelAd.setTest(true);
		} else {
			admarvelAd.setTest(false);
		}

		// Every Elmelia ad is flagged must-be-visible, whatever its creative type.
		admarvelAd.setMustBeVisible(true);

		// Only the three listed values pass, and they are stored unchanged. If both checks fail,
		// the later reason wins: a missing pubid with creativetype "native" ends with "Unsupported
		// SDK creative type: native".
		String creativeType = parsedXMLData.getAttributes().get("creativetype");
		if (creativeType != null && creativeType.length() > 0) {
			if ("banner".equals(creativeType)) {
				admarvelAd.setCreativeType(creativeType);
			} else if ("pre_app_video".equals(creativeType)) {
				admarvelAd.setCreativeType(creativeType);
			} else if ("in_app_video".equals(creativeType)) {
				admarvelAd.setCreativeType(creativeType);
			} else {
				admarvelAd.setAdType(AdType.ERROR);
				admarvelAd.setErrorCode(306);
				admarvelAd.setErrorReason("Unsupported SDK creative type: " + creativeType);
			}
		} else {
			admarvelAd.setAdType(AdType.ERROR);
			admarvelAd.setErrorCode(306);
			admarvelAd.setErrorReason("Missing SDK creative type");
		}

		return admarvelAd;
	}

	@Override
	protected void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String, String> adProperties, int requestedAdWidth, int requestedAdHeight) {
		this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
		this.adMarvelAd = adMarvelAd;
		// VDO.setListener is static, so the most recent request from any instance receives all
		// later SDK events.
		VDO.setListener(internalIvdopiaListener);
		// Initializes lazily when initialize did not cover this publisher id.
		if (initializationMap.get(adMarvelAd.getPubId()) == null) {
			VDO.initialize(adMarvelAd.getPubId(), context);
			initializationMap.put(adMarvelAd.getPubId(), adMarvelAd.getPubId());
		}
		// No load is attempted here. Receipt is reported at once, an empty creative type gets no
		// callback at all, and noAdsAvailable can still report a failure later.
		if (adMarvelAd.getCreativeType() != null && adMarvelAd.getCreativeType().length() > 0) {
			if (this.adMarvelInterstitialAdapterListener != null) {
				this.adMarvelInterstitialAdapterListener.onReceiveInterstitialAd(SDKAdNetwork.IVDOPIA, adMarvelAd.getPubId() + "|" + adMarvelAd.getCreativeType(), this.adMarvelAd);
			}
		}

	}

	@Override
	public View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String, String> adProperties, int requestedAdWidth, int requestedAdHeight) {
		this.adMarvelAdapterListener = adMarvelAdapterListener;
		this.adMarvelAd = adMarvelAd;
		VDO.setListener(internalIvdopiaListener);
		if (initializationMap.get(adMarvelAd.getPubId()) == null) {
			VDO.initialize(adMarvelAd.getPubId(), context);
			initializationMap.put(adMarvelAd.getPubId(), adMarvelAd.getPubId());
		}
		// A VDOView is returned on every call, sized 320 by 48 whatever was requested and with
		// banner rotation off. Whether it filled is signalled later through adShown or
		// noAdsAvailable.
		VDOView sdkAdView = new VDOView(context);
		sdkAdView.setAnimationStyle(0);
		sdkAdView.setLayoutParams(new LinearLayout.LayoutParams(320, 48));
		sdkAdView.setVisibility(View.VISIBLE);
		sdkAdView.rotateBanners(false);
		return sdkAdView;
	}

	private class InternalIvdopiaListener implements VDO.AdEventListener {

		/**
		 * Any shown ad, whatever its type, is reported as a banner receipt, and only when a banner
		 * listener has been stored.
		 */
		public void adShown(int type) {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}

		public void noAdsAvailable(int adType, int errorCode) {
			// The banner listener takes precedence, and the interstitial listener is told only
			// when this instance never stored a banner listener. Both paths report error 205 and
			// ignore the SDK's errorCode.
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
			} else if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.IVDOPIA, adMarvelAd.getPubId() + "|" + adMarvelAd.getCreativeType(), 205, Utils.getErrorReason(205), adMarvelAd);
			}
		}

	}

}
