/*
 * A vertical layout: the WebView takes all the space that is left, and a control bar with a Back
 * button sits under it, hidden at the start. The WebViewClient passes each page event to the
 * single BrowserListener. Links starting with a listed scheme are caught, and every such scheme
 * except replay: is opened as an ACTION_VIEW intent. setBrowserListener must be called before any
 * load, page event or detach, because those paths call the listener without checking for null.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A WebView with a bar of controls under it. Links of the listed schemes are handed to the
 * listener instead of being loaded.
 */
final class BrowserView extends LinearLayout {

    /**
     * Schemes are matched by prefix in this order; for example "tel:555" starts an intent and then
     * calls onSchemeLoaded("tel:"), and only URLs that begin with exactly "geo:0,0?q=" match the
     * geo entry.
     */
    static final String[] SCHEMES = { "replay:", "geo:0,0?q=", "mailto:", "tel:", "sms:" };

    interface BrowserListener {
        void onLoadUrl(String url);

        void onPageStarted();

        void onUrlLoaded(String loadedUrl);

        void onPageError();

        void onPageCleanup();

        void onSchemeLoaded(String scheme);
    }

    private final WebView webView;
    private final LinearLayout controls;
    private BrowserListener listener;

    BrowserView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first prefix that matches decides the outcome, and the loop returns at once.
                for (String scheme : SCHEMES) {
                    if (url.startsWith(scheme)) {
                        if (!scheme.equals("replay:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // NEW_TASK lets startActivity work when the view's context is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                        listener.onSchemeLoaded(scheme);
                        // Returning true keeps the WebView from loading the scheme URL itself.
                        return true;
                    }
                }
                listener.onLoadUrl(url);
                // Any other URL is reported first and then left for the WebView to load.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                listener.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onUrlLoaded(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onPageError();
            }
        });
        // A height of 0 with weight 1 gives the WebView all the height the control bar does not
        // use.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        controls = new LinearLayout(context);
        Button back = new Button(context);
        back.setText("Back");
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                webView.goBack();
            }
        });
        controls.addView(back);
        // INVISIBLE keeps the bar's space in the layout while it is hidden, so showing it later
        // does not resize the WebView.
        controls.setVisibility(INVISIBLE);
        addView(controls);
    }

    void setBrowserListener(BrowserListener listener) {
        this.listener = listener;
    }

    void addJavascriptBridge(Object bridge, String name) {
        webView.addJavascriptInterface(bridge, name);
    }

    void loadUrl(String url) {
        // The listener is told here directly, because a page loaded with loadUrl does not go
        // through shouldOverrideUrlLoading.
        listener.onLoadUrl(url);
        webView.loadUrl(url);
    }

    WebView getWebView() {
        return webView;
    }

    void showControls() {
        controls.setVisibility(VISIBLE);
    }

    void setControlsVisibility(int visibility) {
        controls.setVisibility(visibility);
    }

    /** The home page starts the history anew, so back from it leaves the page. */
    void onHomePageLoaded() {
        webView.clearHistory();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the window is when the listener gets onPageCleanup.
        listener.onPageCleanup();
    }
}
