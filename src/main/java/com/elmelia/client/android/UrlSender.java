/*
 * Opens each URL in turn on a single new thread and logs its HTTP status or the failure; one
 * failing URL does not stop the rest.
 */
package com.elmelia.client.android;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends tracking requests off the UI thread.
 */
final class UrlSender {

    void send(final String[] urls) {
        new Thread(new Runnable() {
            public void run() {
                for (String url : urls) {
                    try {
                        // getResponseCode is what actually sends the request; disconnect then
                        // releases the connection.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        AdUtils.Logger.debug(UrlSender.this, url + " answered " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        AdUtils.Logger.info(UrlSender.this, "Cannot send " + url + ": " + e);
                    }
                }
            }
        }).start();
    }
}
