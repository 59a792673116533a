package com.belsavio.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShiftTest extends ShiftTestBase {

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

    private boolean key(int keyCode) {
        return shift.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void startRunsTheEngineAndFramesThenRestartsAfterResume() throws Exception {
        startShift();
        String calls = engineCalls();
        assertTrue(calls, calls.matches("(?s)engine: start\\(480, 800, .*resources\\.ap_, false\\)\nengine: deviceIsMultiTouch\\(\\)\n"));
        assertTrue(FlurryAgent.sessionOpen);
        assertTrue(shift.hasToUpdate());

        renderer.onDrawFrame(gl);
        assertEquals("engine: update()\nengine: updateCursor(0.0, 0.0, false)\nengine: updateCursor2(0.0, 0.0, false)\n", engineCalls());

        controller.pause().resume();
        renderer.onSurfaceChanged(gl, 800, 480);
        assertEquals("engine: start(800, 480, , true)\n", engineCalls());
        renderer.onSurfaceChanged(gl, 800, 480);
        assertEquals("", engineCalls());
    }

    @Test
    public void aDeviceWithoutMultitouchIsNotReportedAsOne() throws Exception {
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
        engineCalls();
        renderer.onDrawFrame(gl);
        String calls = engineCalls();
        assertTrue(calls, calls.contains("updateCursor(10.0, 20.0, true)"));
        assertTrue(calls, calls.contains("updateCursor2(300.0, 400.0, true)"));

        shift.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][] { { 10, 20 }, { 300, 400 } }, new int[] { 3, 0 }));
        shift.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] { { 50, 60 } }, new int[] { 3 }));
        renderer.onDrawFrame(gl);
        calls = engineCalls();
        assertTrue(calls, calls.contains("updateCursor(50.0, 60.0, true)"));
        assertTrue(calls, calls.contains("updateCursor2(300.0, 400.0, false)"));

        shift.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[][] { { 50, 60 } }, new int[] { 3 }));
        renderer.onDrawFrame(gl);
        assertTrue(engineCalls().contains("updateCursor(50.0, 60.0, false)"));
    }

    @Test
    public void keysReachTheEngineOrTheSystem() throws Exception {
        startShift();
        engineCalls();
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        String calls = engineCalls();
        assertEquals(calls, calls.indexOf("backButtonPressed"), calls.lastIndexOf("backButtonPressed"));
        assertTrue(calls, calls.startsWith("engine: backButtonPressed()\n"));

        assertTrue(key(KeyEvent.KEYCODE_MENU));
        renderer.onDrawFrame(gl);
        assertTrue(engineCalls().contains("backButtonPressed"));

        assertTrue(key(KeyEvent.KEYCODE_HOME));
        assertEquals("engine: stop()\n", engineCalls());
        assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(key(KeyEvent.KEYCODE_A));
        assertFalse(shift.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertEquals("", engineCalls());
    }

    @Test
    public void quitPauseAndUpdateSwitchReachTheEngine() throws Exception {
        startShift();
        Shift.gameMustPause();
        assertTrue(engineCalls().endsWith("engine: pauseGame()\n"));

        Shift.setMustUpdate(false);
        assertFalse(shift.hasToUpdate());
        renderer.onDrawFrame(gl);
        assertFalse(engineCalls().contains("update()"));

        Shift.setMustQuit();
        renderer.onDrawFrame(gl);
        assertTrue(engineCalls().startsWith("engine: stop()\n"));
        assertFalse(FlurryAgent.sessionOpen);

        Shift.showQuitPage();
        assertNotNull(shift.findViewById(R.id.ok));
        assertNotNull(shift.findViewById(R.id.cancel));
    }

    @Test
    public void soundsPlayStopAndFollowPauseAndResume() throws Exception {
        startShift();
        Shift.playDieSound();
        Shift.playActivationSound();
        assertTrue(Shift.dieSound.isPlaying());
        assertTrue(Shift.activSound.isPlaying());
        Shift.stopDieSound();
        Shift.stopActivationSound();
        assertFalse(Shift.dieSound.isPlaying());
        assertFalse(Shift.activSound.isPlaying());

        Shift.stopLoopSound();
        Shift.playLoopSound();
        assertTrue(Shift.loopSound.isPlaying());
        assertTrue(Shift.loopSound.isLooping());

        controller.pause();
        assertEquals(0f, shadowOf(Shift.loopSound).getLeftVolume(), 0f);
        controller.resume();
        assertEquals(0.5f, shadowOf(Shift.loopSound).getLeftVolume(), 0f);
        Shift.stopLoopSound();
        assertFalse(Shift.loopSound.isPlaying());
    }

    @Test
    public void rateOpensTheMarketPage() throws Exception {
        startShift();
        Shift.openRateLink();
        Intent intent = shadowOf(shift).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.belsavio.shift", intent.getDataString());
    }
}
