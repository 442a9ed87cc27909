/*
 * Shows the about dialog with no title bar, takes its open animation from myPiano.set_window and
 * hides the system bars when myPiano.set_fullscreen is on. close and other take a View so that
 * clicks in the layout can call them. Both end in the overridden finish, which plays the dialog
 * exit animation, and onDestroy clears myPiano.no_anim.
 */
package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import xavier.lib.XavierAPI;

public class myAbout extends Activity {

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**add view file to context*/
        if (myPiano.set_window)
        	getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        else
        	getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		XavierAPI.showInterstitial(this);
		
		myPiano.setback(this, 2);
		
		//set full screen mode
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && myPiano.set_fullscreen)
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		myPiano.no_anim = false;
	}
	
	//set dialog exit animation
	@Override
	public void finish() {
		super.finish();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) 
			overridePendingTransition (R.anim.sv_none, R.anim.sv_dialog_exit);
	}
	
	public void close(View view) {
		finish();
	}
	
	public void other(View view) {
		try {
			// A failed store search, such as no app handling the market scheme, is only logged,
			// and finish still closes the dialog.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "\"Sample+Studio\"")));
		} catch (Exception e) {
            e.printStackTrace();
        }
		finish();
	}
}
