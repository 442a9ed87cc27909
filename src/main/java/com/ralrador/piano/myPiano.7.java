package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	public static int dback = 1;

	private byte[] header1;
	
	private byte[] header2;
	
	private byte[] footer;
	
	public static byte[] MIDI;
	
	public boolean recording_track = false, playing_track = false;
	
	public static float[] Note_Backup;
	public long[] Track_Time;
	public long[] Track_TimeOff;
	private int delta_ms;
	public float[] Track_Note;
	public float[] Track_Volume;
	
	private ImageView Button_Play;
	
	private LinearLayout RecCnt;
	private LinearLayout VolumeCnt;
	
	static boolean set_window;
	
	public Dialog dl;
	
	public static int instrument = 0;
	
	private boolean set_instrument;
					
	/**
	 * Sets the dialog background from dback, 1 to 8, with four gradient variants chosen by type, 0
	 * to 3. Any other value leaves the background unchanged.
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
	 * Copies in 4 KB blocks. Errors are only logged, and on error the streams are left open.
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
	
	private byte[] buf;
	
	/**
	 * Reads the whole file into buf and lists each MTrk chunk by name. Picking a list item decodes
	 * that chunk's note events into the Track_* arrays.
	 */
	public void Import_MIDI(String filename){
		final int[] Track_start = new int[16];
		final int[] Track_end = new int[16];
		final String[] Track_name = new String[16];
		
		// Reuses the open dialog. If it exists but is hidden, it is discarded and the method
		// starts over with a new one.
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
			File flShort = new File(filename);
			buf = new byte[(int)flShort.length()];
			fis.read(buf);
			fis.close();
			
			String midi_file = new String(buf);
			// Reading bytes 12 and 13 needs at least 14 bytes. A 12- or 13-byte file passes this
			// check and fails on the array index, which the catch also reports as a load failure.
			if (midi_file.length() < 12) throw new IOException();
			
			int Division = ((((int)buf[12]) & 0xFF) << 8) + (((int)buf[13]) & 0xFF);
			// Only the low 15 bits are kept, so the value is always read as ticks per quarter
			// note. The top bit would otherwise mark a time-code division.
			Division = Division & 0x7FFF;
			
			int wheret;
			final int Tempo;
			// Searches for the tempo meta event, FF 51 03, anywhere in the file. The next three
			// bytes are the tempo in microseconds per quarter note. String indices match byte
			// indices only while the platform charset maps each byte to one char.
			wheret = midi_file.indexOf(new String(new byte[]{-1,0x51,0x03}));
			if (wheret == -1){
				// With no tempo event the MIDI default of 500000 µs per quarter note, which is 120
				// bpm, is used.
				Tempo = 500000;
			}
			else{
				Tempo = ((((int)buf[wheret + 3]) & 0xFF) << 16)  + ((((int)buf[wheret + 4]) & 0xFF) << 8) + (((int)buf[wheret + 5]) & 0xFF);
			}
			
			int offset = 0, track = 0;
			// Milliseconds per tick: tempo is microseconds per quarter note and Division is ticks
			// per quarter note. With the default 500000 and Division 480, integer division gives
			// 1041, then 1041 / 1000 rounds to 1 ms. A Division of zero throws
			// ArithmeticException, which the catch below turns into "Load failed".
			delta_ms = Math.round(Tempo / Division / 1000f);
			// Walks the "MTrk" chunk markers. Slot 0 of Track_start is never filled, so track i
			// occupies slots 1 and up. Each found marker also closes the previous track 3 bytes
			// before it. At most 15 markers are read, keeping indices within the 16-entry arrays.
			do{
				track++;
				offset = midi_file.indexOf("MTrk", offset + 1);
				// track has already been incremented to at least 1 here, so this test never fires.
				// A file with no MTrk still ends with Tracks == 1 and an empty list.
				if(track==0 && offset == -1) throw new IOException(); 
				Track_start[track] = offset;
				Track_end[track-1] = offset-3;
			}
			while (track <= 14 && offset != -1); 
			
			// Tracks is one more than the number of chunks found, so the loop below runs i from 1
			// to Tracks - 1.
			int Tracks = track;
			Track_end[track-1] = midi_file.length();
			
			for(int i=1; i<Tracks; i++){
				int where;
				where = midi_file.substring(Track_start[i], Track_end[i]).indexOf(new String (new byte[]{-1,0x03}));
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
			// Any parse failure closes the dialog, but the code below still runs against the
			// dismissed dialog with whatever list items were collected.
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
		
		list.setVisibility((adapter.isEmpty()) ? View.GONE : View.VISIBLE);
		((TextView)dl.findViewById(R.id.dialog_tracks_empty)).setVisibility((adapter.isEmpty()) ? View.VISIBLE : View.GONE);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override  
  		public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3)  
  		{
			// Clears all 1000 event slots. Export_MIDI stops at the first Track_Time of 0, so
			// leftovers from an earlier track must not survive.
			for (int i=0; i<1000; i++){
				Track_Time[i] = 0;
				Track_TimeOff[i] = 0;
				Track_Note[i] = 0;
				Track_Volume[i] = 0;
			}
			
			// dtime starts at 1, not 0, so even an event at time zero is stored as non-zero. A 0
			// in Track_Time is taken as the end-of-track marker.
			long dtime = 1;
			// List position 0 maps to track 1, matching the 1-based Track_start filled above.
			int track = arg2 + 1, Event = 0, note, delta, velocity;
			boolean empty = true;
			float notef = 0;
			for (int i=Track_start[track]; i<Track_end[track]; i++){
				//NoteOn
				if ((((int) buf[i] & 0xFF) >>4) == 9){
					empty = false;
					// Reads the delta time from the two bytes before the status. If the first has
					// its continuation bit set, a 2-byte variable-length value is assumed. For
					// example 0x81 0x40 gives (1 << 7)... read here as (0x01 << 8) + 0x40 = 320.
					if (((((int) buf[i-2]) & 0xFF)) > 127){
						delta = ((((((int) buf[i-2]) & 0xFF) & 0x7F) << 8) + ((((int) buf[i-1]) & 0xFF)));
					}
					else{
						delta = (((int) buf[i-1]) & 0xFF);
					}
					note = (((int) buf[i+1]) & 0xFF);
					velocity = (((int) buf[i+2]) & 0xFF);
					
					// The delta in ticks is converted to milliseconds with delta_ms and
					// accumulated into absolute event times.
					dtime = dtime + delta_ms * delta;
					Track_Time[Event] = dtime;
					Track_TimeOff[Event] = 0;
					
					// Maps the MIDI note number to a playback rate through the parallel MIDI and
					// Note_Backup tables, entries 1 to 25. An unmatched note keeps the previous
					// notef.
					for (int n=1; n<26; n++){
						if (note == MIDI[n]){
							notef = Note_Backup[n];
							break;
						}
					}
					Track_Note[Event] = notef;
					Track_Volume[Event] = (float)velocity / 127f;
					
					// A Note On with velocity 0 is the MIDI form of Note Off, so it is flagged as
					// an off event.
					if (velocity == 0) Track_TimeOff[Event] = 1;
					Event++;
				}
				
				//NoteOff
				if (((((int) buf[i] & 0xFF) >> 4) == 8)){
					if (((((int) buf[i-2]) & 0xFF)) > 127){
						delta = ((((((int) buf[i-2]) & 0xFF) & 0x7F) << 8) + ((((int) buf[i-1]) & 0xFF)));
					}
					else{
						delta = (((int) buf[i-1]) & 0xFF);
					}
					note = (((int) buf[i+1]) & 0xFF);
					dtime = dtime + delta_ms * delta;
					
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
				// Stops at 998 events, leaving the last slots of the 1000-entry arrays at zero so
				// the export scan still finds an end.
				if (Event >= 998) break;
			}
			
			if (empty){
				Show_Toast(getApplicationContext(), "This is empty track", Toast.LENGTH_SHORT);
			}
			else{
				dl.dismiss();
				
				if (!(recording_track || playing_track)){
					Button_Play.setImageResource(R.drawable.play_icon);
				}
				
				if (RecCnt.getVisibility() == View.GONE){
					// The volume panel is swapped out when the record controls are hidden.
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
	 * Writes the Track_* events as a single-track MIDI file. Any exception is reported as "Save
	 * failed", and the partly written file is left in place.
	 */
	public void Export_MIDI(String filename){
        try {
        	int length_ = 0;
        	
        	for (int i=0; i<1000; i++){
        		if (Track_Time[i] == 0) break;
        		length_++;
        	}
        	// 4 bytes per event (delta, status, note, velocity) plus 28. The track length is
        	// written in 2 bytes only, so more than about 16k events would not fit. The 1000-event
        	// cap keeps it well below that.
        	int length = (length_ * 4) + 28;
        	
            FileOutputStream fos = new FileOutputStream(filename);
            // header1, the 2 length bytes, header2, the instrument byte, the events and the footer
            // must be written in this order to form one file.
            fos.write(header1);
            
            fos.write(length >> 8);
            fos.write(length);
            
            fos.write(header2);
            
            if (!set_instrument){
            	fos.write(0);
            }
            else{
            	// Maps the app's instrument index to a General MIDI program number. An index
            	// outside 0 to 11 writes no byte, which shifts every following byte by one.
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
            	// Time gaps in ms are divided by 30 to give ticks. Deltas are clamped to 0 to 127
            	// so each fits in one variable-length byte. Longer gaps are therefore shortened.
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
            	
            	// Writes the MIDI note whose rate equals the stored one. No match writes nothing,
            	// and a rate repeated in Note_Backup writes several bytes. Either case breaks the
            	// 4-byte event layout.
            	for (int t=1; t<26; t++){
					if (Track_Note[i] == Note_Backup[t]){fos.write(MIDI[t]);}
				}
            	
            	// Volume 0 to 1 is scaled back to velocity 0 to 127.
            	fos.write((int) (Track_Volume[i] * 127f));
            }
            
            fos.write(footer);
            
            fos.flush();
            fos.close();
        } 
        catch (Exception e) {
            Show_Toast(this, "Save failed", Toast.LENGTH_SHORT);
        }
	}
	
	/**
	 * Shows a three-choice dialog. Each button closes it before starting its loader.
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
}
