package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, OnTouchListener, OnSeekBarChangeListener
{
	public Dialog dl, dl1;
	
	private ImageView Button_Play;
	
	private LinearLayout RecCnt, VolumeCnt;
	
	static boolean set_window = false;
	
	private boolean SD;
	
    public float[] Track_Note, Track_Volume;
    public long[] Track_Time, Track_TimeOff;
	
	public String path = "";
	
	// Track files hold only long[] and float[] arrays; no other class is read from them.
	private static ObjectInputStream openTrackStream(InputStream is) throws IOException
	{
		return new ObjectInputStream(is)
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				// "[J" is the JVM name for long[] and "[F" for float[]; these match the four
				// arrays read back in Load_Track.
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
		if (dl == null)
		{
			dl = new Dialog(this, R.style.myDialog)
			{
				public void onStart()
				{
					super.onStart();
					
					// The animation is picked on every start, so a change to set_window applies
					// the next time the dialog is shown.
					if (set_window)getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					
					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
					this.setContentView(R.layout.load_dialog);
					
					// The checkbox is restored from SD because the content view is set again on
					// each start.
					if (SD)((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);
					
					setback(dl, 0);
	          	}
	        };
	        dl.show();
	        ((TextView)dl.findViewById(R.id.dialog_load_title)).setText("Load track");

		} else if (!dl.isShowing())
		{
			// A dialog that was dismissed is dropped and built again, so its list and listeners
			// are set up fresh from the current SD flag and path.
			dl = null;
			Load_Track();
			return;
		}
		
		if (!this.SD)
		{
			final List<String> listitems = new ArrayList<String>();
			
			File f = this.getApplicationContext().getFilesDir();
			File[] files = f.listFiles();
			// listFiles() returns null if the directory can't be read; this branch has no guard
			// for that case, unlike the SD branch below.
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
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					try
					{
						InputStream is = openFileInput(listitems.get(arg2));
			    		ObjectInputStream ois = openTrackStream(is);
			    		// The read order must match the write order: Track_Time, Track_TimeOff,
			    		// Track_Note, Track_Volume. A stream holding other types throws, and the
			    		// catch below shows "Load failed".
			    		Track_Time = (long[]) ois.readObject();
			    		Track_TimeOff = (long[]) ois.readObject();
			    		Track_Note = (float[]) ois.readObject();
			    		Track_Volume = (float[]) ois.readObject();
			    		ois.close();
				    	
			    		((ImageView)Button_Play).setImageResource(R.drawable.play_icon);
			    		
			    		// The swap runs only while RecCnt is hidden, so the recording controls are
			    		// visible after a track loads.
			    		if (RecCnt.getVisibility() == View.GONE)swap(VolumeCnt);
			    		
				    	Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
						dl.dismiss();
					}catch (Exception e) {Show_Info(myPiano.this, "Load failed", true);}
				}
			});
		
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    	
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
    	        ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
    	        ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
    	
    	        ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
    	        	public void onClick(View arg0) {
    		       
    	        		// The name comes from the list shown, so the file deleted is the one the
    	        		// user long-pressed in the app's files directory.
    	        		File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(arg2));
    	        		directory.delete();
    	        		// The int cast calls remove(index) rather than remove(Object), which drops
    	        		// the row at the pressed position.
    	        		listitems.remove((int)arg2);
    	        		adapter.notifyDataSetChanged();
    	    	    
    		        dl1.dismiss();
    		        Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
    		        
    		        // The empty-state text is refreshed after a delete so that removing the last
    		        // track shows it.
    		        list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    			    ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    	        	}
    	        });
    		
    	        ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
    	        	public void onClick(View arg0) {
    		        dl1.dismiss();
    	        	}
    	        });
    			
    			// Returning true uses up the long click, so a normal item click does not also fire
    			// and load the track.
    			return true;}
    		});
			
		} else
		{
			final List<String> listitems = new ArrayList<String>();
			// An empty path means no folder has been browsed yet, so browsing starts at the
			// external storage root.
			if (this.path.equals(""))this.path = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			// "../" is offered only below the storage root, so the user can't go above it.
			if (!this.path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))listitems.add("../");
			
			File f = new File(this.path);
			File[] files = f.listFiles();
			try
			{
				for (int i = 0; i < files.length; i++)
				{
					File file = files[i];
					// Folders are stored with a leading "/" and the parent entry as "../"; the
					// click handler tells the kinds of row apart by these prefixes. Folders ending
					// in ".smp" are left out.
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
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (listitems.get(arg2).startsWith("../"))
					{
					// Going up cuts the path at its last "/", so "/sdcard/a/b" becomes
					// "/sdcard/a".
					myPiano.this.path = myPiano.this.path.substring(0, myPiano.this.path.lastIndexOf("/"));
					
					listitems.clear();
					// The same root check as above keeps "../" off the list at the root after
					// going up.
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
			          // listitems is refilled in place because the adapter holds this same list;
			          // assigning a new list would leave the adapter showing the old rows.
			          adapter.notifyDataSetChanged();

					} else if (listitems.get(arg2).startsWith("/"))
					{
						// Folder rows already start with "/", so appending the row text gives the
						// child path.
						myPiano.this.path += listitems.get(arg2);
						listitems.clear();
						// "../" is always added here, since going into a folder means the path is
						// below the root.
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

					    // After entering a folder the list scrolls back to the top.
					    if(list.getCount() != 0)
					    list.setSelectionFromTop(0, 0);

					} else
					{
						File f = new File(myPiano.this.path + "/"+ listitems.get(arg2));
						// Files longer than 48000 bytes (60 * 800) are refused before they are
						// opened, which bounds how much a single load can read.
						if (f.length() > (60*1)*(800/1))
						{
							Show_Info(myPiano.this, "Invalid track file", false);
							return;
						}
						try
						{
							File f1 = new File(myPiano.this.path + "/"+ listitems.get(arg2));
					        InputStream is = new FileInputStream(f1);
				    		ObjectInputStream ois = openTrackStream(is);
				    		Track_Time = (long[]) ois.readObject();
				    		Track_TimeOff = (long[]) ois.readObject();
				    		Track_Note = (float[]) ois.readObject();
				    		Track_Volume = (float[]) ois.readObject();
				    		ois.close();
					    	
				    		((ImageView)Button_Play).setImageResource(R.drawable.play_icon);
				    		
				    		if (RecCnt.getVisibility() == View.GONE)swap(VolumeCnt);
				    		
					    	Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
							dl.dismiss();
						}catch (Exception e) {Show_Info(myPiano.this, "Load failed", true);}
					}
				}
			});
			
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    				
    				// Only ".trk" rows can be deleted; the folder and "../" rows get a message
    				// instead.
    				if (listitems.get(arg2).toLowerCase().endsWith(".trk"))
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
	    	        ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
	    	        ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
	    	
	    	        ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
	    	        	public void onClick(View arg0) {
	    		       
	    	        		File directory = new File(myPiano.this.path+"/"+ listitems.get(arg2));
	    	        		directory.delete();
	    	        		listitems.remove((int)arg2);
	    	        		adapter.notifyDataSetChanged();	    	        			    	    
	    	        		
	    		        dl1.dismiss();
	    		        Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
	    	        	}
	    	        });
	    		
	    	        ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
	    	        	public void onClick(View arg0) {
	    		        dl1.dismiss();
	    	        	}
	    	        });
    			} else Show_Info(myPiano.this, "Cannot delete this", false);
    			
    			return true;}
    		});
		}
		
		((Button)dl.findViewById(R.id.dialog_load_cancel)).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
	        dl.dismiss();
        	}
        });
		
		((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		// The dialog is rebuilt from the new checkbox state so it switches between
        		// internal storage and the SD card.
        		SD = ((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
        		Load_Track();
        	}
        });
	}
	
}
