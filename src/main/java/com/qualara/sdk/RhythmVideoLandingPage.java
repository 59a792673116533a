package com.qualara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.qualara.sdk.video.RhythmVideoView;

/**
 * A special-purpose extension of AdBrowserView for browsing from a video ad.
 * It keeps the video view that was passed through to the landing page.
 */
public final class RhythmVideoLandingPage extends AdBrowserView {
	/**
	 * Constructs a new video landing page.
	 * 
	 * @param act the hosting activity
	 * @param interstitialId first identifier passed on to the browser view
	 * @param providerKey second identifier passed on to the browser view
	 */
	public RhythmVideoLandingPage(Activity act, String interstitialId,
			String providerKey) {
		super(act, interstitialId, providerKey);
	}
	
	RhythmVideoView videoView;
	int channelNum;
	int contentNum;
	
	@Override
	protected final boolean showsNavigation() {
		return true;
	}

	public final void loadFromIntent(Intent intent) {
		// The video view is handed over through the payload registry under the "ipckey" extra
		Object [] objs = PayloadRegistry.fetchPayload(intent.getStringExtra("ipckey"));
		// A missing or empty payload returns before any view is built, so videoView, webView and
		// both numbers keep their previous values.
		if (objs == null || objs.length <= 0) {
			LogUtil.log("video landing page expected 1 parameter");
			return;
		}
		
		// Only the first payload element is used, and it must be a RhythmVideoView or the cast
		// throws.
		videoView = (RhythmVideoView) objs[0];
		
		webView = createWebView();
		
		// Black is used when the intent carries no color, and the same color goes to all three
		// layers.
		int backgroundColor = intent.getIntExtra("backgroundColor", Color.BLACK);
		
		setBackgroundColor(backgroundColor);
		webContainer.setBackgroundColor(backgroundColor);
		webView.setBackgroundColor(backgroundColor);
		
		webContainer.addView(webView);
		String url = intent.getStringExtra("url");
		webView.loadUrl(url);
		
		// Both numbers fall back to 0 when the extras are absent.
		channelNum = intent.getIntExtra("channelNum", 0);
		contentNum = intent.getIntExtra("contentNum", 0);
	}
}
