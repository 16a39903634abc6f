/*
 * Checks storage permission, then builds a no-title dialog whose list is filled once from a scan
 * of the images folder, and hands a clicked row to the bitmap loader and on to the caller. Control
 * runs from the constructor through folder creation, filtering, sorting and the adapter. The click
 * listener later reads the row's File back from the list and decodes it. The callback lives in a
 * field that the listener reads at click time.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the .png, .jpg and .gif files of the images folder (external storage +
 * ActivityMain.images_folder, created when missing) and returns the picked file as a Bitmap. The
 * callback runs only with a bitmap that loaded; a failed load shows the image error instead.
 */
public class ClassSelectorLoadImageDialog {
    /**
     * Set only after the permission check passes. When null, a successful pick just closes the
     * dialog and decodes the image.
     */
    LoadImageSelectorCallbackInterface callBack;

    public ClassSelectorLoadImageDialog(final Context context, LoadImageSelectorCallbackInterface callBack_) {
        // On API 23 and up, storage needs a runtime permission. Without it, a toast shows, the
        // request is made and the constructor returns before any dialog is built, so the picker
        // has to be opened again after granting.
        if (Build.VERSION.SDK_INT >= 23) {//check permitions for the storage
            if (PublicVoids.doesUserHaveStoragePermission(context) == false) {
                PublicVoids.showToast(context, "No permission");
                PublicVoids.makePermitionRequest(context);
                return;
            }
        }
        callBack = callBack_;
        final Resources res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_load);

        TextView TV_folder = (TextView) dialog.findViewById(R.id.TV_folder);
        TextView TV_folder_info = (TextView) dialog.findViewById(R.id.TV_folder_info);
        final ListView list = (ListView) dialog.findViewById(R.id.list);

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.images_folder;
        TV_folder.setText(" " + path);
        TV_folder_info.setText(Html.fromHtml(res.getString(R.string.image_folder_info)));
        try {
            File dir = new File(path);
            // A folder created here is empty, so the dialog then opens with an empty list.
            if (!dir.exists()) {
                dir.mkdirs();
                PublicVoids.showToast(context, res.getString(R.string.info__images_folder_created));
            }
            if (dir.isDirectory()) {
                ArrayList<File> listData = new ArrayList<>();
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    // The suffix test is case-sensitive, so for example photo.PNG or photo.jpeg
                    // are not listed.
                    if (f.getName().endsWith(".png") || f.getName().endsWith(".jpg") || f.getName().endsWith(".gif")) listData.add(f);
                }
                // Sorted with the shared file-list comparator of ActivityLoadSave, so both screens
                // order files the same way.
                Collections.sort(listData, ActivityLoadSave.Filelist_Comparator);
                list.setAdapter(new ListAdapterImagesFileList(context, listData));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String itemValue = ((File) list.getItemAtPosition(position)).getAbsolutePath();
                        // Dismissed before decoding, so the dialog is gone whether the load then
                        // succeeds or fails.
                        dialog.dismiss();
                        Bitmap bitmap = PublicVoids.loadBitmapFromFile(itemValue);
                        if (bitmap != null) {
                            if (callBack != null) callBack.onSelect(bitmap);
                        } else PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                    }
                });
            }
            dialog.show();
        } catch (Exception e) {
            PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
        }
    }

    //*************************** LoadImageSelectorCallbackInterface ****************************************
    public interface LoadImageSelectorCallbackInterface {
        void onSelect(Bitmap image);
    }
}
