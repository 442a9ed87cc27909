/*
 * Builds a preference screen from R.xml.settings and wires two of its entries. One entry opens the
 * myUsage help screen. The other wipes every stored preference, resets the shared myPiano state,
 * reloads, and closes. The window animation is chosen in onStart from myPiano.set_window, so it is
 * checked again each time the screen starts.
 */
package com.ralrador.piano;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Both keys must exist in R.xml.settings, because findPreference returns null otherwise
		// and the listener call then fails.
		Preference set_custom = findPreference("set_custom");
		set_custom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	startActivity(new Intent(getBaseContext(), myUsage.class));
		    	return true;
		    }
		});
		Preference set_reset = findPreference("set_reset");
		set_reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		        // commit writes synchronously and clear drops every key, so the saved file is
		        // empty before the defaults below are applied.
		        settings.edit().clear().commit();
		        myPiano.effect1 = 0;
	            myPiano.effect2 = 0;
	            myPiano.effect3 = 0;
		        myPiano.instrument = 0;
		        new myPiano.load().execute();
		        myPiano.volume = 0.93f;
		        myPiano.Show_Toast(getApplicationContext(), "Default settings loaded", Toast.LENGTH_SHORT);
		        finish();
		        return true;
		    }
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (myPiano.set_window)
			getWindow().getAttributes().windowAnimations = R.style.AppAnimation;
		else
			getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
	}

}
