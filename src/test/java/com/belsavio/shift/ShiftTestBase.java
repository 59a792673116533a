/*
 * Lets each test start the Shift activity and read the engine calls it prints to System.out.
 * System.out is swapped for a buffer before each test and put back after it. startShift builds the
 * activity, gets its renderer and makes the first surface change.
 */
package com.belsavio.shift;

import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Shift as Android and its GL thread do, and keeps what the engine stand-in reports.
 */
public abstract class ShiftTestBase {

    private final ByteArrayOutputStream engineOutput = new ByteArrayOutputStream();
    private PrintStream console;
    protected ActivityController<Shift> controller;
    protected Shift shift;
    protected GLSurfaceView.Renderer renderer;
    protected final GL10 gl = ShiftLauncher.gl();

    @Before
    public void captureEngine() {
        console = System.out;
        // Auto-flush puts each printed line into the buffer at once. The static flags are reset so
        // one test's quit or back press does not reach the next.
        System.setOut(new PrintStream(engineOutput, true));
        Shift.mustQuit = false;
        Shift.backButtonWasPressed = false;
    }

    @After
    public void releaseEngine() {
        System.setOut(console);
    }

    protected void startShift(String deviceFeature) throws Exception {
        // The feature is set before the activity is built so that its startup sees it; the 480x800
        // surface change then starts the engine.
        ShiftLauncher.device(deviceFeature);
        controller = Robolectric.buildActivity(Shift.class).setup();
        shift = controller.get();
        renderer = ShiftLauncher.renderer(shift);
        renderer.onSurfaceChanged(gl, 480, 800);
    }

    protected void startShift() throws Exception {
        startShift(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /** The engine calls reported since the last look, and forgets them. */
    protected String engineCalls() {
        String calls = engineOutput.toString();
        engineOutput.reset();
        return calls;
    }
}
