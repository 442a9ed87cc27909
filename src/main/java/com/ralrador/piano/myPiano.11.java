package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
	/***SAVE WINDOW*****************************************************************************************************************************************/

	public Dialog dl;
	public Dialog dl1;
	/**
	 * Builds or refreshes the save dialog. A sample is a folder ending in ".smp" that holds copies
	 * of every loose ".wav" file in the app's files directory. With SD unset the list shows
	 * folders of the files directory; with SD set it browses external storage starting from path.
	 */
	public void Save_Sample()
	{
		// The dialog and its Enter handler are made once; later calls reuse the showing dialog and
		// only rebuild the list and button listeners below.
		if (dl == null)
		{
			/***SHOW UP DIALOG SAVE ANIMATION****************************************************************************************************************************/
			dl = new Dialog(this, R.style.myDialog) {
				public void onStart ()
				{				
					super.onStart();
					// set_window is read on every start, so a change takes effect the next time
					// the dialog starts.
					if (set_window) {getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;} else {getWindow().getAttributes().windowAnimations = R.style.NoAnimation;}
					// This comes after super.onStart and before setContentView, because a window
					// feature cannot be requested once content has been set.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.save_dialog);
					/***SET DEFAULT CHECKBOX**************************************************************************************************************************/
					if (SD) {((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);}
					// This runs from onStart, so it repeats each time the dialog is shown.
					setback(dl, 0);
				}
			};
		// show() triggers onStart, which sets the content view; the findViewById calls below
		// return null until this has run.
		dl.show();
		/***QUICKLY SAVE SAMPLE ON KEYBOARD ENTER*******************************************************************************************************************/
		final EditText inputBox1 = (EditText)dl.findViewById(R.id.dialog_save_filename);
		final Button bOk = (Button)dl.findViewById(R.id.dialog_save_save);
		inputBox1.setOnEditorActionListener(new EditText.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{											
					// Only a real Enter key event triggers saving. IME actions arrive with a null
					// event and are ignored here.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
//						hide keyboard
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
						// This reuses the save button's click handler, so the same validation and
						// overwrite prompt apply to keyboard saves.
						bOk.performClick();
					}
					// Returning false leaves the key for the default handling.
					return false;				
				}
			});
		}
		else
		{	
			// A dialog that was dismissed is thrown away and rebuilt from scratch. The recursive
			// call then takes the creation branch above.
			if (!dl.isShowing())
			{
				dl = null;
				Save_Sample();
				// The rebuilt call has already wired everything, so continuing here would register
				// the listeners a second time on the new dialog.
				return;			
			}
		}
		if (!SD)
		{				
			/*SHOW ALL FOLDERS (EXCEPT SUBFOLDERS)*******************************************************************************************************************/
			final List<String> listitems = new ArrayList<String>();
			File f = getApplicationContext().getFilesDir();
			// listFiles returns null if the directory cannot be read, and this loop does not check
			// for that.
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
				// A recycled row is reused as is. R.layout.list_item must have a TextView as its
				// root, because of the casts below.
				if (view == null) {	LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); view = vi.inflate(R.layout.list_item, null);}
			    ((TextView)view).setText(listitems.get(position));			    
			    ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);		    
			    return view;
			}}; 
			// When there are no entries the list is hidden and the "empty" text is shown in its
			// place; this same check is repeated after each delete.
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE); ((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE); list.setAdapter(adapter);
			
			/***SET CLICK LISTENER (FILL IN FILENAME TEXTBOX)********************************************************************************************************/
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(position));
				}
			});
			
			/***SET LONGCLICK LISTENER (DELETE FOLDER)***************************************************************************************************************/
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
	            	// A new confirmation dialog is built on every long press, and dl1 holds the
	            	// latest one.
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
    						// Only the folder's direct files are deleted. directory.delete() fails
    						// silently if a subfolder remains inside it.
    						File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + listitems.get(position));									
    						File[] files = directory.listFiles();
    						for (int i = 0; i < files.length; i++)
							{
								File file = files[i];
								file.delete();
							}				
    						directory.delete();
    						// position is the index captured when the long press happened. It
    						// stays valid only while the list is unchanged until Yes is pressed.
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
			// An empty path means browsing starts at the external storage root, and the root gets
			// no "../" entry.
			if (path.equals("")) {path = Environment.getExternalStorageDirectory().getAbsolutePath();}
			// Entries are tagged by prefix: "../" means go to the parent, "/name" is a subfolder,
			// and a bare "name.smp" is a sample. The row icons and the click handling depend on
			// these prefixes.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {listitems.add("../");}
			File f = new File(path);
			// listFiles returns null when storage is missing or unreadable. The
			// NullPointerException from files.length is what the catch below treats as "No SD
			// card".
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
							// Folders ending in ".smp" are treated as samples, not browsable
							// folders, so they get no "/" prefix.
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
			    // The checks run in order, so a later match replaces the icon set by an earlier
			    // one.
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
						// Removes the last path segment. For example, "/storage/x/y" becomes
						// "/storage/x".
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();						
						// The "../" entry comes back unless the parent is the storage root, so
						// navigation never goes above the root.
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
						// The entry already starts with "/", so appending it gives a valid child
						// path.
						path += listitems.get(position);
						listitems.clear();
						// Going into a subfolder always moves below the root, so "../" is always
						// added.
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
						// Scrolls back to the top so the new folder's listing starts at its first
						// entry.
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
	            	// Only sample folders can be deleted here. Plain folders and "../" only show a
	            	// notice.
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
	    						// Only the direct children of the sample folder are removed, so
	    						// any nested folder makes directory.delete() fail.
	    						File directory = new File(path + "/" + listitems.get(position));									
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
				// The checkbox state is stored before rebuilding, and the rebuild then switches
				// which branch fills the list.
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
				// matches() must fit the whole string, so "\\W" rejects only a name that is a
				// single non-word character. The slash checks keep the name to one path segment.
				if (dirname.length() == 0 || dirname.matches("\\W") || dirname.contains("/") || dirname.contains("\\"))
				{
					Show_Info(myPiano.this, "Invalid filename", false);
				}
				else
				{
//					set filename
					if (!dirname.toLowerCase().endsWith(".smp")) {dirname += ".smp";}
					// The name is stored in a field because the overwrite dialog's Yes handler
					// reads filename later, not the local dirname.
					filename = dirname;
					File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + dirname);
					if (SD) {directory = new File(path + "/" + dirname);}
//					check if no samples recorded
					File f = getApplicationContext().getFilesDir();
				    File[] files = f.listFiles();									
					boolean NoFiles = true;
					for (int i = 0; i < files.length; i++)
					{
						File file = files[i];
						// Non-short-circuit & is used, so both checks run, but the result is the
						// same as with &&. Only top-level ".wav" files count as recorded samples.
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
						// The name comparison ignores case, so "A.smp" and "a.smp" count as the
						// same sample.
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
        						// mkdirs does nothing when the folder already exists. Copying then
        						// overwrites files with the same names, and older extra files
        						// stay.
        						directory.mkdirs();
        						File f = getApplicationContext().getFilesDir();
        					    File[] files = f.listFiles(); 									
        						for (int i = 0; i < files.length; i++)
            					{
            						File file = files[i];
            						if (!file.isDirectory() & file.getName().toLowerCase().endsWith(".wav"))
            						{
            							// Every top-level ".wav" file is copied under its own
            							// name. Nothing is removed from the app's files directory.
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
								// This leaves the save handler; the rest of the work happens only
								// if the user confirms in dl1.
								return;								
							}					
						}
//					copy the files...
					directory.mkdirs();										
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
	/***********************************************************************************************************************************************************/
	
	
	
	static boolean set_window;



	/**
	 * This holds the current external storage folder being browsed, with no trailing slash. It is
	 * kept between dialog openings, so browsing picks up where it stopped.
	 */
	public String path = "";
	public String filename = "";
	private boolean SD;

}
