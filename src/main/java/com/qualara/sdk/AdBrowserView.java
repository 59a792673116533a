/*
 * Hosts ad content in a full-size vertical layout: a white container takes all spare height, and
 * when a subclass's showsNavigation() returns true a bottom bar adds back, forward and Close
 * buttons and a spinner. createWebView builds a WebView whose client decides which URLs may load,
 * using the click handler's classification. On the first page it lets a URL load only when it is
 * classified as clickUrl, and on later navigations it cancels every URL not classified that way. A
 * page start shows the spinner, and a page finish hides it and syncs the arrow buttons with the
 * history. The hardware Back key walks back through history and then finishes the activity.
 */
package com.qualara.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Implements a view with a WebView for displaying ad content.
 */
public abstract class AdBrowserView extends LinearLayout implements UrlSender.AdShownListener {
    /**
     * The navigation button listeners read this at click time and onKeyDown reads it at key time;
     * nothing in this class assigns it, so it must be set, for instance from createWebView, before
     * those run.
     */
    protected WebView webView;
    protected Activity activity;
    protected FrameLayout webContainer;
    /**
     * True until the first page finishes. While true, onPageStarted filters URLs and
     * shouldOverrideUrlLoading lets every URL through; afterwards the filtering is done in
     * shouldOverrideUrlLoading.
     */
    protected boolean initialLoad = true;
    /**
     * Created only when showsNavigation() is true and otherwise left null, which is why every use
     * is guarded by that check.
     */
    protected Button backButton, forwardButton;
    protected ProgressBar progressBar;
    protected final ClickHandler clickHandler;
    protected final String appId, zoneId;

    public AdBrowserView(Activity activity, String appId, String zoneId) {
        super(activity);

        // Fetched once from the registry; every URL classification goes through it with this
        // view's app and zone ids.
        this.clickHandler = ServiceRegistry.instance.get(ClickHandler.class);

        this.appId = appId;
        this.zoneId = zoneId;
        // Lets the view hold focus in touch mode so that onKeyDown receives the Back key.
        setFocusableInTouchMode(true);

        this.activity = activity;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        webContainer = new FrameLayout(activity);
        LayoutParams containerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 makes the web container take all the height the navigation bar leaves over,
        // which keeps the bar at the bottom.
        containerParams.weight = 1f;
        webContainer.setBackgroundColor(Color.WHITE);
        webContainer.setLayoutParams(containerParams);
        this.setBackgroundColor(Color.WHITE);
        addView(webContainer);

        // This call runs inside the superclass constructor, before a subclass's own fields are
        // initialized, so an override must not depend on them. It must also always return the same
        // value, because the guarded methods assume the bar exists exactly when it is true.
        if (showsNavigation()) {
            int navigationMinHeight = 50;
            // Scales 50 density-independent pixels to pixels. At density 2.0 the bar is 100 px
            // high, each arrow is 100x100, the Close button is 90 high and the spinner is 66 px
            // square.
            if (getResources() != null) navigationMinHeight = (int)(50 * getResources().getDisplayMetrics().density);

            ShapeDrawable borderTopDrawable = new ShapeDrawable(new RectShape());
            borderTopDrawable.getPaint().setColor(0xff2d3034);
            ShapeDrawable borderBottomDrawable = new ShapeDrawable(new RectShape());
            borderBottomDrawable.getPaint().setColor(0xffd8dee6);
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff33333c, 0xff585757, 0xff747373 });
            RelativeLayout navigationView = new RelativeLayout(activity);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, navigationMinHeight);
            param.gravity = Gravity.BOTTOM;
            navigationView.setLayoutParams(param);
            navigationView.setMinimumHeight(navigationMinHeight);
            // Later layers draw on top. Layer 1 is inset 1 px from the top and layer 2 by 2 px, so
            // a 1 px dark line and then a 1 px light line show above the gradient.
            LayerDrawable background = new LayerDrawable(new Drawable[]{borderTopDrawable, borderBottomDrawable, gradient});
            background.setLayerInset(1, 0, 1, 0, 0);
            background.setLayerInset(2, 0, 2, 0, 0);
            navigationView.setBackgroundDrawable(background);

            backButton = new ArrowButton(activity, true);
            // The RIGHT_OF and LEFT_OF rules below refer to the fixed ids 100 and 101, placing the
            // forward button right of back and the spinner left of Close.
            backButton.setId(100);
            RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(navigationMinHeight, navigationMinHeight);
            backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backButtonParams.leftMargin = 20;
            backButtonParams.rightMargin = 20;
            backButton.setLayoutParams(backButtonParams);
            navigationView.addView(backButton);
            backButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { webView.goBack(); } });

            forwardButton = new ArrowButton(activity, false);
            RelativeLayout.LayoutParams forwardButtonParams = new RelativeLayout.LayoutParams(navigationMinHeight, navigationMinHeight);
            forwardButtonParams.addRule(RelativeLayout.RIGHT_OF, 100);
            forwardButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            forwardButtonParams.leftMargin = 20;
            forwardButtonParams.rightMargin = 20;
            forwardButton.setLayoutParams(forwardButtonParams);
            navigationView.addView(forwardButton);
            forwardButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { webView.goForward(); } });

            // Both arrows start disabled, and so are drawn gray, until updateNavigation reads the
            // WebView's history after a page finishes.
            backButton.setEnabled(false);
            forwardButton.setEnabled(false);

            Button closeButton = new Button(activity);
            closeButton.setId(101);
            RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, navigationMinHeight - 10);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            closeButton.setLayoutParams(closeButtonParams);
            closeButton.setText("Close");
            navigationView.addView(closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { close(); } });

            progressBar = new ProgressBar(activity);
            progressBar.setIndeterminate(true);
            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams((int)(navigationMinHeight / 1.5), (int)(navigationMinHeight / 1.5));
            progressBarParams.addRule(RelativeLayout.LEFT_OF, 101);
            progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
            progressBarParams.leftMargin = 20;
            progressBarParams.rightMargin = 20;
            progressBar.setLayoutParams(progressBarParams);
            navigationView.addView(progressBar);
            // INVISIBLE keeps the spinner's space in the layout while it is hidden.
            progressBar.setVisibility(INVISIBLE);

            addView(navigationView);
        }
    }

    /**
     * Delegates to the registered click handler. The result's action decides whether a URL may
     * load in the WebView (clickUrl) or is blocked.
     */
    public ClickHandler.ClickResult classifyUrl(String url) {
        return clickHandler.handleClickUrl(url, getContext(), appId, zoneId);
    }

    /**
     * Called when a page finishes. Enables each arrow only if the WebView has history in that
     * direction, and hides the spinner that showProgress made visible.
     */
    protected final void updateNavigation(WebView webview) {
        if (showsNavigation()) {
            backButton.setEnabled(webview.canGoBack());
            forwardButton.setEnabled(webview.canGoForward());
            progressBar.setVisibility(INVISIBLE);
        }
    }

    abstract protected boolean showsNavigation();

    /**
     * Subclasses can override to hook this event.
     */
    @Override
    public void onAdShown() {

    }

    /**
     * Finishes the whole hosting activity, not just this view; both the Close button and a Back
     * key with no history end up here.
     */
    public void close() { activity.finish(); }

    /**
     * LOAD_NO_CACHE makes each load go to the network; JavaScript and built-in zoom are switched
     * on.
     */
    protected final WebView createWebView() {
        WebView wv = new WebView(getContext());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebViewClient(new WebViewClient() {

            // Set once the first page has been replaced by about:blank, so the about:blank load
            // that follows is not classified again and shows no spinner. Cleared when any page
            // finishes.
            private boolean blocked = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                updateNavigation(view);
                initialLoad = false;
                blocked = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // During the first load, a URL classified as anything but clickUrl is stopped and
                // replaced with about:blank. A clickUrl URL passes and the spinner shows. After
                // the first page finishes, this check is skipped.
                if ((!blocked) && initialLoad && (classifyUrl(url).action != ClickHandler.ClickType.clickUrl)) {
                    view.stopLoading();
                    view.loadUrl("about:blank");
                    blocked = true;
                }
                if (!blocked) showProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation. After the first page only URLs classified
                // as clickUrl load; during the first load every URL is allowed here, because
                // onPageStarted does the filtering.
                return !initialLoad ? (classifyUrl(url).action != ClickHandler.ClickType.clickUrl) : false;
            }
        });
        // Before Android 4.2 page script could reach Java through any bridge object by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            wv.addJavascriptInterface(new Object(), "RNMDAlertSignal");
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirms the alert so the page's script resumes, then passes the alert text to
                // classifyUrl as a URL and ignores the result. Returning true keeps the WebView
                // from showing a dialog.
                result.confirm();
                classifyUrl(message);
                return true;
            }
        });
        wv.requestFocus();
        return wv;
    }

    protected final void showProgress() { if (showsNavigation()) progressBar.setVisibility(VISIBLE); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back: steps back through page history when possible and otherwise closes the
        // activity. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack())
                webView.goBack();
            else
                this.close();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Draws a triangle arrow in the middle third of a transparent, textless button, white when
     * enabled and gray when disabled.
     */
    static final class ArrowButton extends Button {

        private final ShapeDrawable arrow;

        public ArrowButton(Context context, boolean flip) {
            super(context);
            // A right-pointing triangle in a 10x10 box with corners (0,0), (10,5) and (0,10).
            Path leftPath = new Path();
            leftPath.moveTo(0, 0);
            leftPath.lineTo(10, 5);
            leftPath.lineTo(0, 10);
            leftPath.lineTo(0, 0);
            if (flip) {
                Matrix mirror = new Matrix();
                // Scaling by -1 and then shifting by 10 maps x to 10 - x, so (10,5) becomes (0,5)
                // and the back button's arrow points left.
                mirror.setScale(-1, 1);
                mirror.postTranslate(10, 0);
                leftPath.transform(mirror);
            }
            this.arrow = new ShapeDrawable(new PathShape(leftPath, 10, 10));
            arrow.getPaint().setColor(Color.WHITE);
            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            // The color is picked at draw time, so the arrow follows setEnabled without extra
            // state.
            if (isEnabled()) arrow.getPaint().setColor(Color.WHITE);
            else arrow.getPaint().setColor(Color.GRAY);
            arrow.draw(canvas);
        }

        @Override
        protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The bounds span the middle third: a 90x90 button gets (30,30)-(60,60), and PathShape
            // scales the 10x10 path into that box.
            arrow.setBounds(getWidth() / 3, getHeight() / 3, (getWidth() * 2) / 3, (getHeight() * 2) / 3);
        }
    }
}
