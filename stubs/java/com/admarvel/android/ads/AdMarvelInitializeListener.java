/*
 * Stand-in for the AdMarvel SDK: how an adapter reports that its network is initialized.
 */
package com.admarvel.android.ads;

public interface AdMarvelInitializeListener {

    void onInitialized(SDKAdNetwork adNetwork);
}
