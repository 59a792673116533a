/*
 * Runs the game as an activity whose OpenGL view's renderer drives a native library: each frame
 * the renderer hands the native side pending back presses, quit requests, an update step and both
 * touch cursors. Input is gathered on the UI thread (onTouchEvent, onKeyDown) into fields and
 * static flags, and the GL thread reads them in onDrawFrame. The first onSurfaceChanged starts the
 * native side with the APK path. After onResume or the quit page's Cancel, the next surface change
 * restarts it with reinit set. Static fields (Instance, context, the three players) let static
 * methods work without an activity reference.
 */
package com.belsavio.shift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Shift extends Activity {

	/**
	 * Loads the native library before any native method below is used; if it cannot be found,
	 * class loading fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("shift");
	}
	
	/**
	 * Each construction overwrites Instance, so static helpers here and in Tweet act on the most
	 * recently constructed activity.
	 */
	public Shift(){ Shift.Instance = this; }
	
	private GLSurfaceView	glSurfaceView;					
	private MojitoRenderer	renderer;	
	/**
	 * itIsInitialized stays false until the first onSurfaceChanged has called native start;
	 * itMustResume is set by onResume and cancelPressed and is cleared by the next surface change.
	 */
	private boolean 		itIsInitialized;
	private boolean 		itMustResume;
	/**
	 * Pointer state is written on the UI thread by onTouchEvent and read on the GL thread by
	 * onDrawFrame.
	 */
	private boolean			mouseIsPressed;
	private float           mouseX;
	private float           mouseY;
	/**
	 * Display height minus view height, computed once at first init; for example 800 - 762 = 38.
	 */
	private int             topBarHeight;
	
	private boolean			mouse2IsPressed;
	private float           mouse2X;
	private float           mouse2Y;
	
	private Bundle		    savedState;
		
	/**
	 * Set by onKeyDown and consumed on the GL thread by the next frame.
	 */
	static boolean 			backButtonWasPressed;
	static boolean 			mustQuit;
	/**
	 * Gates the native update step in onDrawFrame; it becomes true once first init completes.
	 */
	static boolean 			mustUpdate;
	static MediaPlayer		dieSound;
	static MediaPlayer		activSound;
	static MediaPlayer      loopSound;
	public static Context 	context;
	public static Shift 	Instance;
	
	public static void setMustUpdate(boolean _mustUpdate)
	{
		Shift.mustUpdate = _mustUpdate;
	}
	
	public static void gameMustPause()
	{
		pauseGame();
	}
	
	/**
	 * Opens the store page through a VIEW intent started from Instance, so an activity must
	 * already have been constructed.
	 */
	public static void openRateLink()
	{
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse("market://details?id=com.belsavio.shift"));
		Instance.startActivity(intent);
	}
	
	private class MojitoRenderer  implements GLSurfaceView.Renderer 
	{	
		/**
		 * onCreate passes the activity itself, so this makes Shift.context the activity, which the
		 * MediaPlayer.create calls later in onCreate depend on.
		 */
		public MojitoRenderer(Context context)
		{	
			Shift.context = context;
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{	
			// Because of the else-if, a quit requested in the same frame as a back press waits one
			// more frame.
			if(Shift.backButtonWasPressed)
			{
				Shift.backButtonPressed();
				Shift.backButtonWasPressed = false;
			}
			else if(Shift.mustQuit)
			{
				FlurryAgent.onEndSession(Shift.context);
				Shift.stop();
			}
			
			if(Shift.mustUpdate)
			{
				Shift.update();
			}
			
			// Both cursors are sent every frame, whether or not the update step ran and whether or
			// not a pointer is down.
			Shift.updateCursor(mouseX, mouseY, mouseIsPressed);
			Shift.updateCursor2(mouse2X, mouse2Y, mouse2IsPressed);
		}		
	
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) 
		{ 			
			
			// Only the first surface change, or the first one after a resume, does any work; other
			// size changes are ignored.
			if( !itIsInitialized )
			{
				
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			try {

			// Looks up this package to get its APK path; if it is missing, init aborts with a
			// RuntimeException on the GL thread.
			ai = pm.getApplicationInfo("com.belsavio.shift", 0);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
			
				String APKFilePath = ai.sourceDir;
				
				int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			
				topBarHeight = screenHeight - glSurfaceView.getHeight();
				
				Shift.start(width,height, APKFilePath, false);
				FlurryAgent.onStartSession(Shift.context, "YOUR_FLURRY_API_KEY");
				
				FeatureInfo[] fInfo = pm.getSystemAvailableFeatures();
				int i = 0;
				// Matching is a substring test on each feature's text, so deviceIsMultiTouch is
				// called once per match; for example a device listing both multitouch and
				// multitouch.distinct triggers two calls.
				while(i<fInfo.length)
				{
					if(fInfo[i].toString().contains("android.hardware.touchscreen.multitouch"))
					{
						Shift.deviceIsMultiTouch();
					}
					++i;
				}
				
				// mustUpdate is raised only after native start, so update never runs before start.
				itIsInitialized = true;
				mustUpdate = true;
			}
			else if( itMustResume == true)
			{	

				// Restart passes reinit true with no APK path, then re-enables 2D texturing and
				// resets the current matrix on this thread's GL context.
				Shift.start(width,height, "", true);			
				gl.glEnable(GL10.GL_TEXTURE_2D);
		        gl.glLoadIdentity();
		        
		        itMustResume = false;
			}
		}
	
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) 
		{ 
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){onActivityResultShift(requestCode, resultCode, data);}
	protected void onActivityResultShift(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState){onCreateShift(savedInstanceState);}
	/**
	 * The order matters: the renderer constructor sets Shift.context before the three players are
	 * created from it.
	 */
	protected void onCreateShift(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;

		glSurfaceView = new GLSurfaceView(this); // Allocate a GLSurfaceView
		renderer = new MojitoRenderer(this);     // Set the Renderer for drawing on the GLSurfaceView
		
		glSurfaceView.setRenderer(renderer); 
		setContentView(glSurfaceView);
		
		itIsInitialized = false;
		itMustResume    = false;		

		// Volume keys, which onKeyDown passes through, then adjust the system stream.
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);	
		loopSound = MediaPlayer.create(Shift.context, R.raw.shift_music);
		loopSound.setLooping(true);
		dieSound  = MediaPlayer.create(Shift.context, R.raw.die_mp3);				
		activSound= MediaPlayer.create(Shift.context, R.raw.activation);
	}
	
	@Override
	public Dialog onCreateDialog(int id){return super.onCreateDialog(id);}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only key-down events are handled. Back and Menu become a flag for the GL thread, Home
		// stops the native side directly on the UI thread, volume keys go to the default handling,
		// and every other key is swallowed.
		boolean handled = false;
		
		switch (event.getAction())
		{
			case KeyEvent.ACTION_DOWN:
			if((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_MENU))
			{
				backButtonWasPressed = true;
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_HOME)
			{
				Shift.stop();
				handled = true;
			}
			else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
			{
				handled = super.onKeyDown(keyCode, event);
			}
			else
			{
				handled = true;
			}
			break;
			
		default:
			handled = false;
		}
		
		return handled;
	}
	
	/**
	 * Implemented in the loaded library; start must run before update, which the init order in
	 * onSurfaceChanged ensures.
	 */
	public static native void start(int width,int height,String apkpath, boolean reinit); 
	public static native void update();
	public static native void stop();
	
	public static native void pauseGame();	
	public static native void updateCursor(float mouseX, float mouseY, boolean mouseIsPressed);
	public static native void updateCursor2(float mouseX, float mouseY, boolean mouseIsPressed);
	public static native void backButtonPressed();
	public static native void sendPseudo(String myPseudo);
	public static native void deviceIsMultiTouch();
	
	@Override
	public void onLowMemory(){super.onLowMemory();}	
	@Override
	public void onRestoreInstanceState(Bundle savedState){super.onRestoreInstanceState(savedState);}
	@Override
	public void onRestart(){super.onRestart();}
	@Override
	public void onStart(){super.onStart();}
	@Override
	public void onPostResume(){super.onPostResume();}
					
	// Mute the music when the activity is paused
	@Override
	public void onPause(){ onPauseShift(); }
	/**
	 * Pauses GL rendering and mutes the loop without stopping it, so playback position is kept.
	 */
	protected void onPauseShift() { 
		super.onPause(); 
		glSurfaceView.onPause();
		loopSound.setVolume(0, 0);
	}

	// Resume paused drawing when activity's resumed
	@Override
	public void onResume(){ onResumeShift(); }
	protected void onResumeShift() { 
		super.onResume(); 
		// Set before the view resumes, so the surface change that follows restarts the native
		// side.
		itMustResume = true;
		glSurfaceView.onResume();
		loopSound.setVolume(0.5f, 0.5f);
	}
	
	@Override
	public void onStop(){ onStopShift(); }
	protected void onStopShift(){
		super.onStop();
	}
	
	@Override
	public void onDestroy() 
	{
		// The players are released here; the static play and stop methods must not be called on
		// them afterward.
		super.onDestroy();
		loopSound.release();
		dieSound.release();
		activSound.release();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = false;

				// Masking strips the pointer index bits so secondary pointer actions match their
				// case labels.
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
					case MotionEvent.ACTION_DOWN:
		                // Pointer id 0 resolved back to an index, normally 0 at the first touch.
		                int downPointerIndx = event.findPointerIndex(event.getPointerId(0));
		                mouseX         = event.getX(downPointerIndx);
		                mouseY         = event.getY(downPointerIndx);
		                mouseIsPressed = true;
						handled = true;
						break;
						
					case MotionEvent.ACTION_UP:
						mouseIsPressed = false;
						handled = true;
						break;
						
		            case MotionEvent.ACTION_POINTER_DOWN:
		                // Extracts which pointer went down from the action bits; for example
		                // action 0x0105 gives index 1.
		                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;                
		                mouse2X         = event.getX(pointerIndex);
		                mouse2Y         = event.getY(pointerIndex);
		                mouse2IsPressed = true;
						handled = true;
		                break;                            
		            // Moves of the second pointer are never tracked, so mouse2X and mouse2Y keep
		            // their down position.
		            case MotionEvent.ACTION_MOVE:
		                int movePointerIndx = event.findPointerIndex(event.getPointerId(0));
		                   
		                // The first pointer only moves the cursor while no second pointer is down
		                if( !mouse2IsPressed )
		                {
		                	mouseX         = event.getX(movePointerIndx);
		                	mouseY         = event.getY(movePointerIndx);
		                }
		                handled = true;
		                break;                                  
		            case MotionEvent.ACTION_POINTER_UP:
		            	// Any pointer lifting while others stay down clears the second cursor,
		            	// even when the first finger is the one lifted.
		            	mouse2IsPressed = false;
						handled = true;
		                break;                        
					default:
						// Other actions, such as a cancel, release both cursors and fall back to
						// the default handling.
						mouseIsPressed  = false;
						mouse2IsPressed = false;
						handled = super.onTouchEvent(event);
					}
			
		return handled;
	}
	
	public static void setMustQuit()
	{
		mustQuit = true;	
	}
	public static void playLoopSound()
	{
		// A player that has finished or been stopped must be prepared again before start, hence
		// the stop and prepare; failures are only printed.
		if ( !loopSound.isPlaying() )
		{
			try {
				loopSound.stop();
				loopSound.prepare();
				loopSound.setLooping(true);
				loopSound.start();
			} 
			catch(Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	public static void stopLoopSound()
	{
		// Leaves the player stopped; the play methods prepare it again on their next call.
		loopSound.stop();
	}
	
	public static void playDieSound()
	{
		if ( !dieSound.isPlaying() ) 
		{
			try {
				dieSound.stop();
				dieSound.prepare();
				dieSound.start();
			} 
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void stopDieSound()
	{
		dieSound.stop();
	}
	
	public static void playActivationSound()
	{
		if ( !activSound.isPlaying() ) 
		{
			try {
				activSound.stop();
				activSound.prepare();
				activSound.start();
			} 
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void stopActivationSound()
	{
		activSound.stop();
	}
	
	/**
	 * Forwards a name typed by the user to the native side.
	 */
	public void returnPseudo(String myPseudo)
	{
		sendPseudo(myPseudo);
	}
	
	public static void showQuitPage()
	{
	  		// Replaces the GL view with the quit layout; setContentView touches views, so callers
	  		// must be on the UI thread.
	  		Shift.Instance.setContentView(R.layout.quit);
	}

	// The quit page's buttons (quit.xml): both put the game's view back, OK to quit on its next
	// frame, Cancel to go on as after a resume.
	public void okPressed(View view)
	{
		Shift.setMustQuit();
		setContentView(glSurfaceView);
	}

	public void cancelPressed(View view)
	{
		itMustResume = true;
		setContentView(glSurfaceView);
	}

	/**
	 * Instance accessor for the static update flag.
	 */
	public boolean hasToUpdate() {
		return mustUpdate;
	}

}
