package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.immersion.uhl.Device;
import com.immersion.uhl.EffectHandle;
import com.immersion.uhl.IVTBuffer;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener,View.OnTouchListener,SeekBar.OnSeekBarChangeListener {

	private static TextView[] key = new TextView[27];
	private LinearLayout Container,ParentWindow;
	
	public Dialog dl1;
	
	public boolean recording_track=false; 
	
	public int [][] Key;	//key bounds

	public long [] Track_Time;		//track notes
	public long [] Track_TimeOff;	//track notes
	public float [] Track_Note;		//track notes
	public float [] Track_Volume;	//track notes
	public int Track_Counter;		//track notes
	
	public static SoundPool mSoundPool; //SoundPool
	
	public static float dpitopx=1;
	
	public static int effect1=0;
	public static int effect2=0;
	public static int effect3=0;
	
	private static float[] eff_volume;
	private static float[] eff_volume1;
	
	private float[] Volume;
	private float[] Volume_;
		
	public static int [] Stream;	//Stream ids per key
	public static int [] Stream_;	//second stream ids per key
	public static int [] Stream1;	//third stream ids per key
	public static EffectHandle [] Stream2; //Effect handles per key
			
	public static float[] Note;			//Note.
	public static float[] Note_Backup;  //Backup.
	public static boolean [] Key_enabled;	//check if key enabled.
	public static boolean [] Key_pressed;	//key pressed
	
	public static Drawable[][][] pad;
	
	public static boolean firstTouch;
	
	public static float volume;
	
	public static byte[] MIDI; 
	
	private int keys=1;
	public static int dback=1;
	static boolean set_window;
	
	private static int start_ks;
	private static int start_ks1;
	private static int end_ks;
		
	private static boolean set_keypresses;
	private boolean set_names;
	private boolean set_velocity;
	private static boolean set_vibrate;
	private static boolean set_aftertouch;
	private boolean set_uhl;
	private boolean set_alternative;
	private boolean set_midi;
	
	private float after_level;
	private int fingers;
	private int delay;
	
	private Vibrator vibra; //Vibration
	private Device device; //UHL Device
    private IVTBuffer ivtBuffer; //UHL Buffer

	private static int action;
	private float pressure;
	private static DatagramSocket socket;
	private byte[] midi_note;
	private byte send_velocity;
	private byte send_channel;
	private static DatagramPacket packet;
	
	
	/**
	 * Each call rebuilds the pressed state of every key from all pointers still down: keys are
	 * cleared, hit-tested per finger, then any key that was sounding but is no longer touched gets
	 * its note-off.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Masking drops the pointer index bits, so a secondary finger going down or up reads as
		// ACTION_POINTER_DOWN or ACTION_POINTER_UP and not as DOWN or UP.
		action=event.getAction() & MotionEvent.ACTION_MASK;
		fingers=event.getPointerCount();
		
		int X1;int Y1;
		
		// On the last finger lifting, the pointer count is still 1, so forcing zero makes every
		// sounding key fall through to the release loops below.
		if (action==MotionEvent.ACTION_UP) fingers=0;
		
		// Key bounds are read lazily on the first touch because views have no size until layout
		// has run; getCoords must run before any hit test.
		if (firstTouch) {getCoords(); firstTouch=false;}
		
		// Index 0 is never cleared or tested here, so key slots start at 1.
		for (int x=1;x<26;x++) {Key_pressed[x]=false;}
		
		for (int f=0;f<fingers;f++) {
		
			X1=(int) event.getX(f);
			Y1=(int) event.getY(f);
			
			// Velocity comes from contact size or pressure scaled by 3 and capped at 1; for
			// example, a pressure of 0.2 gives 0.6, and 0.4 gives 1.0. With velocity off every hit
			// plays at full level.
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
			
			// A finger that hits a first-row key skips the second row, so overlapping bounds never
			// sound two keys for one finger.
			boolean found=false;
		
		//check first row keys.
		for (int k=start_ks;k<11;k++) {
			
			// Bounds are exclusive on all sides, so a touch exactly on a key edge hits neither
			// neighbour.
			if (X1>Key[k][1] && Y1>Key[k][2] && X1<Key[k][1]+Key[k][3] && Y1<Key[k][2]+Key[k][4] ) {
				// Key_enabled is true while the key is silent; it gates retriggering so a held
				// finger that moves within the key does not restart the note.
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
				if (effect3>1) new play_delay_().execute((float)80,(float)effect1,(float)Note[k],(float)Volume[k],(float)Volume[k]);
				else new play_delay().execute((float)80,(float)effect1,(float)Note[k],(float)Volume[k],(float)Volume[k]);
				break;
				case 2:
				Stream[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) Stream_[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) new play_delay_().execute((float)delay,(float)effect1,(float)Note[k],(float)Volume[k],(float)Volume[k]);
				else new play_delay().execute((float)delay,(float)effect1,(float)Note[k],(float)Volume[k],(float)Volume[k]);
				break;
				case 3: //special
				Stream[k]=playSound(effect1,Note[k],Volume[k]*eff_volume[effect3],Volume[k]*eff_volume[effect3]);
				// The second voice is detuned by 0.25 percent of the rate; for example, a rate of
				// 1.0 plays at 1.0025, which gives a slow beating against the first voice.
				Stream1[k]=playSound(effect1,Note[k]+Note[k]*0.0025f,Volume[k]*eff_volume[effect3],Volume[k]*eff_volume[effect3]);
				break;
				case 4: //special
				Stream[k]=playSound(effect1,Note[k],Volume[k]*eff_volume1[effect3],0f);
				// The two voices are hard-panned left and right, with the right one 2 percent
				// higher in rate.
				Stream1[k]=playSound(effect1,Note[k]+Note[k]*0.02f,0f,Volume[k]*eff_volume1[effect3]);
				break;
				}
				//recording
				if (recording_track) {
					Track_Time[Track_Counter]=System.currentTimeMillis();
					Track_Note[Track_Counter]=Note_Backup[k];
					Track_Volume[Track_Counter]=pressure;
					Track_Counter++;
				// Recording stops once 999 events are stored; the same limit sits at every
				// recording point, so the track arrays must hold at least 999 entries.
				if (Track_Counter>=999) stop_track(ParentWindow);
				}
				//Send MIDI over UDP
				if (set_midi) {
				// The velocity is scaled to the MIDI range 0 to 127, and pressure is already
				// capped at 1. Status 0x90 is note-on, with the channel in its low nibble.
				send_velocity=(byte) (127*(pressure>1f ? 1f : pressure));
				midi_note[0]=(byte)(0x90|send_channel);
				midi_note[1]=MIDI[k];
				midi_note[2]=send_velocity;
				packet.setData(midi_note);
				// Send failures are dropped so that a lost UDP packet never interrupts playing.
				try {socket.send(packet);} catch (IOException io) {} 	
				}
			// Cleared only after sounding, so the release loops know this key has a note to stop.
			Key_enabled[k]=false;
			if (set_vibrate) {
			try {
				if (set_uhl) Stream2[k]=device.playIVTEffectDelayed(ivtBuffer, 0);
				else vibra.vibrate(33);
			} catch (Exception e) {};
		    }
			if (set_keypresses) {
			key[k].setBackgroundDrawable(pad[keys][1][1]);
			if (set_names) key[k].setPadding((int)(2*dpitopx),0,0,(int)(8*dpitopx));
			}
				}
			// This is set even when the key was already sounding, so a held key is not released.
			Key_pressed[k]=true;
			found=true;
			break;
				}	
			}

		//check second row keys.
		if (!found) {
		// The second row runs from start_ks1 to end_ks, and those indices must not overlap the
		// first row's range, which ends before 11.
		for (int k=start_ks1;k<end_ks;k++) {
			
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
				if (effect3>1) new play_delay_().execute((float)80,(float)effect1,(float)Note[k],(float)Volume[k],(float)Volume[k]);
				else new play_delay().execute((float)80,(float)effect1,(float)Note[k],(float)Volume[k],(float)Volume[k]);
				break;
				case 2:
				Stream[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) Stream_[k]=playSound(effect1,Note[k],Volume[k],Volume[k]);
				if (effect3>1) new play_delay_().execute((float)delay,(float)effect1,(float)Note[k],(float)Volume[k],(float)Volume[k]);
				else new play_delay().execute((float)delay,(float)effect1,(float)Note[k],(float)Volume[k],(float)Volume[k]);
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
			// The second-row key faces use pad index 0, while the first row uses index 1; the last
			// index selects released (0) or pressed (1).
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
			// A key is released only if no finger covers it and it is still marked as sounding, so
			// each note-on gets exactly one note-off.
			if (!Key_pressed[z]) {
				if (!Key_enabled[z]) {
					//recording
					if (recording_track) {
						Track_Time[Track_Counter]=System.currentTimeMillis();
						// Release events are stored with TimeOff set to 1; press events leave the
						// TimeOff entry untouched.
						Track_TimeOff[Track_Counter]=1;
						Track_Note[Track_Counter]=Note_Backup[z];
						Track_Volume[Track_Counter]=pressure;
						Track_Counter++;
						if (Track_Counter>=999) 	stop_track(ParentWindow);
						}
					// With aftertouch the streams are not stopped; their volume drops by
					// after_level so the note decays instead of cutting off. For example, a volume
					// of 0.8 with after_level 0.25 gives 0.2.
					if (set_aftertouch) {
						Volume_[z]=Volume[z];
					    Volume[z]=Volume_[z]*after_level; //aftertouch
						mSoundPool.setVolume(Stream[z], Volume[z], Volume[z]); //Update aftertouch
						mSoundPool.setVolume(Stream1[z], Volume[z], Volume[z]); //Update aftertouch
						// Stream_ exists only for effect modes below 3 with effect3 above 1, which
						// matches where it was started.
						if (effect2<3 && effect3>1) mSoundPool.setVolume(Stream_[z], Volume[z], Volume[z]); //Update aftertouch
					}
			Key_enabled[z]=true;
			if (set_midi) {
			// Status 0x80 is note-off, sent with velocity zero.
			midi_note[0]=(byte) (0x80|send_channel);
			midi_note[1]=MIDI[z];
			midi_note[2]=(byte)(0);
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
					// The non-short-circuit & evaluates both operands, which gives the same result
					// here as &&.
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
				midi_note[2]=(byte)0;
				packet.setData(midi_note);
				try {socket.send(packet);} catch (IOException io) {} 	
				}
					if (set_keypresses) {
					key[zz].setBackgroundDrawable(pad[keys][0][0]);
							if (set_names) key[zz].setPadding(0,0,0,(int)(10*dpitopx));
					}
					}
					}
		// Returning false leaves the event unconsumed by this listener.
		return false;
		}
	
	//Get First Touch Keys Coords.
	public void getCoords(){
		for (int i=start_ks;i<11;i++) {
		Key[i][1]=key[i].getLeft();
		Key[i][2]=key[i].getTop();
		Key[i][3]=key[i].getWidth();
		Key[i][4]=key[i].getHeight();
		}
		
		//second row keys are shifted down by a third of the container height
		int off1=Container.getHeight()/3;

		for (int ii=start_ks1;ii<end_ks;ii++) {
			Key[ii][1]=key[ii].getLeft();
			Key[ii][2]=key[ii].getTop()+off1;
			Key[ii][3]=key[ii].getWidth();
			Key[ii][4]=key[ii].getHeight();
			}
	}

    /**
     * This shows a dismissible info dialog. Because onStart sets its content, the lookups of child
     * views below work only after show().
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
	              // This passes the dialog field rather than the anonymous instance, which is the
	              // same object once it has been assigned.
	              setback(dl1,2);
	        }
	};
	//Launch Dialog
	dl1.show();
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
	 * This builds a toast from a custom layout and picks its background from dback, 1 to 8; any
	 * other value keeps the layout's own background.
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
		setback(mactivity.getWindow(),type);
	}
	
	public static void setback(Dialog mdl,int type) {
		
	setback(mdl.getWindow(),type);
	
}

}
