/*
 * Lets the user choose a set of four button bitmaps and hands them to the caller through
 * ButtonCallbackInterface.onSelect. show lists the built-in sets from resources; tapping the
 * custom icon closes that list and opens a second dialog of custom button files from a folder on
 * external storage. loadImagesAsyncTask reads those files off the UI thread into a list that the
 * dialog's adapter is then built on. From that dialog, showCustomButtonsDialog builds a new set
 * from picture files, saves it as a new custom file, appends it to the open list and returns it.
 * The four image fields hold the last set saved this way.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ClassButtonsSelector {
     /**
      * Written only by the save handler in showCustomButtonsDialog; imageDisabled falls back to
      * imageNormal and imageON to imagePushed when those slots hold no picture.
      */
     Bitmap imageNormal = null;
     Bitmap imageON = null;
     Bitmap imagePushed = null;
     Bitmap imageDisabled = null;
    Context context;
    Resources res;
    /**
     * Custom files and the save handler pass bitmaps in slot order normal, pushed, disabled, on; a
     * built-in set passes columns 1, 2, 3 and 0 of its securityButtons row, in that order.
     */
    public interface ButtonCallbackInterface {
        void onSelect(Bitmap a, Bitmap b,Bitmap c,Bitmap d);
    }
    ButtonCallbackInterface callBack;
    ClassDatabase controller;
    /**
     * Only stores its arguments and the context's resources; no dialog opens until show is called.
     */
    public ClassButtonsSelector(final Context ctx, ClassDatabase db, int pinType, ButtonCallbackInterface callBack_) {
        context = ctx;
        controller = db;
        res=ctx.getResources();
        callBack=callBack_;
    }

    /**
     * Opens the built-in list; picking a row returns that set at once, while the custom icon leads
     * on to the file-based dialogs below.
     */
    void show() {
        final Dialog dialogSelect = new Dialog(context);
        dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelect.setContentView(R.layout.dialog_settings_button_images);



        ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);

        final ImageView customButtonImageView = (ImageView) dialogSelect.findViewById(R.id.IV_loadCustom);

        ArrayList<ClassDefaultButtonImages> listData = new ArrayList<>();

        // Each row of ClassImages.securityButtons holds four drawable ids; the list shows 64x64
        // sampled thumbnails, while a click reloads the full drawables for the callback.
        for (int i = 0; i < ClassImages.securityButtons.length; i++) {
            Bitmap O = PublicVoids.decodeSampledBitmapFromResource(res, ClassImages.securityButtons[i][1], 64, 64);
            Bitmap P = PublicVoids.decodeSampledBitmapFromResource(res, ClassImages.securityButtons[i][2], 64, 64);
            Bitmap D = PublicVoids.decodeSampledBitmapFromResource(res, ClassImages.securityButtons[i][3], 64, 64);
            Bitmap N = PublicVoids.decodeSampledBitmapFromResource(res, ClassImages.securityButtons[i][0], 64, 64);
            ClassDefaultButtonImages images=new ClassDefaultButtonImages(0,O,P,D,N);
            listData.add( images );
        }

        ListAdapterButtonIconsDefaultNew adapter = new ListAdapterButtonIconsDefaultNew(context, listData);
        LV_list.setAdapter(adapter);
        // define the on item click listener for the list view
        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                // when an item is clicked return the value of the clicked item

                dialogSelect.dismiss();
                // The position maps straight to a securityButtons row because listData was filled
                // with exactly one entry per row, in row order.
                Bitmap O = ((BitmapDrawable) res.getDrawable(ClassImages.securityButtons[index][1])).getBitmap();
                Bitmap P= ((BitmapDrawable) res.getDrawable(ClassImages.securityButtons[index][2])).getBitmap();
                Bitmap D = ((BitmapDrawable) res.getDrawable(ClassImages.securityButtons[index][3])).getBitmap();
                Bitmap N = ((BitmapDrawable) res.getDrawable(ClassImages.securityButtons[index][0])).getBitmap();
                dialogSelect.dismiss();
                callBack.onSelect(O,P,D,N);
            }
        });



        // set button
        customButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The built-in list is closed before the custom dialog opens, so only one selector
                // dialog is visible at a time.
                dialogSelect.dismiss();

                final Dialog dialogCustomSelect = new Dialog(context);
                dialogCustomSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogCustomSelect.setContentView(R.layout.dialog_leds_custom_list);

                TextView TV_windowTitle = (TextView) dialogCustomSelect.findViewById(R.id.TV_windowTitle);
                final ListView LV_listCustom = (ListView) dialogCustomSelect.findViewById(R.id.LV_list);
                ImageView IV_add = (ImageView) dialogCustomSelect.findViewById(R.id.IV_add);
                TV_windowTitle.setText(res.getString(R.string.buttons_window_title));
                IV_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCustomButtonsDialog(context,LV_listCustom);
                    }
                });

                // Only files whose names end with the custom button extension are kept; a missing
                // folder or a null listing leaves filesList empty, and the custom list then shows
                // no rows.
                File e = Environment.getExternalStorageDirectory();
                File myFolder = new File(e.getAbsolutePath() + ActivityMain.custom_components_folder);
                final ArrayList<File> filesList = new ArrayList<File>();
                if (myFolder.isDirectory()) {

                    File[] files = myFolder.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        File file = files[i];
                        if (file.getName().endsWith((ActivityMain.custom_buttons_extention))) {
                            filesList.add(file);
                        }
                    }
                }
                // Filled by loadImagesAsyncTask on a worker thread and given to an adapter only in
                // onPostExecute; the click handler below indexes into this list, not into
                // filesList.
                final ArrayList<ClassFourImages> customLedsList = new ArrayList<ClassFourImages>();


                Runnable r = new Runnable() {
                    public void run() {
                        new loadImagesAsyncTask(customLedsList,filesList,LV_listCustom).execute();

                    }
                };
                // The posted Runnable runs after this click handler returns, so
                // dialogCustomSelect.show runs first and the progress dialog, shown by the task's
                // constructor, opens on top of it after about 100 ms.
                new Handler().postDelayed(r, 100);


                LV_listCustom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                        dialogSelect.dismiss();

                        // when an item is clicked return the value of the clicked item
                        ClassFourImages custom = customLedsList.get(index);
                                // The file is read again rather than reusing the bitmaps in the
                                // list entry; any exception, or a result that is not exactly four
                                // bitmaps, leaves the dialog open and skips the callback.
                                try {
                                    ClassDatabaseCustomButton fourImages = new ClassDatabaseCustomButton(context,custom.imagesFile.getAbsolutePath());
                                    ArrayList<Bitmap> btmList = fourImages.loadCustomButtonImages();
                                    if (btmList.size() == 4)
                                    {

                                        dialogCustomSelect.dismiss();
                                        callBack.onSelect(btmList.get(0),btmList.get(1),btmList.get(2),btmList.get(3));

                                    }
                                } catch (Exception e) {
                                }
                    }


                });
                dialogCustomSelect.show();
            }


        });


        dialogSelect.show();
    }


    /**
     * Opens the editor for a new custom button with four image slots, a file name field and a save
     * icon. LV_list is expected to already hold a ListAdapterButtonsIconsCustom, because a save
     * appends the new set to that adapter.
     */
    void showCustomButtonsDialog(final Context context,final ListView LV_list) {
        final Resources res = context.getResources();
        // On API 23 and later a missing storage permission only brings a toast and a request here;
        // the editor still opens, and the save handler checks again and stops.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PublicVoids.doesUserHaveStoragePermission(ActivityMain.appContext)) {
                PublicVoids.showToast(context, "No permission");
                PublicVoids.makePermitionRequest(context);
            }
        }
        final Dialog dialog_images = new Dialog(context);
        dialog_images.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_images.setContentView(R.layout.dialog_settings_button_creator);
        final EditText ET_filename = (EditText) dialog_images.findViewById(R.id.ET_filename);
        final ImageView IV_off = (ImageView) dialog_images.findViewById(R.id.IV_off);
        final ImageView IV_pushed = (ImageView) dialog_images.findViewById(R.id.IV_on);
        final ImageView IV_disabled = (ImageView) dialog_images.findViewById(R.id.IV_disabled);
        final ImageView IV_pin_on = (ImageView) dialog_images.findViewById(R.id.IV_pin_on);
        ImageView IV_saveImage = (ImageView) dialog_images.findViewById(R.id.IV_saveImage);
        IV_saveImage.setOnTouchListener(PublicVoids.imageViewTouchListener);
        View.OnClickListener saveClickListener= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!PublicVoids.doesUserHaveStoragePermission(ActivityMain.appContext)) {
                        PublicVoids.showToast(context, "No permission");
                        PublicVoids.makePermitionRequest(context);
                        return;
                    }
                }

                // Example: input "lamp" gets the custom extension appended before validation,
                // while a name already ending with it is kept as typed; an empty or
                // whitespace-only name stops here.
                String fileName = ET_filename.getText().toString().trim();
                if (fileName.length() == 0)
                {
                    PublicVoids.showToast(context, res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                if (!fileName.endsWith(ActivityMain.custom_buttons_extention)) fileName += ActivityMain.custom_buttons_extention;
                //validate filename
                if (!PublicVoids.isValidFilename(fileName)) {
                    PublicVoids.showToast(context, res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                File e = Environment.getExternalStorageDirectory();
                // An existing file with this name stops the save, so a saved set is never
                // overwritten from here.
                String finalPath = e.getPath() + ActivityMain.custom_components_folder + fileName ;
                File file_button = new File(finalPath);
                if (file_button.exists() == true) {
                    PublicVoids.showToast(context, res.getString(R.string.io_type_display_dlg_export_file_is_exist));
                    return;
                }


                // Normal and pushed images are required; disabled falls back to normal and on to
                // pushed, so a set with only two picked images still stores four bitmaps.
                if(IV_off.getDrawable()!=null&&IV_pushed.getDrawable()!=null )
                {
                    imageNormal = ((BitmapDrawable) IV_off.getDrawable()).getBitmap();
                    imagePushed = ((BitmapDrawable) IV_pushed.getDrawable()).getBitmap();
                    imageDisabled=imageNormal;
                    if(IV_disabled.getDrawable()!=null) imageDisabled=((BitmapDrawable) IV_disabled.getDrawable()).getBitmap();
                    imageON=imagePushed;
                    if(IV_pin_on.getDrawable()!=null) imageON=((BitmapDrawable) IV_pin_on.getDrawable()).getBitmap();

                    // canWrite is checked on the storage root, and the custom folder is created
                    // with mkdirs if it does not exist yet.
                    if (e.canWrite()) {

                        String imagePath = e.getAbsolutePath() + ActivityMain.custom_components_folder;
                        File myFolder = new File(imagePath);
                        if (!myFolder.exists()) {
                            myFolder.mkdirs() ;
                            PublicVoids.showToast(context, "Folder created");
                        }
                        ClassDatabaseCustomButton customLed = new ClassDatabaseCustomButton(context,finalPath);

                        // Insertion order fixes the slot order in the file; the list and callback
                        // code read loadCustomButtonImages results back by position 0 to 3 in this
                        // same order.
                        customLed.insertImage(imageNormal);
                        customLed.insertImage(imagePushed);
                        customLed.insertImage(imageDisabled);
                        customLed.insertImage(imageON);

                        ListAdapterButtonsIconsCustom adapter = (ListAdapterButtonsIconsCustom) LV_list.getAdapter();
                        // Appending to the adapter's own listData and calling notifyDataSetChanged
                        // shows the new set without rescanning the folder.
                        adapter.listData.add(new ClassFourImages(new File(finalPath), imageNormal, imagePushed,imageDisabled,imageON));
                        PublicVoids.showToast(context, "New Button created");
                        adapter.notifyDataSetChanged();
                        dialog_images.dismiss();
                        callBack.onSelect(imageNormal,imagePushed, imageDisabled,imageON);

                    } else {
                        PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_save_error));
                    }
                } else {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_no_selected_images));
                }
            }
        };
        IV_saveImage.setOnClickListener(saveClickListener);


        // Shared by all four slots; v is the tapped ImageView, so the picture picked from the list
        // lands in that slot.
        View.OnClickListener pickImageClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        final Dialog dialogSelectImage = new Dialog(context);
                        dialogSelectImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogSelectImage.setContentView(R.layout.dialog_image_load);

                        TextView TV_folder = (TextView) dialogSelectImage.findViewById(R.id.TV_folder);

                        TextView TV_folder_info = (TextView) dialogSelectImage.findViewById(R.id.TV_folder_info);
                        TV_folder_info.setText(Html.fromHtml(res.getString( R.string.image_folder_info)));


                        final ListView lv = (ListView) dialogSelectImage.findViewById(R.id.list);
                        String imagePath = ActivityMain.images_folder;
                        String finalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + imagePath;
                        TV_folder.setText(" " + finalPath);
                        try {
                            File e = Environment.getExternalStorageDirectory();
                            String path=  e.getAbsolutePath() + ActivityMain.images_folder;
                            File myFolder = new File(path);
                            // The images folder is created on first use, so the picker can open
                            // even before any pictures exist; any exception while listing it shows
                            // an error dialog instead of the picker.
                            if (!myFolder.exists()) {
                                myFolder.mkdirs() ;
                                PublicVoids.showToast(context, "Images folder created");
                            }
                            if (myFolder.isDirectory()) {
                                ArrayList<File> list = new ArrayList<File>();
                                File[] files = myFolder.listFiles();
                                for (int i = 0; i < files.length; i++) {
                                    File file = files[i];
                                    // Only names ending in .png, .jpg or .gif are listed, compared
                                    // case-sensitively, so a file named PHOTO.JPG is left out.
                                    if (file.getName().endsWith((".png")) || file.getName().endsWith((".jpg")) || file.getName().endsWith((".gif")))
                                        list.add(file);
                                }
                                Collections.sort(list, ActivityLoadSave.Filelist_Comparator);
                                ListAdapterImagesFileList adapter = new ListAdapterImagesFileList(context, list);
                                lv.setAdapter(adapter);
                                // define the on item click listener for the list view
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                                        String imagePath = ((File) lv.getItemAtPosition(index)).getAbsolutePath().toString();
                                        dialogSelectImage.dismiss();
                                        // when an item is clicked load the selected image into the clicked image view
                                        Bitmap btm = PublicVoids.loadBitmapFromFile(imagePath);

                                        // A null bitmap leaves the slot's previous picture in
                                        // place and only shows an error.
                                        if (btm != null) {
                                            ((ImageView) v).setImageBitmap(btm);
                                        } else {
                                            PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                                        }
                                    }
                                });

                            }
                            dialogSelectImage.show();
                        } catch (Exception e) {
                            PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                        }
                    }
                };

                IV_off.setOnClickListener(pickImageClickListener);
                IV_pushed.setOnClickListener(pickImageClickListener);
                IV_disabled.setOnClickListener(pickImageClickListener);
                IV_pin_on.setOnClickListener(pickImageClickListener);
        
        IV_off.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_pushed.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_disabled.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_pin_on.setOnTouchListener(PublicVoids.imageViewTouchListener);

        dialog_images.show();
    }

    /**
     * Reads each custom file into a ClassFourImages off the UI thread, reports progress by posting
     * to the list view, and installs a ListAdapterButtonsIconsCustom on that list when done.
     * myList is the caller's customLedsList, filled here and read by an adapter only after
     * onPostExecute.
     */
    class loadImagesAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private ArrayList<ClassFourImages> myList;
        private ArrayList<File> myFilesList;
        private ListView myListView;

        ProgressDialog progressDialog;

        /**
         * Runs on the UI thread from the posted Runnable, so the progress dialog can be created
         * and shown here; onPreExecute shows it again.
         */
        public loadImagesAsyncTask(ArrayList<ClassFourImages> customLedsList,ArrayList<File> filesList, ListView LV_listCustom) {
            progressDialog = new ProgressDialog(context);
            myList=customLedsList;
            myFilesList=filesList;
            myListView=LV_listCustom;
            progressDialog.setMessage("loading....");
            progressDialog.setTitle("Custom Buttons");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int n = 0; n < myFilesList.size(); n++) {
                try {
                    File ledsCustomFile = myFilesList.get(n);
                    ClassDatabaseCustomButton fourImages = new ClassDatabaseCustomButton(context, ledsCustomFile.getAbsolutePath());
                    ArrayList<Bitmap> btmList = fourImages.loadCustomButtonImages();
                    // Files that throw or do not yield exactly four bitmaps are skipped, so
                    // positions in myList can differ from positions in myFilesList.
                    if (btmList.size() == 4) {
                        myList.add(new ClassFourImages(ledsCustomFile, btmList.get(0), btmList.get(1),btmList.get(2),btmList.get(3)));
                    }
                    // Copied into a final local for the Runnable; the counter is zero-based, so
                    // after the first file the message reads "Loading... 0".
                    final int loaded = n;
                    // doInBackground runs on a worker thread, so the message change is posted
                    // through the list view to run on the UI thread.
                    myListView.post(new Runnable() {
                        public void run() { progressDialog.setMessage("Loading... "+loaded); }
                    });
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ListAdapterButtonsIconsCustom adapter = new ListAdapterButtonsIconsCustom(ActivityMain.appContext, myList);
            myListView.setAdapter(adapter);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

}
