/*
 * Turns a clicked ad URL into a recorded action and, for most kinds, starts that action at once.
 * handleClickUrl parses the URL and, for the host "rhythm.sdk", picks a branch by its cmd query
 * parameter; for other URLs it tests in turn for a phone number, a market link, a video or audio
 * file path, mailto, webcal and an rmb-marked link, and otherwise records a plain clickUrl. The
 * static helpers first store the ClickType in the ClickResult through setAction, then fire an
 * Android intent or start a RhythmVideoView, which they put in the result's view field. Failures
 * set success to false, and any throwable also resets the action to none.
 */
package com.qualara.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.widget.Toast;

import com.qualara.sdk.video.RhythmVideoView;

public class ClickHandler {

    public interface ClickListener {
        public void onResult(ClickResult clickResult);
    }

    /**
     * Each type carries a numeric code (openBrowser uses 100, outside the run 0 to 18), whether it
     * closes the ad, and the autoClose default that setAction copies into a ClickResult.
     */
    public enum ClickType {
        none(0, false, false),
        gotoPage(1, true, false),
        event(2, false, false),
        dismiss(3, true, false),
        showDone(4, false, false),
        hideDone(5, false, false),
        pinAd(6, false, false),
        unpinAd(7, false, false),
        videoPause(8, false, false),
        videoPlay(9, false, false),
        openBrowser(100, true, false),
        clickUrl(10, true, true),
        clickCall(11, true, false),
        clickVideo(12, true, true),
        clickAudio(13, true, false),
        clickMarketplace(14, true, true),
        clickMap(15, true, true),
        clickEmail(16, true, false),
        clickInteractiveVideo(17, true, true),
        clickWebcal(18, true, false),
        ;

        private final int code;
        private final boolean closesAd;
        private final boolean autoClose;

        private ClickType(int code, boolean closesAd, boolean autoClose) {
            this.code = code;
            this.closesAd = closesAd;
            this.autoClose = autoClose;
        }

        public final int getCode() {
            return code;
        }

        public final boolean isClosesAd() {
            return closesAd;
        }

        public final boolean isAutoClose() {
            return autoClose;
        }
    }

    /**
     * handleClickUrl does not fill this instance; it builds and returns a new ClickResult on each
     * call.
     */
    public final ClickResult result = new ClickResult();

    //---------------------------------------------------------------------------------------------
    // video handling
    //---------------------------------------------------------------------------------------------

    private static final String[] VIDEO_EXTENSIONS = { "3gp", "mov", "avi", "qt", "mp4" };

    //---------------------------------------------------------------------------------------------
    // audio handling
    //---------------------------------------------------------------------------------------------

    private static final String[] AUDIO_EXTENSIONS = { "mp3", "wav" };

    //---------------------------------------------------------------------------------------------
    // utils
    //---------------------------------------------------------------------------------------------

    // A url is taken as a phone number when it has no scheme (or starts with "tel")
    // and, after an optional "tel:" prefix, holds only digits and - ( ) /
    private static boolean isPhoneNumber(String url) {
        if (url == null) {
            return false;
        }
        if (url.indexOf(":") <= 0 || url.startsWith("tel")) {
            final String number;
            if (url.startsWith("tel:")) {
                number = url.substring(4);
            } else {
                number = url;
            }
            final int length = number.length();
            for (int i = 0; i < length; i++) {
                final char ch = number.charAt(i);
                // Spaces and '+' are not allowed, so "+1 555" is not a phone number, while
                // "tel:(555)123" is, once the prefix is stripped.
                if (!Character.isDigit(ch) && ch != '-' && ch != '(' && ch != ')' && ch != '/') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Matches the bare letters with no dot and is case-sensitive, so a path ending in "MP4" does
     * not match; a null path, as for opaque URIs, gives false.
     */
    private static boolean endsWithOneOf(String path, String[] extensions) {
        if (path != null) {
            for (String extension : extensions) {
                if (path.endsWith(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in instead of placing the call. Nothing
     * is caught here, so a null number or a missing dialer reaches the catch in handleClickUrl.
     * Example: "5551234" becomes "tel:5551234".
     */
    private static void dialPhone(ClickResult r, Context context, String tel) {
        r.setAction(ClickType.clickCall);
        if (!tel.startsWith("tel:")) {
            tel = String.format("tel:%s", tel);
        }
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(tel));
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity; the
        // other intent helpers set it for the same reason.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing ClickHandler. Defaults are
     * action none and success true, which an unknown command leaves unchanged apart from success.
     */
    public final class ClickResult {
        public ClickType action = ClickType.none;
        public boolean success = true;
        public String label = null;
        public boolean autoClose = false;
        public Object view = null;

        /**
         * Overwrites autoClose from the type, so any other autoClose must be assigned after this
         * call, as the ivideo branch does.
         */
        public final void setAction(ClickType action) {
            this.action = action;
            this.autoClose = action.isAutoClose();
        }

    }

    //---------------------------------------------------------------------------------------------
    // mail handling
    //---------------------------------------------------------------------------------------------

    private static void sendEmail(ClickResult r, Context context, String to, String subject, String body) {
        // A missing mail app is handled here: a toast is shown and success becomes false, while
        // the action stays clickEmail.
        r.setAction(ClickType.clickEmail);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Sorry, mail is not enabled on this device", Toast.LENGTH_SHORT).show();
            r.success = false;
        }
    }

    //---------------------------------------------------------------------------------------------
    // video handling
    //---------------------------------------------------------------------------------------------

    private static void playVideo(ClickResult r, Context context, String url) {
        // The new view goes into r.view before playback starts, so the caller gets it back even
        // when playback fails.
        r.setAction(ClickType.clickVideo);
        final RhythmVideoView rmvv = new RhythmVideoView(context);
        r.view = rmvv;
        rmvv.setFullscreen(true);
        rmvv.playVideoWithoutAd(url);
    }

    //---------------------------------------------------------------------------------------------
    // audio handling
    //---------------------------------------------------------------------------------------------

    private static void playAudio(ClickResult r, Context context, String url) {
        r.setAction(ClickType.clickAudio);
        final RhythmVideoView rmvv = new RhythmVideoView(context);
        r.view = rmvv;
        rmvv.setFullscreen(true);
        rmvv.playAudio(url);
    }

    //---------------------------------------------------------------------------------------------
    // marketplace handling
    //---------------------------------------------------------------------------------------------

    private static void openMarketplace(ClickResult r, Context context, String url) {
        // Like sendEmail, a missing handler is caught here, so the action stays clickMarketplace
        // with success false.
        r.setAction(ClickType.clickMarketplace);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Sorry, could not open the Marketplace", Toast.LENGTH_SHORT).show();
            r.success = false;
        }
    }

    //---------------------------------------------------------------------------------------------
    // rhythm click url handling
    //---------------------------------------------------------------------------------------------

    public final ClickResult handleClickUrl(String url, Context context, String advId, String cookieData) {
        final ClickResult r = new ClickResult();
        SdkLog.debug(" handle click *********************** %s", url);
        try {
            final Uri uri = Uri.parse(url);
            // getQueryParameter throws on opaque URIs such as mailto:, so the label is read only
            // from hierarchical ones.
            if (uri.isHierarchical()) {
                r.label = uri.getQueryParameter("label");
            }

            if ("rhythm.sdk".equals(uri.getHost())) {
                final String cmd = uri.getQueryParameter("cmd");
                if ("call".equals(cmd)) {
                    dialPhone(r, context, uri.getQueryParameter("tel"));
                } else if ("video".equals(cmd)) {
                    playVideo(r, context, UrlDecoder.decode(uri.getQueryParameter("url")));
                } else if ("audio".equals(cmd)) {
                    playAudio(r, context, UrlDecoder.decode(uri.getQueryParameter("url")));
                } else if ("itunes".equals(cmd)) {
                  // android-market-url is preferred; url is only a fallback when it is absent.
                  String marketUrl = uri.getQueryParameter("android-market-url");
                  if (marketUrl == null) {
                        marketUrl = uri.getQueryParameter("url");
                    }
                    openMarketplace(r, context, UrlDecoder.decode(marketUrl));
                } else if ("mail".equals(cmd)) {
                    sendEmail(r, context, UrlDecoder.decode(uri.getQueryParameter("to")), 
                              UrlDecoder.decode(uri.getQueryParameter("subject")),
                              UrlDecoder.decode(uri.getQueryParameter("body")));
                } else if ("ivideo".equals(cmd)) {
                    // Only the exact value "yes" enables either flag; a missing parameter counts
                    // as no.
                    final boolean closeWhenDone = "yes".equals(uri.getQueryParameter("autoclose"));
                    final boolean playVideoAuto = "yes".equals(uri.getQueryParameter("autoplay"));
                    r.setAction(ClickType.clickInteractiveVideo);
                    r.autoClose = closeWhenDone;
                    final RhythmVideoView rmvv = new RhythmVideoView(context);
                    r.view = rmvv;
                    // Autoplaying interactive video is not switched to fullscreen; only
                    // click-started playback is.
                    if (!playVideoAuto) {
                        rmvv.setFullscreen(true);
                    }
                    rmvv.playInteractiveVideoAd(advId, cookieData);
                } else if ("webcal".equals(cmd)) {
                    final String webCalUrl = UrlDecoder.decode(uri.getQueryParameter("url"));
                    // Only records the action; no intent is started for webcal.
                    r.setAction(ClickType.clickWebcal);
                } else if ("event".equals(cmd)) {
                    r.setAction(ClickType.event);
                } else if ("dismiss".equals(cmd)) {
                    r.setAction(ClickType.dismiss);
                } else if ("done".equals(cmd)) {
                    final String hide = uri.getQueryParameter("hide");
                    // Any value other than "yes", including a missing one, shows the done control.
                    if ("yes".equals(hide)) {
                        r.setAction(ClickType.hideDone);
                    } else {
                        r.setAction(ClickType.showDone);
                    }
                } else if ("pin".equals(cmd)) {
                    r.setAction(ClickType.pinAd);
                } else if ("unpin".equals(cmd)) {
                    r.setAction(ClickType.unpinAd);
                } else if ("pause".equals(cmd)) {
                    r.setAction(ClickType.videoPause);
                } else if ("play".equals(cmd)) {
                    r.setAction(ClickType.videoPlay);
                } else {
                    // Unknown or missing commands keep the action none and report failure.
                    r.success = false;
                    SdkLog.debug("Rhythm JS call with unknown command: %s", cmd);
                }
            } else if (isPhoneNumber(url)) {
                dialPhone(r, context, url);
            } else if ("market".equals(uri.getScheme()) || "market.android.com".equals(uri.getHost())) {
                openMarketplace(r, context, url);
            } else if (endsWithOneOf(uri.getPath(), VIDEO_EXTENSIONS)) {
                playVideo(r, context, url);
            } else if (endsWithOneOf(uri.getPath(), AUDIO_EXTENSIONS)) {
                playAudio(r, context, url);
            } else if ("mailto".equals(uri.getScheme())) {
                // isMailTo checks the mailto: prefix before parse extracts recipient, subject and
                // body.
                if (!MailTo.isMailTo(uri.toString())) {
                    SdkLog.error("Mailto failed: %s is not a valid mailto: URL", uri.toString());
                    r.success = false;
                } else {
                    final MailTo mailTo = MailTo.parse(uri.toString());
                    sendEmail(r, context, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
                }
            } else if ("webcal".equals(uri.getScheme())) {
                r.setAction(ClickType.clickWebcal);
            } else if (uri.isHierarchical() && uri.getQueryParameter("rmb") != null) {
                // To open a link in the browser from an ad, use the rmb query param
                r.setAction(ClickType.openBrowser);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Fallback: the action is only recorded, with autoClose true from clickUrl.
                r.setAction(ClickType.clickUrl);
            }
        } catch (Throwable t) {
            // Any failure, including one thrown by an intent or the video view, ends with success
            // false and action none, which also clears autoClose; a view already stored in r.view
            // stays there.
            SdkLog.error(t, "Error handling click url %s", url);
            r.success = false;
            r.setAction(ClickType.none);
        }
        return r;
    }

}
