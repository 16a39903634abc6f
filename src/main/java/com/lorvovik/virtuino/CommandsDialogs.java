/*
 * Builds the modal Android dialogs that create custom button and LED image sets, edit command
 * records, and pick an image file from the shared images folder on external storage. The two image
 * editors check the filename and the chosen images, then write every image in order into a
 * ClassDatabaseCustomButton at a path under the custom components folder, and append a row to the
 * adapter of the ListView passed in. The three command editors change a ClassCommand object in
 * place; a serverID of 0 on entry marks a new command, which the OK handler appends to the list
 * adapter. Each method keeps its widgets and selections in final locals or in ClassIntegerHolder
 * boxes that its anonymous listeners capture, so calls share no state beyond the objects passed
 * in.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Only static methods, with no fields. Each call inflates a new Dialog, so all per-dialog state
 * lives in the locals that its listeners capture. Nothing outlives a dialog except the changes it
 * makes to the caller's imagesList, command object, list adapter and files on storage.
 */
public class CommandsDialogs {


    /**
     * Opens the editor for a button with four images: off, pushed, disabled and pin. On a
     * successful save, imagesList is cleared and refilled in that order, so the caller's list then
     * holds the last saved set. LV_list must carry a ListAdapterButtonsIconsCustom, because the
     * save handler casts its adapter to that type and appends a ClassFourImages row. The dialog
     * stays open after a failed save so the user can correct the input.
     */
    public static void showCustomButtonsDialog(final Context context, final ArrayList<Bitmap> imagesList,final ListView LV_list ) {
        final Resources res=context.getResources();
        // Make sure the app has right to write on the external storage
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above a missing storage permission only shows a toast and requests the
            // permission. The editor still opens, and the save handler checks again before it
            // touches storage.
            boolean b= PublicVoids.doesUserHaveStoragePermission( context);
            if (!b) {
                PublicVoids.showToast(context,"No permission");
                PublicVoids.makePermitionRequest(context);
            }
        }

        final Dialog dialog_images = new Dialog(context);
        dialog_images.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_images.setContentView(R.layout.dialog_settings_button_creator);

        final EditText ET_filename = (EditText) dialog_images.findViewById(R.id.ET_filename);
        // Each image slot starts without a drawable. A slot gets a bitmap only when the user picks
        // a file through loadImageListener, and the save handler uses a null drawable to tell an
        // unset slot from a set one.
        final ImageView IV_off = (ImageView) dialog_images.findViewById(R.id.IV_off);
        final ImageView IV_pushed = (ImageView) dialog_images.findViewById(R.id.IV_on);
        final ImageView IV_disabled = (ImageView) dialog_images.findViewById(R.id.IV_disabled);
        final ImageView IV_pin_on = (ImageView) dialog_images.findViewById(R.id.IV_pin_on);
        final ImageView IV_saveImage = (ImageView) dialog_images.findViewById(R.id.IV_saveImage);

        IV_saveImage.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_saveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The check is repeated at save time because the user may have refused or granted
                // the permission after the editor opened. Here a missing permission stops the save
                // before any file is checked or written.
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean b= PublicVoids.doesUserHaveStoragePermission( context);
                    if (!b) {
                        PublicVoids.showToast(context,"No permission");
                        PublicVoids.makePermitionRequest(context);
                        return;
                    }
                }
                // Trimming makes a name made only of spaces count as empty, so it is rejected with
                // the invalid-filename toast rather than becoming a file named only by its
                // extension.
                String filename=ET_filename.getText().toString().trim();
                if (filename.length()==0 ){
                    PublicVoids.showToast(context,res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                // The extension is added only when it is missing, so typing the name with or
                // without it gives the same file name. Validation runs after the extension is
                // added, so isValidFilename sees the full name that will be written.
                if (!filename.endsWith(ActivityMain.custom_buttons_extention)){ filename=filename+ActivityMain.custom_buttons_extention;}
                if (!PublicVoids.isValidFilename(filename)) {
                    PublicVoids.showToast(context,res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                File exportDir = Environment.getExternalStorageDirectory();
                final String path=exportDir.getPath()+ActivityMain.custom_components_folder+filename;
                // An existing file is never overwritten. The save stops with a toast, and the user
                // must choose a new name.
                if (new File(path).exists() ){
                    PublicVoids.showToast(context,res.getString(R.string.io_type_display_dlg_export_file_is_exist));
                    return;
                }
                Bitmap buttonOffBitmap=null,buttonOnBitmap=null,buttonDisabledBitmap=null,buttonPinBitmap=null;
                // Only the off and pushed images are required. The disabled and pin slots may stay
                // empty and fall back to other images below.
                if (IV_off.getDrawable()==null || IV_pushed.getDrawable()==null ){
                    PublicVoids.showInfoDialog(context,res.getString(R.string.buttons_images_no_selected_images));
                    return;
                }
                // The caller's list is cleared only after every check above has passed, so a
                // rejected save leaves the previous contents of imagesList unchanged.
                imagesList.clear();
                // The cast holds for slots filled by the picker, because ImageView.setImageBitmap
                // wraps the bitmap in a BitmapDrawable.
                buttonOffBitmap=((BitmapDrawable) IV_off.getDrawable()).getBitmap();
                imagesList.add(buttonOffBitmap);
                buttonOnBitmap=((BitmapDrawable) IV_pushed.getDrawable()).getBitmap();
                imagesList.add(buttonOnBitmap);

                // An empty disabled slot reuses the off bitmap, and an empty pin slot reuses the
                // pushed bitmap, so all four stored images are real bitmaps. For example, if only
                // off and pushed are chosen, the list becomes off, pushed, off, pushed.
                if (IV_disabled.getDrawable()!=null) buttonDisabledBitmap=((BitmapDrawable) IV_disabled.getDrawable()).getBitmap();
                else  buttonDisabledBitmap=buttonOffBitmap;
                imagesList.add(buttonDisabledBitmap);

                if (IV_pin_on.getDrawable()!=null) buttonPinBitmap=((BitmapDrawable) IV_pin_on.getDrawable()).getBitmap();
                else  buttonPinBitmap=buttonOnBitmap;
                imagesList.add(buttonPinBitmap);
                while (imagesList.size() < 4) imagesList.add(null);

                // Writability of the storage root gates the whole write. If it is not writable, an
                // info dialog appears, nothing is created, and the editor stays open.
                if (exportDir.canWrite()) {
                    final String directory=exportDir.getAbsolutePath()+ActivityMain.custom_components_folder;
                    final File fileDir = new File(directory);
                    // The custom components folder is created on first use. Without it the
                    // database file at path could not be created inside it.
                    if(!fileDir.exists()){
                        fileDir.mkdirs();
                        PublicVoids.showToast(context, "Folder created");
                    }
                    // One database object is opened for the full path, and the four images are
                    // inserted in list order 0..3, so the file holds them as off, pushed,
                    // disabled, pin.
                    final ClassDatabaseCustomButton db=new ClassDatabaseCustomButton(context,path);
                    for (int i=0;i<4;i++) db.insertImage( imagesList.get(i)); // save all images to database
                    // The new row is added straight to the adapter's listData. The
                    // notifyDataSetChanged call after it is what makes the ListView redraw and
                    // show the row.
                    final ListAdapterButtonsIconsCustom adapter = (ListAdapterButtonsIconsCustom) LV_list.getAdapter();
                    adapter.listData.add(new ClassFourImages(new File(path), buttonOffBitmap, buttonOnBitmap, buttonDisabledBitmap, buttonPinBitmap));
                    PublicVoids.showToast(context, "New Button created");
                    adapter.notifyDataSetChanged();
                    // The editor is dismissed only on this success path. Every early return above
                    // leaves it open with the user's input kept.
                    dialog_images.dismiss();
                } else PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_save_error));
            }});


        // One listener serves all four image slots. The clicked view v is captured, so the bitmap
        // picked in the sub-dialog lands in whichever slot was tapped.
        final View.OnClickListener loadImageListener=new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The file picker is a second dialog stacked over the editor. Dismissing it
                // returns the user to the editor with the other slots unchanged.
                final Dialog dialog_select_image = new Dialog(context);
                dialog_select_image.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_select_image.setContentView(R.layout.dialog_image_load);

                final TextView TV_folder= (TextView)  dialog_select_image.findViewById(R.id.TV_folder);
                TextView TV_folder_info= (TextView)  dialog_select_image.findViewById(R.id.TV_folder_info);
                final ListView list =(ListView)  dialog_select_image.findViewById(R.id.list);

                // This path is only shown to the user as the folder to copy images into. The
                // listing below builds the same path again from the storage root.
                String  path= Environment.getExternalStorageDirectory().getAbsolutePath()+ ActivityMain.images_folder;
                TV_folder.setText(" "+path);
                TV_folder_info.setText(Html.fromHtml(res.getString(R.string.image_folder_info)));
                try {
                    File exportDir = Environment.getExternalStorageDirectory();
                    File dir = new File(exportDir.getAbsolutePath()+ ActivityMain.images_folder);
                    // Creating the images folder when it is missing gives the user a known place
                    // for image files. On that first run the list is simply empty.
                    if(!dir.exists()){
                        dir.mkdirs();
                        PublicVoids.showToast(context, "Images folder created");
                    }
                    // When the path is not a directory, no adapter is set and the picker opens
                    // with an empty list.
                    if (dir.isDirectory()) {
                        ArrayList<File> listData=new ArrayList<File>();
                        File[] files = dir.listFiles();
                        for (int i =0;i<files.length;i++){
                            File f=files[i];
                            // Only names ending in .png, .jpg or .gif are listed. The check is
                            // case-sensitive, so a file named photo.PNG is left out.
                            if (f.getName().endsWith(".png") || f.getName().endsWith(".jpg") || f.getName().endsWith(".gif")) listData.add(f);
                        }
                        // Sorting uses the comparator held by ActivityLoadSave, so the picker
                        // order matches what that comparator defines.
                        Collections.sort(listData, ActivityLoadSave.Filelist_Comparator); // sort files alphabetically .. not files and folders

                        final ListAdapterImagesFileList adapter = new ListAdapterImagesFileList(context, listData);
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The adapter was built from a list of File objects, so each item
                                // cast back to File gives the absolute path to decode.
                                final String itemValue = ((File) list.getItemAtPosition(position)).getAbsolutePath().toString();
                                dialog_select_image.dismiss();
                                // A null bitmap from the loader shows an error dialog and leaves
                                // the tapped slot with its previous image, or still empty.
                                Bitmap bitmap= PublicVoids.loadBitmapFromFile(itemValue);
                                if (bitmap!=null)  ((ImageView) v).setImageBitmap( bitmap); else PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                            }
                        });
                    }
                    // Any exception thrown while creating, listing, sorting or binding the folder
                    // is caught and reported as an image load error. In that case the picker is
                    // not shown.
                    dialog_select_image.show();
                }catch (Exception e){PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));}
            }};

        // All four slots open the same picker. Which slot receives the image depends only on the
        // view passed to onClick.
        IV_off.setOnClickListener(loadImageListener);
        IV_pushed.setOnClickListener(loadImageListener);
        IV_disabled.setOnClickListener(loadImageListener);
        IV_pin_on.setOnClickListener(loadImageListener);

        // The shared touch listener from PublicVoids is attached to each slot, as it is to the
        // save icon above.
        IV_off.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_pushed.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_disabled.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_pin_on.setOnTouchListener(PublicVoids.imageViewTouchListener);

        // The editor is shown only after every listener is attached, so no tap can reach a slot
        // that has no handler yet.
        dialog_images.show();
    }


    // ###  create new custom led  #####
    public static void showCustomledDialog(final Context context, final ArrayList<Bitmap> imagesList, final ListView LV_list ) {
        // Opens the editor for a custom LED: off, on and disabled images plus up to four animation
        // frames. A successful save leaves imagesList with exactly seven entries, using null for
        // frames not chosen. LV_list must carry a ListAdapterLedIconsCustom. As in the button
        // editor, a missing permission on opening only shows a toast and sends a request.
        final Resources res=context.getResources();
        if (Build.VERSION.SDK_INT >= 23) {
            boolean b= PublicVoids.doesUserHaveStoragePermission( context);
            if (!b) {
                PublicVoids.showToast(context,"No permission");
                PublicVoids.makePermitionRequest(context);
            }
        }

        final Dialog dialog_images = new Dialog(context);
        dialog_images.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_images.setContentView(R.layout.dialog_settings_led_images);

        final EditText ET_filename = (EditText) dialog_images.findViewById(R.id.ET_filename);
        final ImageView IV_off = (ImageView) dialog_images.findViewById(R.id.IV_off);
        final ImageView IV_on = (ImageView) dialog_images.findViewById(R.id.IV_on);
        final ImageView IV_disabled = (ImageView) dialog_images.findViewById(R.id.IV_disabled);
        final ImageView IV_animation1 = (ImageView) dialog_images.findViewById(R.id.IV_animation1);
        final ImageView IV_animation2 = (ImageView) dialog_images.findViewById(R.id.IV_animation2);
        final ImageView IV_animation3 = (ImageView) dialog_images.findViewById(R.id.IV_animation3);
        final ImageView IV_animation4 = (ImageView) dialog_images.findViewById(R.id.IV_animation4);
        // Each _x view clears the animation frame with the same number. That turns the frame's
        // drawable back to null so the save skips it.
        final ImageView IV_animation1_x = (ImageView) dialog_images.findViewById(R.id.IV_animation1_x);
        final ImageView IV_animation2_x = (ImageView) dialog_images.findViewById(R.id.IV_animation2_x);
        final ImageView IV_animation3_x = (ImageView) dialog_images.findViewById(R.id.IV_animation3_x);
        final ImageView IV_animation4_x = (ImageView) dialog_images.findViewById(R.id.IV_animation4_x);
        final ImageView IV_saveImage = (ImageView) dialog_images.findViewById(R.id.IV_saveImage);

        IV_saveImage.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_saveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean b= PublicVoids.doesUserHaveStoragePermission( context);
                    if (!b) {
                        PublicVoids.showToast(context,"No permission");
                        PublicVoids.makePermitionRequest(context);
                        return;
                    }
                }
                String filename=ET_filename.getText().toString().trim();
                if (filename.length()==0 ){
                    PublicVoids.showToast(context,res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                // The LED extension is used here, so LED files and button files in the same folder
                // differ by their suffix.
                if (!filename.endsWith(ActivityMain.custom_leds_extention)){ filename=filename+ActivityMain.custom_leds_extention;}
                if (!PublicVoids.isValidFilename(filename)) {
                    PublicVoids.showToast(context,res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                File exportDir = Environment.getExternalStorageDirectory();
                final String path=exportDir.getPath()+ActivityMain.custom_components_folder+filename;
                if (new File(path).exists() ){
                    PublicVoids.showToast(context,res.getString(R.string.io_type_display_dlg_export_file_is_exist));
                    return;
                }
                // The button-named variables hold the three LED state images. They feed both the
                // database write and the ClassThreeImages row.
                Bitmap buttonOffBitmap=null,buttonOnBitmap=null,buttonDisabledBitmap=null;
                if (IV_off.getDrawable()==null || IV_on.getDrawable()==null ){
                    PublicVoids.showInfoDialog(context,res.getString(R.string.buttons_images_no_selected_images));
                    return;
                }
                imagesList.clear();
                buttonOffBitmap=((BitmapDrawable) IV_off.getDrawable()).getBitmap();
                imagesList.add(buttonOffBitmap);
                buttonOnBitmap=((BitmapDrawable) IV_on.getDrawable()).getBitmap();
                imagesList.add(buttonOnBitmap);

                // An empty disabled slot falls back to the off bitmap, so the three state images
                // at indices 0..2 are always present.
                if (IV_disabled.getDrawable()!=null) buttonDisabledBitmap=((BitmapDrawable) IV_disabled.getDrawable()).getBitmap();
                else  buttonDisabledBitmap=buttonOffBitmap;
                imagesList.add(buttonDisabledBitmap);

                // Each animation frame is read in its own try block, so a failed cast or an
                // out-of-memory error on one frame skips only that frame. Frames that are set are
                // appended without gaps. For example, with frames 1 and 3 set and frame 2 cleared,
                // frame 1 goes to index 3 and frame 3 to index 4.
                try {
                    BitmapDrawable drawable = (BitmapDrawable) IV_animation1.getDrawable();
                    if (drawable != null) imagesList.add(drawable.getBitmap());
                }catch (Exception e){ }catch (OutOfMemoryError e){}

                try {
                    BitmapDrawable drawable = (BitmapDrawable) IV_animation2.getDrawable();
                    if (drawable != null) imagesList.add(drawable.getBitmap());
                }catch (Exception e){ }catch (OutOfMemoryError e){}

                try {
                    BitmapDrawable drawable = (BitmapDrawable) IV_animation3.getDrawable();
                    if (drawable != null) imagesList.add(drawable.getBitmap());
                }catch (Exception e){ }catch (OutOfMemoryError e){}

                try {
                    BitmapDrawable drawable = (BitmapDrawable) IV_animation4.getDrawable();
                    if (drawable != null) imagesList.add(drawable.getBitmap());
                }catch (Exception e){ }catch (OutOfMemoryError e){}


                while (imagesList.size() < 7) imagesList.add(null);

                // By this point the padding loop has filled the list to exactly seven entries. For
                // example, three state images plus two frames make five entries, and two nulls
                // follow, so the write loop can read indices 0..6.
                if (exportDir.canWrite()) {
                    final String directory=exportDir.getAbsolutePath()+ActivityMain.custom_components_folder;
                    final File fileDir = new File(directory);
                    if(!fileDir.exists()){
                        fileDir.mkdirs();
                        PublicVoids.showToast(context, "Folder created");
                    }

                    // All seven entries are passed to insertImage in order, with the nulls
                    // included, so every LED file gets seven inserts whatever the frame count.
                    ClassDatabaseCustomButton db=new ClassDatabaseCustomButton(context,path);
                    for (int i=0;i<7;i++) {
                        Bitmap k=imagesList.get(i);
                        db.insertImage(k);
                    }
                    final ListAdapterLedIconsCustom adapter = (ListAdapterLedIconsCustom) LV_list.getAdapter();
                    // The list row carries only the three state images. The animation frames are
                    // stored only in the database file written above.
                    adapter.listData.add(new ClassThreeImages(new File(path), buttonOffBitmap, buttonOnBitmap, buttonDisabledBitmap));
                    PublicVoids.showToast(context, "New Led created");
                    adapter.notifyDataSetChanged();
                    dialog_images.dismiss();
                } else PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_save_error));
            }});


        // This picker is the same one the button editor uses. Here it is shared by the three state
        // slots and the four animation slots, and the captured view v decides which slot gets the
        // image.
        final View.OnClickListener loadImageListener=new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog dialog_select_image = new Dialog(context);
                dialog_select_image.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_select_image.setContentView(R.layout.dialog_image_load);

                final TextView TV_folder= (TextView)  dialog_select_image.findViewById(R.id.TV_folder);
                TextView TV_folder_info= (TextView)  dialog_select_image.findViewById(R.id.TV_folder_info);
                final ListView list =(ListView)  dialog_select_image.findViewById(R.id.list);

                String  path= Environment.getExternalStorageDirectory().getAbsolutePath()+ ActivityMain.images_folder;
                TV_folder.setText(" "+path);
                TV_folder_info.setText(Html.fromHtml(res.getString(R.string.image_folder_info)));
                try {
                    File exportDir = Environment.getExternalStorageDirectory();
                    File dir = new File(exportDir.getAbsolutePath()+ ActivityMain.images_folder);
                    if(!dir.exists()){
                        dir.mkdirs();
                        PublicVoids.showToast(context, "Images folder created");
                    }
                    if (dir.isDirectory()) {
                        ArrayList<File> listData=new ArrayList<File>();
                        File[] files = dir.listFiles();
                        for (int i =0;i<files.length;i++){
                            File f=files[i];
                            if (f.getName().endsWith(".png") || f.getName().endsWith(".jpg") || f.getName().endsWith(".gif")) listData.add(f);
                        }
                        Collections.sort(listData, ActivityLoadSave.Filelist_Comparator); // sort files alphabetically .. not files and folders

                        final ListAdapterImagesFileList adapter = new ListAdapterImagesFileList(context, listData);
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                final String itemValue = ((File) list.getItemAtPosition(position)).getAbsolutePath().toString();
                                dialog_select_image.dismiss();
                                Bitmap bitmap= PublicVoids.loadBitmapFromFile(itemValue);
                                if (bitmap!=null)  ((ImageView) v).setImageBitmap( bitmap); else PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                            }
                        });
                    }
                    dialog_select_image.show();
                }catch (Exception e){PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));}
            }};

        // Clearing sets the drawable to null instead of loading a blank image, which matches the
        // null check the save handler uses to skip a frame.
        IV_animation1_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {IV_animation1.setImageDrawable(null);
            }});

        IV_animation2_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {IV_animation2.setImageDrawable(null);
            }});

        IV_animation3_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {IV_animation3.setImageDrawable(null);
            }});

        IV_animation4_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {IV_animation4.setImageDrawable(null);
            }});

        // All seven image slots open the picker. The four _x views have only their clear action
        // and no picker.
        IV_off.setOnClickListener(loadImageListener);
        IV_on.setOnClickListener(loadImageListener);
        IV_disabled.setOnClickListener(loadImageListener);
        IV_animation1.setOnClickListener(loadImageListener);
        IV_animation2.setOnClickListener(loadImageListener);
        IV_animation3.setOnClickListener(loadImageListener);
        IV_animation4.setOnClickListener(loadImageListener);

        IV_off.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_on.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_disabled.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation1_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation2_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation3_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation4_x.setOnTouchListener(PublicVoids.imageViewTouchListener);

        // The editor is shown after all click and touch listeners are attached.
        dialog_images.show();
    }



    ///#### create command for Led ( customLed ) ####

    public static void showDialogCommandLed(final Context context, final  ClassCommand command , final ClassDatabase controller_ , final ListView LV_list) {
        // Edits a ClassCommand for a custom LED. A serverID of 0 marks a new command: it is set to
        // 1 at once, as the pin selector's starting server, and addToList records that OK must
        // append the command. Any other serverID means the command is already in the list, so it
        // is edited in place. LV_list must carry a ListAdapterCommands.
        final boolean addToList;
        if (command.serverID==0) {command.serverID=1;addToList=true;} // add new command
        else addToList=false;// edit command
        // The holders are mutable boxes, so the nested listeners can change the chosen index while
        // the locals stay final. An out-of-range stored value resets to 0. For example,
        // compareState 5 becomes 0, which keeps the get call on the four-entry actionStateArray
        // inside bounds.
        final ClassIntegerHolder compareStateHolder=new ClassIntegerHolder(command.compareState);
        final ClassIntegerHolder valueSetStateHolder=new ClassIntegerHolder(command.valueSetState);
        if (command.compareState<0 || command.compareState>3 ) compareStateHolder.value=0;
        // valueSetState is limited to 0..2 to match the three entries of valueSetStateList built
        // below.
        if (command.valueSetState <0 || command.valueSetState >2 ) valueSetStateHolder.value=0;
        final Resources res=context.getResources();

        final Dialog dialog_command_settings = new Dialog(context);
        dialog_command_settings.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_command_settings.setContentView(R.layout.dialog_command_led);
        // Touches outside the dialog are ignored, so an accidental tap does not throw away the
        // edit. The soft keyboard starts hidden until an input field is tapped.
        dialog_command_settings.setCanceledOnTouchOutside(false);
        dialog_command_settings.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView TV_actionState = (TextView) dialog_command_settings.findViewById(R.id.TV_actionState);
        final TextView TV_command_value_intro=(TextView) dialog_command_settings.findViewById(R.id.TV_command_value_intro);
        final TextView TV_server = (TextView) dialog_command_settings.findViewById(R.id.TV_server);
        final TextView TV_pin = (TextView) dialog_command_settings.findViewById(R.id.TV_pin);
        final EditText ET_commandValue = (EditText) dialog_command_settings.findViewById(R.id.ET_commandValue);
        final TextView TV_valueState = (TextView) dialog_command_settings.findViewById(R.id.TV_valueState);
        final EditText ET_increaseValue = (EditText) dialog_command_settings.findViewById(R.id.ET_increaseValue);
        final EditText ET_decreaseValue = (EditText) dialog_command_settings.findViewById(R.id.ET_decreaseValue);
        final RelativeLayout RL_increaseValue=(RelativeLayout) dialog_command_settings.findViewById(R.id.RL_increaseValue);
        final RelativeLayout RL_decreaseValue=(RelativeLayout) dialog_command_settings.findViewById(R.id.RL_decreaseValue);
        final ImageView IV_OK = (ImageView) dialog_command_settings.findViewById(R.id.IV_OK);

        // actions on Value comparison  //
        final ArrayList<String> actionStateArray = new ArrayList<>();
        // The position of each string in this list is the value stored in compareState, so
        // reordering these entries would change the meaning of saved commands.
        actionStateArray.add(res.getString(R.string.command_led_on_change));
        actionStateArray.add(res.getString(R.string.command_led_off_change));
        actionStateArray.add(res.getString(R.string.command_led_hidden_change));
        actionStateArray.add(res.getString(R.string.command_led_disabled_change));
        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));
        TV_actionState.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap builds a new selector dialog. The chosen row index goes straight into
                // compareStateHolder, and the label is refreshed from the same list.
                final Dialog dialog_select_menu = new Dialog(context);
                dialog_select_menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_select_menu.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title=(TextView)  dialog_select_menu.findViewById(R.id.TV_title);
                ListView listMainMenu=(ListView)  dialog_select_menu.findViewById(R.id.LV_list);

                TV_title.setText(res.getString(R.string.command_value_comparison));
                ListAdapterText adapterText=new ListAdapterText(context,actionStateArray);
                listMainMenu.setAdapter(adapterText);
                listMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int index, long id) {
                        dialog_select_menu.dismiss();
                        compareStateHolder.value = index;
                        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));
                    }});
                dialog_select_menu.show();
            }});

        // action on Led state //
        final ArrayList<String> valueSetStateList = new ArrayList<>();
        // Index 0 sets a plain value, 1 increases and 2 decreases. The chosen index is saved as
        // valueSetState.
        valueSetStateList.add(res.getString(R.string.public_set));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_increase_value));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_decrease_value));
        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));
        // The layout follows the chosen value action. Mode 0 hides both limit rows and labels the
        // value as a plain value. Mode 1 shows only the increase-limit row, and mode 2 only the
        // decrease-limit row, and both label the value as a counter step.
        switch (valueSetStateHolder.value) {
            case 0:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.public_value)); break;
            case 1:   RL_increaseValue.setVisibility(View.VISIBLE);  RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.counter_step));break;
            case 2:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE);TV_command_value_intro.setText(res.getString(R.string.counter_step));break;
            default:  RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.public_value)); break;}

        // Picking a new value action runs the same switch again, so the limit rows and the value
        // label always match the current choice.
        final View.OnClickListener valueStateListener=new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog_select_menu = new Dialog(context);
                dialog_select_menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_select_menu.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title=(TextView)  dialog_select_menu.findViewById(R.id.TV_title);
                ListView listMainMenu=(ListView)  dialog_select_menu.findViewById(R.id.LV_list);

                TV_title.setText(res.getString(R.string.command_options));
                ListAdapterText adapterText=new ListAdapterText(context,valueSetStateList);
                listMainMenu.setAdapter(adapterText);
                listMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int index, long id) {
                        dialog_select_menu.dismiss();
                        valueSetStateHolder.value = index;
                        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));
                        switch (valueSetStateHolder.value) {
                            case 0:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.public_value)); break;
                            case 1:   RL_increaseValue.setVisibility(View.VISIBLE);  RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.counter_step));break;
                            case 2:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE);TV_command_value_intro.setText(res.getString(R.string.counter_step));break;
                            default:  RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.public_value)); break;}
                    }});
                dialog_select_menu.show();
            }};
        TV_valueState.setOnClickListener(valueStateListener);

        // pin  //
        final ClassSelectorPinVer5 pinSelector=new ClassSelectorPinVer5(context, TV_server,TV_pin,controller_,false);
        pinSelector.setServerPin(command.serverID,1,command.pinMode,command.pin,new int[]{300, 500,1002,1001,100} );

        // The fields are filled from the command, so editing an existing command starts from its
        // saved numbers.
        ET_commandValue.setText(ActivityMain.doubleToString(command.commandValue));
        ET_increaseValue.setText(ActivityMain.doubleToString(command.limitUp));
        String s=ActivityMain.doubleToString(command.limitDown);
        ET_decreaseValue.setText(s);

        IV_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All three fields are read whatever their visibility, so the limits are saved
                // even while their rows are hidden. The increase limit is read with 10000 as the
                // second argument, while the other two use 0.
                double v1 = PublicVoids.getDoubleFromEditText(ET_commandValue, 0);
                double v2 = PublicVoids.getDoubleFromEditText(ET_increaseValue, 10000);
                double v3 = PublicVoids.getDoubleFromEditText(ET_decreaseValue, 0);
                command.commandValue = v1;
                // This dialog has no compare value inputs, so both compare values are reset to 0
                // on every save.
                command.compareValue1 = 0;
                command.compareValue2 = 0;
                command.pin = pinSelector.pin;
                command.pinMode = pinSelector.pinMode;
                command.compareState = compareStateHolder.value;
                command.serverID = pinSelector.serverID;
                command.valueSetState = valueSetStateHolder.value;
                command.limitUp = v2;
                command.limitDown = v3;
                // An edited command is the same object that is already in listData, so a notify is
                // enough. Only a new command is appended.
                final ListAdapterCommands adapter = (ListAdapterCommands) LV_list.getAdapter();
                if (addToList) adapter.listData.add(command);
                adapter.notifyDataSetChanged();
                dialog_command_settings.dismiss();
            }});
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_pin.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_actionState.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);
        dialog_command_settings.show();
    }

    /**
     * Edits a command for the security switch or alert editors, chosen by mode. With mode 1 the
     * list holds two security entries followed by the three button-state entries, five in all, so
     * the first button state sits at index 2. Mode 5 gives three alert entries. Any other mode
     * gives only the three button-state entries. LV_list must carry a ListAdapterCommandsSecurity.
     */
    public static void showDialogCommandSecurity(final Context context, final ClassDatabase controller,final ClassCommand command, int mode,  final ListView LV_list) {
        final boolean addToList;
        // As in the LED dialog, serverID 0 marks a new command that OK will append. It is set to 1
        // at once as the selector's starting server.
        if (command.serverID==0) {command.serverID=1;addToList=true;} // add to list
        else addToList=false; // edit command
        final Resources res=context.getResources();
        final Dialog dialog_command_settings = new Dialog(context);
        dialog_command_settings.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_command_settings.setContentView(R.layout.dialog_command_security_switch);
        dialog_command_settings.setCanceledOnTouchOutside(false);
        dialog_command_settings.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView TV_actionState = (TextView) dialog_command_settings.findViewById(R.id.TV_actionState);
        final TextView TV_server = (TextView) dialog_command_settings.findViewById(R.id.TV_server);
        final TextView TV_pin = (TextView) dialog_command_settings.findViewById(R.id.TV_pin);
        final TextView TV_actionIntro = (TextView) dialog_command_settings.findViewById(R.id.TV_actionIntro);
        final EditText ET_commandValue = (EditText) dialog_command_settings.findViewById(R.id.ET_commandValue);
        final ImageView IV_OK = (ImageView) dialog_command_settings.findViewById(R.id.IV_OK);
        final ArrayList<String> list_options = new ArrayList<>();
        if (mode==1) {list_options.add(res.getString(R.string.security_button_commands_info1));list_options.add(res.getString(R.string.security_button_commands_info2));}// options for commands on security button

        if (mode==5)  {
            TV_actionIntro.setText(res.getString(R.string.alert_command_info));
            list_options.add(res.getString(R.string.alert_state_active));
            list_options.add(res.getString(R.string.alert_state_deactive));
            list_options.add(res.getString(R.string.command_led_disabled_change));}
        else      {
            list_options.add(res.getString(R.string.button_command_state0));
            list_options.add(res.getString(R.string.button_command_state1));
            list_options.add(res.getString(R.string.buttons_action_long_intro));}

        // ClassTextSelector shows the entry at command.compareState in TV_actionState. Its index
        // field holds the user's choice and is read back on OK.
        ClassTextSelector actionState=new ClassTextSelector(context,TV_actionState,command.compareState,list_options,res.getString(R.string.security_button_commands_select_state));
        final ClassSelectorPinVer5 pinSelector=new ClassSelectorPinVer5(context, TV_server,TV_pin,controller,false);
        pinSelector.setServerPin(command.serverID,1,command.pinMode,command.pin,new int[]{300, 1001,1002,500,100} );
        // Turning clearState off keeps the pin selector from offering a clear choice, so a server
        // and pin always stay selected.
        pinSelector.clearState=false; // no clear option
        String s=ActivityMain.doubleToString(command.commandValue);
        ET_commandValue.setText(s);

        IV_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the command value, the pin, the server and the compare index come from the
                // dialog. The value action, the limits and both compare values are forced to 0.
                command.commandValue = PublicVoids.getDoubleFromEditText(ET_commandValue, 0);
                command.compareValue1 = 0;
                command.compareValue2 = 0;
                command.pin = pinSelector.pin;
                command.pinMode = pinSelector.pinMode;
                command.serverID = pinSelector.serverID;
                command.compareState = actionState.index;
                command.valueSetState = 0;
                command.limitUp = 0;
                command.limitDown = 0;
                // New commands are appended, and edited ones are already in the list. Either way
                // the notify makes the list redraw.
                final ListAdapterCommandsSecurity adapter = (ListAdapterCommandsSecurity) LV_list.getAdapter();
                if (addToList) adapter.listData.add(command);
                adapter.notifyDataSetChanged();
                dialog_command_settings.dismiss();
            }});
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        dialog_command_settings.show();
    }


    /**
     * Shows the same image picker on its own. A picked bitmap is stored in imageHolder.bmp and
     * shown in imageView, and a non-null parentDialog is dismissed as well, so both dialogs close
     * together. A failed decode leaves imageHolder and imageView unchanged and shows an error.
     */
    public static void loadBitmapDialog(final Context context, final ClassImageHolder imageHolder, final ImageView imageView, final Dialog parentDialog) {
        final Resources res=context.getResources();
        final Dialog dialog_select_image = new Dialog(context);
        dialog_select_image.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_select_image.setContentView(R.layout.dialog_image_load);
        final TextView TV_folder= (TextView)  dialog_select_image.findViewById(R.id.TV_folder);
        TextView TV_folder_info= (TextView)  dialog_select_image.findViewById(R.id.TV_folder_info);
        final ListView list =(ListView)  dialog_select_image.findViewById(R.id.list);
        String  path= Environment.getExternalStorageDirectory().getAbsolutePath()+ ActivityMain.images_folder;
        TV_folder.setText(" "+path);
        TV_folder_info.setText(Html.fromHtml(res.getString(R.string.image_folder_info)));
        try {
            File exportDir = Environment.getExternalStorageDirectory();
            File dir = new File(exportDir.getAbsolutePath()+ ActivityMain.images_folder);
            if(!dir.exists()){
                dir.mkdirs();
                PublicVoids.showToast(context, "Images folder created");
            }
            // When the folder is not a directory, no adapter is set and an empty picker is shown.
            if (dir.isDirectory()) {
                ArrayList<File> listData=new ArrayList<File>();
                File[] files = dir.listFiles();
                for (int i =0;i<files.length;i++){
                    File f=files[i];
                    // The suffix test is case-sensitive, so only lowercase .png, .jpg and .gif
                    // names are listed.
                    if (f.getName().endsWith(".png") || f.getName().endsWith(".jpg") || f.getName().endsWith(".gif")) listData.add(f);
                }
                Collections.sort(listData, ActivityLoadSave.Filelist_Comparator); // sort files alphabetically .. not files and folders
                final ListAdapterImagesFileList adapter = new ListAdapterImagesFileList(context, listData);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final String itemValue = ((File) list.getItemAtPosition(position)).getAbsolutePath().toString();
                        dialog_select_image.dismiss();
                        Bitmap bitmap= PublicVoids.loadBitmapFromFile(itemValue);
                        // The holder is set before imageView is updated, so the caller can read
                        // the new bitmap from imageHolder once the dialogs close.
                        if (bitmap!=null)  { imageHolder.bmp =bitmap;imageView.setImageBitmap(imageHolder.bmp);if (parentDialog!=null) parentDialog.dismiss();
                        } else PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                    }});
            }
            // Any exception thrown during folder creation or listing is reported as an image load
            // error, and the picker is then not shown.
            dialog_select_image.show();
        }catch (Exception e){PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));}
    }


    // ###  create Time command  #####

    public static void showDialogTimeCommand(final Context context, final ClassDatabase controller, final ClassCommand command , final  ListView LV_list, final boolean isCounter) {
        // Edits a timer or counter command. When isCounter is true, the time selector is hidden
        // and timeIndex is saved as 0. When it is false, the chosen time entry is saved. Here
        // serverID 0 marks a new command in the same way, and LV_list must carry a
        // ListAdapterCommandsTime.
        final boolean addToList;
        if (command.serverID==0) {command.serverID=1;addToList=true;} // add new command to list
        else addToList=false;// edit command
        // compareState is limited to 0..1 to match the two comparison entries. valueSetState is
        // limited to 0..2 to match the three value actions. For example, a stored compareState of
        // 2 opens as 0.
        final ClassIntegerHolder compareStateHolder=new ClassIntegerHolder(command.compareState);
        final ClassIntegerHolder valueSetStateHolder=new ClassIntegerHolder(command.valueSetState);
        if (command.compareState<0 || command.compareState>1 ) compareStateHolder.value=0;
        if (command.valueSetState <0 || command.valueSetState >2 ) valueSetStateHolder.value=0;
        final Resources res=context.getResources();

        final Dialog dialog_command_settings = new Dialog(context);
        dialog_command_settings.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_command_settings.setContentView(R.layout.dialog_command_time);
        dialog_command_settings.setCanceledOnTouchOutside(false);
        dialog_command_settings.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView TV_actionState = (TextView) dialog_command_settings.findViewById(R.id.TV_actionState);
        final TextView TV_to = (TextView) dialog_command_settings.findViewById(R.id.TV_to);
        final TextView TV_actionIntro = (TextView) dialog_command_settings.findViewById(R.id.TV_actionIntro);
        final TextView TV_actionIntro2 = (TextView) dialog_command_settings.findViewById(R.id.TV_actionIntro2);
        final TextView TV_command_value_intro=(TextView) dialog_command_settings.findViewById(R.id.TV_command_value_intro);

        final TextView TV_timeSelector = (TextView) dialog_command_settings.findViewById(R.id.TV_timeSelector);
        final EditText ET_startValue = (EditText) dialog_command_settings.findViewById(R.id.ET_startValue);
        final TextView TV_server = (TextView) dialog_command_settings.findViewById(R.id.TV_server);
        final TextView TV_pin = (TextView) dialog_command_settings.findViewById(R.id.TV_pin);
        final EditText ET_commandValue = (EditText) dialog_command_settings.findViewById(R.id.ET_commandValue);
        final TextView TV_valueState = (TextView) dialog_command_settings.findViewById(R.id.TV_valueState);
        final EditText ET_increaseValue = (EditText) dialog_command_settings.findViewById(R.id.ET_increaseValue);
        final EditText ET_decreaseValue = (EditText) dialog_command_settings.findViewById(R.id.ET_decreaseValue);
        final RelativeLayout RL_increaseValue=(RelativeLayout) dialog_command_settings.findViewById(R.id.RL_increaseValue);
        final RelativeLayout RL_decreaseValue=(RelativeLayout) dialog_command_settings.findViewById(R.id.RL_decreaseValue);
        final ImageView IV_OK = (ImageView) dialog_command_settings.findViewById(R.id.IV_OK);

        // For a counter, the time selector is hidden and a counter-specific intro replaces the
        // default text.
        if (isCounter) {
            TV_timeSelector.setVisibility(View.GONE);
            TV_actionIntro.setText(res.getString(R.string.timer_counter_advanced_commands_intro));
        }
        ArrayList<String> entries1 = new ArrayList<>();
        entries1.add(res.getString(R.string.timer_advanced_timer_time1));
        entries1.add(res.getString(R.string.timer_advanced_timer_time2));
        int timeIndex=command.timeIndex;
        // Only the local copy is limited to 0 or 1 for the two time entries. command.timeIndex
        // itself changes only when OK is pressed.
        if (timeIndex<0 || timeIndex>1) timeIndex=0;
        ClassTextSelector timeSelector=new ClassTextSelector(context,TV_timeSelector,timeIndex,entries1,"Time" );

        final ArrayList<String> actionStateArray = new ArrayList<>();
        // Index 0 fires at zero after a reset and needs no start value. Index 1 compares with the
        // start value, so the start field and its intro are shown only at index 1 and above.
        actionStateArray.add(" =0 (after reset)");
        actionStateArray.add(" >=");
        if (compareStateHolder.value<1) {ET_startValue.setVisibility(View.GONE);TV_actionIntro2.setVisibility(View.GONE);}
        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));

        TV_actionState.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog_select_menu = new Dialog(context);
                dialog_select_menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_select_menu.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title=(TextView)  dialog_select_menu.findViewById(R.id.TV_title);
                ListView listMainMenu=(ListView)  dialog_select_menu.findViewById(R.id.LV_list);

                TV_title.setText(res.getString(R.string.command_value_comparison));
                ListAdapterText adapterText=new ListAdapterText(context,actionStateArray);
                listMainMenu.setAdapter(adapterText);
                listMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int index, long id) {
                        dialog_select_menu.dismiss();
                        // When a new comparison is chosen, the start field is shown or hidden to
                        // match it at once.
                        compareStateHolder.value = index;
                        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));
                        if (compareStateHolder.value<1) {ET_startValue.setVisibility(View.GONE);TV_actionIntro2.setVisibility(View.GONE);}
                        else {ET_startValue.setVisibility(View.VISIBLE);TV_actionIntro2.setVisibility(View.VISIBLE);}
                    }});
                dialog_select_menu.show();
            }});

        // action on Value //
        final ArrayList<String> valueSetStateList = new ArrayList<>();
        valueSetStateList.add(res.getString(R.string.public_set));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_increase_value));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_decrease_value));
        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));
        // Unlike the LED dialog, the default branch makes the value label and field INVISIBLE,
        // which keeps their space. So cases 0 to 2 set both back to VISIBLE explicitly.
        switch (valueSetStateHolder.value) {
            case 0:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.public_value));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE); break;
            case 1:   RL_increaseValue.setVisibility(View.VISIBLE);  RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.counter_step));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE);break;
            case 2:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE);TV_command_value_intro.setText(res.getString(R.string.counter_step));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE);break;
            default:  RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setVisibility(View.INVISIBLE);ET_commandValue.setVisibility(View.INVISIBLE); break;}

        TV_valueState.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog_select_menu = new Dialog(context);
                dialog_select_menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_select_menu.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title=(TextView)  dialog_select_menu.findViewById(R.id.TV_title);
                ListView listMainMenu=(ListView)  dialog_select_menu.findViewById(R.id.LV_list);

                TV_title.setText(res.getString(R.string.command_options));
                ListAdapterText adapterText=new ListAdapterText(context,valueSetStateList);
                listMainMenu.setAdapter(adapterText);
                listMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int index, long id) {
                        dialog_select_menu.dismiss();
                        valueSetStateHolder.value = index;
                        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));
                        // The visibility rules are applied again after every choice, so the limit
                        // rows and the value field match the selected action.
                        switch (valueSetStateHolder.value) {
                            case 0:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.public_value));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE); break;
                            case 1:   RL_increaseValue.setVisibility(View.VISIBLE);  RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setText(res.getString(R.string.counter_step));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE);break;
                            case 2:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE);TV_command_value_intro.setText(res.getString(R.string.counter_step));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE);break;
                            default:  RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);TV_command_value_intro.setVisibility(View.INVISIBLE);ET_commandValue.setVisibility(View.INVISIBLE); break;
                        }
                    }});
                dialog_select_menu.show();
            }});



        // pin  //
        final ClassSelectorPinVer5 pinSelector=new ClassSelectorPinVer5(context, TV_server,TV_pin,controller,false);
        pinSelector.setServerPin(command.serverID,1,command.pinMode,command.pin,new int[]{300, 1001,1002,500,100} );
        pinSelector.clearState=false; // no clear option

        // compareValue1 holds the start value that the comparison at index 1 tests against.
        ET_startValue.setText(ActivityMain.doubleToString(command.compareValue1));
        ET_commandValue.setText(ActivityMain.doubleToString(command.commandValue));
        String s=ActivityMain.doubleToString(command.limitUp);
        ET_increaseValue.setText(s);
        s=ActivityMain.doubleToString(command.limitDown);
        ET_decreaseValue.setText(s);

        IV_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The start value is read and saved even when it is hidden at comparison 0. In
                // that case compareValue1 takes whatever number the field holds.
                double v0=PublicVoids.getDoubleFromEditText(ET_startValue, 0);
                if (compareStateHolder.value<0) {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.command_error_value));
                    return;
                }
                double v1 = PublicVoids.getDoubleFromEditText(ET_commandValue, 0);
                // Increase and decrease limits are saved for every value action, with 10000 passed
                // as the second argument for the increase limit.
                double v2 = PublicVoids.getDoubleFromEditText(ET_increaseValue, 10000);
                double v3 = PublicVoids.getDoubleFromEditText(ET_decreaseValue, 0);
                command.commandValue = v1;
                command.compareValue1 = v0;
                command.compareValue2 = 0;
                command.pin = pinSelector.pin;
                command.pinMode = pinSelector.pinMode;
                command.compareState = compareStateHolder.value;
                command.serverID = pinSelector.serverID;
                command.valueSetState = valueSetStateHolder.value;
                command.limitUp = v2;
                command.limitDown = v3;
                // A counter always saves timeIndex 0. A timer saves the selector's index, which is
                // 0 or 1.
                if (!isCounter) command.timeIndex = timeSelector.index;
                else command.timeIndex=0;
                // New commands are appended, edited ones are updated in place, and the adapter is
                // notified in both cases before the dialog closes.
                final ListAdapterCommandsTime adapter = (ListAdapterCommandsTime) LV_list.getAdapter();
                if (addToList) adapter.listData.add(command);
                adapter.notifyDataSetChanged();
                dialog_command_settings.dismiss();
            }});
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_actionState.setOnTouchListener(PublicVoids.textViewTouchListener);
        dialog_command_settings.show();
    }




}
