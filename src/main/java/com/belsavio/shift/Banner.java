/*
 * Runs an ad screen on top of the Shift activity. launch posts BannerRun to the UI thread, and
 * BannerRun starts this activity. onCreateBanner then wires the banner view and this object as
 * listener, requests an interstitial, and starts a five-second MyCount timer. The ad callbacks and
 * MyCount share the two stored ad activities and Shift's update flag, and onCloseInterstitialAd
 * and MyCount decide from them who sets the flag back. Each lifecycle override forwards to a
 * public method ending in Banner, which makes the super call; start and stop also open and close
 * an analytics session.
 */
package com.belsavio.shift;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAnalytics;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;

import java.util.HashMap;

/**
 * Shows the banner view, requests an interstitial, and finishes itself when the MyCount timer
 * ends. Shift's update flag is cleared while an ad is requested or received, and set again when
 * the interstitial closes, or when the screen closes itself with no interstitial shown.
 */
public class Banner extends Activity implements AdMarvelView.AdMarvelViewListener,
        AdMarvelInterstitialAds.AdMarvelInterstitialAdListener
{
    public Banner() {}
    private AdMarvelInterstitialAds adMarvelInterstitialAds;
    private String PartnerID = "YOUR_PARTNER_ID";
    private String BannerID = "YOUR_BANNER_SITE_ID";
    private String InterstitialID = "YOUR_INTERSTITIAL_SITE_ID";
    /**
     * The ad activities are kept so onCloseInterstitialAd can finish them, and so MyCount knows
     * that an interstitial shows. They are set solely by the launch callbacks.
     */
    private AdMarvelActivity adMarvelActivity = null;
    private AdMarvelVideoActivity adMarvelVideoActivity = null;

    /**
     * Can be called from any thread, because only runOnUiThread touches Shift.Instance here.
     * Shift.Instance must be non-null or this call throws.
     */
    public static void launch()
    {
        Shift.Instance.runOnUiThread( new BannerRun() );
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity videoActivity) {
        Log.e("admarvel", "onAdmarvelVideoActivityLaunched");
        this.adMarvelVideoActivity = videoActivity;
    }

    public void onAdmarvelActivityLaunched(AdMarvelActivity activity)
    {
        Log.e("admarvel", "onAdmarvelActivityLaunched");
        this.adMarvelActivity = activity;
    }

    public void onClickAd(AdMarvelView view, String clickUrl)
    {
        if (clickUrl != null) {
            Log.e("admarvel", "ClickUrl: " + clickUrl);
        }
    }

    public void onClose() {
        Log.e("admarvel", "onClose");
    }

    /**
     * If both activities were stored, only the plain one is finished. The flag is set even when
     * neither was stored.
     */
    public void onCloseInterstitialAd() {
        Log.e("admarvel", "onCloseInterstitialAd");
        if (this.adMarvelActivity != null)
            this.adMarvelActivity.finish();
        else if (this.adMarvelVideoActivity != null) {
            this.adMarvelVideoActivity.finish();
        }

        Shift.setMustUpdate(true);
    }

    /**
     * The forwarded method calls super.onCreate itself. The platform requires that call in
     * onCreate, onStart, onPause, onStop and onDestroy, so each method ending in Banner must keep
     * its super call.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        onCreateBanner(savedInstanceState);
    }

    public void onCreateBanner(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.banner);
            // Cleared before any request, so the flag stays false while the screen waits. It
            // becomes true again only in onCloseInterstitialAd or MyCount.onFinish.
            Shift.setMustUpdate(false);
            HashMap<String, String> map = new HashMap<String, String>();

            AdMarvelView adView = findViewById(R.id.ad);
            adView.setEnableClickRedirect(true);

            adView.setDisableAnimation(false);

            adView.setListener(this);

            this.adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0, 7499117, 65280, 0);

            // The listener is set through the class, not through the instance created above.
            AdMarvelInterstitialAds.setListener(this);

            // Sends the empty map built above. The outcome comes back through
            // onReceiveInterstitialAd or onFailedToReceiveInterstitialAd.
            this.adMarvelInterstitialAds.requestNewInterstitialAd(this, map, this.PartnerID, this.InterstitialID);
        }
        catch (Exception e) {
            // String.valueOf turns a null message into the text "null" for Log.e. After a failure
            // here the timer below still starts, so the screen still closes.
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }

        // Finishes this activity 5000 ms after setup, whether or not an ad has shown, and also
        // when setup threw. The 1000 ms interval only paces the empty onTick.
        new MyCount(5000L, 1000L).start();
    }

    public Dialog onCreateDialog(int id)
    {
        return super.onCreateDialog(id);
    }

    public void onDestroy()
    {
        onDestroyBanner();
    }

    public void onDestroyBanner() {
        Log.e("admarvel", "onDestroy");
        super.onDestroy();
    }

    public void onExpand()
    {
    }

    public void onFailedToReceiveAd(AdMarvelView view, int errorCode, Utils.ErrorReason errorReason)
    {
        Log.e("admarvel", "onFailedToReceiveAd; errorCode: " + errorCode + " errorReason: " + errorReason.toString());
    }
    /**
     * Only logs. No ad activity gets stored, so MyCount.onFinish sets the flag at the 5000 ms
     * mark.
     */
    public void onFailedToReceiveInterstitialAd(SDKAdNetwork adNetwork, String adOriginURL, int code, Utils.ErrorReason errorReason) {
        Log.e("admarvel", "onFailedToReceiveInterstitialAd; errorCode: " + code + " errorReason: " + errorReason.toString());
    }
    /**
     * Returns true for every key-down, including back and menu, so the default back
     * handling never closes this activity. MyCount does.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Any action other than ACTION_DOWN returns false and leaves the key to the default
        // handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
                    Log.e("admarvel", "BACK CLICKED");
                }
                returnValue = true;
        }

        return returnValue;
    }

    public void onLowMemory()
    {
        super.onLowMemory();
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    public void onPause()
    {
        onPauseBanner();
    }

    public void onPauseBanner() {
        Log.e("admarvel", "onPause");
        super.onPause();
    }

    public void onPostResume()
    {
        Log.e("admarvel", "onPostResume");
        super.onPostResume();
    }

    public void onReceiveAd(AdMarvelView view)
    {
        Log.e("admarvel", "onReceiveAd");
        Shift.setMustUpdate(false);
    }

    public void onReceiveInterstitialAd(SDKAdNetwork adNetwork, String adOriginURL, AdMarvelAd ad)
    {
        Log.e("admarvel", "onReceiveInterstitialAd");
        Shift.setMustUpdate(false);
        // Reached only after the request from onCreateBanner, so adMarvelInterstitialAds is
        // already set. The flag was just cleared, so it stays false until the interstitial closes.
        this.adMarvelInterstitialAds.displayInterstitial(this, adNetwork, adOriginURL, ad);
    }

    public void onRequestAd(AdMarvelView view)
    {
        Log.e("admarvel", "onRequestAd");
    }

    public void onRequestInterstitialAd()
    {
        Log.e("admarvel", "onRequestInterstitialAd");
        Shift.setMustUpdate(false);
    }

    public void onRestart()
    {
        super.onRestart();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.e("admarvel", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onStart()
    {
        onStartBanner();
    }

    public void onStartBanner() {
        super.onStart();
        try
        {
            // Pairs with onEndSession in onStopBanner, so each start and stop cycle opens and
            // closes one session. A failure is only logged and the activity keeps running.
            AdMarvelAnalytics.onStartSession(this, "YOUR_ANALYTICS_KEY");
        }
        catch (Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }

    public void onStop()
    {
        onStopBanner();
    }

    public void onStopBanner() {
        super.onStop();
        Log.e("admarvel", "onStop");
        try
        {
            AdMarvelAnalytics.onEndSession(this);
        }
        catch (Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }

    public class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        /**
         * An interstitial was stored, so the flag is left for onCloseInterstitialAd. If no ad
         * arrived within 5000 ms, the flag is set here. Finishing this screen does not finish a
         * stored ad activity.
         */
        public void onFinish() {
            if (adMarvelActivity == null && adMarvelVideoActivity == null)
                Shift.setMustUpdate(true);
            Banner.this.finish();
        }
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * ActivityNotFoundException is caught first so it is logged under its own tag. Any other
     * exception is logged without its message.
     */
    public static class BannerRun implements Runnable
    {
        public BannerRun()
        {
        }
        public void run()
        {
            try {
                Intent i =  new Intent(Shift.Instance, Banner.class);
                Shift.Instance.startActivityForResult(i, 0);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("BannerPAGE", "ActivityNotFoundException exception");
            }
            catch (Exception e)
            {
                Log.e("EXCEPTION", "Unknown exception");
            }}
    }
}
