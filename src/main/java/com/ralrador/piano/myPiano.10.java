package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener{

    public Dialog dl;
    public Dialog dl1;
    private boolean SD;
    public String path = "";
    static boolean set_window;

    // Shows the dialog for picking a MIDI file from internal storage or the SD card.
    public void Load_MIDI() {
        if (dl == null) {
            dl = new Dialog(this,R.style.myDialog) {
                public void onStart() {
                    super.onStart();
                    // set_window is shared by every dialog and picks between the animated and the
                    // plain window style.
                    if (set_window) getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
                    // Android requires requestWindowFeature before setContentView, so these two
                    // calls must stay in this order.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    setContentView(R.layout.load_dialog);
                    // The layout is re-inflated in onStart, so the checkbox must be set again from
                    // the SD flag.
                    if (SD) ((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);
                    setback(dl,0);
                }
            };
            dl.show();
            ((TextView)dl.findViewById(R.id.dialog_load_title)).setText("Load MIDI");

        } else if (!dl.isShowing()) {
            // A dialog that exists but is no longer showing is dropped and rebuilt, so onStart
            // inflates a fresh layout and reapplies the SD checkbox state.
            dl=null;
            Load_MIDI();
            return;
        }

        if (!SD) {

            final List<String> listitems = new ArrayList<>();

            File f = getApplicationContext().getFilesDir();
            File[] files = f.listFiles();

            for (File file : files) {
                // Directories and anything not ending in ".mid" (in any letter case) are skipped.
                // Only MIDI files stored directly in the app's files folder are listed.
                if (file.isDirectory() | !file.getName().toLowerCase().endsWith(".mid")) continue;
                listitems.add(file.getName());
            }

            // Sorting ignores case, so "b.mid" and "B.mid" sit next to each other regardless of
            // case.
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

            // An empty list is hidden and the "empty" label is shown in its place. This must be
            // redone whenever items are removed.
            list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView)dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ?
                    View.VISIBLE : View.GONE);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    dl.dismiss();
                    // The dialog is closed before importing, and the full path is rebuilt from the
                    // app's files folder plus the chosen name.
                    Import_MIDI(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(arg2));
                }
            });

            list.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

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
                    ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
                    ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);

                    ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(arg2));
                            directory.delete();

                            // The entry is removed by position after the file delete, then the
                            // adapter is told so the rows shift.
                            listitems.remove(arg2);
                            adapter.notifyDataSetChanged();
                            dl1.dismiss();
                            Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
                            // The empty-state check is repeated here so deleting the last file
                            // shows the empty label.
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

                    // Returning true consumes the long press, so no normal item click follows it.
                    return true;
                }

            });

        } else {

			List<String> listitems = new ArrayList<>();
			// An empty path means the browser has not opened yet, so it starts at the external
			// storage root.
			if (path.equals("")) path=Environment.getExternalStorageDirectory().getAbsolutePath();
			// The "../" entry is offered only below the external storage root, so the user cannot
			// browse above it.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");

            File f = new File(path);
			File[] files = f.listFiles();

            try{
                for (File file : files) {
                    // Folder entries get a leading "/", which marks them for the icon and click
                    // handling below. Folders whose names end in ".smp" are left out of the list.
                    if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")) listitems.add("/"+file.getName());
                }
				
				// Folders are added before files, but the sort below mixes them by name. The "/"
				// and "../" prefixes sort ahead of most plain names.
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
                // With SD now false and dl still showing, this call reuses the open dialog and
                // takes the internal-storage branch.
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
                    // The icon is picked from the entry prefix: "../" for back, "/" for a folder,
                    // and ".mid" for a track.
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
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (listitems.get(arg2).startsWith("../")){
						// Going up strips the last path segment, so "/a/b" becomes "/a". Because
						// of the guard when listing, this never runs at the storage root.
						path=path.substring(0, path.lastIndexOf("/"));
						// The list object backing the adapter is cleared and refilled in place, so
						// notifyDataSetChanged is enough to show the new folder.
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
					} else if (listitems.get(arg2).startsWith("/")) {
						// The entry already begins with "/", so appending it directly yields a
						// valid child path.
						path+=listitems.get(arg2);
						listitems.clear();
						// After descending, the path is always below the root, so "../" is added
						// without a check.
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
						// After entering a folder the list scrolls back to the top. This is
						// skipped when there are no rows.
						if (list.getCount() != 0) list.setSelectionFromTop(0,0);
					} else {
						File f = new File(path+"/"+listitems.get(arg2));
						// The size limit is (2 * 0x10000) - 2, which is 131070 bytes. Larger files
						// are refused and the dialog stays open.
						if (f.length() > (2 * 0x10000)-2) {
                            Show_Info(myPiano.this, "MIDI too big", false);
                        } else {
                            dl.dismiss();
							Import_MIDI(path+"/"+listitems.get(arg2));
						}
					}
                }
            });
			
			list.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Only ".mid" entries can be deleted. Folders and "../" get an info message
                    // instead.
                    if (listitems.get(arg2).toLowerCase().endsWith(".mid")) {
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
                        ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
                        ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);

                        ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // The file is resolved against the folder currently being browsed,
                                // not the app's files folder.
                                File directory = new File(path+"/"+listitems.get(arg2));
                                directory.delete();

                                listitems.remove(arg2);
                                adapter.notifyDataSetChanged();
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
                // Toggling the checkbox stores the new source and rebuilds the list inside the
                // same open dialog.
                SD=((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
                Load_MIDI();
            }
        });

    }
}
