package com.belsavio.shift;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game the way Android does, under Robolectric, and plays the host's part: media info
 * for the raw sounds, a multitouch screen, the GL thread's calls to the renderer, one touch and one
 * back key. The engine stand-in prints each call it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftLauncher {

    public static void main(String[] args) {
        run(ShiftLauncher.class);
    }

    /** Runs an example under Robolectric, as its Android host, outside the test command. */
    public static void run(Class<?> example) {
        Result result = JUnitCore.runClasses(example);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The renderer that Shift hands to its GLSurfaceView, as the GL thread sees it. */
    static GLSurfaceView.Renderer renderer(Shift shift) throws Exception {
        Field field = Shift.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (GLSurfaceView.Renderer) field.get(shift);
    }

    /** A GL context that takes every call and does nothing. */
    static GL10 gl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
    }

    /** The device: raw sounds that play, and a multitouch screen. */
    static void device(String feature) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        FeatureInfo info = new FeatureInfo();
        info.name = feature;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(info);
    }

    @Test
    public void start() throws Exception {
        device(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        Shift shift = Robolectric.buildActivity(Shift.class).setup().get();
        GLSurfaceView.Renderer renderer = renderer(shift);
        GL10 gl = gl();
        System.out.println("host: surface changed to 480x800");
        renderer.onSurfaceChanged(gl, 480, 800);
        for (int frame = 0; frame < 2; frame++) {
            renderer.onDrawFrame(gl);
        }
        long now = SystemClock.uptimeMillis();
        System.out.println("host: touch at 120,340");
        shift.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 340, 0));
        renderer.onDrawFrame(gl);
        System.out.println("host: back key");
        shift.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        renderer.onDrawFrame(gl);
    }
}
