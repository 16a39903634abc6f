/*
 * Shows a save-file dialog for one folder under external storage, listing the files there that end
 * with the given extension, and passes the chosen full path to the callback. The file itself is
 * not written here. The constructor does everything in order: permission check, folder creation,
 * file listing, listener setup and showing the dialog. On save, the name is trimmed, the extension
 * is added if missing and the name is validated. An existing file then needs a Yes/No
 * confirmation, except when the name equals the default, before onSelect runs and the dialog
 * closes.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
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

public class ClassSelectorSaveFile {


    FileCallbackInterface callBack;
    Resources res;

    //****************** File Save Dialog *******************************
    public ClassSelectorSaveFile(final Context context, final String defaultFolderPath, final String defaultFilename, final String file_extention, String folder_name_intro_string, FileCallbackInterface callBack_ ) {
        // On API 23 and later without storage permission, it asks for permission and returns
        // before any dialog exists, so the callback is never called and the selector must be
        // created again.
        if (android.os.Build.VERSION.SDK_INT >= 23) {//check permitions for the storage
            if (PublicVoids.doesUserHaveStoragePermission(context) == false) {
                PublicVoids.showToast(context, "No permission");
                PublicVoids.makePermitionRequest(context);
                return;
            }
        }

        callBack = callBack_;
        res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_file_save);

        final TextView TV_folder = (TextView) dialog.findViewById(R.id.TV_folder);
        TextView TV_folder_info = (TextView) dialog.findViewById(R.id.TV_folder_info);
        TextView TV_folder_select = (TextView) dialog.findViewById(R.id.TV_folder_select);
        TextView TV_file_extension = (TextView) dialog.findViewById(R.id.TV_file_extention);
        final ListView LV_list = (ListView) dialog.findViewById(R.id.list);
        final EditText ET_filename = (EditText) dialog.findViewById(R.id.ET_filename);
        ImageView IV_save = (ImageView) dialog.findViewById(R.id.IV_save);

        final ArrayList<String> foldersList = new ArrayList<>();
        final ArrayList<String> foldersListFullPath = new ArrayList<>();
        // load folder to the list
        foldersList.add(defaultFolderPath);
        // The full path is the external storage root joined with defaultFolderPath by plain
        // concatenation, and later file names are appended to it the same way.
        foldersListFullPath.add(Environment.getExternalStorageDirectory().getAbsolutePath() + defaultFolderPath);
        try {
            File folder = new File(foldersListFullPath.get(0));
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } catch (Exception e) {
            PublicVoids.showToast(context, e.getMessage());
            // If folder creation throws, the message is shown and no dialog appears.
            return;
        }

        //select folder
        final ArrayList<String> fileExtentionFilters = new ArrayList<>();
        // Only one folder exists, so this index is always 0.
        int selectedIndex = 0;
        fileExtentionFilters.add(file_extention);
        TV_file_extension.setText(file_extention);

        // Folder choosing is disabled because the dialog works on a single folder.
        TV_folder_select.setEnabled(false);
        TV_folder.setText(foldersListFullPath.get(selectedIndex));

        // An empty intro string hides the info line; any other intro is rendered as HTML.
        if (folder_name_intro_string.length() == 0) TV_folder_info.setVisibility(View.GONE);
        else TV_folder_info.setText(Html.fromHtml(folder_name_intro_string));
        TV_folder_select.setText(defaultFolderPath);
        loadFilesTolist(context, foldersListFullPath.get(0), LV_list, fileExtentionFilters);

        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                // Tapping a listed file copies its name into the field, so saving with that name
                // goes to the overwrite prompt.
                File file = (File) LV_list.getItemAtPosition(index);
                ET_filename.setText(file.getName());
            }
        });
        ET_filename.setText(defaultFilename);


        IV_save.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileFullName = ET_filename.getText().toString().trim();
                if (fileFullName.length() == 0) {
                    PublicVoids.showToast(context, res.getString(R.string.public_enter_filename));
                    return;
                }
                // Example: with the extension ".csv", "log" becomes "log.csv", while "log.csv" is
                // left unchanged.
                if (!fileFullName.endsWith(file_extention))
                    fileFullName = fileFullName + file_extention;

                if (!PublicVoids.isValidFilename(fileFullName)) {
                    PublicVoids.showToast(context, res.getString(R.string.io_type_display_dlg_export_not_valid));
                    return;
                }

                // A name equal to defaultFilename skips the existence check, so that file is
                // passed on with no overwrite prompt.
                if (fileFullName.equals(defaultFilename) ) {
                    if (callBack != null)
                        callBack.onSelect(foldersListFullPath.get(0) + fileFullName);
                    dialog.dismiss();
                    return;
                }

                try {
                    String path = foldersListFullPath.get(0) + fileFullName;
                    File file = new File(path);
                    if (file.exists()) {
                        final String fName = fileFullName;
                        // The save dialog stays open unless OK is chosen. fName is a final copy so
                        // the inner callback can read the name.
                        ClassSelectorYesNo dial = new ClassSelectorYesNo(context, res.getString(R.string.public_overwrite_file), new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                            @Override
                            public void onSelect(int id) {
                                if (id == ClassSelectorYesNo.ID_OK) {
                                    if (callBack != null)
                                        callBack.onSelect(foldersListFullPath.get(0) + fName);
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        if (callBack != null)
                            callBack.onSelect(foldersListFullPath.get(0) + fileFullName);
                        dialog.dismiss();
                    }
                }
                catch (Exception ex){
                    // On an exception, only the message is shown and the dialog stays open.
                    PublicVoids.showToast(context, ex.getMessage());
                }
            }
        });


        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Creates the folder if needed, then lists the files whose names end with any of the given
     * extensions, sorted by ActivityLoadSave.Filelist_Comparator. Any exception shows an info
     * dialog and leaves the list without an adapter.
     */
    private void loadFilesTolist(Context context, String filePath, final ListView LV_list, ArrayList<String> fileExtentions) {

        try {

            // Create the folder if it doesn't exist
            File imageFolder = new File(filePath);
            if (!imageFolder.exists())
            {
                imageFolder.mkdirs();
                PublicVoids.showToast(context,res.getString(R.string.info__images_folder_created));
            }
            if (imageFolder.isDirectory() == true) {
                ArrayList<File> FilesList = new ArrayList<>();
                File[] files = imageFolder.listFiles();

                for (int i = 0; i < files.length; i++) {
                    boolean fileLoad = false;
                    File file = files[i];
                    for (int j = 0; j < fileExtentions.size(); j++) {
                        String extention_ = fileExtentions.get(j);
                        if (file.getName().endsWith(extention_)) {
                            fileLoad = true;
                            break;
                        }
                    }
                    if (fileLoad == true)
                        FilesList.add(file);
                }
                Collections.sort(FilesList, ActivityLoadSave.Filelist_Comparator);

                ListAdapterPublicFileList adapter = new ListAdapterPublicFileList(context, FilesList);
                LV_list.setAdapter(adapter);
            }
        } catch (Exception ex) {
            PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
        }
    }

    /**
     * Receives the folder path joined with the file name, extension included.
     */
    public interface FileCallbackInterface {
        void onSelect(String filename);
    }


}
