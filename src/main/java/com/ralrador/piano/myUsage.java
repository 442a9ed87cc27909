/*
 * Shows the full-screen help text in a scroll view, with up and down handlers that move it by a
 * third of its visible height.
 */
package com.ralrador.piano;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

public class myUsage extends Activity {

	private ScrollView scroller;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**add view file to context*/
        if (myPiano.set_window)
        	getWindow().getAttributes().windowAnimations = R.style.AppAnimation;
        else
        	getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
        // Full screen and no title are both requested before setContentView, which Android
        // requires for window features.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usage);
		myPiano.setback(this, 1);
		
		scroller = (ScrollView) findViewById(R.id.dialog_usage_scroller);
	}
	
	public void close(View view) {
		finish();
	}
	
	public void up(View view) {
		// Integer division: a 900 px scroller moves up 300 px, and a 100 px one moves up 33 px.
		scroller.scrollBy(0, (scroller.getHeight() / 3) * -1);
	}
	
	public void down(View view) {
		scroller.scrollBy(0, scroller.getHeight() / 3);
	}
}
