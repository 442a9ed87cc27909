package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.Ad;

@SuppressLint("DefaultLocale") 
@SuppressWarnings("deprecation")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public static RadioButton mRadio;
	private static RadioButton mRadio1;
	private SeekBar mSeekBar;
	private myFrameLayout mButton;
	private float offset = 1;

	//Key views
	private static TextView[] key = new TextView[27];

	private ImageView Button_Rec, Button_Play;
	
	public static Drawable pad[][][];
	public static int pad_[][][];
	
	public static int pad_sounds[][];

	private TextView VremeTxt;
	
	private LinearLayout ad;
	
	public static LinearLayout space, space_;
	private LinearLayout Container, ParentWindow, BackWindow, Whites_zero, Blacks_zero, VolumeCnt, RecCnt;
		
	private Vibrator vibra;

	private int lastPoliphony;
	public static boolean Key_enabled[];
	
	public static int instrument=0, effect1 = 0, effect2 = 0, effect3 = 0, dback=1;
	public static float dpitopx = 1;
	public static int width = 0; //Width of device
	
	//Player
	public long Track_Time[]; //Note delay
	public long Track_TimeOff[]; //Release delay
	public float Track_Note[],Track_Volume[]; //Array for record data

	@SuppressLint("CutPasteId") 
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView below, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		ad = (LinearLayout)findViewById(R.id.Ad);

		mSeekBar = (SeekBar) findViewById(R.id.SeekBar01);
		mSeekBar.setOnSeekBarChangeListener(this);
		mButton=(myFrameLayout)findViewById(R.id.Container);
		mButton.setOnTouchListener(this);

		space = (LinearLayout)findViewById(R.id.space);
		space_ = (LinearLayout)findViewById(R.id.space_);

		VremeTxt = (TextView)findViewById(R.id.VremeTxt);

		ParentWindow = (LinearLayout)findViewById(R.id.Parent);
		BackWindow = (LinearLayout)findViewById(R.id.Background);
		Container = (LinearLayout)findViewById(R.id.Cont_whites);
		Whites_zero = (LinearLayout)findViewById(R.id.Whites_zero);
		Blacks_zero = (LinearLayout)findViewById(R.id.Blacks_zero);
		VolumeCnt = (LinearLayout)findViewById(R.id.VolumeCnt);
		RecCnt = (LinearLayout)findViewById(R.id.RecCnt);
		
		Button_Rec = (ImageView)findViewById(R.id.Button_Rec);
		Button_Play = (ImageView)findViewById(R.id.Button_Play);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		try {
		        // Integer.decode also accepts hex ("0x10") and octal ("010") strings, so a stored
		        // value of "010" yields 8, not 10.
		        lastPoliphony = Integer.decode(prefs.getString("set_poliphony", "4"));
		}
		catch (NumberFormatException e) {
		        e.printStackTrace();
		        lastPoliphony = 4;
		}
		
		try {
		        dback = Integer.decode(prefs.getString("set_dbackground", "1"));
		}
		catch (NumberFormatException e) {
		        e.printStackTrace();
		        dback = 1;
		}

		try{
			vibra = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		} catch (Exception eB) { }
									
		// Sound pool is sized by the polyphony preference, so it must be created after
		// lastPoliphony is read and before load() adds samples to it.
		initSounds(getBaseContext(), lastPoliphony); //Load audiopool

		// Reset on every creation; these are static and would otherwise keep values from a
		// previous instance of the activity.
		instrument = 0;
		effect1 = 0;
		effect2 = 0;
		effect3 = 0;

		// Index 0 of key is never assigned; keys are addressed from 1 to 26.
		key[1]=(TextView)findViewById(R.id.f_0);
		key[2]=(TextView)findViewById(R.id.g_0);
		key[3]=(TextView)findViewById(R.id.a_0);
				
		key[4]=(TextView)findViewById(R.id.c_1);
		key[5]=(TextView)findViewById(R.id.d_1);
		key[6]=(TextView)findViewById(R.id.f_1);
		key[7]=(TextView)findViewById(R.id.g_1);
		key[8]=(TextView)findViewById(R.id.a_1);
				
		key[9]=(TextView)findViewById(R.id.c_2);
		key[10]=(TextView)findViewById(R.id.d_2);
								
		key[11]=(TextView)findViewById(R.id.f0);
		key[12]=(TextView)findViewById(R.id.g0);
		key[13]=(TextView)findViewById(R.id.a0);
		key[14]=(TextView)findViewById(R.id.b0);
				
		key[15]=(TextView)findViewById(R.id.c1);
		key[16]=(TextView)findViewById(R.id.d1);
		key[17]=(TextView)findViewById(R.id.e1);
		key[18]=(TextView)findViewById(R.id.f1);
		key[19]=(TextView)findViewById(R.id.g1);
		key[20]=(TextView)findViewById(R.id.a1);
		key[21]=(TextView)findViewById(R.id.b1);
				
		key[22]=(TextView)findViewById(R.id.c2);
		key[23]=(TextView)findViewById(R.id.d2);
		key[24]=(TextView)findViewById(R.id.e2);
		key[25]=(TextView)findViewById(R.id.f2);

		key[26]=(TextView)findViewById(R.id.f_2);

		// First index is the skin (1..7, index 0 unused), second is 0 for white and 1 for black,
		// third is 0 for released and 1 for pressed.
		pad[1][0][0] = getResources().getDrawable(R.drawable.white_up);
		pad[1][0][1] = getResources().getDrawable(R.drawable.white_down);
		pad[1][1][0] = getResources().getDrawable(R.drawable.black_up);
		pad[1][1][1] = getResources().getDrawable(R.drawable.black_down);
		
		pad[2][0][0] = getResources().getDrawable(R.drawable.white1_up);
		pad[2][0][1] = getResources().getDrawable(R.drawable.white1_down);
		pad[2][1][0] = getResources().getDrawable(R.drawable.black1_up);
		pad[2][1][1] = getResources().getDrawable(R.drawable.black1_down);
		
		pad[3][0][0] = getResources().getDrawable(R.drawable.white2_up);
		pad[3][0][1] = getResources().getDrawable(R.drawable.white2_down);
		pad[3][1][0] = getResources().getDrawable(R.drawable.black2_up);
		pad[3][1][1] = getResources().getDrawable(R.drawable.black2_down);
		
		pad[4][0][0] = getResources().getDrawable(R.drawable.white3_up);
		pad[4][0][1] = getResources().getDrawable(R.drawable.white3_down);
		pad[4][1][0] = getResources().getDrawable(R.drawable.black3_up);
		pad[4][1][1] = getResources().getDrawable(R.drawable.black3_down);
		
		// Skin 5 reuses the plain released images and only has its own pressed images.
		pad[5][0][0] = getResources().getDrawable(R.drawable.white_up);
		pad[5][0][1] = getResources().getDrawable(R.drawable.white4_down);
		pad[5][1][0] = getResources().getDrawable(R.drawable.black_up);
		pad[5][1][1] = getResources().getDrawable(R.drawable.black4_down);
		
		pad[6][0][0] = getResources().getDrawable(R.drawable.white2_up);
		pad[6][0][1] = getResources().getDrawable(R.drawable.white5_down);
		pad[6][1][0] = getResources().getDrawable(R.drawable.black5_up);
		pad[6][1][1] = getResources().getDrawable(R.drawable.black5_down);
		
		pad[7][0][0] = getResources().getDrawable(R.drawable.white6_up);
		pad[7][0][1] = getResources().getDrawable(R.drawable.white6_down);
		pad[7][1][0] = getResources().getDrawable(R.drawable.black6_up);
		pad[7][1][1] = getResources().getDrawable(R.drawable.black6_down);
		

		// Resource ids in the same layout as pad, for code that needs the id rather than the
		// Drawable.
		pad_[1][0][0] = R.drawable.white_up;
		pad_[1][0][1] = R.drawable.white_down;
		pad_[1][1][0] = R.drawable.black_up;
		pad_[1][1][1] = R.drawable.black_down;
		
		pad_[2][0][0] = R.drawable.white1_up;
		pad_[2][0][1] = R.drawable.white1_down;
		pad_[2][1][0] = R.drawable.black1_up;
		pad_[2][1][1] = R.drawable.black1_down;
		
		pad_[3][0][0] = R.drawable.white2_up;
		pad_[3][0][1] = R.drawable.white2_down;
		pad_[3][1][0] = R.drawable.black2_up;
		pad_[3][1][1] = R.drawable.black2_down;
		
		pad_[4][0][0] = R.drawable.white3_up;
		pad_[4][0][1] = R.drawable.white3_down;
		pad_[4][1][0] = R.drawable.black3_up;
		pad_[4][1][1] = R.drawable.black3_down;
		
		pad_[5][0][0] = R.drawable.white_up;
		pad_[5][0][1] = R.drawable.white4_down;
		pad_[5][1][0] = R.drawable.black_up;
		pad_[5][1][1] = R.drawable.black4_down;
		
		pad_[6][0][0] = R.drawable.white2_up;
		pad_[6][0][1] = R.drawable.white5_down;
		pad_[6][1][0] = R.drawable.black5_up;
		pad_[6][1][1] = R.drawable.black5_down;
		
		pad_[7][0][0] = R.drawable.white6_up;
		pad_[7][0][1] = R.drawable.white6_down;
		pad_[7][1][0] = R.drawable.black6_up;
		pad_[7][1][1] = R.drawable.black6_down;
		
		// Row is the instrument index (0..11); within a row the three sample slots are in the
		// order load() adds them.
		pad_sounds[0][0] = R.raw.piano;
		pad_sounds[0][1] = R.raw.pianor;
		pad_sounds[0][2] = R.raw.pianoe;

		pad_sounds[1][0] = R.raw.piano1;
		pad_sounds[1][1] = R.raw.piano1r;
		pad_sounds[1][2] = R.raw.piano1e;
		
		pad_sounds[2][0] = R.raw.epiano;
		pad_sounds[2][1] = R.raw.epianor;
		pad_sounds[2][2] = R.raw.epianoe;
		
		pad_sounds[3][0] = R.raw.rhodes;
		pad_sounds[3][1] = R.raw.rhodesr;
		pad_sounds[3][2] = R.raw.rhodese;
		
		pad_sounds[4][0] = R.raw.organ;
		pad_sounds[4][1] = R.raw.organr;
		pad_sounds[4][2] = R.raw.organe;
		
		pad_sounds[5][0] = R.raw.synth;
		pad_sounds[5][1] = R.raw.synthr;
		pad_sounds[5][2] = R.raw.synthe;
		
		pad_sounds[6][0] = R.raw.bass;
		pad_sounds[6][1] = R.raw.bassr;
		pad_sounds[6][2] = R.raw.basse;
		
		pad_sounds[7][0] = R.raw.vibra;
		pad_sounds[7][1] = R.raw.vibrar;
		pad_sounds[7][2] = R.raw.vibrae;
		
		pad_sounds[8][0] = R.raw.pizzicato;
		pad_sounds[8][1] = R.raw.pizzicator;
		pad_sounds[8][2] = R.raw.pizzicatoe;
		
		pad_sounds[9][0] = R.raw.sax;
		pad_sounds[9][1] = R.raw.saxr;
		pad_sounds[9][2] = R.raw.saxe;
		
		// Placeholder row; instrument 10 takes its samples from R.array.samples.
		pad_sounds[10][0] = 0;
		pad_sounds[10][1] = 0;
		pad_sounds[10][2] = 0;
		
		pad_sounds[11][0] = R.raw.guitar;
		pad_sounds[11][1] = R.raw.guitarr;
		pad_sounds[11][2] = R.raw.guitare;

		// Makes the hardware volume keys adjust media volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mRadio = (RadioButton)findViewById(R.id.RadioButton01);
		mRadio1 = (RadioButton)findViewById(R.id.RadioButton02);
		
		try{
			VremeTxt.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
		} catch(Exception eB) {}
		
		// Density is the dp-to-px factor, e.g. 2.0 on a 320 dpi screen.
		dpitopx = getBaseContext().getResources().getDisplayMetrics().density;

		Display display = getWindowManager().getDefaultDisplay();
		// Screen width in dp divided by 35; e.g. a 720 px wide screen at density 2.0 is 360 dp,
		// giving an offset of about 10.3.
		offset = ((float)display.getWidth()/dpitopx) / 35;
		width = display.getWidth();

		// Enables keys 1..25 only; key 26 keeps its previous value.
		for(int i=1;i<26;i++){
			Key_enabled[i]=true;
		}
		
		// Clears the recording buffers; indices run 0..999, so each array must hold at least 1000
		// entries.
		for(int i=0;i<1000;i++){
			Track_Time[i] = 0;
			Track_TimeOff[i] = 0;
			Track_Note[i] = 0;
			Track_Volume[i] = 0;
		}
		
		// Started last, so that pad_sounds and instrument are already set when the background
		// thread reads them.
		new load().execute();

	}


	/**
	 * Loads the samples for the current instrument off the UI thread; it reads the static
	 * instrument field, so set instrument before calling execute().
	 */
	public static class load extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute(){

		}

		@Override
		protected Void doInBackground(String... arg0) {
			// Three samples per instrument, loaded into slots 0..2 in the same order as the
			// columns of pad_sounds for that instrument.
			for(int i=0; i<3; i++){
				// Instrument 10 has no raw resources (its pad_sounds row is all zero), so its
				// samples come from the string array instead; any other index must have a filled
				// pad_sounds row.
				if(instrument!=10){ //Sounds from raw resources
					addSound(i, pad_sounds[instrument][i]);
				} else { //Sample files listed in R.array.samples
					addSound(i, mContext.getResources().getStringArray(R.array.samples)[i]);
				}
			}
			return null;
		}

		protected void onPostExecute(Void result){

		}

	}
}
