/*
 * Reads text typed into a box as pseudo, records Wi-Fi state and the MAC address, and offers
 * static calls to a score server. KeypadRun starts this activity in a new task. onCreateKeypad
 * loads the layout, runs initControls, then runs setIsConnected. Pressing Enter copies the text
 * into the static pseudo and passes it to Shift.returnPseudo before the screen finishes. All this
 * state lives in static fields, so the getters return values from the last screen that ran setup.
 * requestHighScores and postHighScores each send one blocking HTTP POST and return the body, or an
 * empty string on any failure.
 */
package com.belsavio.shift;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Keypad extends Activity {
    static Intent intent;
    static String pseudo;
    static String macAddress;
    static WifiManager wifi;
    static WifiInfo wifiInfo;

    static boolean IsWifiConnected;

    public static Keypad Instance;

    private EditText pseudoTextBox;


    public Keypad() {
        // Each new Keypad replaces Instance, and nothing here clears it.
        Instance = this;
    }

    public static class KeypadRun implements Runnable
    {
        public KeypadRun()
        {


        }
        public void run()
        {
            try {
                Intent i =  new Intent(Shift.Instance, Keypad.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Shift.Instance.startActivityForResult(i, 0);

            }
            catch (ActivityNotFoundException e)
            {
                Log.e("KEYPAD", "ActivityNotFoundException exception");
            }
            catch (Exception e)
            {
                Log.e("KEYPAD", "Unknown exception");
            }
        }
    };

    /**
     * True only for WIFI_STATE_ENABLED, which reports the radio state. Enabling, disabling and
     * unknown all give false. It also takes the MAC address. The keypad screen runs it when it
     * opens; getIsConnected reads false and GetMacAddress null until then.
     */
    public void setIsConnected()
    {
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // The connection info is read before the state check, so the MAC address is stored even
        // when Wi-Fi is off.
        wifiInfo = wifiManager.getConnectionInfo();
        macAddress = wifiInfo.getMacAddress();
        int wifiState = wifiManager.getWifiState();
        if(wifiState == WifiManager.WIFI_STATE_ENABLED) {
            IsWifiConnected = true;
        }
        else  {
            IsWifiConnected = false;
        }

    }
    public static boolean getIsConnected()
    {
        return IsWifiConnected;
    }
    public static String GetMacAddress()
    {
        return macAddress;
    }
    public static String getPseudo()
    {
        return pseudo;
    }

    public void setPseudo(String pseudo)
    {
        Keypad.pseudo = pseudo;
    }
    public static void launch()
    {
        Shift.Instance.runOnUiThread( new KeypadRun() );
    }

    /**
     * Sends the static pseudo, so setPseudo must run first, as the key listener does.
     */
    public void validatePseudo() {
        Shift.Instance.returnPseudo(pseudo);
        finish();
    }

    public void initControls() {
        pseudoTextBox = findViewById(R.id.pseudoTextBox);
        // Reads the box once at setup. pseudo keeps that text until Enter is pressed.
        setPseudo(pseudoTextBox.getText().toString());

        pseudoTextBox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Validate the pseudo when the "enter" key is pressed (its key down only)
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    setPseudo(pseudoTextBox.getText().toString());
                    validatePseudo();
                }
                // Returning false even after validation lets the text box still handle the key
                // itself.
                return false;
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
	}

    public void onCreate(Bundle savedInstanceState)
    {
        onCreateKeypad(savedInstanceState);
    }

    public Dialog onCreateDialog(int id)
    {
        return super.onCreateDialog(id);
    }

    public void onCreateKeypad(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            setContentView(R.layout.keypad);
            initControls();
            // Runs only if the layout and initControls did not throw. After such a failure the
            // Wi-Fi fields keep their earlier values.
            setIsConnected();
        }
        catch (Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
	}

    public void onDestroy()
    {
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
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    /**
     * A blocking call. On the platform's main thread it throws NetworkOnMainThreadException, and
     * the catch turns that into "". For example, level 3 and start_index 0 give the query
     * level=3&start_index=0. BasicResponseHandler throws for any status of 300 or above, so an
     * error reply also returns "".
     */
    public static String requestHighScores(int level, int start_index)
    {
        String result = "";

        try
        {
            String url = "http://scores.example/index.php?level=" + level + "&start_index=" + start_index;
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);
            HttpResponse response = client.execute(request);
            ResponseHandler<String> handler = new BasicResponseHandler();
            result = handler.handleResponse(response);
        }
        catch (Exception e) {
            Log.e("HTTP REQUEST", String.valueOf(e.getMessage()));
        }

        return result;
    }

    public static String postHighScores(String level, String train_arrived, String player_name, String player_identifier, String trash)
    {
        String result = "";

        try
        {
                // Only player_name is URL-encoded, so "Ann B" becomes "Ann+B". The other values go
                // into the query as given, and an encoding failure falls to the catch and returns
                // "".
                String url = "http://scores.example/index.php?level=" + level + "&train_arrived=" + train_arrived + "&player_name=" + URLEncoder.encode(player_name,"UTF-8") + "&player_identifier=" + player_identifier + "&trash=" + trash;
                HttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost(url);
                HttpResponse response = client.execute(request);
                ResponseHandler<String> handler = new BasicResponseHandler();
                result = handler.handleResponse(response);
        }
        catch (Exception e) {
            Log.e("HTTP REQUEST", String.valueOf(e.getMessage()));
        }

        return result;
    }
}
