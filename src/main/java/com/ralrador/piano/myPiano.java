/*
 * Runs a touch piano screen. onCreate binds the key views and loads the skin drawables and sound
 * resource ids. onStart reads the preferences into fields and rebuilds the sound pool, layout, UDP
 * socket and tilt sensor. onTouch maps each pointer to a key rectangle captured by getCoords,
 * plays SoundPool streams in the chosen effect mode, and can record events and send three-byte
 * MIDI messages over UDP. Notes live in four parallel 1000-slot Track_ arrays, which
 * play_track_task replays, Import_MIDI fills, Export_MIDI writes and the .trk dialogs serialize. A
 * microphone sample passes through rec, sav and load into sound slots 0 to 2, and most state is
 * static or shared with timers, AsyncTasks and the reused dialog fields dl and dl1.
 */
package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SeekBar;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TextView;
import android.widget.Toast;
import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.immersion.uhl.Device;
import com.immersion.uhl.EffectHandle;
import com.immersion.uhl.IVTBuffer;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
@SuppressWarnings("deprecation")
public class myPiano extends Activity implements View.OnTouchListener,SeekBar.OnSeekBarChangeListener, SensorEventListener
{
	/**
	 * Moves work from the timer threads and play_track_task onto the UI thread: the clock text
	 * update mUpdate and the Press and UnPress key redraws are posted through it.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Carries the iUpdate loop that re-applies the immersive system-bar flags once a second while
	 * set_fullscreen is on; onStart either starts that loop or removes it.
	 */
	final Handler iHandler = new Handler();
	public  static LinearLayout space;
	public  static LinearLayout space_;
	/**
	 * Starts as RadioButton01 from onCreate; settings re-reads it, and a successful sample save in
	 * sav rebinds it to RadioButton02, so later toggle calls act on whichever button it last held.
	 */
	public  static RadioButton mRadio;
	/**
	 * The second radio button, checked by set and toggled when a stored sample is loaded from a
	 * file dialog, which moves the pair into sampler mode.
	 */
	private static RadioButton mRadio1;
	/**
	 * UDP output for MIDI. onStart binds the socket to local port 9002 and builds packet around
	 * midi_note, aimed at port 9000 of the broadcast address; each send first calls
	 * setData(midi_note) with the three bytes just written.
	 */
	private static DatagramSocket socket;
	private static DatagramPacket packet;
	private static InetAddress address;
	/**
	 * Assigned only when the tilt setting is on; the unregister calls elsewhere sit inside try
	 * blocks, so a null value there is swallowed.
	 */
	private static SensorManager sm;
	private static AudioManager mAudioManager;
	/**
	 * Context handed to initSounds and kept static, so the static load task and both addSound
	 * overloads can reach resources and the files directory.
	 */
	private static Context mContext;
	/**
	 * Replaced by initSounds and released in onDestroy; every play, setVolume and setRate call in
	 * the class goes through it, including those from the timer thread and background tasks.
	 */
	public  static SoundPool mSoundPool;
	/**
	 * Maps a sound slot 0 to 2 to the SoundPool sound id returned by load; addSound overwrites a
	 * slot, and playSound looks the slot up using effect1.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	/**
	 * Row index into pad_sounds, 0 to 11. The value 10 selects the recorded sample files in the
	 * app files directory instead of raw resources, and Export_MIDI turns the index into a program
	 * number.
	 */
	public  static int instrument=0;
	/**
	 * Sound slot used for every note: it is the index passed to playSound and the second float
	 * given to the delay tasks.
	 */
	public  static int effect1=0;
	/**
	 * Picks the voicing of each press in onTouch and play_track_task: 0 plain, 1 two or three
	 * quieter repeats 80 ms apart, 2 repeats at the configured delay, 3 a second slightly sharper
	 * stream, 4 a left stream plus a sharper right stream.
	 */
	public  static int effect2=0;
	/**
	 * Values 1 and 3 turn on the tremolo timer in setTremolo. Values above 1 add a second
	 * identical stream per press and switch the repeats to the louder play_delay_ task. It also
	 * indexes eff_volume and eff_volume1, which hold four entries.
	 */
	public  static int effect3=0;
	/**
	 * Dialog and toast theme number. setback and Show_Toast handle 1 to 8 and leave the layout's
	 * own background for any other value.
	 */
	public  static int dback=1;
	/**
	 * Display density from onCreate, used to turn dp amounts into pixels for label padding, clock
	 * shadows and the label size.
	 */
	public  static float dpitopx =1;
	/**
	 * Screen width in pixels, set once in onCreate.
	 */
	public  static int width = 0;
	public  static int widtho = 0;	
	
	// MAIN keys
	private static TextView key[] = new TextView[27];
	
	// PANELS keys
	public  static Drawable[][][] pad = new Drawable[8][2][2];
	/**
	 * pad holds Drawables and pad_ the matching resource ids, both indexed [skin][row][state]:
	 * skin is the keys setting 1 to 7 (slot 0 unused), row 0 the lower row and row 1 the upper
	 * row, state 0 released and 1 pressed. onTouch and Press use pad; redraw and stop_track use
	 * pad_.
	 */
	public  static int[][][] pad_= new int[8][2][2];

	/**
	 * When true, the next touch calls getCoords to re-read every key rectangle; redraw sets it
	 * after each layout change so stale positions are not hit-tested.
	 */
	public  static boolean firstTouch = true;
	/**
	 * True means the key is free to sound. onTouch clears it on a fresh press and sets it again on
	 * release, so a held key does not retrigger on every move event. Index 0 is not used.
	 */
	public  static boolean[] Key_enabled = new boolean[26]; 
	/**
	 * Rebuilt on each touch event: cleared for keys 1 to 25, then set for every key that some
	 * pointer lies inside. Keys left false while still disabled are treated as released.
	 */
	public  static boolean[] Key_pressed = new boolean[26]; 


	/**
	 * Raw resource ids per instrument row and sound slot. Only rows 0 to 11 and columns 0 to 2 are
	 * filled; row 10 holds zeros because that instrument loads files by name.
	 */
	public  static int[][] pad_sounds = new int[26][11];
	/**
	 * Stream ids returned by playSound for each key's main voice, kept so aftertouch, tremolo and
	 * tilt can later change the level and rate of a note that is still sounding.
	 */
	public  static int[] Stream = new int[26]; 
	/**
	 * Second identical stream per key, started only when effect3 is above 1.
	 */
	public  static int[] Stream_ = new int[26]; 
	/**
	 * Extra voice per key for effect2 3 (slightly sharper copy) and 4 (right-channel copy).
	 */
	public  static int[] Stream1 = new int[26]; 
	/**
	 * Haptic effect handles per key from the UHL device; they are stored and not read again in
	 * this class.
	 */
	public  static EffectHandle[] Stream2 = new EffectHandle[26];
	
	/**
	 * Level scales indexed by effect3 for both voices of effect2 3; eff_volume1 below does the
	 * same for effect2 4. The tremolo timer applies the same factors so the doubled voices keep
	 * their balance.
	 */
	private static float[] eff_volume = {.6f,.6f,1.0f,1.0f};
	private static float[] eff_volume1 = {.9f,.9f,1.0f,1.0f};
	/**
	 * MIDI note number per key index 1 to 25. It is the second byte of note-on and note-off
	 * messages, the lookup table that maps imported notes back to keys, and the note byte
	 * Export_MIDI writes; slot 0 stays 0.
	 */
	public  static byte[] MIDI = new byte[26];
	static {

		// Slots 1 to 10 cover the upper row and 11 to 25 the lower row, the same split used for
		// the key views and touch scans.
		MIDI[1]=54;MIDI[2]=56;MIDI[3]=58;MIDI[4]=61;MIDI[5]=63;MIDI[6]=66;MIDI[7]=68;MIDI[8]=70;MIDI[9]=73;MIDI[10]=75;
		MIDI[11]=53;MIDI[12]=55;MIDI[13]=57;MIDI[14]=59;MIDI[15]=60;MIDI[16]=62;MIDI[17]=64;MIDI[18]=65;MIDI[19]=67;MIDI[20]=69;MIDI[21]=71;MIDI[22]=72;MIDI[23]=74;MIDI[24]=76;MIDI[25]=77;
		
	}		
	/**
	 * Playback rate per key, passed to SoundPool. onSensorChanged rewrites it as Note_Backup times
	 * the tilt pitch, clamped to 0.5..2, and onStart restores it from Note_Backup.
	 */
	public  static float[] Note = new float[]{0f, 0.5297316f, 0.5946031f, 0.6674208f, 0.7936989f, 0.8908988f, 1.0594631f, 1.1892062f, 1.3348378f, 1.5873979f, 1.7817942f,
		0.5f, 0.5612296f, 0.6299596f, 0.7071046f, 0.7491508f, 0.8408958f, 0.9438727f, 1f, 1.122459f, 1.259919f, 1.4142127f, 1.4983051f, 1.6817915f, 1.8877522f, 2f};
	/**
	 * Unchanging reference copy of the rates. Recorded and imported events store a rate taken from
	 * here, and playback and export find the key again by exact float equality with these entries,
	 * so editing a value invalidates saved tracks.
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
	/**
	 * Receives the touch listener; every key press is hit-tested from its events against the
	 * rectangles in Key.
	 */
	private myFrameLayout mFrame;
	/**
	 * Reused holder for the layout params redraw builds for the extra key views.
	 */
	private ViewGroup.LayoutParams lp;
	
	// SETTINGS
	private LinearLayout VolumeCnt;
	/**
	 * VolumeCnt and RecCnt are the two panels swap alternates between; loading a track switches to
	 * RecCnt so its play button is reachable.
	 */
	private LinearLayout RecCnt;
	private ImageView Button_Play;
	private ImageView Button_Rec;
	/**
	 * Clock display written by mUpdate; redraw changes its shadow colour to suit the chosen
	 * background.
	 */
	private TextView VremeTxt;
	private SeekBar mSeekBar;
	/**
	 * Seek bar thumb image chosen in onStart from the thumb setting.
	 */
	private Drawable thumbDrawable;
	
	// UHL Globals

	private byte[] buf;
	/**
	 * Recording buffers, each 88200 samples except bufferl (16000 samples of the 8 kHz capture)
	 * and buffer1 (one AudioRecord read). rec fills buffer; save normalises it and copies the
	 * trimmed result into buffern, bufferr and buffere, which rsave and esave then extend with
	 * reverb and echo.
	 */
	private short[] buffer;
	private short[] buffere;
	private short[] buffer1;
	private short[] buffern;
	private short[] bufferl;
	private short[] bufferr;
	
	/**
	 * Effect data and haptic device created in onStart when the UHL setting is on; onTouch and
	 * Press play the effect through the device on key presses.
	 */
	private IVTBuffer ivtBuffer;
	private Device device;

	/**
	 * Seconds shown by mUpdate. The clock timers add one each second and stop_track resets it to
	 * -1, which mUpdate shows as 0:00.
	 */
	private int time = -1;
	/**
	 * Parsed key skin number, the first index into pad and pad_.
	 */
	private int keys = 1;
	/**
	 * Keyboard layout 1 to 4 used by redraw: 3 and 4 add the left-hand keys, 2 and 4 the extra
	 * right-hand view, and values above 2 also shrink the labels.
	 */
	private int octaves = 1;
	/**
	 * Seek bar thumb style; onStart handles 1 to 3.
	 */
	private int thumb = 1;
	/**
	 * Label text size: screen width in dp divided by 35, so a 700 dp wide screen gives 20.
	 * onCreate replaces this initial value.
	 */
	private float offset = 1;
	public boolean firstStart = true;
	/**
	 * Set by the rec and sav tasks so their onPostExecute knows whether the background step
	 * failed.
	 */
	public boolean err = false;
	public boolean running = false;
	/**
	 * While recording_track is true, onTouch appends events; while playing_track is true,
	 * play_track_task replays them. rec_track and play_track refuse to start while either is set.
	 */
	public boolean recording = false;
	public boolean recording_track = false;
	public boolean playing_track = false;
	/**
	 * Current SD card folder for the file dialogs, shared by all six Load_ and Save_ browsers. It
	 * stays empty until the first SD listing sets it to the storage root; "../" strips its last
	 * segment and a folder entry appends "/name".
	 */
	public String path = "";
	/**
	 * Name handed between steps: recs sets sample.wav for sav, and each save dialog keeps the
	 * final name, extension included, for its overwrite confirmation.
	 */
	public String filename="";
	/**
	 * Hit rectangle per key from getCoords: [1] left, [2] top, [3] width, [4] height; [0] is
	 * unused.
	 */
	public int[][] Key = new int[26][5];
	
	// Buffer pro nahravani - ini
	// ###############################################################################################
	public long[] Track_Time = new long[1000];
	/**
	 * Event store shared by recording, playback, import, export and the .trk files. Track_Time
	 * holds a time in ms with 0 marking the end, Track_TimeOff is 1 for a release, Track_Note
	 * holds a rate from Note_Backup and Track_Volume a level 0..1. Only differences between times
	 * are used, so wall-clock recordings and imported times counted from 1 both replay.
	 */
	public long[] Track_TimeOff = new long[1000];
	public float[] Track_Note = new float[1000];
	public float[] Track_Volume = new float[1000];
	/**
	 * Next slot to write while recording and next slot to read while playing; stop_track resets it
	 * to 0.
	 */
	public  int Track_Counter = 0;
	// ###############################################################################################
	
	public Dialog dl;
	/**
	 * dl is the main dialog of the current flow and dl1 the confirmation or info box on top of it.
	 * The Load_ and Save_ methods reuse dl while it is showing and rebuild it when it is not.
	 */
	public Dialog dl1;
	
	// Sound volumes
	private float[] Volume = new float[26]; 
	/**
	 * Volume holds the level currently set on each key's streams; Volume_ keeps the source level
	 * (touch pressure or track velocity), so master volume changes can recompute Volume from it.
	 */
	private float[] Volume_ = new float[26]; 
	/**
	 * Master level 0..1: the square of the seek bar fraction, then shifted by tilt around
	 * old_volume.
	 */
	public  static float volume = 0.93f;
	/**
	 * Mirrors of the preferences, reread in every onStart; the string settings are parsed into the
	 * int and float fields further down, with defaults when parsing fails.
	 */
	private static boolean set_keypresses = true;
	private static boolean set_vibrate = false;
	static boolean no_anim = false;
	static boolean set_fullscreen = true;
	static boolean set_window = true;
	private static boolean set_aftertouch = false;
	private static boolean set_stereo = true;
	private static boolean set_advanced = false;
	/**
	 * Sleep time computed by play_track_task: the gap to the next event minus the time the current
	 * step already took.
	 */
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
	/**
	 * Index of the 1000-sample block where save decided the recorded sound begins; everything
	 * before it is dropped from the saved files.
	 */
	private int startValue = 0;
	/**
	 * Pointers examined in the current touch event; ACTION_UP forces it to 0 so every key is
	 * released.
	 */
	private int fingers = 0;
	/**
	 * Scan ranges for onTouch, getCoords and stop_track: start_ks..10 covers the upper row and
	 * start_ks1..end_ks-1 the lower row. redraw sets them per octave layout before the first touch
	 * can use them.
	 */
	private static int start_ks = 1;
	private static int start_ks1 = 11;
	private static int end_ks = 24;

	
	//Real Touch Multitouch      
	private static int action = 0;

	
	/**
	 * Tremolo phase, flipped by the setTremolo timer every period. While true the reduced level is
	 * in force and the next tick restores full level; onSensorChanged reads it so its volume
	 * updates stay in the same phase.
	 */
	private boolean Tick = false;
	/**
	 * Source for the file dialogs: false lists the app files directory, true browses from path on
	 * external storage. Each dialog's checkbox updates it and rebuilds the dialog.
	 */
	private boolean SD = false;
	
	/**
	 * Ticks the clock during recording and playback; both this and the tremolo timer below are
	 * purged, cancelled and nulled before being replaced.
	 */
	private Timer myTimer;
	private Timer myTimer1;
	/**
	 * May stay null; each vibrate call is wrapped in a try, except the one in recs.
	 */
	private Vibrator vibra;
	
	/**
	 * Tilt sensitivity percentages for volume and pitch, used as fractions in onSensorChanged.
	 */
	private int sensorv = 50;
	private int sensorp = 50;
	/**
	 * Repeat spacing in ms for effect2 2; onStart clamps it to 1..1000.
	 */
	private int delay = 500;
	private int uhl_delay = 60;
	/**
	 * nanoTime marks around one playback step, used to subtract processing time from the following
	 * sleep.
	 */
	private long run_start = 0;
	private long run_end = 0;
	private int poly = 4;
	private int back = 1;
	/**
	 * Milliseconds per MIDI tick, set by Import_MIDI and read later by its track click listener.
	 */
	private float delta_ms = 0;
	/**
	 * Minimum AudioRecord buffer in bytes; each read asks for half that many 16-bit samples.
	 */
	private int buffersize = 0;
	/**
	 * Three-byte MIDI message reused for every UDP send: status byte with channel, then two data
	 * bytes.
	 */
	private byte[] midi_note = new byte[3];
	/**
	 * Low nibble of the note-on and note-off status bytes; falls back to 1 when set_channel does
	 * not parse.
	 */
	private byte send_channel = 1;
	private byte send_velocity = 127;
	/**
	 * Fraction of a note's level kept after its key is released when aftertouch is on; trem_level
	 * is the reduced fraction used during tremolo.
	 */
	private float after_level = 0.33f;
	private float trem_level = 0.33f;
	private int trem_delay = 100;
	/**
	 * Current touch level 0..1; release events also store it.
	 */
	private float pressure = 1f;    
    /**
     * WAV header written as the first 45 bytes by save, esave and rsave, including the trailing 0.
     * Its size fields are constants, not derived from the data that follows.
     */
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
	 * Master level before tilt. onProgressChanged keeps it in step with the slider, and
	 * onSensorChanged scales from it, so successive sensor readings do not compound on each other.
	 */
	private static float old_volume = volume;
	
	/**
	 * Formats time as minutes and two-digit seconds, 75 giving "1:15"; it touches a view, so it
	 * runs only through handler posts to the UI thread.
	 */
	private final Runnable mUpdate = new Runnable()
	{
		@Override
		public void run()
		{
			if (time < 0) VremeTxt.setText("0:00");
			else VremeTxt.setText(String.format("%01d", time/60)+ ":" + String.format("%02d", time-time/60*60));
		}
	};
	
	/**
	 * Reposts itself after 1000 ms while set_fullscreen is on, hiding bars again after a swipe
	 * reveals them; once the setting is off it stops after the current run.
	 */
	private final Runnable iUpdate = new Runnable()
	{
		@Override
		@SuppressLint({ "NewApi", "InlinedApi" })
		public void run()
		{					
			myPiano.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			if (set_fullscreen) iHandler.postDelayed(this, 1000); 		
		}
	};
 //Array for record data

	@SuppressLint("CutPasteId") 
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The full-screen flag and the no-title feature are set before setContentView, since
		// window features must be requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		ad = (LinearLayout)findViewById(R.id.Ad);

		// The activity listens both to the volume seek bar and to touches on the key container.
		mSeekBar = (SeekBar) findViewById(R.id.SeekBar01);
		mSeekBar.setOnSeekBarChangeListener(this);
		mFrame=(myFrameLayout)findViewById(R.id.Container);
		mFrame.setOnTouchListener(this);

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

		// Polyphony and dialog theme are read here already because initSounds needs a polyphony
		// for the first pool, before onStart parses the rest.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		try {
		        // Integer.decode accepts decimal, "0x" hex and leading-zero octal text; any other
		        // text falls back to 4.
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
			// On failure vibra stays null and the guarded vibrate calls do nothing.
			vibra = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		} catch (Exception eB) { }
									
		// Creates the pool and an empty slot map; the load task started at the end of onCreate
		// fills slots 0 to 2 for instrument 0.
		initSounds(getBaseContext(), lastPoliphony); //Load audiopool

		// Each new activity starts with the first instrument and no effects.
		instrument = 0;
		effect1 = 0;
		effect2 = 0;
		effect3 = 0;

		// key slots 1 to 10 are the upper-row views, 11 to 25 the lower-row views and 26 the extra
		// right-hand view, matching the ranges redraw and onTouch use; slot 0 of the 27-slot array
		// stays empty.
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

		// Skins 5 and 6 reuse released images of other skins and differ in their pressed images.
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
		
		// Three variants per instrument, one per sound slot; the load task puts column i into slot
		// i.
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
		
		// Row 10 is the recorded-sample instrument, loaded by file name from R.array.samples, so
		// it needs no resource ids.
		pad_sounds[10][0] = 0;
		pad_sounds[10][1] = 0;
		pad_sounds[10][2] = 0;
		
		pad_sounds[11][0] = R.raw.guitar;
		pad_sounds[11][1] = R.raw.guitarr;
		pad_sounds[11][2] = R.raw.guitare;

		// Hardware volume keys then control the music stream, the one the pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mRadio = (RadioButton)findViewById(R.id.RadioButton01);
		mRadio1 = (RadioButton)findViewById(R.id.RadioButton02);
		
		// A missing or unreadable font asset leaves the default typeface.
		try{
			VremeTxt.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
		} catch(Exception eB) {}
		
		dpitopx = getBaseContext().getResources().getDisplayMetrics().density;

		Display display = getWindowManager().getDefaultDisplay();
		// Width in dp divided by 35: a 1080 px screen at density 3 is 360 dp, giving a label size
		// of about 10.3.
		offset = ((float)display.getWidth()/dpitopx) / 35;
		width = display.getWidth();

		// Enables keys 1 to 25; the bound matches the 26-slot length of Key_enabled.
		for(int i=1;i<26;i++){
			Key_enabled[i]=true;
		}
		
		// Zeroed arrays mean "no track": rec_track, play_track and the save dialogs all test
		// Track_Time[0].
		for(int i=0;i<1000;i++){
			Track_Time[i] = 0;
			Track_TimeOff[i] = 0;
			Track_Note[i] = 0;
			Track_Volume[i] = 0;
		}
		
		// Loads the three sound slots of instrument 0 in the background.
		new load().execute();

		// Shows the first-run disclaimer, which can finish the activity.
		Show_Disclaimer();
	}



	/**
	 * Loads the three sound slots for the current instrument off the UI thread. It reads the
	 * static instrument, pad_sounds and mContext, so initSounds must have run first.
	 * SoundPool.load returns at once and decodes asynchronously, so a note played straight after
	 * may not sound yet.
	 */
	public static class load extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute(){

		}

		@Override
		protected Void doInBackground(String... param) {
			for(int i=0; i<3; i++){
				if(instrument!=10){ //Sounds from raw resources
					addSound(i, pad_sounds[instrument][i]);
				} else { //Sample files listed in R.array.samples
					// Takes the file names from R.array.samples and loads each from the files
					// directory through the String overload of addSound.
					addSound(i, mContext.getResources().getStringArray(R.array.samples)[i]);
				}
			}
			return null;
		}

		protected void onPostExecute(Void result){

		}

	}


/**
 * Runs on every start, including the return from Settings, so preference changes take effect here:
 * values are reparsed, the pool is rebuilt if polyphony changed, and layout, socket, sensor and
 * labels are rebuilt.
 */
@Override
@SuppressLint({ "FloatMath", "NewApi", "InlinedApi" })
    public void onStart(){

super.onStart();
SharedPreferences prefs = PreferenceManager.
getDefaultSharedPreferences(getBaseContext());
//------------------------------------------------------------------
set_keypresses	 = prefs.getBoolean("set_keypresses", true);
// Every preference is reread with its default, so a missing key behaves like the default value.
set_background	 = prefs.getString ("set_background", "1");
set_dbackground	 = prefs.getString ("set_dbackground", "1");
set_keys         = prefs.getString ("set_keys", "1");
set_octaves      = prefs.getString ("set_octaves", "1");
set_thumb     	 = prefs.getString ("set_thumb", "1");
set_screen       = prefs.getBoolean("set_screen", true);
set_fullscreen   = prefs.getBoolean("set_fullscreen", true);
set_poliphony	 = prefs.getString ("set_poliphony", "4");
set_velocity     = prefs.getBoolean("set_velocity", false);
set_aftertouch   = prefs.getBoolean("set_aftertouch", false);
set_vibrate      = prefs.getBoolean("set_vibrate", false);
set_vibrato		 = prefs.getBoolean("set_vibrato", false);
set_sensor		 = prefs.getBoolean("set_sensor", false);
set_stereo		 = prefs.getBoolean("set_stereo", true);
set_advanced		 = prefs.getBoolean("set_advanced", false);
set_window		 = prefs.getBoolean("set_window", true);
set_names 		 = prefs.getBoolean("set_names", false);
set_names1 		 = prefs.getBoolean("set_names1", false);
set_names_ 		 = prefs.getBoolean("set_names_", false);
//-----------------------------------------------------------------
set_rate 	 = prefs.getBoolean("set_rate", false);
set_agc 	 = prefs.getBoolean("set_agc", false);
set_instrument 	= prefs.getBoolean("set_instrument", true);
set_midi 	= prefs.getBoolean("set_midi", false);
set_broadcast 	= prefs.getBoolean("set_broadcast", false);
set_channel 	= prefs.getString("set_channel", "0");
set_delay 	= prefs.getString("set_delay", "500");
set_uhl 	= prefs.getBoolean("set_uhl", false);
set_after_level	= prefs.getString("set_after_level", "33");
set_trem_level  = prefs.getString("set_trem_level", "33");
set_alternative = prefs.getBoolean("set_alternative", false);
set_loop = prefs.getBoolean("set_loop", false);
set_trem_delay   = prefs.getString("set_trem_delay", "100");
set_uhl_delay   = prefs.getString("set_uhl_delay", "60");
set_sensorv   = prefs.getString("set_sensorv", "50");
set_sensorp   = prefs.getString("set_sensorp", "50");
//-----------------------------------------------------------------
try {sensorv = Integer.parseInt(set_sensorv);} catch (NumberFormatException ex){ sensorv = 50;}
// Each parse falls back to its default on bad text: "abc" for set_delay yields 500.
try {sensorp = Integer.parseInt(set_sensorp);} catch (NumberFormatException ex){ sensorp = 50;}
try {delay = Integer.parseInt(set_delay);} catch (NumberFormatException ex){ delay = 500;}
// Delays are clamped after parsing, so "1500" becomes 1000 and "0" becomes 1.
if(delay<1) delay=1;if(delay>1000) delay=1000;
// Percent settings are divided by 100, so "33" becomes 0.33 before the 0..1 clamp.
try {after_level = Integer.parseInt(set_after_level)/100.0f;} catch (NumberFormatException ex){ after_level = 0.33f;}
if(after_level<0) after_level=0; if(after_level>1) after_level=1;
try {trem_level = Integer.parseInt(set_trem_level)/100.0f;} catch (NumberFormatException ex){ trem_level = 0.33f;}
if(trem_level<0) trem_level=0; if(trem_level>1) trem_level=1;
try {trem_delay = Integer.parseInt(set_trem_delay);} catch (NumberFormatException ex){ trem_delay = 100;}
if(trem_delay<1) trem_delay=1;if(trem_delay>1000) trem_delay=1000;
// uhl_delay is parsed without a clamp.
try {uhl_delay = Integer.parseInt(set_uhl_delay);} catch (NumberFormatException ex){ uhl_delay = 60;}
//-----------------------------------------------------------------
try {send_channel = Byte.decode(set_channel);} catch (NumberFormatException ex){send_channel = 0x01;}		
// Byte.decode for the channel above rejects values over 127 as well as non-numbers, both giving
// channel 1; the settings from here down use Integer.decode, print the error and fall back.
try {poly = Integer.decode(set_poliphony);} catch (NumberFormatException ex){ 
	        ex.printStackTrace(); 	
			poly = 4;
	        }
try {octaves = Integer.decode(set_octaves);} catch (NumberFormatException ex){ 
ex.printStackTrace(); 	
octaves = 1;
}
try {keys = Integer.decode(set_keys);} catch (NumberFormatException ex){ 
ex.printStackTrace(); 	
keys = 1;
}
try {back = Integer.decode(set_background);} catch (NumberFormatException ex){ 
ex.printStackTrace(); 	
back = 0x01;
}
try {dback = Integer.decode(set_dbackground);} catch (NumberFormatException ex){ 
ex.printStackTrace(); 	
dback = 0x01;
}
try {thumb = Integer.decode(set_thumb);} catch (NumberFormatException ex){ 
ex.printStackTrace(); 	
thumb = 0x01;
}
//----------- IMMERSION SERVICE INSTANCE --------------------
if(set_uhl){
	// Runs on each start while the setting is on; if creating the device fails, the exception is
	// swallowed and device keeps its earlier value.
	try {
	// A device opened by an earlier start is closed before the new one is opened.
	if (device != null) {device.stopAllPlayingEffects(); device.close();}
	device = Device.newDevice(this);
	ivtBuffer = new IVTBuffer(uvibra.ivt);
	device.setMsDelay(uhl_delay);
	} catch (Exception e) {
	}
}	
// lastPoliphony records the size the current pool was built with. A new SoundPool holds no sounds,
// so the load task is started again after initSounds; the slot map is recreated as well.
if(lastPoliphony != poly) {
	try {
	mSoundPool.release();
	mSoundPool=null;
	} catch (Exception e) {
	}	
	initSounds(getApplicationContext(),poly);
	lastPoliphony = poly;
	new load().execute();
}
//---------------------------------------------------------------

try {
// Only thumb values 1 to 3 pick a drawable. Any other value leaves thumbDrawable as it was, and on
// a first run with it null the catch below swallows the failure.
switch (thumb) {

case 1:
thumbDrawable = getResources().getDrawable(R.drawable.thumb2);
break;
case 2:
thumbDrawable = getResources().getDrawable(R.drawable.thumb1);
break;
case 3:
thumbDrawable = getResources().getDrawable(R.drawable.thumb3);
break;

}

// Bounds come from the intrinsic size before setThumb. The final setProgress takes the square root
// to undo the squaring in onProgressChanged: volume 0.93 puts the thumb at 96.
thumbDrawable.setBounds(new Rect(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight()));
mSeekBar.setThumb(thumbDrawable);
mSeekBar.setProgress(0);
mSeekBar.setMax(100);
mSeekBar.setProgress((int) (Math.sqrt(volume)*100.0));
} catch (Exception e) {
e.printStackTrace();
}

// Screen stays on while the keyboard is shown if the setting asks for it; the parent goes black
// and the back layer transparent before redraw paints one of them.
ParentWindow.setKeepScreenOn(set_screen);
ParentWindow.setBackgroundColor(Color.BLACK);
BackWindow.setBackgroundColor(Color.TRANSPARENT);


// Called after parsing because it reads back, keys and octaves.
redraw();

try{
// Binds local UDP port 9002 with broadcast enabled, a 1 ms receive timeout, small buffers and
// traffic class 32. Any exception, including a failed bind, is swallowed and the static fields
// keep their earlier values.
socket = new DatagramSocket(9002);
socket.setBroadcast(true);
socket.setTrafficClass(32);
socket.setSoTimeout(1);
socket.setReceiveBufferSize(1);
socket.setSendBufferSize(3);
address = getBroadcastAddress();
packet = new DatagramPacket(midi_note, 3,address, 9000);
}catch(Exception e){};


// Registers for accelerometer updates at the fastest rate, unregistering first so repeated starts
// do not stack registrations; a device with no accelerometer gets a toast instead.
if(set_sensor){
sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
List<Sensor> list = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
if(list.isEmpty()){
Show_Toast(getApplicationContext(), "Sorry, your device doesn't have a tilt sensor", Toast.LENGTH_SHORT);
}else{
try {
sm.unregisterListener(this);
} catch (Exception e) {
}
sm.registerListener(this, list.get(0),SensorManager.SENSOR_DELAY_FASTEST);
}
}else{
// Turning the setting off unregisters; a null sm makes the call throw inside the try.
try {
sm.unregisterListener(this);
} catch (Exception e) {
}
}

//-------------------- REBUILD KEYLIST -----------------------
for(int i=1;i<26; i++){
// Tilt rescales Note, so every start resets all rates to their reference values.
Note[i] =  Note_Backup[i];
}
//------------------------------------------------------------
//----------------Hide status & navigation bars --------------------
if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
if(set_fullscreen) {
    // iUpdate then reposts itself once a second while set_fullscreen stays on.
    iHandler.post(iUpdate);
} else {
iHandler.removeCallbacks(iUpdate);
View decorView = getWindow().getDecorView();
int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
decorView.setSystemUiVisibility(uiOptions);
}
}
//---------------------------------------------------------

if(set_names){

// Labels are cleared first so rows not covered by the chosen options stay blank. set_names1 adds
// the upper-row sharp names and set_names_ adds octave numbers to both rows.
for(int i=1; i<26;i++) key[i].setText("");

if(set_names1){
if(set_names_){	
key[1].setText("F#3");
key[2].setText("G#3");
key[3].setText("A#3");
key[4].setText("C#4");
key[5].setText("D#4");
key[6].setText("F#4");
key[7].setText("G#4");
key[8].setText("A#4");
key[9].setText("C#5");
key[10].setText("D#5");
}else{
key[1].setText("F#");
key[2].setText("G#");
key[3].setText("A#");
key[4].setText("C#");
key[5].setText("D#");
key[6].setText("F#");
key[7].setText("G#");
key[8].setText("A#");
key[9].setText("C#");
key[10].setText("D#");
}}
if(set_names_){
key[11].setText("F3");
key[12].setText("G3");
key[13].setText("A3");
key[14].setText("B3");
key[15].setText("C4");
key[16].setText("D4");
key[17].setText("E4");
key[18].setText("F4");
key[19].setText("G4");
key[20].setText("A4");
key[21].setText("B4");
key[22].setText("C5");
key[23].setText("D5");
key[24].setText("E5");
key[25].setText("F5");
}else{
key[11].setText("F");
key[12].setText("G");
key[13].setText("A");
key[14].setText("B");
key[15].setText("C");
key[16].setText("D");
key[17].setText("E");
key[18].setText("F");
key[19].setText("G");
key[20].setText("A");
key[21].setText("B");
key[22].setText("C");
key[23].setText("D");
key[24].setText("E");
key[25].setText("F");
}	 

// Layouts above two octave units have narrower keys, so labels drop to three quarters of offset.
for(int i=1; i<26;i++){ if(octaves>2) key[i].setTextSize(offset*0.75f);

else key[i].setTextSize(offset); }

for(int i=1; i<26;i++) {
// 10 dp of bottom padding is the released position; onTouch switches to 8 dp bottom and 2 dp left
// while a key is held, so the label shifts when pressed.
key[i].setPadding(0,0,0,(int) (10*dpitopx));
}

for(int i=1; i<26;i++) key[i].setTextColor(0xff777777);
for(int i=1; i<26;i++) key[i].setShadowLayer(dpitopx,dpitopx,dpitopx,Color.WHITE);
}else for(int i=1; i<26;i++) key[i].setText("");
}


/**
 * Applies background, key skin and octave layout, then marks key rectangles stale and restarts
 * tremolo; called from onStart after the settings are parsed.
 */
public void redraw(){

	// Values 1 to 6, 15 and 16 paint BackWindow; 7 to 14 paint ParentWindow. onStart's black
	// parent and transparent back layer remain on the other layer and for unknown values. The
	// clock shadow colour follows the background.
	switch (back) {
//----------------------------------------------------
	case 1:
		BackWindow.setBackgroundResource(R.drawable.background);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;
	case 2:
		BackWindow.setBackgroundResource(R.drawable.background1);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff000000);
		break;
	case 3:
		BackWindow.setBackgroundResource(R.drawable.background2);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff000000);
		break;
	case 4:
		BackWindow.setBackgroundResource(R.drawable.background3);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff000000);
		break;
	case 5:
		BackWindow.setBackgroundResource(R.drawable.background4);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;
	case 6:
		BackWindow.setBackgroundResource(R.drawable.background5);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;
	case 7:
		ParentWindow.setBackgroundResource(R.drawable.back_gradient1);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;				
	case 8:
		ParentWindow.setBackgroundResource(R.drawable.back_gradient2);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;													
	case 9:
		ParentWindow.setBackgroundResource(R.drawable.back_gradient3);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;									
	case 10:
		ParentWindow.setBackgroundResource(R.drawable.back_gradient4);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;					
	case 11:
		ParentWindow.setBackgroundResource(R.drawable.back_gradient5);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;					
	case 12:
		ParentWindow.setBackgroundResource(R.drawable.back_gradient6);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;					
	case 13:
		ParentWindow.setBackgroundResource(R.drawable.back_gradient7);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff000000);
		break;					
	case 14:
		ParentWindow.setBackgroundResource(R.drawable.back_pattern);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff77ffff);
		break;						
	case 15:
		BackWindow.setBackgroundResource(R.drawable.background6);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff000000);
		break;						
	case 16:
		BackWindow.setBackgroundResource(R.drawable.background7);
		VremeTxt.setShadowLayer(3*dpitopx, 0, 0, 0xff000000);
		break;	
	}

// All keys return to the released image of the current skin, so a key held during redraw shows as
// released.
for (int i=1;i<11;i++) key[i].setBackgroundResource(pad_[keys][1][0]);
for (int i=11;i<26;i++) key[i].setBackgroundResource(pad_[keys][0][0]);

// Each case picks which extra views show and sets the scan ranges; the weights passed to
// LayoutParams size the shown extra views relative to their siblings. Layout 1 scans keys 4 to 10
// and 15 to 24.
switch (octaves) {
//----------------------------------------------------
case 1:
Whites_zero.setVisibility(View.GONE);
Blacks_zero.setVisibility(View.GONE);
key[25].setVisibility(View.GONE);
key[26].setVisibility(View.GONE);
start_ks=4;
start_ks1=15;
end_ks=25;
break;
//----------------------------------------------------
case 2:
Whites_zero.setVisibility(View.GONE);
Blacks_zero.setVisibility(View.GONE);
// Layout 2 shows view 26 and key 25 and extends the lower-row scan through key 25.
key[25].setVisibility(View.VISIBLE);
key[26].setVisibility(View.VISIBLE);
start_ks=4;
start_ks1=15;
end_ks=26;
lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
LinearLayout.LayoutParams.MATCH_PARENT, 961);
key[26].setLayoutParams(lp);		
break;
//----------------------------------------------------
case 3:
// Layout 3 shows the left-hand containers and starts the scans at key 1 and key 11.
Whites_zero.setVisibility(View.VISIBLE);
Blacks_zero.setVisibility(View.VISIBLE);
key[25].setVisibility(View.GONE);
key[26].setVisibility(View.GONE);
start_ks=1;
start_ks1=11;
end_ks=25;

lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
LinearLayout.LayoutParams.MATCH_PARENT, 768);
Whites_zero.setLayoutParams(lp);
lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
LinearLayout.LayoutParams.MATCH_PARENT, 745);
Blacks_zero.setLayoutParams(lp);
break;
//----------------------------------------------------
case 4:
// Layout 4 combines the extra keys of layouts 2 and 3.
Whites_zero.setVisibility(View.VISIBLE);
Blacks_zero.setVisibility(View.VISIBLE);
key[25].setVisibility(View.VISIBLE);
key[26].setVisibility(View.VISIBLE);
start_ks=1;
start_ks1=11;
end_ks=26;

lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
LinearLayout.LayoutParams.MATCH_PARENT, 973);
key[26].setLayoutParams(lp);
lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
LinearLayout.LayoutParams.MATCH_PARENT, 785);
Whites_zero.setLayoutParams(lp);
lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
LinearLayout.LayoutParams.MATCH_PARENT, 765);
Blacks_zero.setLayoutParams(lp);
break;	
}


// Layout changes move the views, so the next touch must re-read their rectangles.
firstTouch = true;
// Restarts the tremolo timer with the current effect3 and trem_delay.
setTremolo();

}


/**
 * Frees the sound pool, socket, both timers, the sensor listener and the haptic device. Each step
 * guards its own null or exception, so one missing resource does not stop the others from being
 * freed.
 */
@Override
public void onDestroy() {
super.onDestroy();

try {
mSoundPool.release();
mSoundPool=null;
} catch (Exception e) {
}	
	
if(socket != null) socket.close();

if(myTimer != null){
myTimer.purge();
myTimer.cancel();
myTimer = null;
// Clears the flags along with the clock timer, since no timer is left to drive recording or
// playback.
recording_track = false;
playing_track = false;
}
if(myTimer1 != null){
myTimer1.purge();
myTimer1.cancel();
myTimer1 = null;
}

try {
sm.unregisterListener(this);
} catch (Exception e) {
}

if(set_uhl) try {
device.stopAllPlayingEffects();
device.close();
} catch (Exception e) {
}

}


@Override    
public void onPause() {
// no_anim true (set by back, effects, about and instruments) skips the custom transition; the
// Settings item clears it, so leaving for and returning from Settings animates.
if(set_window && !no_anim)overridePendingTransition(R.anim.sv_app_enter, R.anim.sv_app_exit);
super.onPause();
}


@Override   
 public void onResume() {
if(set_window && !no_anim)overridePendingTransition(R.anim.sv_app_enter, R.anim.sv_app_exit);
super.onResume();
// The effects screen may have changed effect3, so tremolo is restarted on every resume.
setTremolo();
}


@Override
public void onBackPressed() {
no_anim = true;
super.onBackPressed();
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
return true;
}


@Override
public void onOptionsMenuClosed(Menu menu) {
// Invalidating on close makes the menu rebuild the next time it opens.
invalidateOptionsMenu();
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
switch (item.getItemId()) {
// Load and Save open chooser dialogs; the other items start activities, with no_anim set first to
// decide whether onPause and onResume play the custom transition.
case R.id.load_set:
Load();
break;
case R.id.save_set:
Save();
break;
case R.id.tone_effect:
no_anim = true;
startActivity(new Intent(getBaseContext(),myEffects.class));
break;
case R.id.settings:
no_anim = false;
startActivity(new Intent(getBaseContext(),Settings.class));
break;
case R.id.about:
no_anim = true;
startActivity(new Intent(getBaseContext(),myAbout.class));
break;
case R.id.exit:
finish();
break;
default:
return super.onOptionsItemSelected(item);
}
return true;
}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reacts only to user drags; the setProgress calls in onStart and onSensorChanged pass
		// fromUser false and change nothing here.
		if (seekBar == mSeekBar && fromUser) {
			volume = ((float) progress) / 100;
			// Squaring gives finer control at low levels: progress 50 yields 0.25.
			volume = (float) Math.pow(volume, 2);
			// Keeps the tilt base in step with the slider.
			old_volume = volume;
			// A short buzz marks reaching either end of the slider.
			if(progress == 0 || progress == 100) {
				try {
					if(set_vibrate) vibra.vibrate(33);
				}  catch(Exception e) {}
			}
			if(set_midi) {
				// Control change 7: channel volume
				int channel = 0xB0|Byte.decode(set_channel);
				midi_note[0] = (byte) channel;
				midi_note[1] = 7;
				// Value 127*progress/100, so progress 50 sends 63; the channel is decoded from
				// set_channel again on each change.
				midi_note[2] = (byte) (127.0f*progress/100);
				packet.setData(midi_note);
				try {
					socket.send(packet);
				} catch(IOException e) {}
			}			
		}
	}

	
	/**
	 * Restarts the timer from scratch so a changed period or effect takes hold. The period is
	 * trem_delay ms with the first tick at once: with 100 ms and trem_level 0.33, each key's
	 * streams alternate every 100 ms between Volume and a third of it. Streams of released or
	 * never-played keys get updates too; SoundPool ignores ids that are not playing.
	 */
	public void setTremolo() {
		if(effect3 == 1 || effect3 == 3) {
			if (myTimer1 != null) {
				myTimer1.purge();
				myTimer1.cancel();
				myTimer1 = null;
			}
			myTimer1 = new Timer();
			TimerTask tajmer = new TimerTask() {
				@Override
				public void run() {
					try {
						if(Tick) {
							for(int s=1; s<26; s++)	{
								// Rechecked on every tick because effect3 can change while the
								// timer runs.
								if(effect3 == 1 || effect3 == 3) {
									mSoundPool.setVolume(Stream[s], Volume[s], Volume[s]);
									// Inside the 1-or-3 test this is true only for 3, the mode
									// that plays a second identical stream.
									if(effect3 > 1) mSoundPool.setVolume(Stream_[s], Volume[s], Volume[s]);
									if(effect2 == 3) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume[effect3], Volume[s]*eff_volume[effect3]);
									if(effect2 == 4) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume1[effect3], Volume[s]*eff_volume1[effect3]);
								}
							}
							Tick = false;
						} else {
							for(int s=1; s<26; s++)	{
								if(effect3 == 1 || effect3 == 3) {									
									mSoundPool.setVolume(Stream[s], Volume[s]*trem_level, Volume[s]*trem_level);
									if(effect3 > 1) mSoundPool.setVolume(Stream_[s], Volume[s]*trem_level, Volume[s]*trem_level);
									if(effect2 == 3) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume[effect3]*trem_level, Volume[s]*eff_volume[effect3]*trem_level);
									if(effect2 == 4) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume1[effect3]*trem_level, Volume[s]*eff_volume1[effect3]*trem_level);
								}
							}
							Tick = true;
						}
					} catch(Exception e) {}
				}
		    };
			// Runs on the Timer thread, not the UI thread, and touches only SoundPool and the
			// Volume arrays.
			myTimer1.scheduleAtFixedRate(tajmer, 0, trem_delay);
		} else {
			// Modes without tremolo stop any running timer; levels stay wherever the last tick
			// left them.
			if (myTimer1 != null) {
				myTimer1.purge();
				myTimer1.cancel();
				myTimer1 = null;
			}
		}
	}


	// Effects screen
	public void effx(View view) {
		no_anim = true;
		startActivity(new Intent(getBaseContext(), myEffects.class));
	}


	// About screen
	public void about(View view) throws InterruptedException {
		no_anim = true;
		startActivity(new Intent(getBaseContext(), myAbout.class));
	}


	/**
	 * Casts the context to Activity, so callers must pass an activity.
	 */
	public static final void rotate(boolean portrait, Context context) {
		if(portrait) ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}


	public void menu(View view) {
		openOptionsMenu();
	}


	// Switch between volume and record controls
	public void swap(View view) {
		// Toggles between the volume and record panels with enter and exit animations;
		// bringToFront keeps the badge and swap button above whichever panel is visible.
		if(VolumeCnt.getVisibility() == View.GONE) {
			VolumeCnt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sv_app_enter));
			RecCnt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sv_app_exit));
			RecCnt.setVisibility(View.GONE);
			VolumeCnt.setVisibility(View.VISIBLE);
			VolumeCnt.bringToFront();
			((LinearLayout) findViewById(R.id.Badge)).bringToFront();
			((ImageView) findViewById(R.id.Button_Swap)).bringToFront();
		} else {
			VolumeCnt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sv_app_exit));
			RecCnt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sv_app_enter));
			VolumeCnt.setVisibility(View.GONE);
			RecCnt.setVisibility(View.VISIBLE);
			RecCnt.bringToFront();
			((LinearLayout) findViewById(R.id.Badge)).bringToFront();
			((ImageView) findViewById(R.id.Button_Swap)).bringToFront();
		}
	}


	// Record Track
	public void rec_track(View view) {
		// Ignored while recording or playing. An empty track (Track_Time[0] is 0) starts recording
		// at once; otherwise an overwrite prompt appears, and its Yes clears the arrays and calls
		// rec_track again, which then takes the empty-track path.
		if(!recording_track && !playing_track) {
			if(Track_Time[0] == 0) {
				Button_Rec.setImageResource(R.drawable.record_icon1);
				Button_Play.setImageResource(R.drawable.play_icon1);
				// The clock timer ticks at once and then every second, so time moves from -1 to 0
				// on the first tick.
				myTimer = new Timer();
				TimerTask tajmer = new TimerTask() {
					@Override
					public void run() {
						time++;
						mHandler.post(mUpdate);
					}
				};
				// From here onTouch stores events starting at Track_Counter, which stop_track
				// leaves at 0.
				recording_track = true;
				for (int i = 0; i < 1000; i++) {
					Track_Time[i] = 0;
					Track_TimeOff[i] = 0;
					Track_Note[i] = 0;
					Track_Volume[i] = 0;
				}
				// A short buzz confirms that recording started; a null vibra is caught.
				try { vibra.vibrate(33); } catch(Exception e1) {}
				myTimer.scheduleAtFixedRate(tajmer, 0, 1000);
				return;
			}
			// Track already recorded: ask before overwriting
			dl1 = new Dialog(this, R.style.myDialog) {
				@Override
				@SuppressLint({"InlinedApi", "NewApi"})
				public void onStart() {
					super.onStart();
					if(set_window) getWindow().getAttributes().windowAnimations = R.style.InstrumentsAnimation;
					else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.box_dialog);
					myPiano.setback(dl1, 2);
					// The immersive flag only exists above API 18.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && set_fullscreen) dl1.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			};
			// The dialog's views exist only after show runs its onStart, so the lookups follow
			// show.
			dl1.show();
			((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Overwrite active track?");
			((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing here makes the recursive call below see an empty track.
					for (int i = 0; i < 1000; i++) {
						Track_Time[i] = 0;
						Track_TimeOff[i] = 0;
						Track_Note[i] = 0;
						Track_Volume[i] = 0;
					}
					dl1.dismiss();
					rec_track(ParentWindow);
				}
			});
			((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dl1.dismiss();
				}
			});
		}
	}


	// Play Track
	public void play_track(View view) {
		// Needs an idle state and a non-empty track; playback starts at Track_Counter, which
		// stop_track leaves at 0.
		if(!recording_track && !playing_track && Track_Time[0] != 0) {
			Button_Play.setImageResource(R.drawable.play_icon1);
			Button_Rec.setImageResource(R.drawable.record_icon1);
			myTimer = new Timer();
			TimerTask tajmer = new TimerTask() {
				@Override
				public void run() {
					time++;
					mHandler.post(mUpdate);
				}
			};
			playing_track = true;
			myTimer.scheduleAtFixedRate(tajmer, 0, 1000);
			// The task advances through the arrays on a background thread and calls stop_track
			// when it ends.
			new play_track_task().execute();
		}
	}


	// Stop Track
	public void stop_track(View view) {
		// Stopping a recording writes 0 at Track_Counter, so the track ends after the last written
		// event.
		if(recording_track) {
			if (myTimer != null) {
				myTimer.purge();
				myTimer.cancel();
				myTimer = null;
				recording_track = false;
				Track_Time[Track_Counter] = 0;
				Track_Counter = 0;
				time = -1;
				mHandler.post(mUpdate);
			}
			Button_Rec.setImageResource(R.drawable.record_icon);
			Button_Play.setImageResource(R.drawable.play_icon);
		}
		// Also reached from play_track_task's onPostExecute after playback ends by itself.
		if(playing_track) {
			if (myTimer != null) {
				myTimer.purge();
				myTimer.cancel();
				myTimer = null;
				playing_track = false;
				Track_Counter = 0;
				time = -1;
				mHandler.post(mUpdate);
			}
			Button_Rec.setImageResource(R.drawable.record_icon);
			Button_Play.setImageResource(R.drawable.play_icon);
			// Reset key backgrounds
			int ks1;
			// Only keys inside the current scan ranges are reset; Press and UnPress may have left
			// others unchanged.
			for (ks1 = start_ks; ks1 < 11; ks1++) 
				if(set_keypresses) key[ks1].setBackgroundResource(pad_[keys][1][0]);
			for (ks1 = start_ks1; ks1 < end_ks; ks1++) 
				if(set_keypresses) key[ks1].setBackgroundResource(pad_[keys][0][0]);
			return;
		}
	}


	// Instruments or sampler
	public void settings(View view) throws InterruptedException {
		// The first radio button chooses the instruments screen; otherwise the sampler dialog asks
		// whether to record a new sample.
		mRadio = (RadioButton) findViewById(R.id.RadioButton01);
		if(mRadio.isChecked()) {
			no_anim = true;
			startActivity(new Intent(getBaseContext(), myInstruments.class));
		} else {
			dl = new Dialog(this, R.style.myDialog) {
				@Override
				@SuppressLint({"NewApi", "InlinedApi"})
				public void onStart() {
					super.onStart();
					if(set_window) getWindow().getAttributes().windowAnimations = R.style.SamplerAnimation;
					else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.box_dialog);
					myPiano.setback(dl, 2);
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && set_fullscreen) dl.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_box_text)).setText("Record new sample?");
			// Offer the existing sample if one was saved
			try {
				// openFileInput throws FileNotFoundException when sample.wav is missing, which
				// leaves the No button with its layout text.
				openFileInput("sample.wav");
				Button btn = (Button) dl.findViewById(R.id.dialog_box_no);
				// Unit 0 is pixels, so the current pixel size is divided by 1.3 to fit the longer
				// text.
				btn.setTextSize(0, btn.getTextSize() / 1.3f);
				btn.setText("No, use existing");
			} catch (FileNotFoundException e1) {}
			((Button) dl.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dl.dismiss();
					// Instrument 10 makes the later load read the recorded files.
					instrument = 10;
					recs();
				}
			});
			((Button) dl.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// With a stored sample the slots are reloaded from it; without one the
						// radio toggle undoes the sampler selection.
						openFileInput("sample.wav");
						instrument = 10;
						new load().execute();
					} catch (FileNotFoundException e) {
						mRadio.toggle();
					}
					dl.dismiss();
				}
			});
		}
	}


	public static void set() {
		// Static access to the sampler radio button for callers holding no instance.
		mRadio1.setChecked(true);
	}


	// Start Recording
	public void recs() {
		
		// Free some memory
		System.gc();
		
    		vibra.vibrate(33);
    		// The name fixes the three files sav writes: sample.wav, esample.wav and rsample.wav.
    		filename = "sample.wav";
    		new rec().execute();	
	}
	
	
	/**
	 * Normalises the recording to full scale, finds where the sound begins, copies from there into
	 * buffern, bufferr and buffere, and writes the header plus buffern to fileName in app storage.
	 * It must run before esave and rsave, which read buffern and extend the other two.
	 */
	public void save(String fileName) {
		try (OutputStream os = openFileOutput(fileName, MODE_PRIVATE)) {
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);
		      
			// One average level per 1000-sample block; entries 0 to 88 are used.
			short gridVolume[] = new short[882];
		      
			// Normalise
			short maxValue = 0;
			// Running sum of absolute sample values for the current block.
			float gridVolumeVal = 0;
			startValue = 0;
			for (int i = 0; i < 88200; i++) {
				if (buffer[i] > maxValue || buffer[i]*-1 > maxValue) maxValue = (short) (buffer[i]<0 ? buffer[i]*-1 : buffer[i]);
				gridVolumeVal += (buffer[i]<0 ? buffer[i]*-1 : buffer[i]);
				// An average is stored whenever i reaches a multiple of 1000, so entry n averages
				// samples n*1000-999 to n*1000, and entry 0 holds only sample 0 divided by 1000.
				if(i%1000 == 0) {
					gridVolume[i/1000] = (short) (gridVolumeVal / 1000);
		        		gridVolumeVal = 0;
				}
			}

			// Gain that brings the peak to 32766: a peak of 8000 gives about 4.1. If every sample
			// is 0 the gain is infinite; 0 times infinity is NaN, which casts to 0, so the output
			// stays silent and startValue stays 0.
			float gainValue = 32766f/maxValue;

			// Find where the sound starts
		      for (short i = 2; i < 88; i++) {
					// Levels are compared after gain, so the 1000 threshold is relative to full
					// scale: with gain 4, averages of 100 then 400 rise by 1200 and the start is
					// set to the quieter block before. Blocks 2 to 87 are checked; without such a
					// rise startValue stays 0.
					float amp1 = gridVolume[i]*gainValue;
					float amp2 = gridVolume[i-1]*gainValue;
					if (amp1 - amp2 > 1000) {
						startValue = (short) (i-1);
						break;
					}
			}
			
		      // Gain is applied from the start block onward; earlier samples are left out of the
		      // copies below.
		      for (int i = startValue*1000; i < 88200; i++) {
					float sampl = buffer[i];
					buffer[i] = (short) (sampl * gainValue);
		      }
		      
		      // Copies 88200-startValue*1000 samples; the targets are fresh from rec, so their
		      // tails stay zero. Start block 5 copies 83200 samples and leaves 5000 zeros.
		      System.arraycopy(buffer, startValue*1000, buffern, 0, 88200-startValue*1000);
		      System.arraycopy(buffer, startValue*1000, bufferr, 0, 88200-startValue*1000);
		      System.arraycopy(buffer, startValue*1000, buffere, 0, 88200-startValue*1000);

		      // Header
		      for (int i = 0; i < 45; i++) {
		    	  	dos.write(header[i]);
		      }

		      // DATA
		      ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
		      // Two bytes for each of the 88200 samples; ByteBuffer's default big-endian order
		      // sets the byte order of the written samples.
		      ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
		      shortbuffer.put(buffern);
		      dos.write(bytebuffer.array());
		      dos.close();
			} catch(Throwable t) {
				// Every failure is logged and swallowed here, so sav's err flag does not see it.
				Log.e("Piano", "Recording save failed");
			}
	}


	/**
	 * Reads the whole file, header included, as 16-bit samples and streams them once through a
	 * mono 44100 Hz AudioTrack.
	 */
	public void play(String fileName) {
		File file;
		int lengthInShort;
		short[] samples;

		file = new File(fileName);
		// A 176445-byte file gives 88222 samples; an odd final byte is not counted.
		lengthInShort = (int) (file.length() / 2); // 16 bits per sample.
		samples = new short[lengthInShort];

		int offset;

		try (InputStream is = new FileInputStream(file)) {
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);

			offset = 0;

			// Each readShort consumes two bytes in big-endian order; a last lone byte is left out.
			while (dis.available() > 1) {
				samples[offset] = dis.readShort();
				offset++;
			}

			dis.close();
			// The track's buffer size argument is the sample count, and writes go through stream
			// mode after play starts.
			AudioTrack audiotrack = new AudioTrack(
					AudioManager.STREAM_MUSIC, 44100,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, lengthInShort,
					AudioTrack.MODE_STREAM);
			// The track releases itself once its last sample has been played.
			audiotrack.setNotificationMarkerPosition(lengthInShort);
			audiotrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
				public void onMarkerReached(AudioTrack track) {track.release();}
				public void onPeriodicNotification(AudioTrack track) {}
			});
			audiotrack.play();
			audiotrack.write(samples, 0, lengthInShort);
		}

		catch (Throwable e) {
			Log.e("Piano", "Playback Failed");
		}

	}


	/**
	 * Adds fifteen delayed copies of buffern into bufferr, which already holds the dry trimmed
	 * signal from save, then writes the header plus bufferr. Taps lie 2000 samples apart from 2000
	 * to 30000 with gains falling from 0.18 to 0.005; each tap reads buffern, never bufferr, so
	 * copies of copies are not added.
	 */
	public void rsave(String fileName) {

		int f = 0;
		int temp;

		int maxbuffer = 88200;

		// MODE_PRIVATE replaces an existing file with this name.
		try (OutputStream os = this.openFileOutput(fileName, MODE_PRIVATE)) {
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);

			// Mix delayed, decaying copies of the note into the reverb buffer,
			// saturating at the 16-bit sample range.
			f = 0;
			// Example: buffern[0] of 10000 adds 1800 at index 2000 and 50 at index 30000. A sum
			// outside the 16-bit range saturates, so 32000 plus 1800 becomes 32767.
			while (f < maxbuffer) {
				// Each guard skips taps that would land past the end; the last 2000 samples feed
				// no tap at all.
				if (f + 2000 < maxbuffer) {
					temp = bufferr[f + 2000] + (short) (buffern[f] * 0.18F);
					bufferr[f + 2000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 4000 < maxbuffer) {
					temp = bufferr[f + 4000] + (short) (buffern[f] * 0.16F);
					bufferr[f + 4000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 6000 < maxbuffer) {
					temp = bufferr[f + 6000] + (short) (buffern[f] * 0.13F);
					bufferr[f + 6000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 8000 < maxbuffer) {
					temp = bufferr[f + 8000] + (short) (buffern[f] * 0.11F);
					bufferr[f + 8000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 10000 < maxbuffer) {
					temp = bufferr[f + 10000] + (short) (buffern[f] * 0.1F);
					bufferr[f + 10000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 12000 < maxbuffer) {
					temp = bufferr[f + 12000] + (short) (buffern[f] * 0.09F);
					bufferr[f + 12000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 14000 < maxbuffer) {
					temp = bufferr[f + 14000] + (short) (buffern[f] * 0.08F);
					bufferr[f + 14000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 16000 < maxbuffer) {
					temp = bufferr[f + 16000] + (short) (buffern[f] * 0.07F);
					bufferr[f + 16000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 18000 < maxbuffer) {
					temp = bufferr[f + 18000] + (short) (buffern[f] * 0.06F);
					bufferr[f + 18000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 20000 < maxbuffer) {
					temp = bufferr[f + 20000] + (short) (buffern[f] * 0.05F);
					bufferr[f + 20000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 22000 < maxbuffer) {
					temp = bufferr[f + 22000] + (short) (buffern[f] * 0.04F);
					bufferr[f + 22000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 24000 < maxbuffer) {
					temp = bufferr[f + 24000] + (short) (buffern[f] * 0.03F);
					bufferr[f + 24000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 26000 < maxbuffer) {
					temp = bufferr[f + 26000] + (short) (buffern[f] * 0.02F);
					bufferr[f + 26000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 28000 < maxbuffer) {
					temp = bufferr[f + 28000] + (short) (buffern[f] * 0.01F);
					bufferr[f + 28000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 30000 < maxbuffer) {
					temp = bufferr[f + 30000] + (short) (buffern[f] * 0.005F);
					bufferr[f + 30000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				f++;
			}

			f = 0;

			while (f < 45) {
				dos.write(header[f]);
				f++;
			}

			// Two bytes per sample for all 88200 samples, in ByteBuffer's default big-endian
			// order.
			ByteBuffer bytebuffer = ByteBuffer
					.allocate(2 * maxbuffer);
			ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
			shortbuffer.put(bufferr);

			dos.write(bytebuffer.array());
			dos.close();
		} catch (Throwable e) {
			// Failures are logged and swallowed; sav cannot see them.
			Log.e("Piano", "Recording rsave failed");
		}
	}

	
	/**
	 * Same method as rsave with three taps at 22050, 44100 and 66150 samples, half a second apart
	 * at the 44100 Hz rate rec records at, with gains 0.27, 0.1 and 0.03, mixed into buffere.
	 */
	public void esave(String fileName) {

		int f = 0;
		int temp;

		int maxbuffer = 88200;

		try (OutputStream os = this.openFileOutput(fileName, MODE_PRIVATE)) {
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);

			// Mix three delayed, decaying repeats of the note into the echo buffer,
			// saturating at the 16-bit sample range.
			f = 0;
			// Example: buffern[100] of 20000 adds 5400 at 22150, 2000 at 44200 and 600 at 66250.
			// Only the first 22050 samples reach the third tap.
			while (f < maxbuffer) {
				if (f + 22050 < maxbuffer) {
					temp = buffere[f + 22050] + (short) (buffern[f] * 0.27F);
					buffere[f + 22050] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 44100 < maxbuffer) {
					temp = buffere[f + 44100] + (short) (buffern[f] * 0.1F);
					buffere[f + 44100] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 66150 < maxbuffer) {
					temp = buffere[f + 66150] + (short) (buffern[f] * 0.03F);
					buffere[f + 66150] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				f++;
			}

			f = 0;

			while (f < 45) {
				dos.write(header[f]);
				f++;
			}

			ByteBuffer bytebuffer = ByteBuffer
					.allocate(2 * maxbuffer);
			ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
			shortbuffer.put(buffere);

			dos.write(bytebuffer.array());
			dos.close();
		} catch (Throwable e) {
			Log.e("Piano", "Recording esave failed");
		}
	}

	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Masking drops the pointer index bits, so pointer-down and pointer-up events compare with
		// the plain constants.
		action=event.getAction() & MotionEvent.ACTION_MASK;
		fingers=event.getPointerCount();
		
		int X1;int Y1;
		
		// After the last finger lifts no pointer counts, so every held key goes through the
		// release loops below.
		if (action==MotionEvent.ACTION_UP) fingers=0;
		
		// Rectangles are measured lazily on the first touch after a layout change, when the views
		// have their final positions.
		if (firstTouch) {getCoords(); firstTouch=false;}
		
		// Pressed state is recomputed from scratch on each event, so a finger sliding off a key
		// releases it and one sliding onto another key presses that one.
		for (int x=1;x<26;x++) {Key_pressed[x]=false;}
		
		for (int f=0;f<fingers;f++) {
			// A finger that is lifting still counts in this event, but no longer presses a key.
			if (action==MotionEvent.ACTION_POINTER_UP && f==event.getActionIndex()) continue;
		
			X1=(int) event.getX(f);
			Y1=(int) event.getY(f);
			
			// Velocity mode triples the touch size or pressure and caps it at 1, so a pressure of
			// 0.2 gives 0.6; otherwise every press uses 1.
			if (set_velocity) {
			if (set_alternative) {
			pressure=3*(event.getSize(f));
			if (pressure>1f) pressure=1f;
		}else{
			pressure=3*event.getPressure(f);
			if (pressure>1f) pressure=1f;
			}
			} else {
			pressure=1f;
			}
			
			// Upper-row keys are tested first and a hit skips the lower row, so where the rows
			// overlap the upper key wins.
			boolean found=false;
		
		//check first row keys.
		for (int k=start_ks;k<11;k++) {
			
			// Strict inequalities: a point exactly on an edge matches no key.
			if (X1>Key[k][1] && Y1>Key[k][2] && X1<Key[k][1]+Key[k][3] && Y1<Key[k][2]+Key[k][4] ) {
				// Sound, recording, MIDI and haptics happen only on a fresh press; a held key just
				// keeps its pressed flag.
				if (Key_enabled[k]) {
				//volume dynamic
				Volume_[k]=pressure;
				// Master volume is applied on top of pressure: pressure 0.6 at volume 0.25 gives
				// 0.15.
				Volume[k]=Volume_[k]*volume;
				// The same five voicings are repeated for the lower row and in play_track_task;
				// changes need to be made in all three places.
				switch (effect2) { 
				case 0:
				Stream[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) Stream_[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				break;
				case 1:
				Stream[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) Stream_[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				// Delay task arguments are: delay in ms, sound slot, rate, left level, right
				// level.
				if (effect3>1) new play_delay_().execute(80.0f,(float)effect1,Note[k],Volume[k],Volume[k]);
				else new play_delay().execute(80.0f,(float)effect1,Note[k],Volume[k],Volume[k]);
				break;
				case 2:
				Stream[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) Stream_[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) new play_delay_().execute((float)delay,(float)effect1,Note[k],Volume[k],Volume[k]);
				else new play_delay().execute((float)delay,(float)effect1,Note[k],Volume[k],Volume[k]);
				break;
				case 3: //special
				// Mode 3 adds a copy 0.25 percent faster, both voices scaled by
				// eff_volume[effect3].
				Stream[k]=playSound(effect1,Note[k],Volume[k]*eff_volume[effect3],Volume[k]*eff_volume[effect3]);
				Stream1[k]=playSound(effect1,Note[k]+Note[k]*0.0025f,Volume[k]*eff_volume[effect3],Volume[k]*eff_volume[effect3]);
				break;
				case 4: //special
				// Mode 4 puts the main voice in the left channel only and a 2 percent faster copy
				// in the right only.
				Stream[k]=playSound(effect1,Note[k],Volume[k]*eff_volume1[effect3],0f);
				Stream1[k]=playSound(effect1,Note[k]+Note[k]*0.02f,0f,Volume[k]*eff_volume1[effect3]);
				break;
				}
				//recording
				if (recording_track) {
					// Each recorded press stores wall-clock ms, the reference rate and pressure.
					// At 999 events stop_track ends recording, so the arrays keep a 0 after the
					// last event.
					Track_Time[Track_Counter]=System.currentTimeMillis();
					Track_Note[Track_Counter]=Note_Backup[k];
					Track_Volume[Track_Counter]=pressure;
					Track_Counter++;
				if (Track_Counter>=999) stop_track(ParentWindow);
				}
				//Send MIDI over UDP
				if (set_midi) {
				// Velocity 127 times pressure: pressure 0.5 sends 63.
				send_velocity=(byte) (127*(pressure>1f ? 1f : pressure));
				// Note-on status 0x90 with the channel in the low nibble.
				midi_note[0]=(byte)(0x90|send_channel);
				midi_note[1]=MIDI[k];
				midi_note[2]=send_velocity;
				packet.setData(midi_note);
				try {socket.send(packet);} catch (IOException io) {} 	
				}
			// Disabled until released, so later move events do not retrigger the note.
			Key_enabled[k]=false;
			if (set_vibrate) {
			try {
				// UHL effect when that setting is on, otherwise a 33 ms vibration; failures are
				// ignored.
				if (set_uhl) Stream2[k]=device.playIVTEffectDelayed(ivtBuffer, 0);
				else vibra.vibrate(33);
			} catch (Exception e) {};
		    }
			if (set_keypresses) {
			// The pressed image of the upper row for the current skin.
			key[k].setBackgroundDrawable(pad[keys][1][1]);
			if (set_names) key[k].setPadding((int)(2*dpitopx),0,0,(int)(8*dpitopx));
			}
				}
			// Marked pressed even while already held, so the release loop leaves it alone.
			Key_pressed[k]=true;
			found=true;
			break;
				}	
			}

		//check second row keys.
		if (!found) {
		for (int k=start_ks1;k<end_ks;k++) {
			
			// Same rectangle test for the lower row; getCoords has already shifted these tops down
			// by the row offset.
			if (X1>Key[k][1] && Y1>Key[k][2] && X1<Key[k][1]+Key[k][3] && Y1<Key[k][2]+Key[k][4] ) {
				if (Key_enabled[k]) {
				//volume dynamic
				Volume_[k]=pressure;
				Volume[k]=Volume_[k]*volume;
				switch (effect2) { 
				case 0:
				Stream[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) Stream_[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				break;
				case 1:
				Stream[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) Stream_[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) new play_delay_().execute(80.0f,(float)effect1,Note[k],Volume[k],Volume[k]);
				else new play_delay().execute(80.0f,(float)effect1,Note[k],Volume[k],Volume[k]);
				break;
				case 2:
				Stream[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) Stream_[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) new play_delay_().execute((float)delay,(float)effect1,Note[k],Volume[k],Volume[k]);
				else new play_delay().execute((float)delay,(float)effect1,Note[k],Volume[k],Volume[k]);
				break;
				case 3: //special
				Stream[k]=playSound(effect1,Note[k],Volume[k]*eff_volume[effect3],Volume[k]*eff_volume[effect3]);
				Stream1[k]=playSound(effect1,Note[k]+Note[k]*0.0025f,Volume[k]*eff_volume[effect3],Volume[k]*eff_volume[effect3]);
				break;
				case 4: //special
				Stream[k]=playSound(effect1,Note[k],Volume[k]*eff_volume1[effect3],0f);
				Stream1[k]=playSound(effect1,Note[k]+Note[k]*0.02f,0f,Volume[k]*eff_volume1[effect3]);
				break;
				}
				//recording
				if (recording_track) {
					Track_Time[Track_Counter]=System.currentTimeMillis();
					Track_Note[Track_Counter]=Note_Backup[k];
					Track_Volume[Track_Counter]=pressure;
					Track_Counter++;
				if (Track_Counter>=999) stop_track(ParentWindow);
				}
				//Send MIDI over UDP
				if (set_midi) {
				send_velocity=(byte) (127*(pressure>1f ? 1f : pressure));
				midi_note[0]=(byte)(0x90|send_channel);
				midi_note[1]=MIDI[k];
				midi_note[2]=send_velocity;
				packet.setData(midi_note);
				try {socket.send(packet);} catch (IOException io) {} 	
				}
			Key_enabled[k]=false;
			if (set_vibrate) {
			try {
				if (set_uhl) Stream2[k]=device.playIVTEffectDelayed(ivtBuffer, 0);
				else vibra.vibrate(33);
			} catch (Exception e) {};
		    }
			if (set_keypresses) {
			key[k].setBackgroundDrawable(pad[keys][0][1]);
			if (set_names) key[k].setPadding((int)(2*dpitopx),0,0,(int)(8*dpitopx));
			}
				}
			Key_pressed[k]=true;
			break;
				}	
			}
		}
		}

		//detect if key is pressed OFF.
		for (int z=start_ks;z<11;z++) {
			// Released means no pointer lies on the key while it is still marked as sounding.
			if (!Key_pressed[z]) {
				if (!Key_enabled[z]) {
					//recording
					if (recording_track) {
						Track_Time[Track_Counter]=System.currentTimeMillis();
						// Release events carry 1 in Track_TimeOff and the pressure of this touch
						// event.
						Track_TimeOff[Track_Counter]=1;
						Track_Note[Track_Counter]=Note_Backup[z];
						Track_Volume[Track_Counter]=pressure;
						Track_Counter++;
						if (Track_Counter>=999) 	stop_track(ParentWindow);
						}
					// Aftertouch lowers a released note to after_level of its level instead of
					// stopping it, so 0.6 with after_level 0.33 continues at about 0.2. Without
					// aftertouch the note keeps its level until SoundPool ends it.
					if (set_aftertouch) {
						Volume_[z]=Volume[z];
					    Volume[z]=Volume_[z]*after_level; //aftertouch
						mSoundPool.setVolume(Stream[z], Volume[z], Volume[z]); //Update aftertouch
						// Stream1 is lowered whatever the effect2 mode; ids of streams that are
						// not playing have no effect.
						mSoundPool.setVolume(Stream1[z], Volume[z], Volume[z]); //Update aftertouch
						if (effect2<3 && effect3>1) mSoundPool.setVolume(Stream_[z], Volume[z], Volume[z]); //Update aftertouch
					}
			Key_enabled[z]=true;
			if (set_midi) {
			// Note-off status 0x80 with velocity 0.
			midi_note[0]=(byte) (0x80|send_channel);
			midi_note[1]=MIDI[z];
			midi_note[2]=0;
			packet.setData(midi_note);
			try {socket.send(packet);} catch (IOException io) {} 	
			}	
			if (set_keypresses) {
			key[z].setBackgroundDrawable(pad[keys][1][0]);
			if (set_names) key[z].setPadding(0,0,0,(int)(10*dpitopx));
			}
				}
			}
		}
		//detect if key is pressed OFF.
				for (int zz=start_ks1;zz<end_ks;zz++) {
					// Same release test for the lower row, written with a non-short-circuit &.
					if (!Key_pressed[zz] & !Key_enabled[zz]) {
					if (recording_track) {
						Track_Time[Track_Counter]=System.currentTimeMillis();
						Track_TimeOff[Track_Counter]=1;
						Track_Note[Track_Counter]=Note_Backup[zz];
						Track_Volume[Track_Counter]=pressure;
						Track_Counter++;
						if (Track_Counter>=999) 	stop_track(ParentWindow);
						}
						if (set_aftertouch) {
							Volume_[zz]=Volume[zz];
						    Volume[zz]=Volume_[zz]*after_level; //aftertouch
							mSoundPool.setVolume(Stream[zz], Volume[zz], Volume[zz]); //Update aftertouch
							mSoundPool.setVolume(Stream1[zz], Volume[zz], Volume[zz]);
							if (effect2<3 && effect3>1) mSoundPool.setVolume(Stream_[zz], Volume[zz], Volume[zz]); //Update aftertouch
						}
				Key_enabled[zz]=true;
				if (set_midi) {
				midi_note[0]=(byte) (0x80|send_channel);
				midi_note[1]=MIDI[zz];
				midi_note[2]=0;
				packet.setData(midi_note);
				try {socket.send(packet);} catch (IOException io) {} 	
				}
					if (set_keypresses) {
					key[zz].setBackgroundDrawable(pad[keys][0][0]);
							if (set_names) key[zz].setPadding(0,0,0,(int)(10*dpitopx));
					}
					}
					}
		// Returns false, so the event is not reported as consumed.
		return false;
		}

	
	//Get First Touch Keys Coords.
	public void getCoords(){
		// Upper-row rectangles come straight from getLeft and getTop, which are relative to each
		// view's parent.
		for (int i=start_ks;i<11;i++) {
		Key[i][1]=key[i].getLeft();
		Key[i][2]=key[i].getTop();
		Key[i][3]=key[i].getWidth();
		Key[i][4]=key[i].getHeight();
		}
		
		//second row keys are shifted down by a third of the container height
		int off1=Container.getHeight()/3;

		// Only keys inside the current scan ranges are measured, which is why redraw marks
		// rectangles stale after changing the ranges.
		for (int ii=start_ks1;ii<end_ks;ii++) {
			Key[ii][1]=key[ii].getLeft();
			Key[ii][2]=key[ii].getTop()+off1;
			Key[ii][3]=key[ii].getWidth();
			Key[ii][4]=key[ii].getHeight();
			}
	}


    /**
     * Uses dl1, so it replaces whatever confirmation the field held. Layout and background are set
     * in the dialog's onStart, so the views exist for findViewById only after show returns.
     */
    public void Show_Info (Context mcontext,String Message,boolean Warning) {
    	//Prepare Dialog
	dl1=new Dialog(mcontext,R.style.myDialog) {

	        @Override
	        public void onStart () {
	                super.onStart();
	                if (set_window) {
	                this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	                } else this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
	                requestWindowFeature(Window.FEATURE_NO_TITLE);
	                setContentView(R.layout.info_dialog);
	              setback(dl1,2);
	        }
	};
	//Launch Dialog
	dl1.show();
	// The box closes on back or an outside tap as well as on OK.
	dl1.setCancelable(true);
	dl1.setCanceledOnTouchOutside(true);
		
	((TextView)dl1.findViewById(R.id.dialog_info_text)).setText(Message);
	
	if (Warning) {
		((ImageView)dl1.findViewById(R.id.dialog_info_icon)).setImageResource(R.drawable.warning);
	}
	
	final Button okButton=(Button)dl1.findViewById(R.id.dialog_info_ok);
	okButton.setOnClickListener(new View.OnClickListener () {
        @Override
        public void onClick(View myView) {
	        dl1.dismiss();
        }
	});
}
    
	
	/**
	 * Builds a toast from toast_dialog; dback 1 to 8 picks its background and other values keep
	 * the layout's own. Static so any context can call it.
	 */
	public static void Show_Toast (Context mcontext,String Message,int Duration) {
		final Toast toast = new Toast(mcontext);
		toast.setView(LayoutInflater.from (mcontext).inflate(R.layout.toast_dialog,null));
		toast.setDuration(Duration);
		((TextView)toast.getView().findViewById(R.id.dialog_toast_text)).setText(Message);
		
		switch (dback) {
		case 1:
			((LinearLayout)toast.getView().findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1___);
			break;
		case 2:
			((LinearLayout)toast.getView().findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2___);
			break;	
		case 3:
			((LinearLayout)toast.getView().findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3___);
			break;	
		case 4:
			((LinearLayout)toast.getView().findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4___);
			break;	
		case 5:
			((LinearLayout)toast.getView().findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5___);
			break;	
		case 6:
			((LinearLayout)toast.getView().findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6___);
			break;	
		case 7:
			((LinearLayout)toast.getView().findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7___);
			break;	
		case 8:
			((LinearLayout)toast.getView().findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern_);
			break;	
			}
		
		toast.show();
	}


	public static void setback(Activity mactivity,int type) {
		// Forwards to the Window overload.
		setback(mactivity.getWindow(),type);
	}

	
	public static void setback(Dialog mdl,int type) {
		
	// Forwards to the Window overload; the dialog must already have its content view.
	setback(mdl.getWindow(),type);
	
}

					
	/**
	 * type picks a family of backgrounds (0 for list dialogs, 2 for confirmation and progress
	 * dialogs in this class) and dback the variant; dback 8 gives back_pattern in every family.
	 * The window must contain a LinearLayout with id dialog_background, so call after
	 * setContentView.
	 */
	public static void setback(Window window, int type){
		switch (type){
			case 0:
				switch (dback){
					case 1:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1);
						break;
					case 2:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2);
						break;
					case 3:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3);
						break;
					case 4:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4);
						break;
					case 5:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5);
						break;
					case 6:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6);
						break;
					case 7:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7);
						break;
					case 8:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
						break;
				}
				break;
			case 1:
				switch (dback){
					case 1:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1_);
						break;
					case 2:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2_);
						break;
					case 3:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3_);
						break;
					case 4:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4_);
						break;
					case 5:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5_);
						break;
					case 6:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6_);
						break;
					case 7:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7_);
						break;
					case 8:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
						break;
				}
				break;
			case 2:
				switch (dback){
					case 1:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1__);
						break;
					case 2:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2__);
						break;
					case 3:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3__);
						break;
					case 4:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4__);
						break;
					case 5:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5__);
						break;
					case 6:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6__);
						break;
					case 7:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7__);
						break;
					case 8:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
						break;
				}
				break;
			case 3:
				switch (dback){
					case 1:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1___);
						break;
					case 2:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2___);
						break;
					case 3:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3___);
						break;
					case 4:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4___);
						break;
					case 5:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5___);
						break;
					case 6:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6___);
						break;
					case 7:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7___);
						break;
					case 8:
						((LinearLayout)window.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
						break;
				}
				break;
		}
	}

	
	/**
	 * Copies in 4096-byte chunks until read returns -1. A missing source throws before the
	 * destination is opened, so nothing is created; errors are logged, not rethrown, so callers
	 * continue as though the copy succeeded.
	 */
	public static final void copyfile(String srFile, String dtFile){
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);
			OutputStream out = new FileOutputStream(f2);
			
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
		catch (FileNotFoundException ex){
			Log.e("Piano", "Error.", ex);
		}
		catch (IOException e){
			Log.e("Piano", "Error.", e);
		}
	}

	
	/**
	 * Opens or reuses the tracks dialog, parses the header, tempo and track positions into local
	 * arrays, and lists track names; clicking a name converts that track's note events into the
	 * Track_ arrays. The local arrays are final so the click listener can use them later.
	 */
	public void Import_MIDI(String filename){
		final int[] Track_start = new int[16];
		final int[] Track_end = new int[16];
		final String[] Track_name = new String[16];
		
		// If dl exists but is not showing, it is dropped and the method restarts, so a dialog
		// Load_MIDI just dismissed is replaced by a fresh tracks dialog.
		if (dl == null){
			dl = new Dialog(this, R.style.myDialog){
				@Override
		        public void onStart(){
					super.onStart();
					
					if(set_window){
						this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;}
					else{
						this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					};
					requestWindowFeature(Window.FEATURE_NO_TITLE);  
					setContentView(R.layout.tracks_dialog);
					setback(dl, 0);
				}
			};
			dl.show();
		}
		else{
			if (!dl.isShowing()){
				dl = null;
				Import_MIDI(filename);
				return;
			}
		}
		
		final List<String> listitems = new ArrayList<String>();
		
		try {
			FileInputStream fis = new FileInputStream(filename);
			File file = new File(filename);
			// buf holds the whole file, read in one call, and stays in the field for the click
			// listener below.
			buf = new byte[(int)file.length()];
			fis.read(buf);
			fis.close();
			
			// ISO-8859-1 maps each byte to one char, so string indices are byte indices.
			String midi_file = new String(buf, StandardCharsets.ISO_8859_1);
			// Fewer than 12 characters means there is no header to read; the IOException goes to
			// the catch.
			if (midi_file.length() < 12) throw new IOException();
			
			// Ticks per quarter note from header bytes 12 and 13 with the top bit masked off:
			// bytes 0x01 0xE0 give 480.
			int Division = ((buf[12] & 0xFF) << 8) + (buf[13] & 0xFF);
			Division = Division & 0x7FFF;
			
			int tempo_pos;
			final int Tempo;
			// Searches for the tempo meta event, FF 51 03, anywhere in the file. The next three
			// bytes are the tempo in microseconds per quarter note.
			tempo_pos = midi_file.indexOf(new String(new byte[]{-1,0x51,0x03}, StandardCharsets.ISO_8859_1));
			// Without a tempo event, 500000 is used, the same value header2 writes on export.
			if (tempo_pos == -1){
				Tempo = 500000;
			}
			else{
				Tempo = ((buf[tempo_pos + 3] & 0xFF) << 16)  + ((buf[tempo_pos + 4] & 0xFF) << 8) + (buf[tempo_pos + 5] & 0xFF);
			}
			
			int offset = 0, track = 0;
			// Milliseconds per tick: tempo is microseconds per quarter note and Division is ticks
			// per quarter note. With the default 500000 and Division 480, integer division gives
			// 1041 microseconds, or 1.041 ms. A Division of zero throws ArithmeticException, which
			// the catch below turns into "Load failed".
			delta_ms = Tempo / Division / 1000f;
			// Finds successive "MTrk" tags; track n starts at its tag and the previous track ends
			// 3 characters before it. With one tag at 14, start[1] is 14, the next search returns
			// -1, Tracks becomes 2, end[1] becomes the file length and one track is listed. The
			// loop stops after 15 tags.
			do{
				track++;
				offset = midi_file.indexOf("MTrk", offset + 1);
				if(track==0 && offset == -1) throw new IOException(); 
				Track_start[track] = offset;
				Track_end[track-1] = offset-3;
			}
			while (track <= 14 && offset != -1); 
			
			int Tracks = track;
			Track_end[track-1] = midi_file.length();
			
			for(int i=1; i<Tracks; i++){
				int where;
				where = midi_file.substring(Track_start[i], Track_end[i]).indexOf(new String (new byte[]{-1,0x03}, StandardCharsets.ISO_8859_1));
				// Name meta event FF 03: the next byte is the length and the name follows, so FF
				// 03 05 then "Piano" yields "Piano". Tracks without one are called "Track n".
				if(where == -1){
					Track_name[i] = "Track " + i;
				}
				else{
					Track_name[i] = midi_file.substring(Track_start[i], Track_end[i]).substring(where + 3, where + 3 + midi_file.substring(Track_start[i], Track_end[i]).charAt(where + 2));
				}
				listitems.add(Track_name[i]);
			}
		}
		catch (Exception e) {
			// After a failure the dialog is dismissed; the listing code below still runs with the
			// names gathered so far.
			dl.dismiss();
			Show_Toast(myPiano.this, "Load failed", Toast.LENGTH_SHORT);
		}
		
		ListView list = (ListView)dl.findViewById(R.id.dialog_tracks_list);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(myPiano.this, R.layout.list_item, listitems) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				
				if (v==null) {
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.list_item, null);
				}
				
				((TextView)v).setText(listitems.get(position));
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);                

				return v;
			}
		};
		
		// An empty list is replaced by the empty-state text.
		list.setVisibility((adapter.isEmpty()) ? View.GONE : View.VISIBLE);
		((TextView)dl.findViewById(R.id.dialog_tracks_empty)).setVisibility((adapter.isEmpty()) ? View.VISIBLE : View.GONE);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override  
  		public void onItemClick(AdapterView<?> parent, View view, final int position, long id)  
  		{
			// Choosing a track wipes the current one first.
			for (int i=0; i<1000; i++){
				Track_Time[i] = 0;
				Track_TimeOff[i] = 0;
				Track_Note[i] = 0;
				Track_Volume[i] = 0;
			}
			
			// Times accumulate from 1, so the first event's time is never 0, the end marker.
			long dtime = 1;
			// List position 0 is track 1, because names were listed from track 1.
			int track = position + 1, Event = 0, note, delta, velocity;
			boolean empty = true;
			float notef = 0;
			for (int i=Track_start[track]; i<Track_end[track]; i++){
				//NoteOn
				if (((buf[i] & 0xFF) >>4) == 9){
					// Any byte in the track whose high nibble is 9 is taken as a note-on status,
					// with note and velocity in the next two bytes.
					empty = false;
					// Reads the delta time from the two bytes before the status. If the first has
					// its continuation bit set, a 2-byte variable-length value is assumed. For
					// example 0x81 0x40 gives (0x01 << 7) + 0x40 = 192.
					if ((buf[i-2] & 0xFF) > 127){
						delta = ((buf[i-2] & 0x7F) << 7) + (buf[i-1] & 0xFF);
					}
					else{
						delta = (buf[i-1] & 0xFF);
					}
					note = (buf[i+1] & 0xFF);
					velocity = (buf[i+2] & 0xFF);
					
					// Ticks times ms per tick: delta 96 with delta_ms 5.2 adds 499 ms.
					dtime = dtime + Math.round(delta_ms * delta);
					Track_Time[Event] = dtime;
					Track_TimeOff[Event] = 0;
					
					// A note outside the 25 keys keeps the rate of the previous match, or 0 before
					// any match.
					for (int n=1; n<26; n++){
						if (note == MIDI[n]){
							notef = Note_Backup[n];
							break;
						}
					}
					Track_Note[Event] = notef;
					Track_Volume[Event] = velocity / 127f;
					
					// A note-on with velocity 0 is stored as a release.
					if (velocity == 0) Track_TimeOff[Event] = 1;
					Event++;
				}
				
				//NoteOff
				if (((buf[i] & 0xFF) >> 4) == 8){
					// Note-off uses the same delta reading; its level is stored as 0.
					if ((buf[i-2] & 0xFF) > 127){
						delta = ((buf[i-2] & 0x7F) << 7) + (buf[i-1] & 0xFF);
					}
					else{
						delta = (buf[i-1] & 0xFF);
					}
					note = (buf[i+1] & 0xFF);
					dtime = dtime + Math.round(delta_ms * delta);
					
					Track_Time[Event] = dtime;
					Track_TimeOff[Event] = 1;
					
					for (int n=1; n<26; n++){
						if (note == MIDI[n]){
							notef = Note_Backup[n];
							break;
						}
					}
					
					Track_Note[Event] = notef;
					Track_Volume[Event] = 0f;
					Event++;
				}
				// Stops at 998 events, so slot 998 stays 0 and ends the track.
				if (Event >= 998) break;
			}
			
			// Counts as empty only when no note-on was seen; the arrays were cleared regardless.
			if (empty){
				Show_Toast(getApplicationContext(), "This is empty track", Toast.LENGTH_SHORT);
			}
			else{
				dl.dismiss();
				
				// The play icon is reset only when nothing is recording or playing.
				if (!(recording_track || playing_track)){
					Button_Play.setImageResource(R.drawable.play_icon);
				}
				
				// Shows the record panel so the loaded track can be played at once.
				if (RecCnt.getVisibility() == View.GONE){
					swap(VolumeCnt);
				}
				
				Show_Toast(getApplicationContext(), "Loaded as track", Toast.LENGTH_SHORT);
			}
  		}
  	});
		
		Button b = (Button)dl.findViewById(R.id.dialog_tracks_cancel);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dl.dismiss();
            }
        });
	}

	
	/**
	 * Writes one track: header1, a two-byte length, header2, a program number, four bytes per
	 * event, then footer. Events run up to the first zero time.
	 */
	public void Export_MIDI(String filename){
        try {
        	int events = 0;
        	
        	for (int i=0; i<1000; i++){
        		if (Track_Time[i] == 0) break;
        		events++;
        	}
        	// 28 fixed bytes: header2's 23, the program byte and footer's 4. 100 events give 428.
        	int length = (events * 4) + 28;
        	
            FileOutputStream fos = new FileOutputStream(filename);
            fos.write(header1);
            
            // write(int) keeps the low 8 bits, so these are the two low bytes of the length;
            // header1 already ends with the two high zero bytes.
            fos.write(length >> 8);
            fos.write(length);
            
            fos.write(header2);
            
            // Program byte 0 when instrument saving is off; otherwise a fixed number per
            // instrument index, and an index outside 0 to 11 writes no byte.
            if (!set_instrument){
            	fos.write(0);
            }
            else{
            	switch (instrument){
            		case 0:
            			fos.write(0);
            			break;
            		case 1:
            			fos.write(3);
            			break;
            		case 2:
            			fos.write(4);
            			break;
            		case 3:
            			fos.write(6);
            			break;
            		case 4:
            			fos.write(16);
                		break;
            		case 5:
            			fos.write(0x51);
            			break;
            		case 6:
            			fos.write(38);
            			break;
            		case 7:
            			fos.write(11);
            			break;
            		case 8:
            			fos.write(45);
            			break;
            		case 9:
            			fos.write(64);
            			break;
            		case 10:
            			fos.write(91);
            			break;
            		case 11:
            			fos.write(25);
            			break;
            	}
            }
            
            int delta = 0;
            for (int i=0; i<1000; i++){
            	if (Track_Time[i] == 0) break;

            	delta = 0;
            	// The ms gap divided by 30, rounded and clamped to 0..127 so it fits in one
            	// variable-length byte: 450 ms gives 15 and anything from 3810 ms up gives 127.
            	// The first event has delta 0.
            	if (i>0) delta = Math.round((Track_Time[i] - Track_Time[i-1]) / 30f);
            	if (delta < 0) delta = 0;
            	if (delta > 127) delta = 127;
            	
            	fos.write(delta);
            	//NoteOn
            	if (Track_TimeOff[i] == 0){
            		fos.write(0x90);
            	}
            	//NoteOff
            	else{
            		fos.write(0x80);
            	}
            	
            	// Writes the MIDI number of the key whose reference rate equals the stored rate.
            	for (int t=1; t<26; t++){
					if (Track_Note[i] == Note_Backup[t]){fos.write(MIDI[t]);}
				}
            	
            	// Level times 127: 0.6 writes 76.
            	fos.write((int) (Track_Volume[i] * 127f));
            }
            
            fos.write(footer);
            
            fos.flush();
            fos.close();
        } 
        catch (Exception e) {
            // Any exception ends in this toast; the file may already hold part of the data.
            Show_Toast(this, "Save failed", Toast.LENGTH_SHORT);
        }
	}

	
	/**
	 * Three-way chooser. Each button dismisses it without nulling dl, so the chosen Load_ method
	 * finds dl not showing, drops it and builds its own dialog.
	 */
	public void Load(){
		dl = new Dialog(this, R.style.myDialog){
			@Override
	        public void onStart(){
				super.onStart();
				
				if(set_window){
					this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;}
				else{
					this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
				};
				requestWindowFeature(Window.FEATURE_NO_TITLE);  
				setContentView(R.layout.select_dialog);
				setback(dl, 2);
			}
		};
		dl.show();
		
		((TextView)dl.findViewById(R.id.dialog_select_title)).setText("Load item");
		
		((Button)dl.findViewById(R.id.dialog_select_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dl.dismiss();
            	
            }
        });
		
		((Button)dl.findViewById(R.id.dialog_select_button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dl.dismiss();
            	Load_Sample();
            	
            }
        });
		
		((Button)dl.findViewById(R.id.dialog_select_button2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dl.dismiss();
            	Load_Track();
            	
            }
        });
		
		((Button)dl.findViewById(R.id.dialog_select_button3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dl.dismiss();
            	Load_MIDI();
            	
            }
        });
	}
	
	
	/**
	 * Same chooser as Load, leading to the three save dialogs.
	 */
	public void Save(){
		dl = new Dialog(this, R.style.myDialog){
			@Override
	        public void onStart(){
				super.onStart();
				
				if(set_window){
					this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;}
				else{
					this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
				};
				requestWindowFeature(Window.FEATURE_NO_TITLE);  
				setContentView(R.layout.select_dialog);
				setback(dl, 2);
			}
		};
		dl.show();
		
		((TextView)dl.findViewById(R.id.dialog_select_title)).setText("Save item");
		
		((Button)dl.findViewById(R.id.dialog_select_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dl.dismiss();
            }
        });
		
		((Button)dl.findViewById(R.id.dialog_select_button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dl.dismiss();
            	Save_Sample();
            }
        });
		
		((Button)dl.findViewById(R.id.dialog_select_button2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dl.dismiss();
            	Save_Track();
            }
        });
		
		((Button)dl.findViewById(R.id.dialog_select_button3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dl.dismiss();
            	Save_MIDI();
            }
        });
	}


	/**
	 * Builds the load dialog or reuses it while showing; a dismissed dl is dropped and rebuilt. SD
	 * picks between the internal folder list and the SD browser, and the checkbox handler reruns
	 * the method.
	 */
	public void Load_Sample() {
		if (dl == null) {
			dl = new Dialog(this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					if (set_window)
						this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					else
						this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.load_dialog);
					if (SD == true)
						((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
								.setChecked(true);
					setback(dl, 0);
				}
			};
			dl.show();
		} else if (dl.isShowing() == false) {
			dl = null;
			Load_Sample();
			return;
		}
		// Internal storage lists the folders in the files directory, which Save_Sample creates one
		// per saved sample.
		if (SD == false) {
			final List<String> listitems = new ArrayList<String>();
			final File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();
			// listFiles returns null for an unreadable directory, which would throw here.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					listitems.add(file.getName());
				}
			}
			Collections.sort(listitems, new Comparator<String>() {

				@Override
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});

			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = convertView;
					if (v == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.list_item, null);
					}
					((TextView) v).setText(listitems.get(position));
					((TextView) v)
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.icon_sample, 0, 0, 0);
					return v;
				}
			};
			((TextView) dl.findViewById(R.id.dialog_load_empty))
					.setVisibility((adapter.isEmpty()) ? View.VISIBLE : View.GONE);
			list.setVisibility((adapter.isEmpty()) ? View.GONE : View.VISIBLE);

			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Loading copies every file in the chosen folder into the files directory
					// root, overwriting the current sample files of the same names, then reloads
					// the sound slots from them.
					String path = getApplicationContext().getFilesDir().getAbsolutePath()
							+ "/"
							+ listitems.get(position);
					File dir = new File(path);
					File[] files = dir.listFiles();
					// copy the stored sample's files back into the app's files directory
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (file.isDirectory() == false) {
							copyfile(path + "/"
									+ file.getName(), getApplicationContext().getFilesDir()
									.getAbsolutePath()
									+ "/" + file.getName());
						}
					}
					// Switches the radio pair to sampler mode to match instrument 10.
					mRadio1.toggle();
					instrument = 10;
					dl.dismiss();
					Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
					new load().execute();
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {

						@Override
						public void onStart() {
							super.onStart();
							if (set_window)
								this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							else
								this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text))
							.setText("Delete " + listitems.get(position) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon))
							.setImageResource(R.drawable.warning);
					((Button) dl1.findViewById(R.id.dialog_box_yes))
							.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Files go first because File.delete refuses a non-empty directory.
							String path = getApplicationContext().getFilesDir().getAbsolutePath()
									+ "/"
									+ listitems.get(position);
							File dir = new File(path);
							File[] files = dir.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								file.delete();
							}
							dir.delete();
							listitems.remove(position);
							adapter.notifyDataSetChanged();
							dl1.dismiss();
							Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							((TextView) dl.findViewById(R.id.dialog_load_empty))
									.setVisibility((adapter.isEmpty()) ? View.VISIBLE : View.GONE);
							list.setVisibility((adapter.isEmpty()) ? View.GONE : View.VISIBLE);
						}
					});
					((Button) dl1.findViewById(R.id.dialog_box_no))
							.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dl1.dismiss();
						}
					});
					return true;
				}
			});
		} else {
			final List<String> listitems = new ArrayList<String>();
			// The first SD listing starts at the storage root; "../" appears only below it.
			if (path.equals("")) {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}
			if (!path.equals(Environment.getExternalStorageDirectory()
					.getAbsolutePath()))
				listitems.add("../");
			File f = new File(path);
			File[] files = f.listFiles();

			// If listFiles returned null, files.length throws and the handler unticks the box,
			// clears SD and rebuilds on internal storage.
			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Folders ending in .smp are samples and are listed without a slash; other
					// folders appear as "/name" entries to browse into.
					if (file.isDirectory()
							&& !file.getName().toLowerCase().endsWith(".smp"))
						listitems.add("/" + file.getName());
				}
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory() && file.getName()
							.toLowerCase().endsWith(".smp"))
						listitems.add(file.getName());

					if (!file.isDirectory()) {
						if (file.getName().toLowerCase().endsWith(".wav")
								|| file.getName().toLowerCase().endsWith(".mp3")
								|| file.getName().toLowerCase().endsWith(".ogg")) {
							listitems.add(file.getName());
						}
					}
				}
				Collections.sort(listitems, new Comparator<String>() {

					@Override
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}
				});
			} catch (Exception e) {
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false);
				SD = false;
				Load_Sample();
				return;
			}
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = convertView;
					if (v == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.list_item, null);
					}
					((TextView) v).setText(listitems.get(position));

					// Icons follow the entry form: "../" back, "/name" folder, audio files and
					// .smp folders sample.
					if (listitems.get(position).startsWith("../"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".mp3"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".wav"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".ogg"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".smp"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					return v;
				}
			};

			((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility((adapter.isEmpty()) ? 
					View.VISIBLE : View.GONE);
			list.setVisibility((adapter.isEmpty()) ? View.GONE : View.VISIBLE);
			
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Going up removes the last segment of path; a listing failure here only
					// prints a trace and leaves the rebuilt list as it is.
					if (listitems.get(position).startsWith("../")) {
						// go up one directory
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment
								.getExternalStorageDirectory().getAbsolutePath()))
							listitems.add("../");
						final File f = new File(path);

						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& !file.getName().toLowerCase().endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& file.getName().toLowerCase().endsWith(".smp"))
									listitems.add(file.getName());
								if (!file.isDirectory()) {
									if (file.getName().toLowerCase().endsWith(
											".wav")
											|| file.getName().toLowerCase().endsWith(
											".mp3")
											|| file.getName().toLowerCase().endsWith(
											".ogg")) {
										listitems.add(file.getName());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {

							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
					} else if (listitems.get(position).startsWith("/")) {
						// enter the selected subdirectory
						path += listitems.get(position);
						listitems.clear();
						// "../" is always added because every subfolder lies below the root.
						listitems.add("../");
						File f = new File(path);
						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& !file.getName().toLowerCase().endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& file.getName().toLowerCase().endsWith(".smp"))
									listitems.add(file.getName());
								if (!file.isDirectory()) {
									if (file.getName().toLowerCase().endsWith(
											".wav")
											|| file.getName().toLowerCase().endsWith(
											".mp3")
											|| file.getName().toLowerCase().endsWith(
											".ogg")) {
										listitems.add(file.getName());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {

							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
						// Scrolls the new listing back to the top.
						if (list.getCount() != 0)
							list.setSelectionFromTop(0, 0);
					} else {
						File file = new File(path + "/"
								+ listitems.get(position));
						// reject samples of 256 KB or more; for an .smp folder its sample.wav is measured
						if ((file.isDirectory() ? new File(file, "sample.wav") : file).length() > 0x3ffff) {
							Show_Info(myPiano.this, "Sample too big", false);
						} else {
							// An .smp folder supplies its three variant files; a single audio file
							// is copied under all three names, so every slot plays it.
							if (listitems.get(position).toLowerCase().endsWith(".smp")) {
								copyfile(path + "/" + listitems.get(position)
										+ "/sample.wav", getApplicationContext().getFilesDir()
										+ "/sample.wav");
								copyfile(path + "/" + listitems.get(position)
										+ "/rsample.wav", getApplicationContext().getFilesDir()
										+ "/rsample.wav");
								copyfile(path + "/" + listitems.get(position)
										+ "/esample.wav", getApplicationContext().getFilesDir()
										+ "/esample.wav");
							} else {
								copyfile(path + "/" + listitems.get(position),
										getApplicationContext().getFilesDir()
												+ "/sample.wav");
								copyfile(path + "/" + listitems.get(position),
										getApplicationContext().getFilesDir()
												+ "/rsample.wav");
								copyfile(path + "/" + listitems.get(position),
										getApplicationContext().getFilesDir()
												+ "/esample.wav");
							}
							// Switches to sampler mode and reloads the slots from the copied
							// files.
							mRadio1.toggle();
							instrument = 10;
							dl.dismiss();
							Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
							new load().execute();
						}
					}
				}
			});

			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Long click deletes only .smp folders and audio files; folders and "../" get
					// a message instead.
					if (listitems.get(position).toLowerCase().endsWith(".smp")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {

							@Override
							public void onStart() {
								super.onStart();
								if (set_window)
									this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								else
									this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text))
								.setText("Delete " + listitems.get(position) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon))
								.setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes))
								.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removes the sample folder's files first, then the folder.
								File dir = new File(path + "/"
										+ listitems.get(position));
								File[] files = dir.listFiles();
								for (int i = 0; i < files.length; i++) {
									File file = files[i];
									file.delete();
								}
								dir.delete();
								listitems.remove(position);
								adapter.notifyDataSetChanged();
								list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
								dl1.dismiss();
								Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no))
								.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								dl1.dismiss();
							}
						});
					} else if (listitems.get(position).toLowerCase().endsWith(".wav")
							|| listitems.get(position).toLowerCase().endsWith(".mp3")
							|| listitems.get(position).toLowerCase().endsWith(".ogg")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {

							@Override
							public void onStart() {
								super.onStart();
								if (set_window)
									this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								else
									this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text))
								.setText("Delete " + listitems.get(position) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon))
								.setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).
								setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A single audio file is deleted directly.
								File dir = new File(path + "/"
										+ listitems.get(position));
								dir.delete();
								listitems.remove(position);
								adapter.notifyDataSetChanged();
								list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
								dl1.dismiss();
								Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no))
								.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								dl1.dismiss();
							}
						});
					} else {
						Show_Info(myPiano.this, "Cannot delete this", false);
					}
					return true;
				}
			});
		}

		((Button) dl.findViewById(R.id.dialog_load_cancel))
				.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
			}
		});

		((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
				.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				SD = ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
						.isChecked();
				Load_Sample();
			}
		});
	}

	
	// Track files hold only long[] and float[] arrays; no other class is read from them.
	private static ObjectInputStream openTrackStream(InputStream is) throws IOException
	{
		return new ObjectInputStream(is)
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				if (!name.equals("[J") && !name.equals("[F"))
					throw new InvalidClassException(name, "Unexpected class in track file");
				return super.resolveClass(desc);
			}
		};
	}

	
	
	// Shows the track loading dialog: lists saved tracks from internal storage or the SD card,
	// browses folders, loads a chosen track and deletes one on long click.
	public void Load_Track()
	{
		// Same build-or-reuse pattern as Load_Sample, with the title set to "Load track".
		if (dl == null)
		{
			dl = new Dialog(this, R.style.myDialog)
			{
				public void onStart()
				{
					super.onStart();
					
					if (set_window)getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					
					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
					this.setContentView(R.layout.load_dialog);
					
					if (SD)((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);
					
					setback(dl, 0);
	          	}
	        };
	        dl.show();
	        ((TextView)dl.findViewById(R.id.dialog_load_title)).setText("Load track");

		} else if (!dl.isShowing())
		{
			dl = null;
			Load_Track();
			return;
		}
		
		if (!this.SD)
		{
			final List<String> listitems = new ArrayList<String>();
			
			File f = this.getApplicationContext().getFilesDir();
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++){
				File file = files[i];
				if(!file.isDirectory())
				if(file.getName().toLowerCase().endsWith(".trk"))listitems.add(file.getName());
			}
			Collections.sort(listitems,new Comparator<String>()
		  	{
		  	@Override
		    public int compare(String s1, String s2)
		    {
		    	return s1.compareToIgnoreCase(s2);
		    }
		  	});
		
			final ListView list = (ListView)dl.findViewById(R.id.dialog_load_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,listitems)
				{
					public View getView(int position, View convertView, ViewGroup parent)
					{
						View view = convertView;
						if (view == null)
						{
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							view = inflater.inflate(R.layout.list_item, null);
						}
						((TextView)view).setText(listitems.get(position));
						((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
						return view;
					}
				};
		    list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
		    ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
		
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Reads the four arrays in the order Save_Track writes them; openTrackStream
					// rejects any other class. Each assignment replaces a field array, so a loaded
					// track brings its own array lengths.
					try (InputStream is = openFileInput(listitems.get(position)))
					{
			    		ObjectInputStream ois = openTrackStream(is);
			    		Track_Time = (long[]) ois.readObject();
			    		Track_TimeOff = (long[]) ois.readObject();
			    		Track_Note = (float[]) ois.readObject();
			    		Track_Volume = (float[]) ois.readObject();
			    		ois.close();
				    	
			    		Button_Play.setImageResource(R.drawable.play_icon);
			    		
			    		if (RecCnt.getVisibility() == View.GONE)swap(VolumeCnt);
			    		
				    	Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
						dl.dismiss();
					}catch (Exception e) {Show_Info(myPiano.this, "Load failed", true);}
				}
			});
		
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	
    			dl1 = new Dialog(myPiano.this, R.style.myDialog)
    			{
    	            
    	            public void onStart()
    	            {
    	                super.onStart();
    					
    					if (set_window)getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    					else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
    					
    					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	        		this.setContentView(R.layout.box_dialog);
    	        		
    	        		setback(dl1, 2);
    	            }
    	        };
    	        dl1.show();
    	        ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(position)+"?");
    	        ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
    	
    	        ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
    	        	public void onClick(View v) {
    		       
    	        		// Deletes the single .trk file.
    	        		File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(position));
    	        		directory.delete();
    	        		// The int position calls remove(index) rather than remove(Object), which drops
    	        		// the row at the pressed position.
    	        		listitems.remove(position);
    	        		adapter.notifyDataSetChanged();
    	    	    
    		        dl1.dismiss();
    		        Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
    		        
    		        list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    			    ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    	        	}
    	        });
    		
    	        ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
    	        	public void onClick(View v) {
    		        dl1.dismiss();
    	        	}
    	        });
    			
    			return true;}
    		});
			
		} else
		{
			final List<String> listitems = new ArrayList<String>();
			if (this.path.equals(""))this.path = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			if (!this.path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))listitems.add("../");
			
			File f = new File(this.path);
			File[] files = f.listFiles();
			try
			{
				for (int i = 0; i < files.length; i++)
				{
					File file = files[i];
					if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp"))listitems.add("/" + file.getName());
				}
			 
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (!file.isDirectory())
					if (file.getName().toLowerCase().endsWith(".trk"))listitems.add(file.getName());
				}
				
			  	Collections.sort(listitems,new Comparator<String>()
			  	{
			  	@Override
			    public int compare(String s1, String s2)
			    {
			    	return s1.compareToIgnoreCase(s2);
			    }
			  	});
			  	
		  	}catch(Exception e) {Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT); ((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false); this.SD = false; Load_Track(); return;}
			
			final ListView list = (ListView)dl.findViewById(R.id.dialog_load_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,listitems)
				{
					public View getView(int position, View convertView, ViewGroup parent)
					{
						View view = convertView;
						if (view == null)
						{
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							view = inflater.inflate(R.layout.list_item, null);
						}
						((TextView)view).setText(listitems.get(position));
						if (listitems.get(position).startsWith("../"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
						if (listitems.get(position).startsWith("/"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
						if (listitems.get(position).toLowerCase().endsWith(".trk"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
						return view;
					}
				};
		    list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
		    ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
		
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (listitems.get(position).startsWith("../"))
					{
					myPiano.this.path = myPiano.this.path.substring(0, myPiano.this.path.lastIndexOf("/"));
					
					listitems.clear();
					if (!myPiano.this.path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))listitems.add("../");
					
					File f = new File(myPiano.this.path);
			          try
			          {
			        	  File[] files = f.listFiles();
			        	  for (int i = 0; i < files.length; i++)
			        	  {
			        		  File file = files[i];
			        		  if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp"))listitems.add("/" + file.getName());
			        	  }
			            
			              for (int i = 0; i < files.length; i++) {
			                  File file = files[i];
			                  if (!file.isDirectory())
			                      if (file.getName().toLowerCase().endsWith(".trk"))
			                          listitems.add(file.getName());
			              }
			              
			          } catch (Exception e) {e.printStackTrace();}
					
			          Collections.sort(listitems,new Comparator<String>()
			            {
			            @Override
			            public int compare(String s1, String s2)
			            {
			            	return s1.compareToIgnoreCase(s2);
			            }
			            });
			          adapter.notifyDataSetChanged();

					} else if (listitems.get(position).startsWith("/"))
					{
						myPiano.this.path += listitems.get(position);
						listitems.clear();
						listitems.add("../");
						  
						File f = new File(myPiano.this.path);
						try
						{
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++)
							{
								File file = files[i];
								if(file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp"))listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory())
									if (file.getName().toLowerCase().endsWith(".trk"))listitems.add(file.getName());
							}
						} catch (Exception e) {e.printStackTrace();}
					    
					    Collections.sort(listitems,new Comparator<String>()
						{
						@Override
						public int compare(String s1, String s2)
						{
							return s1.compareToIgnoreCase(s2);
						}
						});
					    adapter.notifyDataSetChanged();

					    if(list.getCount() != 0)
					    list.setSelectionFromTop(0, 0);

					} else
					{
						File f = new File(myPiano.this.path + "/"+ listitems.get(position));
						// SD track files over 48000 bytes are refused before reading.
						if (f.length() > (60*1)*(800/1))
						{
							Show_Info(myPiano.this, "Invalid track file", false);
							return;
						}
						File f1 = new File(myPiano.this.path + "/"+ listitems.get(position));
						try (InputStream is = new FileInputStream(f1))
						{
				    		ObjectInputStream ois = openTrackStream(is);
				    		Track_Time = (long[]) ois.readObject();
				    		Track_TimeOff = (long[]) ois.readObject();
				    		Track_Note = (float[]) ois.readObject();
				    		Track_Volume = (float[]) ois.readObject();
				    		ois.close();
					    	
				    		Button_Play.setImageResource(R.drawable.play_icon);
				    		
				    		if (RecCnt.getVisibility() == View.GONE)swap(VolumeCnt);
				    		
					    	Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
							dl.dismiss();
						}catch (Exception e) {Show_Info(myPiano.this, "Load failed", true);}
					}
				}
			});
			
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    				
    				if (listitems.get(position).toLowerCase().endsWith(".trk"))
    				{
	    			dl1 = new Dialog(myPiano.this, R.style.myDialog)
	    			{
	    	            
	    	            public void onStart()
	    	            {
	    	                super.onStart();
	    					
	    					if (set_window)getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	    					else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
	    					
	    					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	        		this.setContentView(R.layout.box_dialog);
	    	        		
	    	        		setback(dl1, 2);
	    	            }	    	      
	    	        };
	    	        dl1.show();
	    	        ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(position)+"?");
	    	        ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
	    	
	    	        ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
	    	        	public void onClick(View v) {
	    		       
	    	        		File directory = new File(myPiano.this.path+"/"+ listitems.get(position));
	    	        		directory.delete();
	    	        		listitems.remove(position);
	    	        		adapter.notifyDataSetChanged();	    	        			    	    
	    	        		list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	    	        		
	    		        dl1.dismiss();
	    		        Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
	    	        	}
	    	        });
	    		
	    	        ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
	    	        	public void onClick(View v) {
	    		        dl1.dismiss();
	    	        	}
	    	        });
    			} else Show_Info(myPiano.this, "Cannot delete this", false);
    			
    			return true;}
    		});
		}
		
		((Button)dl.findViewById(R.id.dialog_load_cancel)).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
	        dl.dismiss();
        	}
        });
		
		((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		SD = ((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
        		Load_Track();
        	}
        });
	}


    // Shows the dialog for picking a MIDI file from internal storage or the SD card.
    public void Load_MIDI() {
        // Same build-or-reuse pattern for .mid files; choosing one hands the path to Import_MIDI.
        if (dl == null) {
            dl = new Dialog(this,R.style.myDialog) {
                public void onStart() {
                    super.onStart();
                    if (set_window) getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    setContentView(R.layout.load_dialog);
                    if (SD) ((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);
                    setback(dl,0);
                }
            };
            dl.show();
            ((TextView)dl.findViewById(R.id.dialog_load_title)).setText("Load MIDI");

        } else if (!dl.isShowing()) {
            dl=null;
            Load_MIDI();
            return;
        }

        if (!SD) {

            final List<String> listitems = new ArrayList<>();

            File f = getApplicationContext().getFilesDir();
            File[] files = f.listFiles();

            for (File file : files) {
                // The non-short-circuit | evaluates both sides; directories and non-.mid files are
                // skipped.
                if (file.isDirectory() | !file.getName().toLowerCase().endsWith(".mid")) continue;
                listitems.add(file.getName());
            }

            Collections.sort(listitems, new Comparator<String>(){
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }});

            final ListView list = dl.findViewById(R.id.dialog_load_list);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,listitems) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.list_item,null);
                    }
                    ((TextView)view).setText(listitems.get(position));
                    ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
                    return view;
                }
            };

            list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ?
                    View.VISIBLE : View.GONE);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismissing first lets Import_MIDI replace dl with its tracks dialog.
                    dl.dismiss();
                    Import_MIDI(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(position));
                }
            });

            list.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    dl1 = new Dialog(myPiano.this,R.style.myDialog) {
                        public void onStart() {
                            super.onStart();
                            if (set_window) getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
                            requestWindowFeature(Window.FEATURE_NO_TITLE);
                            setContentView(R.layout.box_dialog);
                            setback(dl1,2);
                        }
                    };

                    dl1.show();
                    ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(position)+"?");
                    ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);

                    ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(position));
                            directory.delete();

                            listitems.remove(position);
                            adapter.notifyDataSetChanged();
                            dl1.dismiss();
                            Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
                            list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
                            ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ?
                                    View.VISIBLE : View.GONE);
                        }
                    });

                    ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dl1.dismiss();
                        }
                    });

                    return true;
                }

            });

        } else {

			List<String> listitems = new ArrayList<>();
			if (path.equals("")) path=Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");

            File f = new File(path);
			File[] files = f.listFiles();

            try{
                for (File file : files) {
                    if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")) listitems.add("/"+file.getName());
                }
				
				for (File file : files) {
					if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".mid")) listitems.add(file.getName());
				}
				
                Collections.sort(listitems,new Comparator<String>() {
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}});
				
            }catch (Exception e){
                Show_Toast(getApplicationContext(),"No SD card inserted",Toast.LENGTH_SHORT);
                ((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false);
                SD=false;
                Load_MIDI();
                return;
            }

            final ListView list = (ListView)dl.findViewById(R.id.dialog_load_list);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,listitems) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.list_item,null);
                    }
                    ((TextView)view).setText(listitems.get(position));
                    if (listitems.get(position).startsWith("../")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
						if (listitems.get(position).startsWith("/")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0,
                                0, 0);
						if (listitems.get(position).toLowerCase().endsWith(".mid")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0,
                                0);
                    return view;
                }
            };
			
            list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ?
                    View.VISIBLE : View.GONE);
            list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listitems.get(position).startsWith("../")){
						path=path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
							
						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
                                listitems.add("../");
							
						File f = new File(path);
						try{
							File[] files = f.listFiles();
                            for (File file : files) {
                                if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")) listitems.add("/" + file.getName());
                            }
                            for (File file : files) {
                                if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".mid")) listitems.add(file.getName());
                            }
						}catch (Exception e){
							e.printStackTrace();
						}

                        Collections.sort(listitems, new Comparator<String>() {
                            public int compare(String s1, String s2) {
                                return s1.compareToIgnoreCase(s2);
                            }
                        });
						adapter.notifyDataSetChanged();
					} else if (listitems.get(position).startsWith("/")) {
						path+=listitems.get(position);
						listitems.clear();
						listitems.add("../");
						
						File f = new File(path);
						try{
							File[] files = f.listFiles();
                            for (File file : files) {
                                if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")) listitems.add("/" + file.getName());
                            }
                            for (File file : files) {
                                if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".mid")) listitems.add(file.getName());
                            }
						}catch (Exception e){
							e.printStackTrace();
						}

                        Collections.sort(listitems, new Comparator<String>() {
                            public int compare(String s1, String s2) {
                                return s1.compareToIgnoreCase(s2);
                            }
                        });
                        adapter.notifyDataSetChanged();
						if (list.getCount() != 0) list.setSelectionFromTop(0,0);
					} else {
						File f = new File(path+"/"+listitems.get(position));
						// MIDI files over 131070 bytes are refused.
						if (f.length() > (2 * 0x10000)-2) {
                            Show_Info(myPiano.this, "MIDI too big", false);
                        } else {
                            dl.dismiss();
							Import_MIDI(path+"/"+listitems.get(position));
						}
					}
                }
            });
			
			list.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listitems.get(position).toLowerCase().endsWith(".mid")) {
                        dl1 = new Dialog(myPiano.this,R.style.myDialog) {
                            public void onStart() {
                                super.onStart();
                                if (set_window) getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
                                requestWindowFeature(Window.FEATURE_NO_TITLE);
                                setContentView(R.layout.box_dialog);
                                setback(dl1,2);
                            }
                        };

                        dl1.show();
                        ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(position)+"?");
                        ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);

                        ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                File directory = new File(path+"/"+listitems.get(position));
                                directory.delete();

                                listitems.remove(position);
                                adapter.notifyDataSetChanged();
                                list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                                dl1.dismiss();
                                Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
                            }
                        });

                        ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                dl1.dismiss();
                            }
                        });
                    } else Show_Info(myPiano.this,"Cannot delete this",false);
                    return true;
                }

            });
        }

        ((Button)dl.findViewById(R.id.dialog_load_cancel)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dl.dismiss();
            }
        });

        ((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SD=((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
                Load_MIDI();
            }
        });

    }

	/**
	 * Save dialog for samples: lists existing sample folders, lets the user pick or type a name,
	 * and on Save copies every .wav in the files directory into a folder named with an .smp
	 * suffix, internally or under path.
	 */
	public void Save_Sample()
	{
		if (dl == null)
		{
			/***SHOW UP DIALOG SAVE ANIMATION****************************************************************************************************************************/
			dl = new Dialog(this, R.style.myDialog) {
				public void onStart ()
				{				
					super.onStart();
					if (set_window) {getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;} else {getWindow().getAttributes().windowAnimations = R.style.NoAnimation;}
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.save_dialog);
					/***SET DEFAULT CHECKBOX**************************************************************************************************************************/
					if (SD) {((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);}
					setback(dl, 0);
				}
			};
		dl.show();
		/***QUICKLY SAVE SAMPLE ON KEYBOARD ENTER*******************************************************************************************************************/
		final EditText inputBox1 = (EditText)dl.findViewById(R.id.dialog_save_filename);
		final Button bOk = (Button)dl.findViewById(R.id.dialog_save_save);
		inputBox1.setOnEditorActionListener(new EditText.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{											
					// Enter pressed in the name field hides the keyboard and clicks Save;
					// returning false leaves the default editor handling in place.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
					{
//						hide keyboard
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
						bOk.performClick();
					}
					return false;				
				}
			});
		}
		else
		{	
			if (!dl.isShowing())
			{
				dl = null;
				Save_Sample();
				return;			
			}
		}
		if (!SD)
		{				
			/*SHOW ALL FOLDERS (EXCEPT SUBFOLDERS)*******************************************************************************************************************/
			final List<String> listitems = new ArrayList<String>();
			// Internal storage shows only the sample folders created by earlier saves.
			File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();
//			get all folders
			for (File file : files)
			{				
		        if (file.isDirectory())
				{
					listitems.add(file.getName());
				}
			}
//			order all folders by name			
			Collections.sort(listitems, new Comparator<String>() {public int compare(String s1, String s2) {return s1.compareToIgnoreCase(s2);}});
			
			final ListView list = (ListView)dl.findViewById(R.id.dialog_save_list);
			
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {public View getView(final int position, View convertView, ViewGroup parent)
			{				
				View view = convertView;
				if (view == null) {	LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); view = vi.inflate(R.layout.list_item, null);}
			    ((TextView)view).setText(listitems.get(position));			    
			    ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);		    
			    return view;
			}}; 
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE); list.setAdapter(adapter);
			
			/***SET CLICK LISTENER (FILL IN FILENAME TEXTBOX)********************************************************************************************************/
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
	            // Tapping a name fills the field, so saving again overwrites after confirmation.
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(position));
				}
			});
			
			/***SET LONGCLICK LISTENER (DELETE FOLDER)***************************************************************************************************************/
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
	            	dl1 = new Dialog(myPiano.this, R.style.myDialog) {
    					public void onStart ()
    					{				
    						super.onStart();
    						if (set_window) {getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;} else {getWindow().getAttributes().windowAnimations = R.style.NoAnimation;}
    						requestWindowFeature(Window.FEATURE_NO_TITLE);
    						setContentView(R.layout.box_dialog);
    						setback(dl1, 2);
    					}
    	            };
    	            dl1.show();
    				((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(position) + "?");
    				((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);    				
    				((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener()
    				{
    					@Override
    					public void onClick(View v)
    					{						
    						// Deletes the folder's files first, since File.delete refuses a
    						// non-empty directory.
    						File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + listitems.get(position));									
    						File[] files = directory.listFiles();
    						for (int i = 0; i < files.length; i++)
							{
								File file = files[i];
								file.delete();
							}				
    						directory.delete();
    						listitems.remove(position); adapter.notifyDataSetChanged();
    						dl1.dismiss();
    						Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
    						list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    					}
    				});
    				((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener()
    				{
    					@Override
    					public void onClick(View v)
    					{
    						dl1.dismiss();
    					}
    				});
	                return true;
	            }
	        });
		}
		else
		{
			/*SHOW ALL FOLDERS(EXCEPT SUBFOLDERS)/SAMPLES*************************************************************************************************************/
			final List<String> listitems = new ArrayList<String>();
			File[] files;
			if (path.equals("")) {path = Environment.getExternalStorageDirectory().getAbsolutePath();}
			// Same browsing rules as the load dialogs: "../" only below the storage root, folders
			// as "/name", .smp folders listed plainly.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {listitems.add("../");}
			File f = new File(path);
			files = f.listFiles();
			try
			{
//				get all folders
				for (int i = 0; i < files.length; i++)
				{
					File file = files[i];
					if (file.isDirectory())
					{	
						if (!file.getName().toLowerCase().endsWith(".smp"))
						{
							listitems.add("/" + file.getName());
						}
					}
				}
//				get all samples
				for (int i = 0; i < files.length; i++)
				{
					File file = files[i];
					if (file.isDirectory())
					{	
						if (file.getName().toLowerCase().endsWith(".smp"))
						{
							listitems.add(file.getName());
						}
					}
				}
//				order all folders/samples by name
				Collections.sort(listitems, new Comparator<String>() {public int compare(String s1, String s2) {return s1.compareToIgnoreCase(s2);}});
			}
			catch (Exception e) {Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT); ((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false); SD = false; Save_Sample(); return;}
			final ListView list = (ListView)dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {public View getView(final int position, View convertView, ViewGroup parent)
			{				
			    View view = convertView;
			    if (view == null) {LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); view = vi.inflate(R.layout.list_item, null);}
			    ((TextView)view).setText(listitems.get(position));			    
			    if (listitems.get(position).startsWith("../")) {((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);}
			    if (listitems.get(position).startsWith("/")) {((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);}
			    if (listitems.get(position).toLowerCase().endsWith(".smp")) {((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);}
			    return view;
			}}; 
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE); list.setAdapter(adapter);
			
			/***SET CLICK LISTENER (FILL IN FILENAME TEXTBOX)********************************************************************************************************/
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
	            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
				{
					if (listitems.get(position).startsWith("../"))
					{
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();						
						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {listitems.add("../");}
						File f = new File(path);
						try
						{
//							get all folders
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++)
							{
								File file = files[i];
								if (file.isDirectory())
								{	
									if (!file.getName().toLowerCase().endsWith(".smp"))
									{
										listitems.add("/" + file.getName());
									}
								}
							}
//							get all samples
							for (int i = 0; i < files.length; i++)
							{
								File file = files[i];
								if (file.isDirectory())
								{	
									if (file.getName().toLowerCase().endsWith(".smp"))
									{
										listitems.add(file.getName());
									}
								}
							}
						}
						catch (Exception e) {e.printStackTrace();}
						Collections.sort(listitems, new Comparator<String>() {public int compare(String s1, String s2) {return s1.compareToIgnoreCase(s2);}});
						adapter.notifyDataSetChanged();
					}
					else if (listitems.get(position).startsWith("/"))
					{
						path += listitems.get(position);
						listitems.clear();
						listitems.add("../");
						File f = new File(path);
						try
						{
//							get all folders
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++)
							{
								File file = files[i];
								if (file.isDirectory())
								{	
									if (!file.getName().toLowerCase().endsWith(".smp"))
									{
										listitems.add("/" + file.getName());
									}
								}
							}
//							get all samples
							for (int i = 0; i < files.length; i++)
							{
								File file = files[i];
								if (file.isDirectory())
								{	
									if (file.getName().toLowerCase().endsWith(".smp"))
									{
										listitems.add(file.getName());
									}
								}
							}
						}
						catch (Exception e) {e.printStackTrace();}
						Collections.sort(listitems, new Comparator<String>() {public int compare(String s1, String s2) {return s1.compareToIgnoreCase(s2);}});
						adapter.notifyDataSetChanged();
						if(list.getCount() != 0) {list.setSelectionFromTop(0, 0);}
					}
					else
					{
						((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(position));
					}
				}
			});
			
			/***SET LONGCLICK LISTENER (DELETE SAMPLE)***************************************************************************************************************/
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
	            	if (listitems.get(position).toLowerCase().endsWith(".smp"))
	            	{
		            	dl1 = new Dialog(myPiano.this, R.style.myDialog) {
	    					public void onStart ()
	    					{				
	    						super.onStart();
	    						if (set_window) {getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;} else {getWindow().getAttributes().windowAnimations = R.style.NoAnimation;}
	    						requestWindowFeature(Window.FEATURE_NO_TITLE);
	    						setContentView(R.layout.box_dialog);
	    						setback(dl1, 2);
	    					}
	    	            };
	    	            dl1.show();
	    				((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(position) + "?");
	    				((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);    				
	    				((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener()
	    				{
	    					@Override
	    					public void onClick(View v)
	    					{						
	    						File directory = new File(path + "/" + listitems.get(position));									
	    						File[] files = directory.listFiles();
	    						for (int i = 0; i < files.length; i++)
								{
									File file = files[i];
									file.delete();
								}				
	    						directory.delete();
	    						listitems.remove(position); adapter.notifyDataSetChanged();
	    						list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	    						dl1.dismiss();
	    						Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
	    					}
	    				});
	    				((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener()
	    				{
	    					@Override
	    					public void onClick(View v)
	    					{
	    						dl1.dismiss();
	    					}
	    				});
	            	}
	            	else {Show_Info(myPiano.this, "Cannot delete this", false);}
	                return true;
	            }
	        });
		}
		
		/***CANCEL BUTTON****************************************************************************************************************************************/		
		((Button)dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dl.dismiss();
			}
		});
		
		/***SDCARD CHECKBOX LISTENER*****************************************************************************************************************************/
		((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SD = ((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
				Save_Sample();
			}
		});
		
		/***SAVE BUTTON******************************************************************************************************************************************/		
		((Button)dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String dirname = ((EditText)dl.findViewById(R.id.dialog_save_filename)).getText().toString();
				// Rejects an empty name, a name that is exactly one non-word character (matches
				// needs the whole string), and any slash or backslash: "?" fails while "a?"
				// passes.
				if (dirname.length() == 0 || dirname.matches("\\W") || dirname.contains("/") || dirname.contains("\\"))
				{
					Show_Info(myPiano.this, "Invalid filename", false);
				}
				else
				{
//					set filename
					if (!dirname.toLowerCase().endsWith(".smp")) {dirname += ".smp";}
					// Kept in the field so the overwrite dialog's listener can rebuild the target.
					filename = dirname;
					File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + dirname);
					if (SD) {directory = new File(path + "/" + dirname);}
//					check if no samples recorded
					File f = getApplicationContext().getFilesDir();
				    // Any .wav in the files directory counts as a recorded sample.
				    File[] files = f.listFiles();									
					boolean NoFiles = true;
					for (int i = 0; i < files.length; i++)
					{
						File file = files[i];
						if (!file.isDirectory() & file.getName().toLowerCase().endsWith(".wav"))
						{
							NoFiles = false;
							break;
						}
					}
					if (NoFiles)
					{
						Show_Info(myPiano.this, "No sample recorded yet", false);
						return;								
					}					
//					ask before overwriting an existing sample
					if (SD) {f = new File(path);}
				    files = f.listFiles();									
					for (int i = 0; i < files.length; i++)
					{
						File file = files[i];
						// A folder whose name matches ignoring case triggers the overwrite prompt;
						// its Yes rebuilds the target from filename and SD.
						if (file.isDirectory() & dirname.toLowerCase().equals(file.getName().toLowerCase()))
						{
							dl1 = new Dialog(myPiano.this, R.style.myDialog) {
        					public void onStart ()
        					{				
        						super.onStart();
        						if (set_window) {getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;} else {getWindow().getAttributes().windowAnimations = R.style.NoAnimation;}
        						requestWindowFeature(Window.FEATURE_NO_TITLE);
        						setContentView(R.layout.box_dialog);
        						setback(dl1, 2);
        					}
        	            };
        	            dl1.show();
        				((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Sample exists, overwrite?");
        				((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);    				
        				((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener()
        				{
        					@Override
        					public void onClick(View v)
        					{						
        						File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + filename);
        	    				if (SD) {directory = new File(path + "/" + filename);}
        						// mkdirs on an existing folder changes nothing; copies overwrite
        						// files of the same name.
        						directory.mkdirs();
        						File f = getApplicationContext().getFilesDir();
        					    File[] files = f.listFiles(); 									
        						for (int i = 0; i < files.length; i++)
            					{
            						File file = files[i];
            						if (!file.isDirectory() & file.getName().toLowerCase().endsWith(".wav"))
            						{
            							copyfile(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + file.getName(), directory.getAbsolutePath() + "/" + file.getName());
            						}
            					}
        						dl1.dismiss();
        						dl.dismiss();
        						Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
        					}
        				});
        				((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener()
        				{
        					@Override
        					public void onClick(View v)
        					{
        						dl1.dismiss();
        					}
        				});
								return;								
							}					
						}
//					copy the files...
					directory.mkdirs();										
					// Copies every .wav at the files root, which holds the three sample variants.
					f = getApplicationContext().getFilesDir();
				    files = f.listFiles();									
					for (int i = 0; i < files.length; i++)
					{
						File file = files[i];
						if (!file.isDirectory() & file.getName().toLowerCase().endsWith(".wav"))
						{
							copyfile(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + file.getName(), directory.getAbsolutePath() + "/" + file.getName());				
						}
					}
					dl.dismiss();
					Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
				}
			}		
		});
	}

	
	/**
	 * Save dialog for tracks: lists .trk files, asks before overwriting, and serializes the four
	 * Track_ arrays with ObjectOutputStream, in the order Load_Track reads them.
	 */
	public void Save_Track() {
		if (dl == null) {
				dl = new Dialog(this, R.style.myDialog){
					@Override public void onStart() {
							super.onStart();
							if (set_window) getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.save_dialog);
							if (SD) ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);
							setback(dl, 0);
					}
				};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_save_title)).setText("Save track");
			EditText inputBox1 = ((EditText) dl.findViewById(R.id.dialog_save_filename));
			final Button bOk = ((Button) dl.findViewById(R.id.dialog_save_save));
			inputBox1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					if (event != null) if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						bOk.performClick();
					}
					return false;
				}
			});
		} else if (!dl.isShowing()) {
			dl = null;
			Save_Track();
			return;
		}
		if (!SD) {
			List<String> listitems = new ArrayList<String>();
			File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if ((file.isDirectory() == false) & 
					file.getName().toLowerCase().endsWith(".trk")) listitems.add(file.getName());
				}
			Collections.sort(listitems, new Comparator<String>() {
				@Override public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});
			final ListView list = ((ListView) dl.findViewById(R.id.dialog_save_list));
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems){
				@Override	public View getView(int position, View convertView, ViewGroup parent) {
					View view = (View) convertView;
					if (view == null) {
						view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, null);
						}
					((TextView) view).setText(listitems.get(position));
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() == true? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty)).
				setVisibility(adapter.isEmpty() == true? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					((EditText) dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(position));
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog){
							@Override
							public void onStart() {
								super.onStart();
								if (set_window) {
									getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								}else {
									getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
								}
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(position)+"?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
					((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							File dirName = new File(getApplicationContext().getFilesDir().getAbsolutePath()+
									"/"+listitems.get(position));
							File[] files2 = dirName.listFiles();
							// a plain track file has no entries to delete first
							if (files2 != null) {
								for (int j = 0; j < files2.length; j++) {
									File file2 = files2[j];
									file2.delete();
								}
							}
							dirName.delete();
							listitems.remove(position);
							adapter.notifyDataSetChanged();
							dl1.dismiss();
							Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							list.setVisibility(adapter.isEmpty() == true? View.GONE : View.VISIBLE);
							((TextView) dl.findViewById(R.id.dialog_save_empty)).
								setVisibility(adapter.isEmpty() == true? View.VISIBLE : View.GONE);
						}
					});
					((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dl1.dismiss();
						}
					});
					return true;
				}
			});
		}
		else {
			List<String> listitems = new ArrayList<String>();
			if (path.equals(""))
					path = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");
			File f = new File(path);
			File[] files = f.listFiles();
			try {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if ((file.isDirectory() == true)&(!file.getName().toLowerCase().endsWith(".smp")))
					listitems.add("/" + file.getName());
				}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if ((file.isDirectory() == false) & file.getName().toLowerCase().endsWith(".trk"))
					listitems.add(file.getName());
				}
			Collections.sort(listitems, new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});
			}catch (Exception e) {
				Show_Toast(getApplicationContext(),"No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
				SD = false;
				Save_Track();
				return;
			}
			final ListView list = ((ListView) dl.findViewById(R.id.dialog_save_list));
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems){
				@Override	public View getView(int position, View convertView, ViewGroup parent) {
					View view = (View) convertView;
					if (view == null) view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.list_item, null);
					((TextView) view).setText(listitems.get(position));
					if (listitems.get(position).startsWith("../")) ((TextView) view).
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/")) ((TextView) view).
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".trk")) ((TextView) view).
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() == true? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty)).
				setVisibility(adapter.isEmpty() == true? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (listitems.get(position).startsWith("../")) {
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");
						File f = new File(path);
						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if ((file.isDirectory() == true)&(!file.getName().toLowerCase().endsWith(".smp")))
									listitems.add("/" + file.getName());
								}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if ((file.isDirectory() == false) & file.getName().toLowerCase().endsWith(".trk"))
									listitems.add(file.getName());
								}
						}catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {
							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
					} else if (listitems.get(position).startsWith("/")) {
						path = path+listitems.get(position);
						listitems.clear();
						listitems.add("../");
						File f = new File(path);
						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if ((file.isDirectory() == true)&(!file.getName().toLowerCase().endsWith(".smp")))
									listitems.add("/" + file.getName());
								}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if ((file.isDirectory() == false) & file.getName().toLowerCase().endsWith(".trk"))
									listitems.add(file.getName());
								}
						}catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {
							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
						if (list.getCount() != 0) list.setSelectionFromTop(0, 0);
					} else {
						((EditText) dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(position));
					}
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (listitems.get(position).toLowerCase().endsWith(".trk")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog){
								@Override
								public void onStart() {
									super.onStart();
									if (set_window) getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
									requestWindowFeature(Window.FEATURE_NO_TITLE);
									setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(position)+"?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Unlike the internal-storage delete, this deletes a single file.
								File dirName = new File(path+"/"+listitems.get(position));
								dirName.delete();
								listitems.remove(position);
								adapter.notifyDataSetChanged();
								list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
								dl1.dismiss();
								Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dl1.dismiss();
							}
						});
					} else Show_Info(myPiano.this,"Cannot delete this", false);
					return true;
				}
			});
		}
		((Button) dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SD = ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
				Save_Track();
			}
		});
		((Button) dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String dirname = ((EditText) dl.findViewById(R.id.dialog_save_filename)).
						getText().toString();
				// Same name rules as Save_Sample, written with non-short-circuit |.
				if ((dirname.length()==0)|(dirname.matches("\\W"))|(dirname.contains("/"))|(dirname.contains("\\"))) {
					Show_Info(myPiano.this,"Invalid filename", false);
				} else {
					String dirname1 = dirname;
					// Adds ".trk" unless the name already ends with it, ignoring case.
					if (!dirname.toLowerCase().endsWith(".trk")) dirname1 = dirname+".trk";
					filename = dirname1;
					File dirName = new File(getApplicationContext().getFilesDir().getAbsolutePath()+
								"/"+dirname1);
					if (SD)
						dirName = new File(path+"/"+dirname1);
					File f = new File(getApplicationContext().getFilesDir().getAbsolutePath());
					File[] files = f.listFiles();
					if (SD) f = new File(path);
					files = f.listFiles();
					// Requires a track; otherwise "No active track" is shown.
					if (Track_Time[0] != 0)
					{
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								// Only a plain file with the same name, ignoring case, triggers
								// the prompt.
								if ((file.isDirectory() == false) & dirname1.toLowerCase().equals(file.getName().toLowerCase())) {
									dl1 = new Dialog(myPiano.this, R.style.myDialog){
											@Override
											public void onStart() {
												super.onStart();
												if (set_window) {
													getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
												}else {
													getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
												}
												requestWindowFeature(Window.FEATURE_NO_TITLE);
												setContentView(R.layout.box_dialog);
												setback(dl1, 2);
											}
										};
									dl1.show();
									((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Track exists, overwrite?");
									((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
									((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											final File dirName = new File(getApplicationContext().getFilesDir().getAbsolutePath()+
													"/"+filename);
											if (SD) {
												File dirName2 = new File(path+"/"+filename);
												// Array order here must match the reads in
												// Load_Track.
												try (OutputStream os = new FileOutputStream(dirName2)) {
													ObjectOutputStream oos = new ObjectOutputStream(os);
													oos.writeObject(Track_Time);
													oos.writeObject(Track_TimeOff);
													oos.writeObject(Track_Note);
													oos.writeObject(Track_Volume);
													oos.close();
													dl1.dismiss();
													dl.dismiss();
													Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
												} catch (Exception e1) {
													Show_Info(myPiano.this,"Save failed", true);
												}
											} else try (OutputStream os = new FileOutputStream(dirName)) {
												ObjectOutputStream oos = new ObjectOutputStream(os);
												oos.writeObject(Track_Time);
												oos.writeObject(Track_TimeOff);
												oos.writeObject(Track_Note);
												oos.writeObject(Track_Volume);
												oos.close();
												dl1.dismiss();
												dl.dismiss();
												Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
											} catch (Exception e1) {
												Show_Info(myPiano.this,"Save failed", true);
											}
										}
									});
									((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dl1.dismiss();
										}
									});
									return;
								}
							}
							// No clash found, so the file is written directly.
							if (SD) {
								File dirName1 = new File(path+"/"+filename);
								try (OutputStream os = new FileOutputStream(dirName1)) {
									ObjectOutputStream oos = new ObjectOutputStream(os);
									oos.writeObject(Track_Time);
									oos.writeObject(Track_TimeOff);
									oos.writeObject(Track_Note);
									oos.writeObject(Track_Volume);
									oos.close();
									dl.dismiss();
									Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
								} catch (Exception e1) {
									Show_Info(myPiano.this,"Save failed", true);
								}
							}
							else try (OutputStream os = new FileOutputStream(dirName)) {
								ObjectOutputStream oos = new ObjectOutputStream(os);
								oos.writeObject(Track_Time);
								oos.writeObject(Track_TimeOff);
								oos.writeObject(Track_Note);
								oos.writeObject(Track_Volume);
								oos.close();
								dl.dismiss();
								Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
							} catch (Exception e1) {
								Show_Info(myPiano.this,"Save failed", true);
							}
					} else Show_Info(myPiano.this,"No active track", false);
				}
			}
		});
	}


	/**
	 * Save dialog for MIDI: lists .mid files, asks before overwriting, and writes through
	 * Export_MIDI.
	 */
	public void Save_MIDI() {
		if (dl == null) {
			dl = new Dialog(myPiano.this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					if (set_window) {
						getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					} else {
						getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					}
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.save_dialog);
					if (SD) {
						((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);
					}
					setback(dl, 0);
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_save_title)).setText("Save MIDI");
			final EditText inputBox1 = (EditText) dl.findViewById(R.id.dialog_save_filename);
			final Button bOk = (Button) dl.findViewById(R.id.dialog_save_save);
			inputBox1.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)// Enter key
					{
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						bOk.performClick();
					}
					return false;
				}
			});
		} else if (!dl.isShowing()) {
			dl = null;
			Save_MIDI();
			return;
		}
		if (!SD) // Save to private app directory
		{
			final List<String> listitems = new ArrayList<String>();
			File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();

			for (File file : files) {
				if (!file.isDirectory() & file.getName().toLowerCase(Locale.getDefault()).endsWith(".mid")) {
					listitems.add(file.getName());
				}
			}
			Collections.sort(listitems, new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});

			final ListView list = (ListView) dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}

					((TextView) view).setText(listitems.get(position));
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);

					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					((EditText) dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(position));
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {
						@Override
						public void onStart() {
							super.onStart();
							if (set_window) {
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							} else {
								getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
							}
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(position) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
					((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + listitems.get(position));
							directory.delete();
							listitems.remove(position);
							adapter.notifyDataSetChanged();
							dl1.dismiss();
							Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
							((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
						}
					});
					((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dl1.dismiss();
						}
					});
					return true;
				}
			});
		} else {
			final List<String> listitems = new ArrayList<String>();
			if (path.equals("")) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				listitems.add("../");
			}

			File f = new File(path);
			File[] files = f.listFiles();

			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory() && !file.getName().toLowerCase(Locale.getDefault()).endsWith(".smp")) {
						listitems.add("/" + file.getName());
					}
				}
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (!file.isDirectory() & file.getName().toLowerCase(Locale.getDefault()).endsWith(".mid")) {
						listitems.add(file.getName());
					}
				}
				Collections.sort(listitems, new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}
				});
			} catch (Exception e) // No SD card inserted
			{
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
				SD = false;
				Save_MIDI();
				return;
			}

			final ListView list = (ListView) dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}

					((TextView) view).setText(listitems.get(position));
					if (listitems.get(position).startsWith("../")) {
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
					}
					if (listitems.get(position).startsWith("/")) {
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
					}
					if (listitems.get(position).toLowerCase(Locale.getDefault()).endsWith(".mid")) {
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					}
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (listitems.get(position).startsWith("../")) {
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
							listitems.add("../");
						}

						File f = new File(path);

						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && !file.getName().toLowerCase(Locale.getDefault()).endsWith(".smp")) {
									listitems.add("/" + file.getName());
								}
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory() & file.getName().toLowerCase(Locale.getDefault()).endsWith(".mid")) {
									listitems.add(file.getName());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {
							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
					} else if (listitems.get(position).startsWith("/")) {
						path += listitems.get(position);
						listitems.clear();
						listitems.add("../");

						File f = new File(path);

						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && !file.getName().toLowerCase(Locale.getDefault()).endsWith(".smp")) {
									listitems.add("/" + file.getName());
								}
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory() & file.getName().toLowerCase(Locale.getDefault()).endsWith(".mid")) {
									listitems.add(file.getName());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {
							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
						if (list.getCount() != 0) {
							list.setSelectionFromTop(0, 0);
						}
					} else {
						((EditText) dl.findViewById(R.id.dialog_save_filename)).setText((listitems.get(position)));
					}
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					if (listitems.get(position).toLowerCase(Locale.getDefault()).endsWith(".mid")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {
							@Override
							public void onStart() {
								super.onStart();
								if (set_window) {
									getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								} else {
									getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
								}
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(position) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								File directory = new File(path + "/" + listitems.get(position));
								directory.delete();
								listitems.remove(position);
								adapter.notifyDataSetChanged();
								list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
								dl1.dismiss();
								Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dl1.dismiss();
							}
						});
					} else {
						Show_Info(myPiano.this, "Cannot delete this", false);
					}
					return true;
				}
			});
		}
		((Button) dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SD = ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
				Save_MIDI();
			}
		});
		((Button) dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String dirname = ((EditText) dl.findViewById(R.id.dialog_save_filename)).getText().toString();
				// Same name rules as the other save dialogs.
				if (dirname.length() == 0 | dirname.matches("\\W") | dirname.contains("/") | dirname.contains("\\")) {
					Show_Info(myPiano.this, "Invalid filename", false);
					return;
				}
				if (!dirname.toLowerCase(Locale.getDefault()).endsWith(".mid")) {
					dirname += ".mid";
				}
				filename = dirname;

				File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + dirname);
				if (SD) {
					directory = new File(path + "/" + dirname);
				}

				File f = new File(getApplicationContext().getFilesDir().getAbsolutePath());
				f.listFiles();
				// Requires a track; otherwise "No active track" is shown.
				if (Track_Time[0] != 0) {
					if (SD) {
						f = new File(path);
					}
					File[] files2 = f.listFiles();
					// Ask before overwriting an existing file
					for (int i = 0; i < files2.length; i++) {
						File file = files2[i];
						// A plain file with the same name, ignoring case, triggers the overwrite
						// prompt.
						if (!file.isDirectory() & dirname.toLowerCase(Locale.getDefault()).equals(file.getName().toLowerCase(Locale.getDefault()))) {
							dl1 = new Dialog(myPiano.this, R.style.myDialog) {
								@Override
								public void onStart() {
									super.onStart();
									if (set_window) {
										getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									} else {
										getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
									}
									requestWindowFeature(Window.FEATURE_NO_TITLE);
									setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
							dl1.show();
							((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("File exists, overwrite?");
							((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
							((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + filename);
									if (SD) {
										directory = new File(path + "/" + filename);
									}
									// Export_MIDI reports its own failures with a toast.
									Export_MIDI(directory.getAbsolutePath());
									dl1.dismiss();
									dl.dismiss();
									Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
								}
							});
							((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
							return;
						}
					}
					Export_MIDI(directory.getAbsolutePath());
					dl.dismiss();
					Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
				} else {
					Show_Info(myPiano.this, "No active track", false);
				}
			}
		});
	}


	/**
	 * Shown until accepted: Yes stores firstTime false with commit, which writes at once; No
	 * finishes the activity. Closing the box with back leaves the flag unchanged, so it returns on
	 * the next launch.
	 */
	private void Show_Disclaimer() {
		boolean firstTime = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("firstTime", true);
		if (firstTime) {
			dl1 = new Dialog(myPiano.this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.box_disclaimer);
				}
			};
			dl1.show();
			((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("firstTime", false);
					editor.commit();
					dl1.dismiss();
				}
			});
			((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dl1.dismiss();
					myPiano.this.finish();
				}
			});
		}
	}


	// Sound methods
	@SuppressLint("UseSparseArrays")
	public static final void initSounds(Context theContext, int poly) {
		// Static state, so the new pool replaces the old one for every caller; onStart releases
		// the previous pool before calling this.
		mContext = theContext;
		// poly caps simultaneous streams; when the cap is hit SoundPool stops a stream to make
		// room. The last argument is the converter quality, 0 here.
		mSoundPool = new SoundPool(poly, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
	}


	/**
	 * Loads a raw resource with priority 1 and stores the sound id under the slot; exceptions are
	 * printed and leave the slot unchanged.
	 */
	public static final void addSound(int Index, int SoundID) {
		try {
			mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Loads a file from the files directory by name.
	 */
	public static final void addSound(int Index, String fileName) {
		try {
			mSoundPoolMap.put(Index, mSoundPool.load(mContext.getFilesDir() + "/" + fileName, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Plays a slot at the given levels and rate with priority 1 and no loop, returning the stream
	 * id or 0. An unloaded slot makes get return null, whose unboxing throws inside the try, so 0
	 * comes back.
	 */
	public static final int playSound(int index, float rate, float volumeL, float volumeR) {
		int play = 0;
		try {
			play = mSoundPool.play(mSoundPoolMap.get(index), volumeL, volumeR, 1, 0, rate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return play;
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

    
    /**
     * Arguments: [0] delay in ms, [1] sound slot, [2] rate, [3] left level, [4] right level. It
     * sleeps, then plays a quieter repeat, twice, plus a third with set_advanced. In stereo the
     * channels are divided unevenly: left 0.9 gives a first repeat of 0.3 left and 0.1125 right,
     * while mono gives 0.225 on each side.
     */
    public static class play_delay extends AsyncTask<Float, Void, Void> {

    	protected void onPreExecute() {
    	}
    	protected Void doInBackground(Float... param) {
    		try {
        		// An interrupt cuts the wait short and the repeat plays at once.
        		Thread.sleep((param[0]).longValue());
        	}
        	catch(InterruptedException e) {}
    		if (set_stereo) {
            	playSound((param[1]).intValue(), param[2], (param[3]/3.0f), (param[4]/8.0f));
            }
            else {
            	playSound((param[1]).intValue(), param[2], (param[3]/4.0f), (param[4]/4.0f));
            }
    		try {
        		Thread.sleep((param[0]).longValue());
        	}
        	catch(InterruptedException e) {}
    		if (set_stereo) {
            	playSound((param[1]).intValue(), param[2], (param[3]/36.0f), (param[4]/12.0f));
            }
            else {
            	playSound((param[1]).intValue(), param[2], (param[3]/16.0f), (param[4]/16.0f));
            }
    		if (set_advanced) {
        		try {
            		Thread.sleep((param[0]).longValue());
            	}
            	catch(InterruptedException e) {}
        		if (set_stereo) {
                	playSound((param[1]).intValue(), param[2], (param[3]/48.0f), (param[4]/120.0f));
                }
                else {
                	playSound((param[1]).intValue(), param[2], (param[3]/72.0f), (param[4]/72.0f));
                }
        	}
    		return null;
    	}
    	protected void onPostExecute(Void result) {
    	}
    }

    
    /**
     * Louder variant used when effect3 is above 1: the first stereo repeat plays at left/1.5 and
     * right/4.
     */
    public static class play_delay_ extends AsyncTask<Float, Void, Void> {

    	protected void onPreExecute() {
    	}
    	protected Void doInBackground(Float... param) {
    		try {
        		Thread.sleep((param[0]).longValue());
        	}
        	catch(InterruptedException e) {}
    		if (set_stereo) {
            	playSound((param[1]).intValue(), param[2], (param[3]/1.5f), (param[4]/4.0f));
            }
            else {
            	playSound((param[1]).intValue(), param[2], (param[3]/3.0f), (param[4]/3.0f));
            }
    		try {
        		Thread.sleep((param[0]).longValue());
        	}
        	catch(InterruptedException e) {}
    		if (set_stereo) {
            	playSound((param[1]).intValue(), param[2], (param[3]/16.0f), (param[4]/7.0f));
            }
            else {
            	playSound((param[1]).intValue(), param[2], (param[3]/10.0f), (param[4]/10.0f));
            }
    		if (set_advanced) {
        		try {
            		Thread.sleep((param[0]).longValue());
            	}
            	catch(InterruptedException e) {}
        		if (set_stereo) {
                	playSound((param[1]).intValue(), param[2], (param[3]/40.0f), (param[4]/72.0f));
                }
                else {
                	playSound((param[1]).intValue(), param[2], (param[3]/50.0f), (param[4]/50.0f));
                }
    		}
    		return null;
    	}
    	protected void onPostExecute(Void result) {
    	}
    }

    
    /**
     * Posted from play_track_task so view changes happen on the UI thread; shows the pressed image
     * of the key's row (below 11 is the upper row) and gives the same haptic feedback as a touch
     * press.
     */
    public final class Press implements Runnable {
    	private int key1 = 1;
    	Press(int which) {
    		key1 = which;
    	}
    	public void run() {
    		if (set_vibrate) {
    			try {
    				if (set_uhl) {
    					Stream2[key1]=device.playIVTEffectDelayed(ivtBuffer,0);
    				}
    				else {
    	    			vibra.vibrate(33);
    				}
    			}
    			catch(Exception e) {}
    		}
    		if (key1<11) {
    			key[key1].setBackgroundDrawable(pad[keys][1][1]);
    		}
    		else {
    			key[key1].setBackgroundDrawable(pad[keys][0][1]);
    		}
    	}
    }

    /**
     * Restores the released image of the key's row; posted on release events during playback.
     */
    public final class UnPress implements Runnable {
    	private int key1 = 1;
    	UnPress(int which) {
    		key1 = which;
    	}
    	public void run() {
    		if (key1<11) {
    			key[key1].setBackgroundDrawable(pad[keys][1][0]);
    		}
    		else {
    			key[key1].setBackgroundDrawable(pad[keys][0][0]);
    		}
    	}
    }


	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}


	public void onDismissScreen(Ad ad) {
	}


	public void onLeaveApplication(Ad ad) {
	}


	public void onPresentScreen(Ad ad) {
	}


	public void onReceiveAd(Ad ad) {
	}


    /**
     * Builds the UDP target from the Wi-Fi DHCP data, or the global broadcast address when
     * set_broadcast is on.
     */
    InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo keeps the first octet in the lowest byte, so shifts of 0, 8, 16 and 24 yield
        // the octets in order.
        for (int k = 0; k < 4; k++)
          quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        if (set_broadcast) {
        	quads[0]=(byte) 0xff;
        	quads[1]=(byte) 0xff;
        	quads[2]=(byte) 0xff;
        	quads[3]=(byte) 0xff;
        }

        return InetAddress.getByAddress(quads);
    }


    
	@SuppressLint("FloatMath")
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The X reading moves master volume around old_volume and the Y reading moves pitch; both can
	 * also go out as MIDI, and every key's rate and level are reapplied to the live streams.
	 */
	public void onSensorChanged(SensorEvent e) {
		
		// Example: old_volume 0.5, X 4 and sensorv 50 give 0.5 + 0.5*0.5*0.5 = 0.625, clamped to
		// 0..1.
		volume=old_volume + (old_volume*(e.values[0]/8.0f)*(sensorv/100.0f));
		if (volume>1.0f) {volume=1.0f;}
		if (volume<0.0f) {volume=0.0f;}
		
	// The slider shows the square root, matching the squaring in onProgressChanged.
	mSeekBar.setProgress(0);
	mSeekBar.setMax(100);
	mSeekBar.setProgress((int)(Math.sqrt(volume)*100));
	// Volume times 127: 0.625 sends 79.
	final int midi_volume = (int) (127.0f * (volume*100.0f) / 100.0f);

  	if (set_midi) {
  		// Status 0xB0 with the channel in the low nibble is Control Change. Controller 7 is
  		// channel volume.
  		midi_note[0]=(byte) (0xB0 | Byte.decode(set_channel));	midi_note[1] =7;	midi_note[2] =(byte) midi_volume;
		packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
  	}
	
	float pitch;
  	// Negative Y scales linearly and positive Y is raised to the power 1.7: Y -5 with sensorp 50
  	// gives 0.95, Y 5 gives about 1.086.
  	if (e.values[1]<0) {
  		pitch = 1.0f + ((e.values[1]/50.0f)*(sensorp/100.0f));
  	}
  	else {
  		pitch = (float) Math.pow(1.0f + ((e.values[1]/50.0f)*(sensorp/100.0f)), 1.7f);
  	}
	// Bend centres on 64 with 9.81 as full tilt: Y 4.905 at sensorp 100 gives 95; both values are
	// clamped to 0..127 below.
	final int full_bend = (int) (64 + 63 * (e.values[1]/9.81f));
    final int full_modulation = (int) (127 * (Math.abs(e.values[1])/9.81f));
        final int bend = (int) (64 + (full_bend - 64) * (sensorp/100.0f));
        final int modulation = (int) (full_modulation * (sensorp/100.0f));
    int bend_value=0;
    int modulation_value=0;

		if (bend>127) {bend_value=127;} else {bend_value=bend;}
	if (bend_value<0) {bend_value=0;}
		if (modulation>127) {modulation_value=127;} else {modulation_value=modulation;}
	if (modulation_value<0) {modulation_value=0;}
            // With vibrato, tilt sends modulation (controller 1); otherwise a pitch bend, status
            // 0xE0, with 0 as low byte and the bend as high byte.
            if (set_vibrato) {
            	if (set_midi) {
            		midi_note[0]=(byte) (0xB0 | Byte.decode(set_channel));	midi_note[1] =1;	midi_note[2] =(byte) modulation_value;
    				packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
            	}
            }
            else {
          		if (set_midi) {
          			midi_note[0]=(byte) (0xE0 | Byte.decode(set_channel));	midi_note[1] =0;	midi_note[2] =(byte) bend_value;
    				packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
          		}
            }
				// All 25 rates are recomputed from Note_Backup times pitch, clamped to SoundPool's
				// 0.5..2 rate range, and applied to the live streams.
				for (int i=1; i<26; i++) {
					Note[i]=pitch*Note_Backup[i];

					if (Note[i]>2.0f)
						Note[i]=2.0f;
					if (Note[i]<0.5f)
						Note[i]=0.5f;
                    
					try {
						mSoundPool.setRate(Stream[i], Note[i]);
						if (effect2<3) {
							if (effect3>1) {
								mSoundPool.setRate(Stream_[i], Note[i]);
							}
						}
						if (effect2==3) {
							mSoundPool.setRate(Stream1[i], Note[i]+Note[i]*0.0025f);
						}
						if (effect2==4) {
							mSoundPool.setRate(Stream1[i], Note[i]+Note[i]*0.02f);
						}
					}
					catch(Exception e1) {}
					
						// Levels are reapplied with the new master volume; during tremolo Tick
						// true selects the reduced level, in step with the timer.
						try {
							if ((effect3==1) || (effect3==3)) {
								// Tremolo
								if (Tick) {
									Volume[i]=(Volume_[i]*volume)*trem_level;
									
									mSoundPool.setVolume(Stream[i], Volume[i], Volume[i]);
									if (effect2<3) {
										if (effect3>1) {
											mSoundPool.setVolume(Stream_[i], Volume[i], Volume[i]);
										}
									}
									if (effect2==3) {
										mSoundPool.setVolume(Stream1[i], Volume[i], Volume[i]);
									}
									if (effect2==4) {
										// Mode 4 keeps its left-only and right-only split.
										mSoundPool.setVolume(Stream [i], Volume[i], 0);
										mSoundPool.setVolume(Stream1[i], 0, Volume[i]);
									}
								}
								else {
									Volume[i]=Volume_[i]*volume;
									
									mSoundPool.setVolume(Stream[i], Volume[i], Volume[i]);
									if (effect2<3) {
										if (effect3>1) {
											mSoundPool.setVolume(Stream_[i], Volume[i], Volume[i]);
										}
									}
									if (effect2==3) {
										mSoundPool.setVolume(Stream1[i], Volume[i], Volume[i]);
									}
									if (effect2==4) {
										mSoundPool.setVolume(Stream [i], Volume[i], 0);
										mSoundPool.setVolume(Stream1[i], 0, Volume[i]);
									}
								}
							}
							else {
								Volume[i]=Volume_[i]*volume;
								
								mSoundPool.setVolume(Stream[i], Volume[i], Volume[i]);
								if (effect2<3) {
									if (effect3>1) {
										mSoundPool.setVolume(Stream_[i], Volume[i], Volume[i]);
									}
								}
								if (effect2==3) {
									mSoundPool.setVolume(Stream1[i], Volume[i], Volume[i]);
								}
								if (effect2==4) {
									mSoundPool.setVolume(Stream [i], Volume[i], 0);
									mSoundPool.setVolume(Stream1[i], 0, Volume[i]);
								}
							}
						}
						catch(Exception e1) {}
				}
      
    }

    
	/**
	 * Replays from Track_Counter on a background thread until an end marker, a stop or 999 events;
	 * onPostExecute calls stop_track to reset the state and key images.
	 */
	private class play_track_task extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
        }
        protected Void doInBackground(String... param) {
        	// playing_track is checked once per event, so a stop from the UI ends playback after
        	// the current step and its sleep.
        	while((Track_Time[(Track_Counter)]!=0) && (playing_track)) {

        		run_start=System.nanoTime();

    			if (Track_TimeOff[Track_Counter]==0) {
        			for (int kso=1;kso<26;kso++) {
        				// Every key whose reference rate equals the stored one is played, at
        				// Note's current rate, so tilt still applies.
        				if (Track_Note[Track_Counter]==Note_Backup[kso]) {
        					Volume_[kso]=Track_Volume[Track_Counter];
        					Volume[kso]=Volume_[kso]*volume;
        	        		switch(effect2) {
        	        		case 0:
        	    				Stream[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			if (effect3 > 1) {
        	    					Stream_[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			}
        	        			break;
        	        		case 1:
        	        			Stream[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			if (effect3 > 1) {
        	        				Stream_[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			}
        	        			if (effect3 > 1) {
    	    						new play_delay_().execute(80.0f,(float)effect1,Note[kso],Volume[kso],Volume[kso]);
        	        			}
        	        			else {
        	    					new play_delay().execute(80.0f,(float)effect1,Note[kso],Volume[kso],Volume[kso]);
        	        			}
        						break;
        	        		case 2:
        	    				Stream[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			if (effect3 > 1) {
        	    					Stream_[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			}
        	        			if (effect3 > 1) {
    	    						new play_delay_().execute((float)delay,(float)effect1,Note[kso],Volume[kso],Volume[kso]);
        	        			}
        	        			else {
        	    					new play_delay().execute((float)delay,(float)effect1,Note[kso],Volume[kso],Volume[kso]);
        	        			}
        	        			break;
        	        		case 3:
        	        			Stream[kso]=playSound(effect1,Note[kso], Volume[kso]*eff_volume [effect3], Volume[kso]*eff_volume [effect3]);
        	    				Stream1[kso]=playSound(effect1,Note[kso]+(Note[kso]*0.0025f), Volume[kso]*eff_volume [effect3], Volume[kso]*eff_volume [effect3]);
        	        			break;
        	        		case 4:
        	        			Stream[kso]=playSound(effect1,Note[kso], Volume[kso]*eff_volume1[effect3], 0);
        	    				Stream1[kso]=playSound(effect1,Note[kso]+(Note[kso]*0.02f), 0, Volume[kso]*eff_volume1[effect3]);
        	        			break;
        	        		}
        					// View changes are posted to the UI thread.
        					if (set_keypresses) {
        						mHandler.post(new Press(kso));
        					}

            				if (set_midi) {
              					// Stored level capped at 1, times 127.
              					send_velocity=(byte) ((Track_Volume[Track_Counter] > 1.0f ? 1.0f : Track_Volume[Track_Counter])*0x7F);
              					midi_note[0]=(byte) (0x90 | send_channel);	midi_note[1] =MIDI[kso];	midi_note[2] =send_velocity;
              					packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
            				}
        				}
        			}
        		}
    			else {
        			for (int kso=1;kso<26;kso++) {
        				if (Track_Note[Track_Counter]==Note_Backup[kso]) {
    						// With aftertouch a release sets the level to stored pressure times
    						// after_level times volume.
    						if (set_aftertouch) {
    							Volume_[kso]=Track_Volume[Track_Counter]*after_level;
	        					Volume[kso]=Volume_[kso]*volume;
    		    				mSoundPool.setVolume(Stream[kso], Volume[kso], Volume[kso]);
    		    				mSoundPool.setVolume(Stream1[kso], Volume[kso], Volume[kso]);
        						if (effect2 < 3) {
        							if (effect3 > 1) {
        								mSoundPool.setVolume(Stream_[kso], Volume[kso], Volume[kso]);
        							}
        						}
    						}    						
        					if (set_keypresses) {
        						mHandler.post(new UnPress(kso));
        					}

            				if (set_midi) {
              					midi_note[0]=(byte) (0x80 | send_channel);	midi_note[1] =MIDI[kso];	midi_note[2] =0x00;
              					packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
              				}
        				}
        			}
        		}
				
    			Track_Counter++;
    			if (Track_Counter>=999) {
    				break;
    			}
    			// Looping returns to the start after a 500 ms pause and sets time to -1 so the
    			// clock restarts; the clock timer keeps running.
    			if (set_loop && (Track_Time[Track_Counter]==0)) {
    				Track_Counter=0;
    				
    				try {Thread.sleep(500);}
    				catch(InterruptedException e) {}
    				time=-1;
    			}
    			else if (Track_Time[Track_Counter]==0) {
    			}
    			else {
    		    	run_end=System.nanoTime();
    		    	
    				// Gap to the next event minus ms already spent: events at 1000 and 1250 with 3
    				// ms spent sleep 247 ms; a gap of zero or less skips the sleep.
    				delay_=(Track_Time[Track_Counter]-Track_Time[Track_Counter-1])-((run_end-run_start)/1000000);

    				if (delay_>0) {
    	    			try {Thread.sleep(delay_);}
    	    			catch(InterruptedException e) {}
    				}
        		}
    		}
        	return null;
        }
        protected void onPostExecute(Void result) {
        	stop_track(ParentWindow);
        }
    }

	
	/**
	 * Effect data wrapped by IVTBuffer in onStart and played on key presses through the UHL
	 * device.
	 */
	static class uvibra {
		public static final byte[] ivt = new byte[] {
			1, 0, 3, 0, 62, 0, 0, 0, 0, 0, 23, 0, 39, 0, -15, -32, 1, -30, 0, 0, -48, 0, 100, -47, 114, -15, -32, 2,
			-30, 0, 100, -48, 3, -24, -47, 38, -1, 48, 20, 0, 60, 0, 0, 38, 0, 32, 6, 0, 0, 127, 0, 0, 65, 48, 0, 0,
			-24, 3, 38, 0, 0, 32, 62, 0, 0, 38, 0, 0, -127, 0
		};
	}
 
	/*Dialog Box When Recording*/
	private class rec extends AsyncTask<String, Void, Void> {
		/**
		 * Shows the progress dialog; its views exist after show because onStart sets the content.
		 */
		@Override
		protected void onPreExecute() {
			dl = new Dialog(myPiano.this, R.style.myDialog) {
				@SuppressLint({ "NewApi", "InlinedApi" })
				public void onStart() {
					super.onStart();
					if (set_window)
						getWindow().getAttributes().windowAnimations = R.style.RecordAnimation;
					else
						getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.progress_dialog);
					setback(dl, 2);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && set_fullscreen) {
						dl.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				}
			};
			dl.show();
			((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(0);
			((TextView) dl.findViewById(R.id.dialog_progress_percent)).setText("0%");
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Fresh buffers for each recording, so data from a previous take never reaches the
				// saved copies.
				buffer = new short[88200];
				buffern = new short[88200];
				bufferl = new short[16000];
				bufferr = new short[88200];
				buffere = new short[88200];
				// Low-rate path: 16000 samples at 8 kHz, two seconds.
				if (set_rate) {
					buffersize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					AudioRecord arecorder = new AudioRecord((set_agc) ? MediaRecorder.AudioSource.VOICE_RECOGNITION : MediaRecorder.AudioSource.MIC, 8000,
				     AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				     buffersize);
					buffer1 = new short[buffersize / 2];
					((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setMax(16000 / (buffersize / 2) - 1);
					arecorder.startRecording();
					int i, k;
					// The first read is discarded.
					arecorder.read(buffer1, 0, buffersize / 2);
					// With 640-sample chunks, 25 reads fill exactly 16000; a chunk size that does
					// not divide evenly leaves the tail of bufferl zero.
					for (i = 0; i < 16000 / (buffersize / 2); i++) {
						((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(i);
						mHandler.post(mUpdate);
						arecorder.read(buffer1, 0, buffersize / 2);
						System.arraycopy(buffer1, 0, bufferl, i * (buffersize / 2), buffersize / 2);
					}
					arecorder.stop();
					arecorder.release();
					// Stretch the 8 kHz recording five times to fill the 44.1 kHz buffer
					for (i = 0; i < 16000; i++) {
						k=i*5;
						// Each 8 kHz sample is repeated five times, filling 80000 samples; the
						// last 8200 of buffer stay zero.
						buffer[k++] = bufferl[i];
						buffer[k++] = bufferl[i];
						buffer[k++] = bufferl[i];
						buffer[k++] = bufferl[i];
						buffer[k] = bufferl[i];
					}
				}else {
					// Full-rate path: two reads are discarded, then whole chunks are copied, so
					// 1792-sample chunks give 49 reads and 87808 samples, with the rest zero.
					buffersize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					AudioRecord arecorder = new AudioRecord((set_agc) ? MediaRecorder.AudioSource.VOICE_RECOGNITION : MediaRecorder.AudioSource.MIC, 44100,
				     AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				     buffersize);
					buffer1 = new short[buffersize / 2];
					((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setMax(88200 / (buffersize / 2) - 1);
					arecorder.startRecording();
					int i;
					arecorder.read(buffer1, 0, buffersize / 2);
					arecorder.read(buffer1, 0, buffersize / 2);
					for (i = 0; i < 88200 / (buffersize / 2); i++) {
						((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(i);
						mHandler.post(mUpdate);
						arecorder.read(buffer1, 0, buffersize / 2);
						System.arraycopy(buffer1, 0, buffer, i * (buffersize / 2), buffersize / 2);
					}
					arecorder.stop();
					arecorder.release();
				}
				System.gc();
				// Reached only when every step above succeeded.
				err = false;
			} catch (Exception e) {
				err = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dl.dismiss();
			// On failure the radio toggle undoes the sampler selection.
			if (err) {
				Show_Toast(getApplicationContext(), "Sorry, recording failed", Toast.LENGTH_SHORT);
				mRadio.toggle();
			} else {
				// Saving runs next, in its own task with its own dialog.
				new sav().execute();
			}
		}
		/**
		 * Created when the task is constructed in recs on the UI thread, so mUpdate runs on that
		 * thread.
		 */
		final Handler mHandler = new Handler();
		final Runnable mUpdate = new Runnable() {
			public void run() {
				int max = ((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).getMax();
				int prog = ((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).getProgress();
				((TextView) dl.findViewById(R.id.dialog_progress_percent)).setText((int) (((float) prog / max) * 100) + "%");
				// Level meter from four samples of the latest read: a sum of 3000 lights meters 1
				// and 2. buffer1 must hold at least 33 samples.
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 500) {
					((TextView) dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.INVISIBLE);
				}
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 2500) {
					((TextView) dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.INVISIBLE);
				}
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 10000) {
					((TextView) dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.INVISIBLE);
				}
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 25000) {
					((TextView) dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.INVISIBLE);
				}
			}
		};
	}


	/*Dialog Box When Saving*/
	private class sav extends AsyncTask<String, Void, Void> {
		/**
		 * Shows the wait dialog, then runs the three writers in the background and reloads the
		 * slots on success.
		 */
		@Override
		protected void onPreExecute() {
			dl = new Dialog(myPiano.this, R.style.myDialog) {
				@SuppressLint({ "NewApi", "InlinedApi" })
				public void onStart() {
					super.onStart();
					if (set_window)
						getWindow().getAttributes().windowAnimations = R.style.ProcessAnimation;
					else
						getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.wait_dialog1);
					setback(dl, 2);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && set_fullscreen) {
						dl.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_wait1_subtext)).setText("Processing...");
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Order matters: save fills buffern, bufferr and buffere, which esave and rsave
				// then extend. All three catch Throwable themselves, so err stays false here.
				save(filename);
				esave("e" + filename);
				rsave("r" + filename);
				err = false;
			} catch (Exception e) {
				err = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dl.dismiss();
			if (err) {
				Show_Toast(getApplicationContext(), "Cannot save or i/o error", Toast.LENGTH_SHORT);
				mRadio.toggle();
			} else {
				Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
				// Rebinds mRadio to RadioButton02 and toggles it, then loads the new files into
				// the slots; instrument is already 10 from settings.
				mRadio = (RadioButton) findViewById(R.id.RadioButton02);
				mRadio.toggle();
				new load().execute();
			}
		}

	}
}
