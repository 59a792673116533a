/*
 * Drives the Shift activity under Robolectric and checks what reaches its game engine, read back
 * as the printed "engine: ..." lines that ShiftTestBase collects. Each test starts the activity
 * and then acts as the GL thread by calling the renderer's onSurfaceChanged and onDrawFrame.
 * Touches, keys and flags set on the activity mostly show up as engine calls only on the next
 * frame or surface change; a few, such as home or a pause request, show up at once. Static members
 * of Shift, such as the sounds and the quit and pause entry points, are called directly, and their
 * effects are read through Robolectric shadows.
 */
package com.belsavio.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ShiftTest extends ShiftTestBase {

    /**
     * Builds a MotionEvent with one pointer per entry of ids, taking pointer i's x and y from
     * pointers[i], so pointers needs at least ids.length rows. Times, meta and button state,
     * device, edge flags, source and flags are all 0 and both precisions are 1, so only the
     * action, ids and coordinates vary between calls.
     */
    private static MotionEvent touch(int action, float[][] pointers, int[] ids) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
        }
        return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Sends a key-down event for the code and returns whether the activity consumed it.
     */
    private boolean key(int keyCode) {
        return shift.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void startRunsTheEngineAndFramesThenRestartsAfterResume() throws Exception {
        startShift();
        String calls = engineCalls();
        // Startup reports exactly two calls: start with the 480x800 surface, a resource path
        // ending in resources.ap_ and false, then deviceIsMultiTouch, because the default device
        // has the multitouch feature.
        assertTrue(calls, calls.matches("(?s)engine: start\\(480, 800, .*resources\\.ap_, false\\)\nengine: deviceIsMultiTouch\\(\\)\n"));
        assertTrue(FlurryAgent.sessionOpen);
        assertTrue(shift.hasToUpdate());

        // The first frame updates the engine and reports both cursors at (0, 0) and not pressed,
        // since no touch has arrived yet.
        renderer.onDrawFrame(gl);
        assertEquals("engine: update()\nengine: updateCursor(0.0, 0.0, false)\nengine: updateCursor2(0.0, 0.0, false)\n", engineCalls());

        // After a pause and resume, the next surface change starts the engine again with an empty
        // path and true. A second change with the same size reports nothing, so the restart
        // happens only once.
        controller.pause().resume();
        renderer.onSurfaceChanged(gl, 800, 480);
        assertEquals("engine: start(800, 480, , true)\n", engineCalls());
        renderer.onSurfaceChanged(gl, 800, 480);
        assertEquals("", engineCalls());
    }

    @Test
    public void aDeviceWithoutMultitouchIsNotReportedAsOne() throws Exception {
        // With the Wi-Fi feature given instead of multitouch, startup must not report the device
        // as multitouch.
        startShift(PackageManager.FEATURE_WIFI);
        assertFalse(engineCalls().contains("deviceIsMultiTouch"));
    }

    @Test
    public void touchesReachTheEngineAsCursorOneAndTwo() throws Exception {
        startShift();
        assertTrue(shift.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][] { { 10, 20 } }, new int[] { 3 })));
        // The second finger is pointer index 1 with id 0: its own coordinates must be taken.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        shift.onTouchEvent(touch(secondDown, new float[][] { { 10, 20 }, { 300, 400 } }, new int[] { 3, 0 }));
        shift.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] { { 50, 60 }, { 300, 400 } }, new int[] { 3, 0 }));
        // Discards the calls from startup so the checks below see only the next frame's calls.
        engineCalls();
        renderer.onDrawFrame(gl);
        String calls = engineCalls();
        // While both fingers are down, the frame reports cursor one at the first finger's down
        // point (10, 20) rather than the later move to (50, 60), and cursor two at the second
        // finger's point.
        assertTrue(calls, calls.contains("updateCursor(10.0, 20.0, true)"));
        assertTrue(calls, calls.contains("updateCursor2(300.0, 400.0, true)"));

        // Lifting pointer index 1 releases cursor two, which keeps its last position (300, 400)
        // with pressed false, while the following move now carries cursor one to (50, 60).
        shift.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][] { { 10, 20 }, { 300, 400 } }, new int[] { 3, 0 }));
        shift.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] { { 50, 60 } }, new int[] { 3 }));
        renderer.onDrawFrame(gl);
        calls = engineCalls();
        assertTrue(calls, calls.contains("updateCursor(50.0, 60.0, true)"));
        assertTrue(calls, calls.contains("updateCursor2(300.0, 400.0, false)"));

        // Lifting the last finger reports cursor one as not pressed at its final point.
        shift.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[][] { { 50, 60 } }, new int[] { 3 }));
        renderer.onDrawFrame(gl);
        assertTrue(engineCalls().contains("updateCursor(50.0, 60.0, false)"));
    }

    @Test
    public void keysReachTheEngineOrTheSystem() throws Exception {
        startShift();
        // Clears the startup calls so the single-report check below covers only the back press.
        engineCalls();
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        String calls = engineCalls();
        // Over two frames the back press is reported once, because its first and last positions in
        // the output match; the next line also requires it to be the first call.
        assertEquals(calls, calls.indexOf("backButtonPressed"), calls.lastIndexOf("backButtonPressed"));
        assertTrue(calls, calls.startsWith("engine: backButtonPressed()\n"));

        // The menu key is consumed too and reaches the engine as backButtonPressed on the next
        // frame.
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        renderer.onDrawFrame(gl);
        assertTrue(engineCalls().contains("backButtonPressed"));

        // Home is consumed and stops the engine at once, without waiting for a frame.
        assertTrue(key(KeyEvent.KEYCODE_HOME));
        assertEquals("engine: stop()\n", engineCalls());
        // Volume up is left to the system and a letter key is consumed. An event whose action is
        // up is not consumed, even when passed through onKeyDown. None of these three reaches the
        // engine.
        assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(key(KeyEvent.KEYCODE_A));
        assertFalse(shift.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertEquals("", engineCalls());
    }

    /**
     * True when the first child of the activity's content view is the GL view, that is, when the
     * game rather than the quit page is on screen.
     */
    private boolean gameViewShows() {
        return ((ViewGroup) shift.findViewById(android.R.id.content)).getChildAt(0) instanceof GLSurfaceView;
    }

    @Test
    public void quitPageAndPauseAndUpdateSwitchReachTheEngine() throws Exception {
        startShift();
        // The pause request reaches the engine at once, as its latest call.
        Shift.gameMustPause();
        assertTrue(engineCalls().endsWith("engine: pauseGame()\n"));

        // Switching updates off makes the next frame skip update(). The updateCursor calls do not
        // contain that text, so they do not disturb the check.
        Shift.setMustUpdate(false);
        assertFalse(shift.hasToUpdate());
        renderer.onDrawFrame(gl);
        assertFalse(engineCalls().contains("update()"));

        // The quit page replaces the game view. Cancel brings the game back, the next surface
        // change restarts the engine at 480x800 with an empty path and true, and mustQuit stays
        // unset.
        Shift.showQuitPage();
        assertFalse(gameViewShows());
        shift.findViewById(R.id.cancel).performClick();
        assertTrue(gameViewShows());
        renderer.onSurfaceChanged(gl, 480, 800);
        assertEquals("engine: start(480, 800, , true)\n", engineCalls());
        assertFalse(Shift.mustQuit);

        // Confirming brings the game view back; the next frame begins by stopping the engine and
        // closes the analytics session.
        Shift.showQuitPage();
        shift.findViewById(R.id.ok).performClick();
        assertTrue(gameViewShows());
        renderer.onDrawFrame(gl);
        assertTrue(engineCalls().startsWith("engine: stop()\n"));
        assertFalse(FlurryAgent.sessionOpen);
    }

    @Test
    public void soundsPlayFromEveryStateAndFollowPauseAndResume() throws Exception {
        startShift();
        MediaPlayer[] sounds = { Shift.loopSound, Shift.dieSound, Shift.activSound };
        for (MediaPlayer sound : sounds) {
            // EMULATE makes each shadow player react to a call in a state it does not allow as a
            // real player would, so a failed restart of a stopped player would show up below.
            shadowOf(sound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }
        // Two rounds show that each stop leaves its player able to play again, since a stopped
        // MediaPlayer must be prepared before it can start.
        for (int round = 0; round < 2; round++) {
            Shift.playLoopSound();
            Shift.playDieSound();
            Shift.playActivationSound();
            for (MediaPlayer sound : sounds) {
                assertTrue(sound.isPlaying());
            }
            assertTrue(Shift.loopSound.isLooping());
            Shift.stopLoopSound();
            Shift.stopDieSound();
            Shift.stopActivationSound();
            for (MediaPlayer sound : sounds) {
                assertFalse(sound.isPlaying());
            }
        }
        // The die sound plays to its end, then again.
        Shift.playDieSound();
        // 200 ms of main-looper time lets the die sound reach its end; playing it again then
        // restarts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(Shift.dieSound.isPlaying());
        Shift.playDieSound();
        assertTrue(Shift.dieSound.isPlaying());

        Shift.playLoopSound();
        // Pausing the activity sets the loop sound's left volume to 0, and resuming sets it to 0.5
        // with the loop still playing.
        controller.pause();
        assertEquals(0f, shadowOf(Shift.loopSound).getLeftVolume(), 0f);
        controller.resume();
        assertEquals(0.5f, shadowOf(Shift.loopSound).getLeftVolume(), 0f);
        assertTrue(Shift.loopSound.isPlaying());
    }

    @Test
    public void rateOpensTheMarketPage() throws Exception {
        startShift();
        // The rate link opens the store page for the app's own package as a view intent.
        Shift.openRateLink();
        Intent intent = shadowOf(shift).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.belsavio.shift", intent.getDataString());
    }
}
