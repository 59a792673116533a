/*
 * Builds ad request URLs from the global AdParameters and the last known location, then sends them
 * on the background executor through one lazily created HTTP client. Each result goes to the
 * AdRequest callbacks, either as an AdError or as a content stream typed html or xml. The server
 * scheme and host come from the field defaults or from shared preferences read by
 * loadServerSettings. Every request, including fire-and-forget pings, passes through execute,
 * which adds the device id, model and user agent headers. The client and the user agent string are
 * each built once and then shared by all threads.
 */
package com.qualara.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * A client for the ad server. This can be used to manually dispatch simple requests
 * for ads to the ad server. This class also provides a hook for overriding the ad server scheme and host
 * through shared preferences.
 */
public class AdServerClient {
    /**
     * Created on first use by getHttpClient; volatile so that the double-checked locking there
     * publishes a fully built client to other threads.
     */
    private volatile HttpClient httpClient;
    /**
     * Built once by getUserAgent; a later change of app id or test mode does not alter it.
     */
    private volatile String userAgent; // value of the X-rnmd-ua header
    private final String deviceId; // sent as the "user" header
    /**
     * Defaults kept by the no-argument constructor; loadServerSettings replaces both.
     */
    private String scheme = "http", host = "adserver.example";

    /**
     * Constructs an ad server client without passing in an android context.
     * This just uses default parameter values.
     */
    public AdServerClient() {
        // Always yields the fixed id "DROIDtest", since there is no context to read a device id
        // from.
        deviceId = String.format("%stest", "DROID");
    }

    /**
     * Constructs an ad server client with an android Context.
     *
     * @param context  Current application context
     */
    public AdServerClient (Context context) {
        loadServerSettings(context);
        deviceId = UrlDecoder.getDeviceId(context);

        // Requests a location only when the permission check passes, so buildAdUrl can later add
        // lat/lon once a fix exists.
        if (GeoLocator.checkPermission(context))
            GeoLocator.instance.requestLocation(context);
    }

    /**
     * The callbacks run on the background executor thread, not on the thread that called
     * requestAd.
     */
    public static interface AdRequest {
        String getAdType();
        void onError(AdError error);
        void onContent(InputStream content, ContentType type);
        String getUserAgent();
        String getExtraQuery();
    }
    
    public static enum ContentType {
        html, xml
    }

    public static enum AdError {
        noAd,
        unexpectedStatus,
        noContentType,
        unexpectedContentType,
        serverError
    }

    /**
     * The random id, in the range 0 to 9999, only pairs the request and response log lines and is
     * not sent.
     */
    private HttpResponse execute(HttpRequestBase request, AdRequest adRequest) throws IOException {
        int requestId = (int) (Math.random() * 10000.0);
        LogUtil.debug("(%d) Executing URL: %s", requestId, request.getURI().toString());
        request.addHeader(new BasicHeader("user", deviceId));
        // User-Agent is set only when an ad request is given; pings pass null and go without it.
        if (adRequest != null) request.addHeader(new BasicHeader("User-Agent", adRequest.getUserAgent()));
        request.addHeader(new BasicHeader("X-rnmd-ua", getUserAgent()));
        request.addHeader(new BasicHeader("X-rnmd-model", Build.MODEL));
        request.addHeader(new BasicHeader("Cache-Control", "no-transform"));
        // Because gzip is accepted, the body may arrive compressed; requestAd unwraps it when the
        // entity's encoding is gzip.
        request.addHeader(new BasicHeader("Accept-Encoding", "gzip"));
        HttpResponse response =  getHttpClient().execute(request);
        LogUtil.debug(" - (%d) response received", requestId);
        return response;
    }

    /**
     * Null values are skipped. Other values are appended exactly as given, with no URL encoding.
     */
    private static void appendParam(StringBuilder builder, String name, String value) {
        if (value != null)
            builder.append("&").append(name).append("=").append(value);
    }

    private HttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    BasicHttpParams httpParams = new BasicHttpParams();
                    // Sets 5 second limits on connecting and on waiting for data. A timeout
                    // surfaces as an IOException, which requestAd reports as serverError.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                    HttpConnectionParams.setSoTimeout(httpParams, 5000);
                    HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
                    HttpClientParams.setAuthenticating(httpParams, false);
                    // Redirects are not followed, so a 3xx response reaches requestAd and becomes
                    // unexpectedStatus.
                    HttpClientParams.setRedirecting(httpParams, false);

                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                    // A thread-safe connection manager is needed because the single client is
                    // shared by every background task.
                    ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                    httpClient = new DefaultHttpClient(manager, httpParams);
                }
            }
        }
        return httpClient;
    }

    private String getUserAgent() {
        if (userAgent == null) {
            synchronized (this) {
                if (userAgent == null) {
                    String appId = resolveAppId();
                    // Example: app id "ab-12" and version "2.1.0-beta" give the fixed prefix
                    // followed by "-ab_12" and "-2.1.0", since every character except digits and
                    // dots is stripped from the version. A null app id is concatenated as "null".
                    userAgent = "RhythmSDK-" + (appId != null ? appId.replace('-', '_') : appId) +
                            "-" + AdParameters.getVersion().replaceAll("[^\\d\\.]", "");
                }
            }
        }
        return userAgent;
    }

    private static String resolveAppId() {
        // Test mode takes precedence over any configured app id and uses the fixed id "55".
        return (AdParameters.isTestMode()) ? "55" : AdParameters.getAppId();
    }

    protected final String getBaseUrl() {
        return String.format("%s://%s", scheme, host);
    }

    final String buildAdUrl(AdRequest adRequest) {
        // The query always starts with appId and cl=2, so each parameter appended after them
        // begins with "&".
        StringBuilder url = new StringBuilder(getBaseUrl()).append("/getAds?appId=").append(resolveAppId());
        url.append("&cl=2");

        appendParam(url, "t", adRequest.getAdType());
        appendParam(url, "g", AdParameters.getGender() != null ? AdParameters.getGender().name() : null);
        appendParam(url, "z", AdParameters.getPostalCode());
        appendParam(url, "ac", AdParameters.getAreaCode());
        Calendar dateOfBirth = AdParameters.getBirthday();
        // Calendar months start at 0, hence the +1: 5 March 1990 becomes &dob=19900305.
        if (dateOfBirth != null)
            url.append(String.format("&dob=%04d%02d%02d",
                    dateOfBirth.get(Calendar.YEAR),
                    dateOfBirth.get(Calendar.MONTH) + 1,
                    dateOfBirth.get(Calendar.DAY_OF_MONTH)));

        // Location is added only when permitted and when a fix exists; without a fix, lat and lon
        // are simply omitted.
        if (GeoLocator.isPermitted()) {
            Location location = GeoLocator.instance.getLastLocation();
            if (location != null)
                url.append("&lat=").append(location.getLatitude()).append("&lon=").append(location.getLongitude());
        }

        String extraQuery = adRequest.getExtraQuery();
        // Appended raw, so a non-empty extra query must begin with "&" to stay a separate
        // parameter.
        if (extraQuery != null) url.append(extraQuery);

        return url.toString();
    }

    protected final HttpResponse post(String url) throws IOException {
        // A POST with no body and no ad request, so it carries no User-Agent header; ping uses it
        // when useGet is false.
        return execute(new HttpPost(url), null);
    }

    protected final HttpResponse get(String url, AdRequest adRequest) throws IOException {
        return execute(new HttpGet(url), adRequest);
    }

    /**
     * <p>Loads ad server settings from a preference.</p> The following prefs are recognized:
     * <ul>
     *     <li><em>RhythmSDKAdScheme</em>: must be set to "https" or "http" (default is "http")</li>
     *     <li><em>rnmdAdServer</em>: must be set to a valid adserver host name (default is the built-in ad server host)</li>
     * </ul>
     */
    public final void loadServerSettings(Context context) {
        String newScheme = "http";
        String newHost = "adserver.example";
        try {
            // Both settings live in the private "rnmdSDKPrefs" file, and a null or blank value
            // keeps the default.
            SharedPreferences sharedPreferences = context.getSharedPreferences("rnmdSDKPrefs", Context.MODE_PRIVATE);
            String schemeSetting = sharedPreferences.getString("RhythmSDKAdScheme", null);
            if (schemeSetting != null && (!schemeSetting.trim().equals(""))) newScheme = schemeSetting;
            String hostSetting = sharedPreferences.getString("rnmdAdServer", null);
            if (hostSetting != null && (!hostSetting.trim().equals(""))) newHost = hostSetting;
        } catch (Exception e) {
            LogUtil.debug("error getting adserver host");
            newHost = "adserver.example";
        }
        scheme = newScheme;
        host = newHost;
    }

    /**
     * <p>Ping the specified urls asynchronously. Pinging is a mechanism for calling out HTTP resources when needed.</p>
     *
     * @param urls    The URLs to be pinged
     * @param useGet  Set to <b>true</b> to use HTTP GET instead of POST
     */
    public final void ping(final Iterable<String> urls, final boolean useGet) {
        // A null list is ignored. Otherwise one background task requests each URL in turn, and a
        // failure is logged before the loop moves on.
        if (urls == null) return;
        BackgroundExecutor.instance.execute(new Runnable() {
                public void run() {
                    for (String url : urls)
                        try {
                            HttpEntity entity = ((useGet) ? get(url, null) : post(url)).getEntity();
                            // Consuming the body releases the connection back to the connection
                            // manager.
                            if (entity != null) entity.consumeContent();
                        } catch (Throwable t) {
                            LogUtil.debugWithCause(t, "Error pinging %s", url);
                        }

                }
            }
        );
    }

    /**
     * <p>Asynchronous dispatcher for building and sending ad requests. The request URL is composed from the
     * ad request, using the standard pattern for ad server requests. Content or errors are reported back
     * to the ad request.</p>
     *
     * You should use this method to retrieve content from the ad server.
     *
     * @param adRequest   A fully populated ad request
     */
    public final void requestAd(final AdRequest adRequest) {
        // Checked on the caller's thread, so a missing app id fails at once instead of inside the
        // background task.
        if (resolveAppId() == null)
            throw new IllegalStateException("Attempted to request an ad without first setting an appId - please call AdParameters.setAppId() or AdParameters.setTestMode(true)");

        BackgroundExecutor.instance.execute(
            new Runnable() {
                public void run() {
                    String url = buildAdUrl(adRequest);
                    HttpResponse response = null;
                    try {
                        ContentType contentType = null;
                        response = get(url, adRequest);
                        int statusCode = response.getStatusLine().getStatusCode();
                        Header contentTypeHeader = response.getFirstHeader("Content-Type");
                        // 204 means no ad. Any other status except 200, redirects included, is
                        // reported as unexpectedStatus.
                        if (statusCode == 204) {
                            adRequest.onError(AdError.noAd);
                        } else if (statusCode != 200) {
                            LogUtil.warn("AdServer error: unexpected server status of %d", response.getStatusLine().getStatusCode());
                            adRequest.onError(AdError.unexpectedStatus);
                        } else if (contentTypeHeader == null) {
                            LogUtil.warn("AdServer error: no content type");
                            adRequest.onError(AdError.noContentType);
                        } else {
                            // Matching is by substring, so "text/html; charset=utf-8" counts as
                            // html; the html types are checked before the xml ones.
                            if ((contentTypeHeader.getValue().indexOf("text/html") != -1)
                                    || (contentTypeHeader.getValue().indexOf("application/vnd.wap.xhtml+xml") != -1))
                                contentType = ContentType.html;
                            else if ((contentTypeHeader.getValue().indexOf("text/xml") != -1) ||
                                    (contentTypeHeader.getValue().indexOf("application/xml") != -1))
                                contentType = ContentType.xml;
                            else {
                                LogUtil.warn("AdServer error: unexpected content type of %s", contentTypeHeader.getValue());
                            }
                            if (contentType == null)
                                adRequest.onError(AdError.unexpectedContentType);
                        }

                        if (contentType != null) {
                            HttpEntity httpEntity = response.getEntity();

                            try {
                                // The stream is valid only during onContent, because
                                // consumeContent in the finally block drains and releases it as
                                // soon as the callback returns.
                                InputStream responseStream = httpEntity.getContent();
                                Header contentEncoding = httpEntity.getContentEncoding();
                                if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
                                    responseStream = new GZIPInputStream(responseStream);
                                }
                                adRequest.onContent(responseStream, contentType);
                            } finally {
                                try { httpEntity.consumeContent(); } catch (Exception e) { LogUtil.debug("problem closing http connection"); }
                            }
                        }
                    } catch (Throwable t) {
                        LogUtil.debugWithCause(t, "AdServer error");
                        t.printStackTrace();
                        adRequest.onError(AdError.serverError);
                    } finally { if (response != null) try { response.setEntity(null); } catch (Exception e) { LogUtil.debug("problem closing http connection"); } }
                }
            }
        );
    }

}
