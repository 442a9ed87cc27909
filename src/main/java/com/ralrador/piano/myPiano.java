package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.immersion.uhl.Device;
import com.immersion.uhl.EffectHandle;
import com.immersion.uhl.IVTBuffer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Timer;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements View.OnTouchListener,SeekBar.OnSeekBarChangeListener, SensorEventListener
{
	/**
	 * Separate handlers let the time display and the fullscreen loop post and remove their own
	 * callbacks.
	 */
	final Handler mHandler = new Handler();
	final Handler iHandler = new Handler();
	public  static LinearLayout space;
	public  static LinearLayout space_;
	public  static RadioButton mRadio;
	private static RadioButton mRadio1;
	private static DatagramSocket socket;
	private static DatagramPacket packet;
	private static InetAddress address;
	private static SensorManager sm;
	private static AudioManager mAudioManager;
	private static Context mContext;
	public  static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	public  static int instrument=0;
	public  static int effect1=0;
	public  static int effect2=0;
	public  static int effect3=0;
	public  static int dback=1;
	public  static float dpitopx =1;
	public  static int width = 0;
	public  static int widtho = 0;	
	
	// MAIN keys
	private static TextView key[] = new TextView[27];
	
	// PANELS keys
	public  static Drawable[][][] pad = new Drawable[8][2][2];
	public  static int[][][] pad_= new int[8][2][2];

	public  static boolean firstTouch = true;
	/**
	 * Per-key arrays are sized 26 and indexed 1 to 25, the same indexes as MIDI and Note.
	 */
	public  static boolean[] Key_enabled = new boolean[26]; 
	public  static boolean[] Key_pressed = new boolean[26]; 


	/**
	 * One row per key index, with eleven sound slots for each.
	 */
	public  static int[][] pad_sounds = new int[26][11];
	public  static int[] Stream = new int[26]; 
	public  static int[] Stream_ = new int[26]; 
	public  static int[] Stream1 = new int[26]; 
	public  static EffectHandle[] Stream2 = new EffectHandle[26];
	
	/**
	 * Four-entry volume tables, so any index used with them must stay below 4.
	 */
	private static float[] eff_volume = {.6f,.6f,1.0f,1.0f};
	private static float[] eff_volume1 = {.9f,.9f,1.0f,1.0f};
	public  static byte[] MIDI = new byte[26];
	static {

		// Index 0 is never set and stays 0, matching the unused slot 0 in Note. Indexes 1 to 10
		// and 11 to 25 form two separate key groups, each ascending, and the MIDI numbers must
		// stay in step with Note at the same index.
		MIDI[1]=54;MIDI[2]=56;MIDI[3]=58;MIDI[4]=61;MIDI[5]=63;MIDI[6]=66;MIDI[7]=68;MIDI[8]=70;MIDI[9]=73;MIDI[10]=75;
		MIDI[11]=53;MIDI[12]=55;MIDI[13]=57;MIDI[14]=59;MIDI[15]=60;MIDI[16]=62;MIDI[17]=64;MIDI[18]=65;MIDI[19]=67;MIDI[20]=69;MIDI[21]=71;MIDI[22]=72;MIDI[23]=74;MIDI[24]=76;MIDI[25]=77;
		
	}		
	/**
	 * Playback rate per key for SoundPool, where 1f is the unshifted sample and each semitone
	 * multiplies by the twelfth root of two, so each entry equals 2^((MIDI[i]-65)/12). Index 18
	 * (MIDI 65) is 1f, index 11 (MIDI 53) is 0.5f and index 25 (MIDI 77) is 2f. Index 0 is unused
	 * and stays 0f.
	 */
	public  static float[] Note = new float[]{0f, 0.5297316f, 0.5946031f, 0.6674208f, 0.7936989f, 0.8908988f, 1.0594631f, 1.1892062f, 1.3348378f, 1.5873979f, 1.7817942f,
		0.5f, 0.5612296f, 0.6299596f, 0.7071046f, 0.7491508f, 0.8408958f, 0.9438727f, 1f, 1.122459f, 1.259919f, 1.4142127f, 1.4983051f, 1.6817915f, 1.8877522f, 2f};
	/**
	 * Starts with the same values as Note, so Note can be changed while this copy keeps the
	 * original per-key rates.
	 */
	public static float[] Note_Backup = new float[]{0f, 0.5297316f, 0.5946031f, 0.6674208f, 0.7936989f, 0.8908988f, 1.0594631f, 1.1892062f, 1.3348378f, 1.5873979f, 1.7817942f,
		0.5f, 0.5612296f, 0.6299596f, 0.7071046f, 0.7491508f, 0.8408958f, 0.9438727f, 1f, 1.122459f, 1.259919f, 1.4142127f, 1.4983051f, 1.6817915f, 1.8877522f, 2f};
	
	// MAIN
	private LinearLayout ParentWindow;
	private LinearLayout BackWindow;
	private LinearLayout Container;
	private LinearLayout Whites_zero;
	private LinearLayout Blacks_zero;
	private LinearLayout ad;
	private myFrameLayout mButton;
	private ViewGroup.LayoutParams lp;
	
	// SETTINGS
	private LinearLayout VolumeCnt;
	private LinearLayout RecCnt;
	private ImageView Button_Play;
	private ImageView Button_Rec;
	private TextView VremeTxt;
	private SeekBar mSeekBar;
	private Drawable d;
	
	// UHL Globals

	private byte[] buf;
	private short[] buffer;
	private short[] buffere;
	private short[] buffer1;
	private short[] buffern;
	private short[] bufferl;
	private short[] bufferr;
	
	private IVTBuffer ivtBuffer;
	private Device device;

	/**
	 * Starts at -1 so the time display shows "0:00" until a real count begins.
	 */
	private int time = -1;
	private int keys = 1;
	private int octaves = 1;
	private int thumb = 1;
	private float offset = 1;
	public boolean firstStart = true;
	public boolean err = false;
	public boolean running = false;
	public boolean recording = false;
	public boolean recording_track = false;
	public boolean playing_track = false;
	public String path = "";
	public String filename="";
	public int[][] Key = new int[26][5];
	
	// Buffer pro nahravani - ini
	// ###############################################################################################
	public long[] Track_Time = new long[1000];
	public long[] Track_TimeOff = new long[1000];
	public float[] Track_Note = new float[1000];
	public float[] Track_Volume = new float[1000];
	public  int Track_Counter = 0;
	// ###############################################################################################
	
	public Dialog dl;
	public Dialog dl1;
	
	// Sound volumes
	private float[] Volume = new float[26]; 
	private float[] Volume_ = new float[26]; 
	public  static float volume = (float)0.93;
	private static boolean set_keypresses = true;
	private static boolean set_vibrate = false;
	static boolean no_anim = false;
	static boolean set_fullscreen = true;
	static boolean set_window = true;
	private static boolean set_aftertouch = false;
	private static boolean set_stereo = true;
	private static boolean set_advanced = false;
	private static long delay_ = 0; 
	private String set_dbackground = "1";
	private String set_background = "1";
	private String set_keys = "1";
	private String set_octaves = "1";
	private String set_thumb = "1";
	private String set_poliphony = "4";
	private String set_channel = "0";
	private String set_delay = "500";
	private String set_uhl_delay = "60";
	private String set_after_level = "33";
	private String set_trem_level = "33";
	private String set_trem_delay = "100";
	private String set_sensorv = "50";
	private String set_sensorp = "50";
	private boolean set_screen = true;
	private boolean set_names = false;
	private boolean set_names1 = false;
	private boolean set_names_ = false;
	private boolean set_velocity = false;
	private boolean set_vibrato = false;
	private boolean set_rate = false;
	private boolean set_agc = false;
	private boolean set_uhl = false;
	private boolean set_sensor = false;
	private boolean set_broadcast = false;
	private boolean set_loop = false;
	private boolean set_alternative = false;
	private boolean set_instrument = true;
	private boolean set_midi = false;

	// POLIPHONY vars
	
	private int lastPoliphony = 4;
	private int startValue = 0;
	private int fingers = 0;
	private static int start_ks = 1;
	private static int start_ks1 = 11;
	private static int end_ks = 24;

	
	//Real Touch Multitouch      
	private static int action = 0;

	
	private boolean Tick = false;
	private boolean SD = false;
	
	private Timer myTimer;
	private Timer myTimer1;
	private Vibrator vibra;
	
	private int sensorv = 50;
	private int sensorp = 50;
	private int delay = 500;
	private int uhl_delay = 60;
	private long run_start = 0;
	private long run_end = 0;
	private int poly = 4;
	private int back = 1;
	private int delta_ms = 0;
	private int buffersize = 0;
	private byte[] midi_note = new byte[3];
	private byte send_channel = 1;
	private byte send_velocity = 127;
	private float after_level = 0.33f;
	private float trem_level = 0.33f;
	private int trem_delay = 100;
	private float pressure = (float)1;    
    private byte[] header = new byte[]{
    		/* 00 - RIFF           */	0x52,0x49,0x46,0x46,
    		/* 04 - how big is it? */	52,(byte) 177,2,0,
    		/* 08 - WAVE           */	0x57,0x41,0x56,0x45,
    		/* 12 - fmt            */	0x66,0x6d,0x74,0x20,
    		/* 16 - fmt chunk size */	16,0,0,0,
    		/* 20 - 1=PCM ?? 3=float */	1,0,
    		/* 22 - mono or stereo?? */	1,0,
    		/* 24 - samplerate       */	68,(byte) 172,0,0,
    		/* 28 - byterate         */	(byte) 136,88,1,0,
    		/* 32 - block align ?    */	2, 0,
    		/* 34 - bits per sample  */ 16,0,
    		/* 36 - data             */	100, 97, 116, 97,
    		/* 40 - how big is it?   */ 16, (byte) 177,2,0,
    		/* 44                    */ 0
    		};	    		
    		
	// Midi header
	private byte[] header1 = new byte[]{
    		/* 00 - MThd           */	0x4D, 0x54, 0x68, 0x64,
    		/* 04 - how big is it? */	0,0,0,6,
    		/* 08 - ? type ?       */	0,0,
    		/* 10 - ? tracks ?     */	0,1,
    		/* 12 - ?DIV           */	0,16,
    		/* 14 - MTrk           */	0x4D,0x54, 0x72, 0x6B,
    		/* 18                  */	0,0
    		};	 
	
	// Midi header
	private byte[] header2 = new byte[]{
    		/* 00 - Midi meta data */	0,(byte)0xff,0x51,0x3,
    		/* 04 - Tempo 120 BPM */	0x7, (byte)0xA1, 0x20, // 0x07A120 = 500000  24-bit number in microseconds per quarter note 
    		/* 07 - Midi meta data */	0,(byte)0xff,0x59,2,
    		/* 11 - Sharps/Flats 0= C Major */	0,0, 
    		/* 13 - Midi meta data */	0,(byte)0xff, 0x58, 4,
    		/* 17 - Time signature 4th bar */	4, 2, 0x30, 8,
    		/* 21 - Program change */	0, (byte) 0xC0
    		};	    	
	
	// Midi footer
	private byte[] footer = new byte[]{0x01, (byte)0xff,0x2f,0x00};
	
	/**
	 * Read once at class initialisation, so this starts at 0.93 and does not follow later changes
	 * to volume by itself.
	 */
	private static float old_volume = volume;
	
	private final Runnable mUpdate = new Runnable()
	{
		@Override
		public void run()
		{
			// A negative time means no elapsed time yet and shows "0:00". Otherwise it shows
			// minutes and zero-padded seconds, so time=125 shows "2:05".
			if (time < 0) VremeTxt.setText("0:00");
			else VremeTxt.setText(String.format("%01d", time/60)+ ":" + String.format("%02d", time-time/60*60));
		}
	};
	
	private final Runnable iUpdate = new Runnable()
	{
		@Override
		@SuppressLint({ "NewApi", "InlinedApi" })
		public void run()
		{					
			// Runs on the UI thread through iHandler, which is required because decor view
			// visibility may only be changed from that thread.
			myPiano.this.getWindow().getDecorView().setSystemUiVisibility(4098);
			// Reposts itself every 1000 ms while set_fullscreen holds, which reapplies the
			// visibility flags after the system clears them. Once set_fullscreen is false, the
			// next run stops the loop.
			if (set_fullscreen) iHandler.postDelayed(this, 1000); 		
		}
	};		
}
