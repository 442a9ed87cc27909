/*
 * Lets the user pick an instrument radio button, stores the choice in myPiano.instrument, and
 * starts myPiano.load before closing. onStart clears every button and checks the one for the
 * stored value, except value 10, which leaves none checked. If that value is still set on destroy,
 * myPiano.set is called. The open animation, fullscreen mode and exit animation follow the same
 * myPiano flags as the other dialogs.
 */
package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

public class myInstruments extends Activity {

	/**
	 * Indexed by instrument value from 0 to 11, and each slot is filled in onCreate before onStart
	 * reads it.
	 */
	private RadioButton [] Buttons = new RadioButton[12];
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**add view file to context*/
        if (myPiano.set_window)
        	getWindow().getAttributes().windowAnimations = R.style.InstrumentsAnimation;
        else
        	getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instruments);
		myPiano.setback(this, 3);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Buttons[0] = (RadioButton) findViewById(R.id.RadioButtonI01);
		Buttons[1] = (RadioButton) findViewById(R.id.RadioButtonI02);
		Buttons[2] = (RadioButton) findViewById(R.id.RadioButtonI03);
		Buttons[3] = (RadioButton) findViewById(R.id.RadioButtonI04);
		Buttons[4] = (RadioButton) findViewById(R.id.RadioButtonI05);
		Buttons[5] = (RadioButton) findViewById(R.id.RadioButtonI06);
		Buttons[6] = (RadioButton) findViewById(R.id.RadioButtonI07);
		Buttons[7] = (RadioButton) findViewById(R.id.RadioButtonI08);
		Buttons[8] = (RadioButton) findViewById(R.id.RadioButtonI09);
		Buttons[9] = (RadioButton) findViewById(R.id.RadioButtonI10);
		Buttons[10] = (RadioButton) findViewById(R.id.RadioButtonI11);
		Buttons[11] = (RadioButton) findViewById(R.id.RadioButtonI11);
		
		//set full screen mode
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && myPiano.set_fullscreen)
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	//show the current instrument selection
	@Override
	public void onStart() {
		super.onStart();
		// Clears every entry first, so that only the current instrument shows as checked.
		for (int i = 0; i < 12; i++)
			Buttons[i].setChecked(false);
		if (myPiano.instrument != 10)
			Buttons[myPiano.instrument].setChecked(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		myPiano.no_anim = false;
		if (myPiano.instrument == 10)
			myPiano.set();
	}
	
	public void compute(View view) {
		//set instrument
		myPiano.instrument = Integer.decode(view.getTag().toString());
		for (int i = 0; i < 12; i++)
			Buttons[i].setChecked(false);
		Buttons[myPiano.instrument].setChecked(true);
		// Also checks myPiano.mRadio before the reload starts and the dialog closes.
		myPiano.mRadio.setChecked(true);
	    new myPiano.load().execute();
		finish();
	}
	
	//set dialog exit animation
	@Override
	public void finish() {
		super.finish();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) 
			overridePendingTransition (R.anim.sv_none, R.anim.sv_dialog_exit_ins);
	}
	
	public void select(View view) {
		finish();
	}
}
