/*
 * Shows an ad's pages in a browser view that exposes a script bridge named "Elmelia", and reacts
 * to callbacks from the page, the browser and the controller. The home URL is the base state:
 * controls are hidden there and shown on every other page. The back key closes the activity from
 * home or before anything has loaded, returns home from the talk2me page, and otherwise steps back
 * through history. Certain link schemes also reset the browser to home, and "replay:" first sends
 * a replay event to the controller.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.elmelia.client.android.AdConfig.AdSettings;
import com.elmelia.client.android.AdUtils.Logger;
import com.elmelia.client.android.AdUtils.ViewIds;

/**
 * Talk2Me view shows the ad's pages in a browser.
 */

final class Talk2MeView implements JsBridge.PageListener, BrowserView.BrowserListener,
        AdController.ControllerListener {

    /** Settings from ad server. */
    private AdSettings settings;

    /** The activity. */
    private Activity activity;

    /** The controller. */
    private AdController controller;

    /** Browser wrapper */
    private BrowserView browser;

    /**
     * Talk2meView constructor
     * 
     * @param activity
     *            The parent activity.
     * @param controller
     *            The parent controller.
     */
    Talk2MeView(final Activity activity, final AdController controller) {
        Logger.debug(this, "TALK2ME VIEW CONSTRUCTOR");
        this.activity = activity;
        this.controller = controller;
        // The listener and the "Elmelia" script bridge are attached before the first loadUrl, so
        // the home page can use them right away.
        browser = new BrowserView(this.activity);
        browser.setBrowserListener(this);
        browser.addJavascriptBridge(new JsBridge(this), "Elmelia");
        browser.setId(65537);
        settings = this.controller.getSettings();
        String url = settings.homeUrl;
        // With no home URL, nothing is loaded and no tracking pixels are sent, so the browser
        // stays blank.
        if (url != null) {
            browser.loadUrl(url);
            sendTrackingPixels(settings, ViewIds.tvi);
        }
    }

    @Override
    public final Dialog createDialog(int id) {
        // No dialog is provided, so callers always get null.
        return null;
    }

    @Override
    public final void onPageReset() {
        showHome();
    }

    @Override
    public final void onLoadUrl(final String url) {
        Logger.debug(this, "ONLOADURL Loading URL = " + url);
        // INVISIBLE hides the controls on the home page but keeps their layout space.
        if (!url.equals(settings.homeUrl)) {
            browser.showControls();
        } else {
            browser.setControlsVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final boolean handleBackKey(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String loadedUrl = browser.getWebView().getUrl();
            // A null URL means no page has loaded yet, so back simply leaves the activity.
            if (loadedUrl == null) {
                activity.finish();
                return true;
            }
            if (loadedUrl.equals(settings.homeUrl)) {
                activity.finish();
            } else if (browser.getWebView().getUrl().equals(settings.talk2meUrl)) {
                showHome();
            } else {
                // When there is no history, the key is still consumed and nothing happens.
                if (browser.getWebView().canGoBack()) {
                    browser.getWebView().goBack();
                }
            }
            return true;
        }
        return false;
    }

    public final View getView() {
        return browser;
    }

    public final void loadHomeUrl() {
        // Reads the talk2me URL from the controller's settings at call time, not from the cached
        // settings field.
        String talk2meUrl = controller.getSettings().talk2meUrl;
        browser.loadUrl(talk2meUrl);
    }

    @Override
    public final void onPageStarted() {
    }

    @Override
    public final void onPageCleanup() {
    }

    @Override
    public final void onPageError() {
    }

    @Override
    public final void onUrlLoaded(final String loadedUrl) {
        Logger.debug(this, "ONLOADED_URL LOADED URL = " + loadedUrl);
        // The browser is told about a finished load only when the loaded page is the home URL.
        if (loadedUrl.equals(settings.homeUrl)) {
            browser.onHomePageLoaded();
        }
    }

    /**
     * Send tracking pixels.
     * 
     * @param settings
     *            The settings holding the tracking urls
     * @param type
     *            The type of the tracking pixels
     */
    private static void sendTrackingPixels(final AdSettings settings, final ViewIds type) {

        // Any missing level of settings, or no URLs for this type, means no pixels are sent.
        if (settings == null || settings.trackingUrls == null || settings.trackingUrls.get(type) == null) {
            return;
        }

        String url;
        for (String trackUrl : settings.trackingUrls.get(type)) {
            // Each tracking URL has its tags replaced with the value obtained for -1, is prepared,
            // and is then sent by its own UrlSender.
            url = AdUtils.getTagValue(-1);
            url = AdUtils.prepareUrl(AdUtils.replaceTags(trackUrl, url));
            final UrlSender sender = new UrlSender();
            sender.send(new String[] { url });
        }
    }

    /**
     * Shows the browser's home url.
     */
    private void showHome() {
        browser.setControlsVisibility(View.INVISIBLE);
        browser.loadUrl(settings.homeUrl);
    }

    @Override
    public void onSchemeLoaded(final String scheme) {
        Logger.debug(this, "Loaded SCHEME = " + scheme);

        // For "replay:", the controller gets the event first, and the check below then also resets
        // to home.
        if (scheme.equals("replay:")) {
            controller.handleEvent(AdController.EVENT_REPLAY);
        }

        // Map query, mail, phone and text links, plus replay, all return the browser to the home
        // page.
        if (scheme.equals("replay:") || scheme.equals("geo:0,0?q=")
            || scheme.equals("mailto:") || scheme.equals("tel:")
            || scheme.equals("sms:")) {
            showHome();
        }
    }
}
