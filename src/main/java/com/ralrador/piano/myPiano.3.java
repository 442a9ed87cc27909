package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.immersion.uhl.Device;
import com.immersion.uhl.IVTBuffer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Timer;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements
SensorEventListener,
SeekBar.OnSeekBarChangeListener ,View.OnTouchListener{

@Override
@SuppressLint({ "FloatMath", "NewApi", "InlinedApi" })
    public void onStart(){

super.onStart();
SharedPreferences prefs = PreferenceManager.
getDefaultSharedPreferences(getBaseContext());
//------------------------------------------------------------------
set_keypresses	 = prefs.getBoolean("set_keypresses", true);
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
try {sensorp = Integer.parseInt(set_sensorp);} catch (NumberFormatException ex){ sensorp = 50;}
try {delay = Integer.parseInt(set_delay);} catch (NumberFormatException ex){ delay = 500;}
// The delay is clamped to 1..1000, and an unparsable value falls back to 500.
if(delay<1) delay=1;if(delay>1000) delay=1000;
// Percent settings become fractions in 0..1. Example: "33" gives 0.33f, "150" is clamped to 1, and
// "-5" to 0.
try {after_level = Integer.parseInt(set_after_level)/100.0f;} catch (NumberFormatException ex){ after_level = 0.33f;}
if(after_level<0) after_level=0; if(after_level>1) after_level=1;
try {trem_level = Integer.parseInt(set_trem_level)/100.0f;} catch (NumberFormatException ex){ trem_level = 0.33f;}
if(trem_level<0) trem_level=0; if(trem_level>1) trem_level=1;
try {trem_delay = Integer.parseInt(set_trem_delay);} catch (NumberFormatException ex){ trem_delay = 100;}
if(trem_delay<1) trem_delay=1;if(trem_delay>1000) trem_delay=1000;
// uhl_delay is parsed but not clamped, unlike the other delays.
try {uhl_delay = Integer.parseInt(set_uhl_delay);} catch (NumberFormatException ex){ uhl_delay = 60;}
//-----------------------------------------------------------------
try {send_channel = Byte.decode(set_channel);} catch (NumberFormatException ex){send_channel = 0x01;}		
// Integer.decode is used, so "0x" or "#" prefixed values are accepted. Bad input falls back to the
// same defaults the preferences use.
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
	try {
	device = Device.newDevice(this);
	ivtBuffer = new IVTBuffer(uvibra.ivt);
	device.setMsDelay(uhl_delay);
	} catch (Exception e) {
	}
}	
// The sound pool is rebuilt only when the polyphony setting has changed. The release is wrapped
// because mSoundPool is null on the first start, and the NullPointerException is ignored.
if(lastPoliphony != poly) {
	try {
	mSoundPool.release();
	mSoundPool=null;
	} catch (Exception e) {
	}	
	initSounds(getApplicationContext(),poly);
	lastPoliphony = poly;
	// Samples are loaded off the UI thread after initSounds has created the new pool with the new
	// polyphony.
	new load().execute();
}
//---------------------------------------------------------------

try {
// Only thumb values 1 to 3 pick a drawable. Any other value leaves d as it was, and on a first run
// with d null the catch below swallows the failure.
switch (thumb) {

case 1:
d = getResources().getDrawable(R.drawable.thumb2);
break;
case 2:
d = getResources().getDrawable(R.drawable.thumb1);
break;
case 3:
d = getResources().getDrawable(R.drawable.thumb3);
break;

}

// The thumb drawable needs explicit bounds before setThumb, or it may draw with zero size.
d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
mSeekBar.setThumb(d);
// Progress is reset to 0 before the max is set, so the later setProgress is applied against a max
// of 100.
mSeekBar.setProgress(0);
mSeekBar.setMax(100);
// Progress is the square root of volume scaled to 0..100, so the bar moves on a curve rather than
// linearly. Example: volume 0.25 gives progress 50, and volume 1.0 gives 100.
mSeekBar.setProgress((int) (Math.sqrt(volume)*100.0));
} catch (Exception e) {
e.printStackTrace();
}

ParentWindow.setKeepScreenOn(set_screen);
ParentWindow.setBackgroundColor(Color.BLACK);
BackWindow.setBackgroundColor(0);


redraw();

try{
// This binds local port 9002 on every onStart. If an earlier socket from this static field is
// still bound, the bind fails and the catch leaves the old socket and packet in place.
socket = new DatagramSocket(9002);
socket.setBroadcast(true);
socket.setTrafficClass(32);
// A 1 ms timeout and 1 to 3 byte buffers fit the 3-byte MIDI messages sent to port 9000 at the
// broadcast address.
socket.setSoTimeout(1);
socket.setReceiveBufferSize(1);
socket.setSendBufferSize(3);
address = getBroadcastAddress();
// The packet wraps midi_note directly, so later writes into midi_note change what the next send
// carries without rebuilding the packet.
packet = new DatagramPacket(midi_note, 3,address, 9000);
}catch(Exception e){};


if(set_sensor){
sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
List<Sensor> list = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
if(list.isEmpty()){
Show_Toast(getApplicationContext(), "Sorry, your device doesn't have a tilt sensor", 0);
}else{
try {
// This unregisters first so that repeated onStart calls do not register the listener twice.
sm.unregisterListener(this);
} catch (Exception e) {
}
sm.registerListener(this, list.get(0),SensorManager.SENSOR_DELAY_FASTEST);
}
}else{
try {
// sm is static and may still be null when the sensor option has never been enabled. The catch
// absorbs that case.
sm.unregisterListener(this);
} catch (Exception e) {
}
}

//-------------------- REBUILD KEYLIST -----------------------
for(int i=1;i<26; i++){
Note[i] =  Note_Backup[i];
}
//------------------------------------------------------------
//----------------Hide status & navigation bars --------------------
if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
if(set_fullscreen) {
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

// All labels are cleared first so that black keys stay blank when set_names1 is off.
for(int i=1; i<26;i++) key[i].setText("");

// Keys 1 to 10 are the black keys and 11 to 25 the white keys, running from F3 to F5. set_names_
// adds octave numbers.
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

// Above two octaves the keys are narrower, so the label size drops to 75% of offset.
for(int i=1; i<26;i++){ if(octaves>2) key[i].setTextSize(offset*0.75f);

else key[i].setTextSize(offset); }

for(int i=1; i<26;i++) {
key[i].setPadding(0,0,0,(int) (10*dpitopx));
}

for(int i=1; i<26;i++) key[i].setTextColor(0xff777777);
for(int i=1; i<26;i++) key[i].setShadowLayer(dpitopx,dpitopx,dpitopx,Color.WHITE);
}else for(int i=1; i<26;i++) key[i].setText("");
}

//-----------------------------------------------------------------------------------------------------------------------------

private TextView VremeTxt;
private SeekBar mSeekBar;
/**
 * The array is sized 27 so that indices 1 to 26 can be used directly. Index 0 is unused.
 */
private static TextView key[] = new TextView [27];
private LinearLayout ParentWindow, Whites_zero,Blacks_zero,BackWindow;
private static DatagramSocket socket;
private static DatagramPacket packet;
private static InetAddress address;
private byte[] midi_note;
public static float[] Note_Backup;
private ViewGroup.LayoutParams lp;
static boolean no_anim, set_fullscreen, set_window;
public static int dback=1;
public static float dpitopx = 1.0f;
public static boolean firstTouch;
public static float volume;
private static boolean set_keypresses,set_vibrate;
private static boolean set_aftertouch,set_stereo,set_advanced;
private static SensorManager sm;
private static int start_ks,start_ks1,end_ks;
private int keys = 1, octaves = 1, thumb = 1, delay,uhl_delay, sensorv, sensorp;
private float offset = 1.0f,after_level,trem_level; 
private int back,poly,lastPoliphony, trem_delay;
public boolean recording_track = false;
public boolean playing_track = false;
private Device device;
private IVTBuffer ivtBuffer;
private String  	set_dbackground,set_uhl_delay;
private String  	set_thumb, set_poliphony, set_background,set_after_level,set_trem_level;
private String  	set_keys, set_octaves, set_channel, set_sensorp, set_sensorv,
					set_delay, set_trem_delay;
private boolean    set_screen, set_names,set_names1,set_names_;
private boolean set_velocity, set_vibrato,set_rate,set_agc,set_uhl,set_sensor,set_broadcast,set_loop;
private boolean set_alternative, set_instrument, set_midi;
private byte  send_channel;
private Drawable d;
private Timer myTimer;
private Timer myTimer1;
private final Runnable iUpdate;

public static SoundPool mSoundPool;
final Handler iHandler = new Handler();
public static int[][][] pad_;

 public static float[] Note;

/**
 * This loads the first three pad sounds of the current instrument. Instrument 10 reads sample
 * names from a resource array instead.
 */
public static class load extends AsyncTask<String, Void, Void>{

@Override
protected void onPreExecute() {
}

@Override
protected Void doInBackground(String... params) {
for (int i=0;i<3;i++){
if (instrument !=10)
addSound(i, pad_sounds[instrument][i]);
else addSound(i,mContext.getResources().getStringArray(R.array.samples)[i]);
}
return null;
}
@Override
protected void onPostExecute(Void args) {
}
}

public void redraw(){

	// Backgrounds 7 to 14 are painted on ParentWindow and the others on BackWindow. Because
	// onStart resets both, switching between the two groups leaves no stale image behind.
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

// pad_[keys][1][0] is the black-key drawable and pad_[keys][0][0] is the white-key drawable for
// the chosen key style.
for (int i=1;i<11;i++) key[i].setBackgroundResource(pad_[keys][1][0]);
for (int i=11;i<26;i++) key[i].setBackgroundResource(pad_[keys][0][0]);

// start_ks, start_ks1 and end_ks bound the active key indices. Layouts 3 and 4 show the extra low
// keys, so the start moves from 4/15 to 1/11. Layouts 2 and 4 show key 26, so end_ks becomes 26.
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


// The next touch is treated as the first one again after a redraw.
firstTouch = true;
setTremolo();

}

@Override
public void onDestroy() {
super.onDestroy();

// mSoundPool is static and is nulled here, so the next onStart must rebuild it. The catch covers a
// pool that is already null.
try {
mSoundPool.release();
mSoundPool=null;
} catch (Exception e) {
}	
	
if(socket != null) socket.close();

// Stopping the timer also ends any recording or playback state.
if(myTimer != null){
myTimer.purge();
myTimer.cancel();
myTimer = null;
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
// Transitions are skipped when no_anim is set by back navigation or the non-settings menu items.
if(set_window && !no_anim)overridePendingTransition(R.anim.sv_app_enter, R.anim.sv_app_exit);
super.onPause();
}

@Override   
 public void onResume() {
if(set_window && !no_anim)overridePendingTransition(R.anim.sv_app_enter, R.anim.sv_app_exit);
super.onResume();
setTremolo();
}

@Override
public void onBackPressed() {
// This suppresses the custom exit animation in onPause when leaving with back.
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
public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
switch (item.getItemId()) {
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
}
