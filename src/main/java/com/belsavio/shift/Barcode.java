/*
 * Shows the quit layout on top of Shift. launch posts BarcodeRun to the UI thread, and BarcodeRun
 * starts this activity. okPressed records a quit request through Shift.setMustQuit and closes the
 * screen, while cancelPressed only closes it. onPause, onStop and onDestroy each set Shift's
 * update flag to true, so the flag is set however the screen is left.
 */
package com.belsavio.shift;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class Barcode extends Activity {

    public static void launch()
    {
        Shift.Instance.runOnUiThread( new BarcodeRun() );
    }
    public static class BarcodeRun implements Runnable
    {
        public BarcodeRun()
        {
        }
        public void run()
        {
            try {
                Intent i =  new Intent(Shift.Instance, Barcode.class);
                Shift.Instance.startActivityForResult(i, 0);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("BarcodePAGE", "ActivityNotFoundException exception");
            }
            catch (Exception e)
            {
                Log.e("EXCEPTION", "Unknown exception");
            }
        }
    }

    public Barcode() {
    }

    public void cancelPressed(View view){
        finish();
    }

    public void okPressed(View view){
        // The quit request is recorded before finish. cancelPressed never touches it.
        Shift.setMustQuit();
        finish();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quit);
    }

    public void onDestroy()
    {
        Shift.setMustUpdate(true);
        super.onDestroy();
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
        // Whichever of pause, stop or destroy runs first sets the flag, so it is true as soon as
        // the screen is paused, even if stop or destroy never run.
        Shift.setMustUpdate(true);
        super.onPause();
    }

    public void onPostResume()
    {
        super.onPostResume();
    }

    public void onRestart()
    {
        super.onRestart();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {

        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onStop()
    {
        Shift.setMustUpdate(true);
        super.onStop();
    }
}
