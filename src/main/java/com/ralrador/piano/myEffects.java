/*
 * Lets the user route effects by editing three shared statics in myPiano: effect1 (0–2, three
 * radio buttons), effect2 (0–4, five radio buttons) and effect3, a two-bit mask of two check
 * boxes. onStart copies those values into the widgets and draws the wire backgrounds. The click
 * handlers compute1 and compute2 write new values from view tags and redraw only the wires they
 * touch. wireA follows effect1, wireC follows effect2, and wireB depends on both. Closing saves
 * nothing, since each click already updates the statics.
 */
package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class myEffects extends Activity {
	
	/**
	 * Background layouts whose drawables show the current routing; the digits in the drawable
	 * names are layout positions, not effect values.
	 */
	private LinearLayout wireA, wireB, wireC;
	/**
	 * Indexed by effect value, not by id order: effect1 values 0, 1 and 2 map to E02, E01 and E03,
	 * which match the wireA drawables a_1_2, a_1_1 and a_1_3.
	 */
	private RadioButton [] Buttons1 = new RadioButton[3];
	/**
	 * Indexed by effect2: values 0 to 4 map to E13, E11, E15, E12 and E14, the same digits used by
	 * the wireC drawables c_3, c_1, c_5, c_2 and c_4.
	 */
	private RadioButton [] Buttons2 = new RadioButton[5];
	private CheckBox Box1, Box2;

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**add view file to context*/
        if (myPiano.set_window)
        	getWindow().getAttributes().windowAnimations = R.style.EffectsAnimation;
        else
        	getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effects);
		
		wireA = (LinearLayout) findViewById(R.id.linearLayout1);
		wireB = (LinearLayout) findViewById(R.id.linearLayout2);
		wireC = (LinearLayout) findViewById(R.id.linearLayout3);
		
		Buttons1[0] = (RadioButton) findViewById(R.id.RadioButtonE02);
		Buttons1[1] = (RadioButton) findViewById(R.id.RadioButtonE01);
		Buttons1[2] = (RadioButton) findViewById(R.id.RadioButtonE03);
		Buttons2[0] = (RadioButton) findViewById(R.id.RadioButtonE13);
		Buttons2[1] = (RadioButton) findViewById(R.id.RadioButtonE11);
		Buttons2[2] = (RadioButton) findViewById(R.id.RadioButtonE15);
		Buttons2[3] = (RadioButton) findViewById(R.id.RadioButtonE12);
		Buttons2[4] = (RadioButton) findViewById(R.id.RadioButtonE14);
		Box1 = (CheckBox) findViewById(R.id.checkBox1);
		Box2 = (CheckBox) findViewById(R.id.checkBox2);
		myPiano.setback(this, 3);
		// While this dialog is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//set full screen mode
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && myPiano.set_fullscreen)
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared flag on every destroy, however the dialog was closed.
		myPiano.no_anim = false;
	}
	
	//set dialog exit animation
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so that the exit animation replaces the default transition, and
		// only on API levels above JELLY_BEAN_MR2.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) 
			overridePendingTransition (R.anim.sv_none, R.anim.sv_dialog_exit_fx);
	}
	
	/**
	 * Closing needs no save step, because compute1 and compute2 already stored each choice.
	 */
	public void select(View view) {
		finish();
	}
	
	//show the current effect selection
	@Override
	public void onStart() {
		super.onStart();
		// effect1 must be 0–2 and effect2 must be 0–4 here, or the array lookup throws
		// ArrayIndexOutOfBoundsException.
		Buttons1[myPiano.effect1].setChecked(true);
		Buttons2[myPiano.effect2].setChecked(true);
		
		// Decodes the mask: bit 1 checks Box1 and bit 2 checks Box2, so 3 checks both. A value
		// outside 0–3 leaves both boxes as they were.
		if (myPiano.effect3 == 0) {
			Box1.setChecked(false);
			Box2.setChecked(false);
		}
		if (myPiano.effect3 == 1) {
			Box1.setChecked(true);
			Box2.setChecked(false);
		}
		if (myPiano.effect3 == 2) {
			Box1.setChecked(false);
			Box2.setChecked(true);
		}
		if (myPiano.effect3 == 3) {
			Box1.setChecked(true);
			Box2.setChecked(true);
		}
		
		// The first pass sets wireA from effect1. It sets wireB as b_<effect1 digit>_<effect2
		// digit>, where the effect1 digit is 2, 1 or 3 for values 0, 1 or 2.
		if (myPiano.effect1 == 0) {
			wireA.setBackgroundResource(R.drawable.effect_wire_a_1_2);
			if (myPiano.effect2 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_3);
			if (myPiano.effect2 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_1);
			if (myPiano.effect2 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_5);
			if (myPiano.effect2 == 3)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_2);
			if (myPiano.effect2 == 4)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_4);
		}
		if (myPiano.effect1 == 1) {
			wireA.setBackgroundResource(R.drawable.effect_wire_a_1_1);
			if (myPiano.effect2 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_3);
			if (myPiano.effect2 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_1);
			if (myPiano.effect2 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_5);
			if (myPiano.effect2 == 3)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_2);
			if (myPiano.effect2 == 4)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_4);
		}
		if (myPiano.effect1 == 2) {
			wireA.setBackgroundResource(R.drawable.effect_wire_a_1_3);
			if (myPiano.effect2 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_3);
			if (myPiano.effect2 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_1);
			if (myPiano.effect2 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_5);
			if (myPiano.effect2 == 3)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_2);
			if (myPiano.effect2 == 4)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_4);
		}
		// The second pass sets wireC from effect2 and writes wireB again from the same pair, so
		// wireB's final drawable does not change. For example, effect1 1 and effect2 2 give wireA
		// a_1_1, wireC c_5_1 and wireB b_1_5.
		if (myPiano.effect2 == 0) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_3_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_3);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_3);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_3);
		}
		if (myPiano.effect2 == 1) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_1_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_1);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_1);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_1);
		}
		if (myPiano.effect2 == 2) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_5_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_5);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_5);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_5);
		}
		if (myPiano.effect2 == 3) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_2_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_2);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_2);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_2);
		}
		if (myPiano.effect2 == 4) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_4_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_4);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_4);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_4);
		}	
	}
	
	/**
	 * Rebuilds effect3 from both boxes on every call. Unless the clicked view's tag is the string
	 * "Null", it then decodes the tag into effect1 and redraws wireA and wireB. wireC is left
	 * alone because effect2 does not change here. The view must have a tag, or toString throws a
	 * NullPointerException.
	 */
	public void compute1(View view) {
		// effect3 is a bit mask of the two check boxes
		int fx = 0;
		// Example: Box1 checked and Box2 unchecked gives fx 1, and both checked gives 3.
		if (Box1.isChecked())
			fx += 1;
		if (Box2.isChecked())
			fx += 2;
		myPiano.effect3 = fx;
		if (view.getTag().toString().compareTo("Null") != 0) {
			// Integer.decode reads a decimal tag such as "2", and a non-numeric tag throws
			// NumberFormatException. The tag must decode to 0–2, the range onStart uses to index
			// Buttons1.
			myPiano.effect1 = Integer.decode(view.getTag().toString());
			// Example: tag "2" with effect2 at 3 sets wireA to a_1_3 and wireB to b_3_2.
			if (myPiano.effect1 == 0) {
				wireA.setBackgroundResource(R.drawable.effect_wire_a_1_2);
				if (myPiano.effect2 == 0)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_2_3);
				if (myPiano.effect2 == 1)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_2_1);
				if (myPiano.effect2 == 2)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_2_5);
				if (myPiano.effect2 == 3)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_2_2);
				if (myPiano.effect2 == 4)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_2_4);
			}
			if (myPiano.effect1 == 1) {
				wireA.setBackgroundResource(R.drawable.effect_wire_a_1_1);
				if (myPiano.effect2 == 0)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_1_3);
				if (myPiano.effect2 == 1)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_1_1);
				if (myPiano.effect2 == 2)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_1_5);
				if (myPiano.effect2 == 3)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_1_2);
				if (myPiano.effect2 == 4)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_1_4);
			}
			if (myPiano.effect1 == 2) {
				wireA.setBackgroundResource(R.drawable.effect_wire_a_1_3);
				if (myPiano.effect2 == 0)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_3_3);
				if (myPiano.effect2 == 1)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_3_1);
				if (myPiano.effect2 == 2)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_3_5);
				if (myPiano.effect2 == 3)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_3_2);
				if (myPiano.effect2 == 4)
					wireB.setBackgroundResource(R.drawable.effect_wire_b_3_4);
			}
		}
	}

	/**
	 * Decodes the clicked view's tag into effect2, which must be 0–4 for the Buttons2 lookup in
	 * onStart, then redraws wireC and wireB. effect3 is not touched here. Example: tag "4" with
	 * effect1 at 0 sets wireC to c_4_1 and wireB to b_2_4.
	 */
	public void compute2(View view) {
		myPiano.effect2 = Integer.decode(view.getTag().toString());
		if (myPiano.effect2 == 0) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_3_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_3);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_3);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_3);
		}
		if (myPiano.effect2 == 1) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_1_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_1);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_1);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_1);
		}
		if (myPiano.effect2 == 2) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_5_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_5);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_5);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_5);
		}
		if (myPiano.effect2 == 3) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_2_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_2);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_2);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_2);
		}
		if (myPiano.effect2 == 4) {
			wireC.setBackgroundResource(R.drawable.effect_wire_c_4_1);
			if (myPiano.effect1 == 0)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_2_4);
			if (myPiano.effect1 == 1)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_1_4);
			if (myPiano.effect1 == 2)
				wireB.setBackgroundResource(R.drawable.effect_wire_b_3_4);
		}
	}
}
