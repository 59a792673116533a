/*
 * Hosts one ad screen at a time. onCreate checks that VDO is initialized, takes a process-wide
 * lock and builds an AdTypeHelper from the intent's "vik_adType" extra. The lifecycle, key and
 * dialog callbacks then forward to that helper, or finish the activity when no helper exists. The
 * lock is freed in onDestroy.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elmelia.client.android.VdoUtils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class VDOActivity extends Activity {

	/**
	 * Static, so it is shared by every instance; it stays true while one screen owns the ad.
	 */
	private final static AtomicBoolean singleInstanceLock = new AtomicBoolean(false);
	
	protected AdHandler helper;
	/**
	 * Set only after this instance's getAndSet succeeds, so onDestroy never clears a lock that
	 * another screen took.
	 */
	private boolean holdsLock;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(this,"Activity onCreate()");
		if (!VDO.isInitialized(getApplicationContext())) {
			Logger.error(this, "VDO needs to be initialized prior to creating this activity");
			finish();
			return;
		}
		// The switch unboxes this value, so a missing "vik_adType" extra throws instead of
		// reaching the default branch.
		final Integer adType = (Integer) getIntent().getExtras().get("vik_adType");
		final String demoType = (String) getIntent().getExtras().get("demo_type");
		String vk = VDO.getApiKey(getApplicationContext());
		VdoUtils.initialize(getApplicationContext());
		VdoInitializer.initialize(getApplicationContext(),vk);
		// getAndSet returns the previous value, so only the first caller sees false; a second
		// launch finishes and leaves the running screen alone.
		if(singleInstanceLock.getAndSet(true)){
			Logger.debug(this, "Sorry!!! LOCK IS NOT AVAILABLE");
			finish();
			return;
		}
		holdsLock = true;
		// Only 44289 and 44290 build a helper. Every other value finishes, and since holdsLock is
		// already true, onDestroy still frees the lock.
		switch (adType) {
		case 44289:
			helper = new AdTypeHelper(this, AdType.preapp, demoType);
			break;
		case 44290:
			helper = new AdTypeHelper(this, AdType.inapp, demoType);
			break;
		case 44291:
		case 44292:
			finish();
			break;
		case 44293:
			finish();
			break;
		default:
			Logger.error(this, "Unrecognized onCreate intent");
			finish();
			return;
		}
		// With a helper the ad resumes at once; onStart, which runs next, calls hideAd.
		if(null != helper){
			helper.resumeAd();
		}else{
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(this, "FINISING ACTIVITY requestCOde = " + requestCode + "\tresultCOde = " + resultCode);
		if(helper== null){
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logger.debug(this, "ACTIVITY is being detroyed");
		// The lock is released only here, and only by the screen that took it.
		if(null != helper){
			helper.showAd();
		    helper = null;
		}
		if(holdsLock){
		    singleInstanceLock.set(false);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if(helper== null){
			finish();
			return null;
		}else{
			return helper.createDialog(id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a helper, returning false reports the key as not handled here.
		if(helper== null){
			finish();
			return false;
		}else{
			return helper.handleKey(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(helper== null){
			finish();
		}else{
			Logger.debug(this,"Activity onPause()");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(this,"Activity onResume()");
		if(helper== null){
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug(this,"Activity onStart()");
		if(helper== null){
			finish();
		}else{
			helper.hideAd();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(this,"Activity onStop()");
		if(helper== null){
			finish();
		}else{
			// Stopping pauses the ad, and onStart hides it again when the screen returns.
			helper.pauseAd();
		}
	}

	@Override
	public void onUserLeaveHint() {
		if(helper== null){
			finish();
		}
	}
}
