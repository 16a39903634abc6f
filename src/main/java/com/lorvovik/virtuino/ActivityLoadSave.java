/*
 * Lets the user load a project into the app or save the app's current state as one, where a
 * project file is a byte-for-byte copy of the app's database file. The TYPE intent extra picks the
 * mode. In mode 0, clicking a file copies it over the live database and restarts the main screen.
 * In mode 1, saving copies the live database out to the projects folder. The location spinner sets
 * projectsPath and rebuilds the list through set_files_list, and the inner adapter's delete action
 * reuses that path to refresh it.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityLoadSave extends Activity {
    /**
     * 0 is load mode and 1 is save mode, read from the TYPE extra in onCreate; the list click
     * handler branches on it and does nothing for any other value.
     */
    private int windowType = 0;
    Resources res;
    /**
     * Built at field initialisation with the activity as its context; every settings read and
     * write in this class goes through it.
     */
    ClassDatabase controller = new ClassDatabase(this);
    ListView filesList;
    EditText ET_filename;
    /**
     * Empty until the spinner reports a selection; deleteProject refreshes the list from whichever
     * folder was chosen last.
     */
    String projectsPath = "";
    /**
     * Read by saveFile to decide whether the saved copy is written with the unlock flag raised.
     */
    CheckBox CB_unlock;
    // newest files first
    public static Comparator<File> Filelist_Comparator = new Comparator<File>() {
        public int compare(File f1, File f2) {
            // The arguments are swapped relative to ascending order, so a larger lastModified
            // sorts earlier; equal times compare as 0, and Collections.sort keeps those files in
            // listing order.
            return Long.compare(f2.lastModified(), f1.lastModified());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle("");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_load_save);

        res = getResources();
        ImageView IV_save = (ImageView) findViewById(R.id.IV_save);
        TextView TV_windowTitle = (TextView) findViewById(R.id.TV_windowTitle);
        TextView TV_folder = (TextView) findViewById(R.id.TV_folder);
        TextView TV_saveIntro = (TextView) findViewById(R.id.TV_saveIntro);
        TextView TV_attention = (TextView) findViewById(R.id.TV_attention);
        RelativeLayout RL_filename = (RelativeLayout) findViewById(R.id.RL_filename);
        Spinner spinner = (Spinner) findViewById(R.id.SP_location);
        ET_filename = (EditText) findViewById(R.id.ET_filename);
        CB_unlock = (CheckBox) findViewById(R.id.CB_unlock);
        filesList = (ListView) findViewById(R.id.list);
        windowType = getIntent().getIntExtra("TYPE", 0);        //   0 for load  or  1 for save
        ClassAppSettings settings = controller.getAppSettings();

        // Prefills the name field from the last project path, so "/x/pump.vrt" becomes "pump". A
        // name without ".vrt", or one that starts with it (index 0), leaves the field empty, and
        // any exception is ignored so the screen still opens.
        if (settings.projectName.length() > 0) {
            try {
                File f = new File(settings.projectName);
                String fn = f.getName();
                int index = fn.indexOf(".vrt");
                if (index > 0) {
                    fn = fn.substring(0, index);
                    ET_filename.setText(fn);
                }
            } catch (Exception e) {
            }
        }

        // The hint follows the checkbox on each click; its visibility before the first click comes
        // from the layout.
        CB_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CB_unlock.isChecked())
                    TV_saveIntro.setVisibility(View.VISIBLE);
                else TV_saveIntro.setVisibility(View.GONE);
            }
        });
        ArrayList<String> listdata = new ArrayList<>();
        listdata.add(res.getString(R.string.load_save_location_menu_0));
        listdata.add(res.getString(R.string.load_save_location_menu_1));
        ListAdapterText adapter = new ListAdapterText(this, listdata);
        spinner.setAdapter(adapter);
        // Android delivers an initial onItemSelected for position 0 once the spinner is laid out,
        // so the projects folder list appears without user action. Position 0 is the app folder
        // under external storage and position 1 is the public Downloads folder.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (PublicVoids.doesUserHaveStoragePermission(ActivityLoadSave.this)) {
                    projectsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.projects_folder;
                    if (position == 1)
                        projectsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    TV_folder.setText(" " + projectsPath);
                    set_files_list(projectsPath);
                } else {
                    // Without permission the list stays empty, and a grant arriving in
                    // onRequestPermissionsResult does not rebuild it here.
                    if (Build.VERSION.SDK_INT >= 23)
                        PublicVoids.makePermitionRequest(ActivityLoadSave.this);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Load mode hides the name field and the save button. Save mode locks the spinner, so the
        // list matches the folder that saveProject writes to, and shows a notice when the stored
        // orientation is -2 or sensor-driven.
        if (windowType == 0) {
            RL_filename.setVisibility(View.GONE);
            IV_save.setVisibility(View.GONE);
            TV_windowTitle.setText(res.getString(R.string.main_menu_2));
        } else {
            spinner.setEnabled(false);
            int screenOrientation = controller.getOrientation();
            if (screenOrientation == -2 || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                TV_attention.setVisibility(View.VISIBLE);
            else
                TV_attention.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PublicVoids.STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty result, as from a cancelled request, counts as a denial and closes the
            // activity. Only the storage request is handled here.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "The app was not allowed to write to your storage.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);
    }

    /**
     * Bound to the save button. It validates the name, then either writes directly or asks before
     * overwriting. saveFile receives only the bare name because it rebuilds the same folder path
     * itself.
     */
    public void saveProject(View view) {

        // On API 23 and later, a missing storage permission aborts the save and starts a request;
        // the user taps save again after granting.
        if (Build.VERSION.SDK_INT >= 23 && !PublicVoids.doesUserHaveStoragePermission(this)) {
            PublicVoids.showToast(this, "No permission");
            PublicVoids.makePermitionRequest(this);
            return;
        }

        String filename = ET_filename.getText().toString().trim();
        // The extension is added before validation, so the validated name is the one written.
        // "pump" becomes "pump.vrt", and "pump.vrt" is left unchanged; an empty name is refused.
        if (!filename.endsWith(ActivityMain.projects_extention)) filename = filename + ActivityMain.projects_extention;
        if (filename.equals(ActivityMain.projects_extention) || !PublicVoids.isValidFilename(filename)) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_no_valid_filename));
            return;
        }
        // Checked here so that read-only storage gets its own message before any overwrite dialog
        // appears.
        if (!Environment.getExternalStorageDirectory().canWrite()) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_sd_write));
            return;
        }
        String f = Environment.getExternalStorageDirectory().getPath() + ActivityMain.projects_folder + filename;
        File file = new File(f);

        // The dialog does not block: saveProject returns at once, and saveFile runs only from the
        // YES handler, which captures file as an effectively final local.
        if (file.exists()) {
            final Dialog dialog_yes_no = new Dialog(this);
            dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
            TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
            body.setText(res.getString(R.string.load_save_overwrite));
            TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
            TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
            TV_YES.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveFile(file.getName());
                    dialog_yes_no.dismiss();

                }
            });
            TV_NO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_yes_no.dismiss();
                }
            });
            dialog_yes_no.show();
        } else
            saveFile(file.getName());

    }

    /**
     * Copies the live database file into the projects folder under filename, records it as the
     * current project and closes the screen. If storage is not writable nothing is copied and no
     * message appears, since saveProject checked that beforehand.
     */
    public void saveFile(String filename) {
        boolean resetEnablePro_ = false;
        // When the box is ticked and the stored flag is 0, the flag is raised before the copy and
        // lowered at the end. The saved file therefore carries 1 while the running app keeps 0. A
        // stored 1 is left alone. Both operands of & are evaluated.
        if (controller.gethideUnlock() == 0 & CB_unlock.isChecked()) {
            controller.updatehideUnlock(1);
            resetEnablePro_ = true;
        }
        // Written before the copy, so the saved file includes it; unlike the unlock flag it is not
        // restored afterwards.
        controller.setActivationCheckStatus(1);
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                String savePath = Environment.getExternalStorageDirectory().getPath() + ActivityMain.projects_folder + filename;
                String folder = sd.getAbsolutePath() + ActivityMain.projects_folder;
                File projects_folder = new File(folder);
                // Creates the projects folder on the first save, so that opening the output stream
                // has a parent directory.
                if (!projects_folder.exists()) projects_folder.mkdirs();
                File currentDB = getDatabasePath("virtuino2.db"); // the app's live database
                File backupDB = new File(savePath);
                FileInputStream fis = null;
                FileOutputStream fos = null;

                try {

                    fis = new FileInputStream(currentDB);
                    fos = new FileOutputStream(backupDB);

                    // The buffer is sized from available(), so the file is usually copied in a
                    // single read. An empty database gives a zero-length buffer, read returns 0
                    // and the copy is empty.
                    byte[] buffer = new byte[fis.available()];
                    int length;

                    while ((length = fis.read(buffer)) > 0) {

                        fos.write(buffer, 0, length);

                    }
                } catch (Throwable e) {
                    // The raw error is shown, then rethrown as IOException so the outer catch also
                    // shows the generic save error and the success steps below are skipped.
                    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    throw new IOException(e);
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    try {
                        if (fis != null)
                            fis.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
                PublicVoids.showToast(this, res.getString(R.string.load_save_file_saved));
                ClassAppSettings settings = controller.getAppSettings();
                // Stores the bare file name here, whereas LoadProject stores the full path.
                settings.projectName = filename;
                controller.updateAppSettings(settings);
                // The notice uses the main activity's context because this activity finishes just
                // after.
                if (ActivityMain.isChartComponentExist()) {
                    PublicVoids.showInfoDialog(ActivityMain.appContext, res.getString(R.string.chart_project_no_save_charts));
                }
                finish();
            }
        } catch (Exception e) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_error_save));
        }
        // Both success and failure fall through to here, so the flag is lowered either way.
        if (resetEnablePro_) controller.updatehideUnlock(0);

    }

    /**
     * Overwrites the live database with the chosen file, then has the main activity drop its
     * components, disconnect and rebuild from the new data. The list handler calls it only after
     * isValidSQLite accepted the file.
     */
    public void LoadProject(String filename) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                File currentDB = getDatabasePath("virtuino2.db");
                File backupDB = new File(filename);
                // A path that does not exist falls back to virtuino2.db at the storage root; if
                // that is missing too, opening it throws and the load fails.
                if (!backupDB.exists()) {
                    backupDB = new File(sd, "virtuino2.db");
                }

                FileInputStream fis = null;
                FileOutputStream fos = null;

                try {
                    fis = new FileInputStream(backupDB);
                    fos = new FileOutputStream(currentDB);
                    byte[] buffer = new byte[fis.available()];
                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                } catch (Throwable e) {
                    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    throw new IOException(e);
                } finally {
                    try {
                        if (fis != null)
                            fis.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
                // The full path is stored, and onCreate later takes the file name part of it to
                // prefill the save field.
                ClassAppSettings appSettings = controller.getAppSettings();
                appSettings.projectName = filename;
                controller.updateAppSettings(appSettings);
                controller.disableEmptyViewer();
                appSettings.projectName = filename;
                // The shortcut result code is set only when the setting is 1; otherwise the caller
                // gets the default result.
                if (appSettings.createSortcut == 1) {
                    Intent returnIntent = new Intent();
                    setResult(ActivityMain.RESULT_CODE_CREATE_SHORTCUT, returnIntent);
                }
                // finish only schedules the close, so the main-activity calls after it still run.
                finish();
                ActivityMain.deleteComponentsExtra();
                ActivityMain.disconnect();
                if (ActivityMain.appContext instanceof ActivityMain)
                    ((ActivityMain) ActivityMain.appContext).restart(false);
                ActivityMain.editMode = false;

            } else PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_sd_load));
        } catch (Exception e) {
            // Every failure, including the IOException from the copy, leaves as a
            // RuntimeException, which the list click handler catches and turns into a file-type
            // toast.
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists only files ending in the project extension, newest first, and binds a click handler
     * that acts according to windowType. If filepath is not a directory, the previous adapter
     * stays in place.
     */
    public void set_files_list(String filepath) {
        File directory = new File(filepath);
        if (directory.isDirectory()) {
            ArrayList<File> files = new ArrayList<File>();
            File[] allFiles = directory.listFiles();
            // listFiles returns null on an I/O error or when access is denied; an empty array
            // keeps the loop valid and shows an empty list.
            if (allFiles == null) allFiles = new File[0];
            for (int i = 0; i < allFiles.length; i++) {
                File file = allFiles[i];
                String file_name = file.getName();
                if (file_name.endsWith(ActivityMain.projects_extention)) {
                    files.add(file);
                }
            }
            Collections.sort(files, Filelist_Comparator);
            ListAdapter_FileList adapter2 = new ListAdapter_FileList(this, files);
            filesList.setAdapter(adapter2);
            filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    File file = (File) filesList.getItemAtPosition(position);
                    if (windowType == 0) {
                        boolean error = false;
                        // The file content is checked before it is copied over the live database;
                        // a file that fails the check only produces a toast.
                        if (PublicVoids.isValidSQLite(file.getAbsoluteFile().toString())) {
                            try {
                                Log.e("Virtuino", "===== 0 filename:" + file.getAbsoluteFile().toString());
                                LoadProject(file.getAbsoluteFile().toString());
                                finish();
                            } catch (SQLException e) {
                                Log.e("Virtuino", "===== 1 set_files_list: error:" + e.getMessage());
                                error = true;
                            } catch (Exception e) {
                                Log.e("Virtuino", "===== 2 set_files_list: error:" + e.getMessage());
                                error = true;
                            }
                            if (error)
                                PublicVoids.showToast(ActivityLoadSave.this, res.getString(R.string.load_save_error_file_type));
                        } else {
                            PublicVoids.showToast(ActivityLoadSave.this, res.getString(R.string.load_save_error_file_type));
                        }
                    } else if (windowType == 1) {
                        // In save mode, a click copies the name into the field without its last
                        // four characters, so "pump.vrt" gives "pump"; saveProject adds the
                        // extension back.
                        String filename = file.getName();
                        if (filename.endsWith(ActivityMain.projects_extention))
                            filename = filename.substring(0, filename.length() - 4);
                        ET_filename.setText(filename);
                    }

                }

            });
        }
    }


    /**
     * Shows one row per project file with its name, modification date and time, and an options
     * button; the row click itself is handled by the list listener.
     */
    public class ListAdapter_FileList extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<File> listData;

        public ListAdapter_FileList(Context context, ArrayList<File> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
            // Assigns the activity's shared res field, not a field of the adapter.
            res = context.getResources();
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final File flist_item = listData.get(position);
            // Child views are inflated and cached only for new rows; recycled rows take the holder
            // from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.list_row_layout_filelist, null);
                holder.TV_filename = (TextView) convertView.findViewById(R.id.TV_filename);
                holder.TV_created_date = (TextView) convertView.findViewById(R.id.TV_created_date);
                holder.IV_delbutton = (ImageView) convertView.findViewById(R.id.IV_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.TV_filename.setText(flist_item.getName());
            holder.TV_created_date.setText(res.getString(R.string.load_save_created_intro) + " " + ActivityMain.TheDateFormat.format(flist_item.lastModified()) + " " + ActivityMain.TheTimeFormat.format(flist_item.lastModified()));
            // The listener is set again on every bind, so a recycled row opens the menu for the
            // file it now shows.
            holder.IV_delbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFileOptionsMenu(flist_item);
                }
            });
            return convertView;
        }

        /**
         * Offers send and delete for one file. The switch matches each item's id (0 for send, 1
         * for delete), not its position.
         */
        public void showFileOptionsMenu(final File file) {
            final Dialog dd = new Dialog(ActivityLoadSave.this);
            dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dd.setContentView(R.layout.dialog_connections_menu);
            final ListView LV_mainlist = (ListView) dd.findViewById(R.id.LV_list);
            ArrayList<ClassIconTextListItem> mainMenuItems = new ArrayList<>();
            mainMenuItems.add(new ClassIconTextListItem(res.getString(R.string.load_save_menu0), R.drawable.icon_email, 0));
            mainMenuItems.add(new ClassIconTextListItem(res.getString(R.string.load_save_menu1), R.drawable.icon_delete, 1));

            ListAdapterIconText adapter = new ListAdapterIconText(ActivityLoadSave.this, mainMenuItems);
            LV_mainlist.setAdapter(adapter);
            LV_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ClassIconTextListItem item = (ClassIconTextListItem) LV_mainlist.getItemAtPosition(position);
                    switch (item.id) {
                        case 0:
                            sendProjectByEmail2(file);
                            dd.dismiss();
                            break;
                        case 1:
                            deleteProject(file);
                            dd.dismiss();
                            break;
                    }

                }
            });
            dd.show();

        }

        /**
         * Attaches the file to an ACTION_SEND intent, and the mailto selector limits the choice to
         * mail apps. The content Uri comes from the FileProvider whose authority is the package
         * name plus ".fileprovider", and the read grant lets the mail app open it. If no app
         * resolves, nothing happens.
         */
        public void sendProjectByEmail2(final File f) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_SUBJECT, "Virtuino project");
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ActivityLoadSave.this, getPackageName() + ".fileprovider", f.getAbsoluteFile()));
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            }
        }

        /**
         * Builds the same mail intent but attaches a file Uri and grants both read and write; any
         * exception is swallowed.
         */
        private void sendProjectByEmail2_(final File f) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));

                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Virtuino project");

                //for grant URI permissions
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent.setSelector(emailIntent);

                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f.getAbsoluteFile()));

                if (intent.resolveActivity(getPackageManager()) != null) {

                    startActivity(intent);
                }

            } catch (Exception e) {
            }
        }


        /**
         * Asks for confirmation, deletes on YES and rebuilds the list from projectsPath, so the
         * rows reflect the folder afterwards. A delete that returns false shows no message; only a
         * thrown exception reaches the toast.
         */
        private void deleteProject(final File projectFile) {
            final Dialog dialog_yes_no = new Dialog(ActivityLoadSave.this);
            dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
            TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
            body.setText(res.getString(R.string.load_save_delete_intro));
            TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
            TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
            TV_YES.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        projectFile.delete();
                    } catch (Exception e) {
                        PublicVoids.showToast(ActivityLoadSave.this, e.getMessage());
                    }
                    dialog_yes_no.dismiss();
                    set_files_list(projectsPath);
                }
            });
            TV_NO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_yes_no.dismiss();
                }
            });
            dialog_yes_no.show();

        }


        /**
         * Holds the cached child views of one row and is stored as that row's tag.
         */
        class ViewHolder {
            ImageView IV_delbutton;
            TextView TV_filename;
            TextView TV_created_date;
        }
    }
}
