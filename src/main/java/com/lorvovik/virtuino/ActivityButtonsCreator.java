/*
 * Lists the custom LED, button and animation components stored as files in an external storage
 * folder, one tab per kind, and lets the user create, email or delete them. A tab click sets the
 * shared position field, restyles the tabs and calls loadButtonsFromFolder, which starts
 * loadImagesAsyncTask after a short delay. That task keeps the folder files whose extension
 * matches the current kind, reads each one through ClassDatabaseCustomButton and passes the list
 * to a new ListAdapterButtonLed. A row's menu icon opens showFileOptionsMenu, and the add icon
 * opens showCustomButtonsDialog, which builds a component from two to four images and saves it.
 * Delete and save both edit the adapter's listData in place, so they rely on a load having
 * finished and set listAdapterButtonLed.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Full-screen activity; its fields are shared by the tab handlers, the background loader and the
 * dialogs it opens.
 */
public class ActivityButtonsCreator extends Activity {
    /**
     * Set to the activity itself in onCreate and handed to adapters, dialogs and the loader task.
     */
    Context context;
    /**
     * Copied in onCreate from ActivityMain's static controller.
     */
    ClassDatabase controller = null;
    Resources res;
    ListView LV_list;             //the listview object used to show the custom components of the selected type
    /**
     * Orders ClassEmailInfo items by date, newest first: with dates 5 and 9, compare(5, 9) returns
     * 1, so the item dated 9 sorts ahead.
     */
    public static Comparator<ClassEmailInfo> Email_Comparator = new Comparator<ClassEmailInfo>() {
        @Override
        public int compare(ClassEmailInfo l1, ClassEmailInfo l2) {
            if (l1.date < l2.date) return 1;
            else return -1;
        }
    };
    /**
     * Adapter of the tab now shown; a new one is built on every load and it stays null until the
     * first load finishes.
     */
    ListAdapterButtonLed listAdapterButtonLed = null;
    /**
     * Current tab index: 0 is LEDs, 1 is buttons, 2 is animations. loadImagesAsyncTask reads this
     * field to pick the file extension, so it must be set before a load starts.
     */
    int position = 0;
    /**
     * Component type the create dialog starts with; it is copied from the tab index when the
     * dialog opens.
     */
    int selectedType = 0;


   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        setContentView(R.layout.activity_buttons_creator);
        res = getResources();
        // Shares the database controller that ActivityMain keeps in a static field.
        controller = ActivityMain.controller;
        ImageView IV_add = (ImageView) findViewById(R.id.IV_add);

       // The add icon opens the create dialog with the type of the current tab already chosen.
       IV_add.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               showCustomButtonsDialog(context, position);
           }
       });
        LV_list =(ListView) findViewById(R.id.LV_list);

        final TextView TV_tab1 = (TextView) findViewById(R.id.TV_tab1);
        final TextView TV_tab2 = (TextView) findViewById(R.id.TV_tab2);
        final TextView TV_tab3 = (TextView) findViewById(R.id.TV_tab3);
        // The order of this list gives each tab its index, and selectTab compares that index with
        // the selected one.
        final ArrayList<TextView> textTabList = new ArrayList<TextView>();
        textTabList.add(TV_tab1);
        textTabList.add(TV_tab2);
        textTabList.add(TV_tab3);
        /*Customize the tabs menu*/
        TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
        // Each tab handler follows the same order: set position, restyle the tabs, then reload.
        // The loader reads position, so it has to be set first.
        TV_tab1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                position = 0;
                selectTab(position,textTabList);
                loadButtonsFromFolder(position);
            }
        });
        TV_tab2.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_tab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                position = 1;
                selectTab(position,textTabList);
                loadButtonsFromFolder(position);
            }
        });
        TV_tab3.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_tab3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                position = 2;
                selectTab(position,textTabList);
                loadButtonsFromFolder(position);
            }
        });

        /*Customize the back menu*/
        ImageView IV_back = (ImageView) findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               finish();
            }
        });

        // The TYPE extra chooses the starting tab. Only values above 2 are reset to the LED tab.
        position=getIntent().getIntExtra("TYPE", 0);
        if(position>2) position=0;
        loadButtonsFromFolder(position);

    }//end onCreate
    /**
     * Reloads the list for one kind. The files are filtered by the activity's position field, so
     * callers update that field before they call this.
     */
    public void loadButtonsFromFolder( final int position)
    {
        Runnable r = new Runnable() {public void run() {
            // The callback runs from onPostExecute on the UI thread, where replacing the ListView
            // adapter is allowed.
            new loadImagesAsyncTask(context, ActivityMain.custom_components_folder, position, new CallbackInterface() {
                @Override
                public void onFinish(ArrayList<ClassCustomButtons> list) {
                    listAdapterButtonLed = new ListAdapterButtonLed(context, list);
                    LV_list.setAdapter(listAdapterButtonLed);
                }
            }).execute();
        }};
        // The Handler is tied to the looper of the calling thread, here the main thread, so the
        // task starts from it about 100 ms later.
        new Handler().postDelayed(r, 100);
    }

    /**-------------------------------------------------------------------
     * Re-applies the app language when the configuration changes
     * @param newConfig
     *-------------------------------------------------------------------*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);//init language
    }//end onChanged
    /**
     *-------------------------------------------------------------------
     * MENU TAB CHANGE VISUALIZATION
     *
     * @param selectedTab   //the selected tab
     * @param tabList    //the array of textView menu tabs
     *-------------------------------------------------------------------
     */
    private void selectTab(int selectedTab, ArrayList<TextView> tabList) {
        // Makes exactly one tab active and styles all the others as inactive. For example,
        // selectTab(1, list) highlights TV_tab2 and greys out TV_tab1 and TV_tab3.
        for (int i=0;i<(tabList.size());i++)  //scan all tabs
        {
            if(i==selectedTab)  //if is the selected tabs
            {
                tabList.get(i).setBackground(res.getDrawable(R.drawable.border_background_tab_active2)); //change background
                tabList.get(i).setTextColor(res.getColor(R.color.textcolor_tab_active)); //change text color
            }
            else{
                tabList.get(i).setTextColor(res.getColor(R.color.textcolor_tab_inactive));
                tabList.get(i).setBackground(res.getDrawable(R.drawable.border_background_tab_no_active2));
            }
        }
    }

    /**
     * Opens a two-entry menu for one listed component. The action is chosen from the id stored in
     * each ClassIconTextListItem, not from the row position.
     */
    public void showFileOptionsMenu(final ClassCustomButtons item )
    {
        final  Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);
        final ListView LV_mainlist = (ListView) dialog.findViewById(R.id.LV_list);

        ArrayList<ClassIconTextListItem> list = new ArrayList<>();
        list.add(new ClassIconTextListItem(res.getString(R.string.public_send_file_by_email),R.drawable.icon_email,0 ));
        list.add(new ClassIconTextListItem(res.getString(R.string.load_save_delete_intro),R.drawable.icon_delete,1 ));
        ListAdapterIconText listAdapterIconText = new ListAdapterIconText(this, list);
        LV_mainlist.setAdapter(listAdapterIconText);   //add the data to the listview
        LV_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassIconTextListItem itemValue = (ClassIconTextListItem) LV_mainlist.getItemAtPosition(position);
                // The menu closes before the chosen action runs, so the email chooser or the
                // yes/no prompt opens without the menu behind it.
                dialog.dismiss();
                switch (itemValue.id)
                {
                    case 0: //Send file by email
                        sendButtonByEmail2(item.file);
                        break;
                    case 1: {  //delete file
                        // An item without a file has nothing to delete, so the menu just closes.
                        if(item.file==null)return;
                        new ClassSelectorYesNo(context,  res.getString(R.string.load_save_delete_intro) + " " + item.file.getName() + "?", new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                            @Override
                            public void onSelect(int ID) {
                                if (ID == ClassSelectorYesNo.ID_OK) {
                                    try {
                                        // After the user confirms, the file is deleted, then the
                                        // same item object is removed from the adapter's list and
                                        // the list is redrawn. The error toast appears only if one
                                        // of these steps throws.
                                        item.file.delete();
                                        listAdapterButtonLed.listData.remove(item);
                                        listAdapterButtonLed.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        PublicVoids.showToast(context, "Error");
                                    }
                                }
                            }
                        });
                    }
                    break;
                }
            }
        });
        dialog.show();

    }
    /**
     * Emails one component file. FileProvider.getUriForFile throws IllegalArgumentException unless
     * the authority (package name plus ".fileprovider") matches a declared provider whose paths
     * cover the file.
     */
    public void sendButtonByEmail2(File file)
    {
        // SEND carries the file; its SENDTO selector with a bare mailto: URI limits the chooser to
        // email apps, which may read the file through the app's FileProvider.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))); // only email apps should handle this
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_SUBJECT, "Virtuino Button/Led/Animation");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file.getAbsoluteFile()));
        // If no app can handle the intent, nothing starts and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }//end sendButtonByEmail2()
    /**
     * Row adapter for component entries. Its listData is the same list the loader built, and the
     * activity's delete and save code edits it directly before calling notifyDataSetChanged.
     */
    class ListAdapterButtonLed extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ClassCustomButtons> listData;
        CallbackItemInterface callBack=null;

        public ListAdapterButtonLed(Context context, ArrayList<ClassCustomButtons> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // Stored as final so the menu click listener below refers to this row's own item.
            final ClassCustomButtons item = listData.get(position);

            // Holder pattern: the row's views are looked up only when a row is inflated, and
            // recycled rows reuse the holder kept in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.list_row_custom_buttons, null);
                holder.TV_creator_info =  (TextView) convertView.findViewById(R.id.TV_creator_info);
                holder.TV_code=  (TextView) convertView.findViewById(R.id.TV_code);
                holder.image1 =  (ImageView) convertView.findViewById(R.id.image1);
                holder.image2 =  (ImageView) convertView.findViewById(R.id.image2);
                holder.image3 =  (ImageView) convertView.findViewById(R.id.image3);
                holder.image4 =  (ImageView) convertView.findViewById(R.id.image4);
                holder.IV_menu =  (ImageView) convertView.findViewById(R.id.IV_menu);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (item!=null)
            {
                holder.TV_creator_info.setText(item.creatorName);
                if(item.file!=null)holder.TV_code.setText(item.file.getName());
                // Every slot past the end of imagesList is cleared, because recycled rows still
                // show old bitmaps. For example, a two-image LED drawn into a former four-frame
                // animation row sets image3 and image4 to null.
                if(item.imagesList.size()>=1)
                {
                    holder.image1.setImageBitmap(item.imagesList.get(0));
                }
                else{
                    holder.image1.setImageBitmap(null);
                }
                if(item.imagesList.size()>=2)
                {
                    holder.image2.setImageBitmap(item.imagesList.get(1));
                }
                else{
                    holder.image2.setImageBitmap(null);
                }
                if(item.imagesList.size()>=3)
                {
                    holder.image3.setImageBitmap(item.imagesList.get(2));
                }
                else{
                    holder.image3.setImageBitmap(null);
                }
                if(item.imagesList.size()>=4)
                {
                    holder.image4.setImageBitmap(item.imagesList.get(3));
                }
                else{
                    holder.image4.setImageBitmap(null);
                }

            }//endif item!=null
            // The click listener is attached again on every getView call, so a recycled row opens
            // the menu for its current item and not its previous one.
            holder.IV_menu.setOnTouchListener(PublicVoids.imageViewTouchListener);
            holder.IV_menu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showFileOptionsMenu(item);
                }
            });


            return convertView;
        }

    }
    /**
     * Caches one row's child views so that getView does not search for them each time.
     */
    static class ViewHolder {
        TextView TV_creator_info;
        TextView TV_code;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView IV_menu;
    }
    /**
     * Loads the component list off the UI thread. onPreExecute shows a progress dialog,
     * doInBackground scans and parses the files, and onPostExecute dismisses the dialog and passes
     * the list to the callback.
     */
    class loadImagesAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and handed to the callback only in onPostExecute, after
         * the work is done.
         */
        private ArrayList<ClassCustomButtons> list=new ArrayList<>();
        ProgressDialog progressDialog=null;
        CallbackInterface callback=null;
        Context context;
        String folder;
        int possition=0;

        public loadImagesAsyncTask(Context context,String folder,int possition, CallbackInterface callback) {
            this.callback=callback;
            this.context=context;
            this.folder = folder;
            this.possition=0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ClassCustomButtons b;
            // The folder string is added directly to the external storage root path, with no
            // separator placed between them.
            File selectedDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
            ArrayList<File> fList = new ArrayList<File>();
            if (selectedDirectory.isDirectory()) {
                // listFiles can return null on an I/O error, so the loop condition checks for null
                // before it indexes the array.
                File[] flist = selectedDirectory.listFiles();
                for (int i = 0; flist != null && i < flist.length; i++) {
                    final File f = flist[i];
                    // This position is the activity's field. Index 0 keeps LED files, 1 keeps
                    // button files and 2 keeps animation files.
                    if(position==0 ) {
                        if (f.getName().endsWith(ActivityMain.custom_leds_extention))
                            fList.add(f);
                    }
                    else if(position==1 ) {
                        if (f.getName().endsWith(ActivityMain.custom_buttons_extention))
                            fList.add(f);
                    }
                    else if(position==2 ) {
                        if (f.getName().endsWith(ActivityMain.custom_animation_extention))
                            fList.add(f);
                    }
                    }
                }

            // Each kept file is parsed into a ClassCustomButtons. Any exception while reading one
            // file skips that file and loading goes on with the next.
            for(int i=0; i<fList.size();i++) {
                try {
                    File file = fList.get(i);
                    b = new ClassDatabaseCustomButton(context,file.getAbsolutePath()).getInfo();
                    b.file=file;
                    if(b!=null)list.add(b);
                    final int loaded = i;
                    // The progress text is posted to the UI thread and shows the zero-based index
                    // of the file just read, so the first file shows "Loading... 0".
                    runOnUiThread(new Runnable() {
                        public void run() { progressDialog.setMessage("Loading... "+loaded); }
                    });

                } catch (Exception e) {
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if(progressDialog!=null)progressDialog.dismiss();
            if(callback!=null)callback.onFinish(list);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the UI thread before doInBackground starts, so the
            // progress updates posted from the background find it already there.
            progressDialog =new ProgressDialog(context);
            progressDialog.setMessage("loading....");
            progressDialog.setTitle("Custom Buttons");
            progressDialog.show();
        }
    }
    interface CallbackItemInterface {
        public void onSelect(ClassCustomButtons item);
    }
    /**
     * Receives the loaded list on the UI thread once the task has finished.
     */
    interface CallbackInterface {
        public void onFinish(ArrayList<ClassCustomButtons> list );
    }
    /**
     * Builds and shows the dialog that creates a component. The type selector sets which image
     * slots are visible, each slot is filled from an image picker, and saving writes a file and
     * updates the list shown.
     */
    void showCustomButtonsDialog(final Context context, int type)
    {
        final Resources res = context.getResources();
        // From API 23 on, storage access is a runtime permission. If it is missing, the user is
        // told and a request is made, but the dialog still opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PublicVoids.doesUserHaveStoragePermission(context)) {
            PublicVoids.showToast(context, "No permission");
            PublicVoids.makePermitionRequest(context);
        }

        final Dialog dialog_images = new Dialog(context);
        dialog_images.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_images.setContentView(R.layout.dialog_settings_button_creator_new);
        dialog_images.setCanceledOnTouchOutside(false);

        final ImageView IV_image1 = (ImageView) dialog_images.findViewById(R.id.IV_image1);
        final ImageView IV_image2 = (ImageView) dialog_images.findViewById(R.id.IV_image2);
        final ImageView IV_image3 = (ImageView) dialog_images.findViewById(R.id.IV_image3);
        final ImageView IV_image4 = (ImageView) dialog_images.findViewById(R.id.IV_image4);

        final ImageView IV_animation1_x = (ImageView) dialog_images.findViewById(R.id.IV_animation1_x);
        final ImageView IV_animation2_x = (ImageView) dialog_images.findViewById(R.id.IV_animation2_x);
        final ImageView IV_animation3_x = (ImageView) dialog_images.findViewById(R.id.IV_animation3_x);
        final ImageView IV_animation4_x = (ImageView) dialog_images.findViewById(R.id.IV_animation4_x);
        final TextView TV_image1_intro = (TextView) dialog_images.findViewById(R.id.TV_image1_intro);
        final TextView TV_image2_intro = (TextView) dialog_images.findViewById(R.id.TV_image2_intro);
        final TextView TV_image3_intro = (TextView) dialog_images.findViewById(R.id.TV_image3_intro);
        final TextView TV_image4_intro = (TextView) dialog_images.findViewById(R.id.TV_image4_intro);
        final RelativeLayout RL_image3 = (RelativeLayout) dialog_images.findViewById(R.id.RL_image3);
        final RelativeLayout RL_image4 = (RelativeLayout) dialog_images.findViewById(R.id.RL_image4);
        final RelativeLayout RL_duration = (RelativeLayout) dialog_images.findViewById(R.id.RL_duration);
        final EditText ET_duration = (EditText) dialog_images.findViewById(R.id.ET_duration);
        final EditText ET_creator = (EditText) dialog_images.findViewById(R.id.ET_creator);

        // The frame duration starts at 100, the same value passed as the fallback when it is read
        // back at save time.
        ET_duration.setText("100");
        TV_image3_intro.setText(res.getString(R.string.image_dialog_title)+ " " + 3);
        TV_image4_intro.setText(res.getString(R.string.image_dialog_title)+ " " + 4);
        selectedType=type;
        final TextView TV_type= (TextView) dialog_images.findViewById(R.id.TV_type);
        ArrayList<String> list=new ArrayList<>();
        list.add(res.getString(R.string.talkback_led));
        list.add(res.getString(R.string.talkback_button));
        list.add(res.getString(R.string.animation));
        // Selector indices follow the list order (0 LED, 1 button, 2 animation), which matches the
        // tab indices and the extension chosen at save time.
        final ClassSelectorText typeSelector=new ClassSelectorText(context,selectedType,TV_type, list,0, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int id) {
                // Animations show four image slots and a duration field. LEDs and buttons show two
                // slots, labelled as the off and on images.
                if (id==2) {//Animation
                    RL_image3.setVisibility(View.VISIBLE);
                    RL_image4.setVisibility(View.VISIBLE);
                    RL_duration.setVisibility(View.VISIBLE);
                    TV_image1_intro.setText(res.getString(R.string.image_dialog_title)+ " " + 1);
                    TV_image2_intro.setText(res.getString(R.string.image_dialog_title)+ " " + 2);
                }
                else{
                    RL_image3.setVisibility(View.GONE);
                    RL_image4.setVisibility(View.GONE);
                    RL_duration.setVisibility(View.GONE);
                    TV_image1_intro.setText(res.getString(R.string.command_led_off_change));
                    TV_image2_intro.setText(res.getString(R.string.command_led_on_change));
                }
            }
        });
        // The selector is set to the type the dialog was opened with.
        typeSelector.select(selectedType);

        IV_image1.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker object is not kept. Only its callback, which puts the chosen bitmap
                // into slot 1, has any effect.
                ClassSelectorLoadImageDialog loadImageDialog=new  ClassSelectorLoadImageDialog( context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap image) {
                        IV_image1.setImageBitmap(image);
                    }
                });
            }
        });
        IV_image2.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClassSelectorLoadImageDialog loadImageDialog=new  ClassSelectorLoadImageDialog( context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap image) {
                        IV_image2.setImageBitmap(image);
                    }
                });
            }
        });
        IV_image3.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClassSelectorLoadImageDialog loadImageDialog=new  ClassSelectorLoadImageDialog( context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap image) {
                        IV_image3.setImageBitmap(image);
                    }
                });
            }
        });
        IV_image4.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClassSelectorLoadImageDialog loadImageDialog=new  ClassSelectorLoadImageDialog( context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap image) {
                        IV_image4.setImageBitmap(image);
                    }
                });
            }
        });

        // Each x icon clears its slot by setting a null bitmap, and the save step treats a null
        // bitmap as an empty slot.
        IV_animation1_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation1_x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IV_image1.setImageBitmap(null);
            }
        });
        IV_animation2_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation2_x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IV_image2.setImageBitmap(null);
            }
        });
        IV_animation3_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation3_x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IV_image3.setImageBitmap(null);
            }
        });
        IV_animation4_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation4_x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IV_image4.setImageBitmap(null);
            }
        });

        /*Customize the save menu*/
        ImageView IV_save = (ImageView) dialog_images.findViewById(R.id.IV_save);
        IV_save.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClassCustomButtons customButton=new ClassCustomButtons();
                // The type is read from the selector when the user saves, so a change made after
                // the dialog opened is used.
                int  type=typeSelector.index;


                // An LED or button always stores two entries, slot 1 then slot 2, and a null
                // bitmap stays in its place. It is saved only when at least one of the two slots
                // holds an image.
                if(type<2 ) {
                    Bitmap bitmap1 = ((BitmapDrawable) IV_image1.getDrawable()).getBitmap();
                    Bitmap bitmap2 = ((BitmapDrawable) IV_image2.getDrawable()).getBitmap();

                    if (bitmap1 == null & bitmap2 == null)return;
                    customButton.imagesList.add(bitmap1);
                    customButton.imagesList.add(bitmap2);
                }
                else {
                    // An animation keeps only the filled slots, in slot order, and needs at least
                    // two of them. For example, images in slots 1, 3 and 4 give three frames in
                    // that order.
                    Bitmap bitmap1 = ((BitmapDrawable) IV_image1.getDrawable()).getBitmap();
                    if(bitmap1!=null) customButton.imagesList.add(bitmap1);

                    Bitmap bitmap2 = ((BitmapDrawable) IV_image2.getDrawable()).getBitmap();
                    if(bitmap2!=null) customButton.imagesList.add(bitmap2);

                    Bitmap bitmap3 = ((BitmapDrawable) IV_image3.getDrawable()).getBitmap();
                    if(bitmap3!=null) customButton.imagesList.add(bitmap3);

                    Bitmap bitmap4 = ((BitmapDrawable) IV_image4.getDrawable()).getBitmap();
                    if(bitmap4!=null) customButton.imagesList.add(bitmap4);
                    if(customButton.imagesList.size()<2)return;
                }

                // The frame delay is read from the duration field, with 100 passed as the fallback
                // value.
                customButton.animationDelay = PublicVoids.getIntFromEditText(ET_duration,100);
                customButton.creatorName=ET_creator.getText().toString();
                customButton.type=type;
                final String custom_leds_extention= ActivityMain.custom_leds_extention;
                final String custom_buttons_extention= ActivityMain.custom_buttons_extention;
                // The file extension follows the type: 0 uses the LED extension, 1 the button
                // extension and 2 the animation extension.
                String ext=custom_leds_extention;
                if(type==1)ext=custom_buttons_extention;
                else if(type==2) ext=ActivityMain.custom_animation_extention;
                final String finalExtention=ext;
                // Asks for a file name in the components folder. Everything after this point runs
                // in the chooser's callback.
                new ClassSelectorSaveFile(context,ActivityMain.custom_components_folder, "", finalExtention, "", new ClassSelectorSaveFile.FileCallbackInterface() {
                    @Override
                    public void onSelect(String fileName) {
                        PublicVoids.showToast(context,fileName);
                        // The extension is added if the user left it out, so a name "lamp" saved
                        // as an LED becomes "lamp" followed by the LED extension.
                        if(!fileName.endsWith(finalExtention))  fileName=fileName+finalExtention;
                        try {
                            File f = new File(fileName);
                            // If a file with that name already exists, the user is told and the
                            // old file is deleted before the new one is written.
                            if (f.exists()) {
                                PublicVoids.showToast(context, res.getString(R.string.io_type_display_dlg_export_file_is_exist));
                                f.delete();
                            }
                        }
                        catch (Exception e)
                        {
                            return;
                        }

                        // The file is written only if the external storage root is writable.
                        // Otherwise an info dialog appears and the create dialog stays open.
                        if (Environment.getExternalStorageDirectory().canWrite()) {
                            new ClassDatabaseCustomButton(context,fileName).updateInfo(customButton);
                            customButton.file=new File(fileName);
                            // set true on replace
                            boolean b=false;
                            // If a listed entry's path ends with the new file's path, that entry
                            // is replaced in place. Otherwise the new component is appended, so
                            // saving over an existing file does not add a second row.
                            for(int i=0;i<listAdapterButtonLed.listData.size();i++)
                            {
                                String s=listAdapterButtonLed.listData.get(i).file.getAbsolutePath();
                                if(s.endsWith(customButton.file.getAbsolutePath()))
                                {
                                    listAdapterButtonLed.listData.set(i, customButton);
                                    PublicVoids.showToast(context,"replace");
                                    b=true;
                                   break;
                                }
                            }
                            if(!b)listAdapterButtonLed.listData.add(customButton);
                            listAdapterButtonLed.notifyDataSetChanged();
                            // The create dialog closes only after a successful write and list
                            // update.
                            dialog_images.dismiss();
                        }
                        else {PublicVoids.showInfoDialog(context,res.getString(R.string.buttons_images_save_error));}
                    }
                });
            }
        });

        IV_image1.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image2.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image3.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image4.setOnTouchListener(PublicVoids.imageViewTouchListener);

        /*Customize the cancel menu*/
        ImageView IV_back = (ImageView) dialog_images.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);

        IV_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog_images.dismiss();
            }
        });
        // The dialog is shown only after all of its listeners are attached.
        dialog_images.show();
    }
}//end main
