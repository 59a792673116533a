/*
 * Posts the text held in tweet_text to Twitter from its own activity, which Shift starts through
 * launch on the UI thread. onCreate shows a name and password form. Its OK button or the Enter key
 * in the password box runs sendTwitter on a new thread, which logs in with twitter4j, posts and
 * finishes on success. A second route, askOAuth, gets a request token through signpost and loads
 * the authorization page into mWebView. onNewIntent then reads the verifier from the callback URI,
 * exchanges it for an access token, posts and finishes. The signpost objects are static so the
 * callback can reach them.
 */
package com.belsavio.shift;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class Tweet extends Activity
{
    private Button buttonLogin;
    private Twitter twitter;
    /**
     * Log tag for the OAuth and launch paths.
     */
    private static final String APP = "TWITTER";
    /**
     * Static so onNewIntent can use what askOAuth created; askOAuth must run before the callback
     * arrives.
     */
    private static OAuthProvider provider;
    private static CommonsHttpOAuthConsumer consumer;
    
    private static String CONSUMER_KEY    = "YOUR_TWITTER_CONSUMER_KEY";
    private static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * Handed to retrieveRequestToken; the verifier later comes back as a query parameter of the
     * URI given to onNewIntent.
     */
    private static String CALLBACK_URL	  = "xxx://twitt";
    

    private TextView tweetTextView;
    private EditText pseudoTextBox;    
    private EditText passwordTextBox;
    private Button 	 okButton;
    
    /**
     * Set by launch and read by both posting paths.
     */
    static String tweet_text;
    static int tweet_level = 0;
    /**
     * Refreshed from the two text boxes just before each send.
     */
    String ID  = "ID";
    String Password = "Password";
    static String authUrl;
    static Uri uri;
    static Intent intent;
    String message;
    
    WebView mWebView ;

    public Tweet() {
    	message = "I CAN'T LET YOU DO THAT DAVE";
    }
    
    private void askOAuth()
    {       
        try     
        {
            consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
            provider = new DefaultOAuthProvider("http://twitter.com/oauth/request_token",
                            "http://twitter.com/oauth/access_token",
                            "http://twitter.com/oauth/authorize");
            
            // Contacts the request-token endpoint on the calling thread; the local authUrl shadows
            // the static field, which stays unset.
            String authUrl = provider.retrieveRequestToken(consumer, CALLBACK_URL);
            
            Toast.makeText(this, "Please authorize this app!", Toast.LENGTH_LONG).show();
            mWebView.loadUrl(authUrl);
        }     
        catch (Exception e)     
        {
            // String.valueOf turns a null exception message into text the log call accepts.
            Log.e(APP, String.valueOf(e.getMessage()));
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }   

       
    /**
     * Callable from any thread: it stores the text, then posts TweetRun to Shift's UI thread, so
     * Shift.Instance must exist.
     */
    public static void launch(String _tweet_text) {
    	tweet_text = _tweet_text;
    	Shift.Instance.runOnUiThread(new TweetRun());
    }

    /**
     * Starts this activity for a result with request code 0; a failure to start is only logged.
     */
    public static class TweetRun implements Runnable {

		@Override
		public void run() {
	        try {
                Intent i = new Intent(Shift.Instance, Tweet.class);
                Shift.Instance.startActivityForResult(i, 0);
            } 
            catch (ActivityNotFoundException anfe) 
            {
                Log.e(APP, "ActivityNotFoundException exception");
            }
            catch (Exception ex)
            {
                Log.e(APP, "Unknown exception");
            }
		}

    }
    
    /**
     * Must run after the twitter layout is set, since it looks its views up by id. The initial ID
     * and Password reads take whatever text the boxes start with.
     */
    public void initControls()
	{
        pseudoTextBox    = findViewById(R.id.pseudoTextBox);
        passwordTextBox  = findViewById(R.id.passwordTextBox);
        okButton         = findViewById(R.id.OKButton);
      
        ID       = pseudoTextBox.getText().toString();
        Password = passwordTextBox.getText().toString();
        
        passwordTextBox.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {      
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    ID = pseudoTextBox.getText().toString();
                	Password = passwordTextBox.getText().toString();
                    // Android refuses network calls on the UI thread: sendTwitter runs on its own.
                    new Thread(new Runnable() { public void run() { sendTwitter(); } }).start();
                }
                // Returning false lets the key event continue to the text box after a send has
                // been started.
                return false;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
	    		ID = pseudoTextBox.getText().toString();
	    		Password = passwordTextBox.getText().toString();
                new Thread(new Runnable() { public void run() { sendTwitter(); } }).start();
            }
        });

	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){onActivityResultTweet(requestCode, resultCode, data);}
    protected void onActivityResultTweet(int requestCode, int resultCode, Intent data) {
       	super.onActivityResult(requestCode,resultCode,data);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState){onCreateTweet(savedInstanceState);}
    /**
     * Layout or control failures are logged rather than thrown, so the activity stays open with
     * whatever content was set.
     */
    public void onCreateTweet (Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        try {
  
        	setContentView(R.layout.twitter);
        	initControls();
        } 
        catch(Exception e)
        {
        	Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }
        
    public void showKeypad() {
    	try {
    		setContentView(R.layout.keypad);
    	} 
    	catch(Exception e){
    		Log.e("ERROR", String.valueOf(e.getMessage()));
    	}
    }
    
    @Override
	protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);         
        // A null URI means no OAuth callback, and the activity simply finishes.
        Uri uri = intent.getData(); 
   
        if (uri != null) 
        {
            String oauth_verifier = uri.getQueryParameter("oauth_verifier");
            try  
            {
                // Get access token     
                provider.retrieveAccessToken(consumer, oauth_verifier);                                  
                // retrieveAccessToken stores the token and secret in the consumer, and they are
                // copied from there into twitter4j's token.
                AccessToken accessToken = new AccessToken(consumer.getToken(), consumer.getTokenSecret());
                twitter = new TwitterFactory().getInstance();                         
                twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
                twitter.setOAuthAccessToken(accessToken);

                twitter.updateStatus(tweet_text);
                Toast.makeText(this,tweet_text, Toast.LENGTH_LONG).show();
            } 
            catch (Exception e)
            {
                Log.e(APP, String.valueOf(e.getMessage()));
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }            
        }
        // Reached on every path, so a failed exchange or post also closes the activity after its
        // toast.
        finish();
    }
    
    /**
     * Meant for a worker thread. It builds a configuration from the consumer key and secret,
     * creates a Twitter instance for the typed name and password, fetches an access token, then
     * posts tweet_text.
     */
    public void sendTwitter() 
    {
    	try   
    	{          
    		System.out.println("------- SEND TWITTER 1");
            
            AccessToken accessToken = null;
            System.out.println("------- SEND TWITTER 2");
            
            Twitter twitter = null;
            Status status = null;
            ConfigurationBuilder builder  = new ConfigurationBuilder();
            
            System.out.println("------- SEND TWITTER 3");

            builder.setOAuthConsumerKey(CONSUMER_KEY); 
            builder.setOAuthConsumerSecret(CONSUMER_SECRET);
            
            System.out.println("------- SEND TWITTER 4");
            Configuration configuration = builder.build(); 
   	        twitter = new TwitterFactory(configuration).getInstance( ID, Password );          
	        System.out.println("------- SEND TWITTER 5");
	        accessToken = twitter.getOAuthAccessToken();
	        System.out.println("------- SEND TWITTER 6");
	        System.out.println("------- SEND TWITTER 7");
	        System.out.println("------- SEND TWITTER 8");
	        System.out.println("------- SEND TWITTER 9");
	        status = twitter.updateStatus(tweet_text);
            Log.d(" TwitterTest ", " Success updated status : " + status.getText());
            // Only a successful post closes the activity; after a TwitterException the form stays
            // open for another try.
            finish();
        }     

        catch (TwitterException ex)      
        {    
            // Only TwitterException is caught; any other exception ends the worker thread.
            Log.d(" TwitterTest ", " Failed : " + ex.getMessage());
        }      
    }
    
    @Override
	public Dialog onCreateDialog(int id){return super.onCreateDialog(id);}

    @Override
	public void onDestroy(){onDestroyTweet();}
    /**
     * Like the other *Tweet methods, it only delegates to the framework, giving the override a
     * separate name.
     */
    public void onDestroyTweet()
    {
    	super.onDestroy();
    }

    @Override
	public void onLowMemory(){super.onLowMemory();}

    @Override
	public void onPause(){onPauseTweet();}
    public void onPauseTweet()
    {
        super.onPause();
    }

    @Override
	public void onPostResume(){super.onPostResume();}

    @Override
	public void onRestart(){super.onRestart();}

    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState){super.onRestoreInstanceState(savedInstanceState);}

    @Override
	public void onResume(){super.onResume();}

    @Override
	public void onStart(){super.onStart();}

    @Override
	public void onStop(){super.onStop();}
	  
}
