package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root layout that shows or hides the spacers and triggers rotation from the layout width in dp.
 */
public class myFrameLayout extends FrameLayout {

	public myFrameLayout(Context context) {
		super(context);
	}

	public myFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public myFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * In portrait the width is taken as the height plus 85 dp, for example h = 1000 px at dpitopx 2
	 * gives w = 1170.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		/**Screen size*/
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			w = (int) (h + 85 * myPiano.dpitopx);

		//show spacers only on wide enough screens
		if (w / myPiano.dpitopx > 480)
			myPiano.space.setVisibility(View.VISIBLE);
		else
			myPiano.space.setVisibility(View.GONE);	
		// Each spacer has its own threshold: space needs more than 480 dp and space_ more than 320
		// dp.
		if (w / myPiano.dpitopx > 320)
			myPiano.space_.setVisibility(View.VISIBLE);
		else
			myPiano.space_.setVisibility(View.GONE);
		
		/**Screen size*/
		if (w < myPiano.width / 2.0F)
			myPiano.rotate(true, getContext());
		// The 50 dp gap between the two thresholds keeps rotate from flipping back and forth near
		// width/2.
		if (w > myPiano.width / 2.0F + 50 * myPiano.dpitopx)
			myPiano.rotate(false, getContext());
		myPiano.firstTouch = true;
		myPiano.widtho = w;
	}
}
