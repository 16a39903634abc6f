package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Open dialog, the reading sibling of ClassSelectorSaveFile. It lists the files of a folder whose
 * names end with one of the extensions and passes the picked file to the callback. Every way out
 * calls the callback once: with the file on a pick, with null on back, cancel or a missing storage
 * permission.
 * <p>
 * folder is appended to the external storage root and starts and ends with a separator, for
 * example "/charts/". showDownloadsFolder adds the public Downloads folder as a second location the
 * user can switch to; createFolder creates the default folder when it does not exist.
 */
public class ClassSelectorLoadFile {
    FileCallbackInterface callBack;
    Resources res;
    boolean answered = false;

    public ClassSelectorLoadFile(final Context context, final String folder, boolean showDownloadsFolder, boolean createFolder, final ArrayList<String> fileExtentions, String title, FileCallbackInterface callBack_) {
        callBack = callBack_;
        if (Build.VERSION.SDK_INT >= 23) {//check permitions for the storage
            if (PublicVoids.doesUserHaveStoragePermission(context) == false) {
                PublicVoids.showToast(context, "No permission");
                PublicVoids.makePermitionRequest(context);
                answer(null);
                return;
            }
        }
        res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector_load_file);

        TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
        final TextView TV_folder = (TextView) dialog.findViewById(R.id.TV_folder);
        TextView TV_folder_select = (TextView) dialog.findViewById(R.id.TV_folder_select);
        final ListView LV_list = (ListView) dialog.findViewById(R.id.list);
        TV_title.setText(title);

        // Index-aligned: the name shown and the full path it lists.
        final ArrayList<String> foldersList = new ArrayList<>();
        final ArrayList<String> foldersListFullPath = new ArrayList<>();
        foldersList.add(folder);
        foldersListFullPath.add(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
        if (showDownloadsFolder) {
            foldersList.add(res.getString(R.string.dialogs_folder_downloads));
            foldersListFullPath.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/");
        }
        if (createFolder) {
            try {
                File defaultFolder = new File(foldersListFullPath.get(0));
                if (!defaultFolder.exists()) defaultFolder.mkdirs();
            } catch (Exception e) {
                PublicVoids.showToast(context, e.getMessage());
            }
        }

        TV_folder.setText(" " + foldersListFullPath.get(0));
        loadFilesTolist(context, foldersListFullPath.get(0), LV_list, fileExtentions);
        if (foldersList.size() > 1) {
            new ClassSelectorText(context, 0, TV_folder_select, foldersList, ClassSelectorText.MODE_CHANGE_TEXT, new ClassSelectorText.TextSelectorCallbackInterface() {
                @Override
                public void onSelect(int index) {
                    TV_folder.setText(" " + foldersListFullPath.get(index));
                    loadFilesTolist(context, foldersListFullPath.get(index), LV_list, fileExtentions);
                }
            });
        } else TV_folder_select.setVisibility(View.GONE);

        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                File file = (File) LV_list.getItemAtPosition(position);
                dialog.dismiss();
                answer(file);
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                answer(null);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                answer(null);
            }
        });
        dialog.show();
    }

    private void answer(File file) {
        if (answered) return;
        answered = true;
        if (callBack != null) callBack.onSelect(file);
    }

    /**
     * Lists only files whose names end with one of the extensions, sorted by
     * ActivityLoadSave.Filelist_Comparator. A folder that cannot be read gives an empty list.
     */
    private void loadFilesTolist(Context context, String filePath, ListView LV_list, ArrayList<String> fileExtentions) {
        ArrayList<File> filesList = new ArrayList<>();
        try {
            File folder = new File(filePath);
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (!file.isFile()) continue;
                    for (int j = 0; j < fileExtentions.size(); j++) {
                        if (file.getName().endsWith(fileExtentions.get(j))) {
                            filesList.add(file);
                            break;
                        }
                    }
                }
            }
            Collections.sort(filesList, ActivityLoadSave.Filelist_Comparator);
        } catch (Exception ex) {
            PublicVoids.showToast(context, ex.getMessage());
        }
        LV_list.setAdapter(new ListAdapterPublicFileList(context, filesList));
    }

    /**
     * Receives the chosen file, or null when none was chosen.
     */
    public interface FileCallbackInterface {
        void onSelect(File file);
    }
}
