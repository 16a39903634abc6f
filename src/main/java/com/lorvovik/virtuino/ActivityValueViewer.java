/*
 * Shows the values stored in one statistics database file as a list, narrowed by a time period and
 * a value filter, and lets the user edit, delete, save or export them. onCreate reads the intent
 * extras, opens a ClassDatabaseStat for the named file and calls set_items_to_list. That method
 * queries the database with the shared period fields (periodIndex, startDate, endDate) and filter
 * fields (filterIndex, filterValue1, filterValue2), rebuilds the adapter and refreshes the status
 * line. The period selector, the filter dialog, and the menu's load and delete actions change that
 * shared state and then reload. Saving either copies the whole file, writes the listed rows into a
 * new database file, or exports them to an Excel sheet on a background task.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ActivityValueViewer extends Activity {


    static final int LIMIT = 1000;
    TextView TV_filename, TV_fileValues, TV_listValues, TV_size_intro;
    TextView TV_period, TV_filter_info;
    ImageView IV_lockStatus;
    /**
     * Stays null until a file opens. set_items_to_list returns early while it is null, and the
     * save-as and delete menu actions check it before use.
     */
    ClassDatabaseStat valueController = null;
    /**
     * Path of the opened file, kept so save-as can copy the file whole, whatever period or filter
     * is active.
     */
    String valueControllerPath = null;
    /**
     * Position in the period list built in onCreate: 0 is latest values with no date range, 1 to 5
     * run from the start of the current hour, day, week, month or year up to now, and 6 is a
     * custom range picked in a dialog.
     */
    int periodIndex = 0;
    /**
     * Range bounds in epoch milliseconds. Zero means not chosen yet, and the custom-range picker
     * then starts from today's midnight and now.
     */
    long startDate, endDate;
    ListView listView;
    Resources res;
    Context context;
    /**
     * Rows currently shown. set_items_to_list clears this list and then replaces the reference on
     * every reload, so anything that must keep rows across a reload copies them, as the Excel task
     * does.
     */
    ArrayList<ClassStatUnit> valueList = new ArrayList<>();
    /**
     * While false, taps on list rows are ignored, so values can't be edited. Menu entry 6 toggles
     * it.
     */
    boolean unlockValues = false;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM d, HH:mm:ss");
    /**
     * Filter code: 0 none, 1 <=, 2 <, 3 >=, 4 >, 5 in range, 6 out of range. Only codes 5 and 6
     * use filterValue2; the others use filterValue1 alone.
     */
    int filterIndex = 0;
    double filterValue1 = 0, filterValue2 = 0;
    /**
     * Only the value 1 adds the load entry to the menu.
     */
    int enableLoadFile = 0;
    /**
     * -1 keeps the adapter's own decimal setting. Zero or more overrides it for every row.
     */
    int decimals = -1;

    /**
     * For codes 1 to 5, sets startDate and endDate and returns. For code 6, opens a period picker
     * and sets the range and reloads the list only inside its callback, which is why the period
     * selector in onCreate skips its own reload for index 6.
     */
    private void setStartEndDate(int iperiod) {
        //-----------------------------------set period
        switch (iperiod) {
            case 1: //last hour
                // Each preset ends now and starts at the beginning of the current calendar unit.
                // So "last day" chosen at 14:37 covers 00:00 to 14:37 today, not the past 24
                // hours.
                endDate = Calendar.getInstance().getTimeInMillis();
                startDate = getCurrectHourStart();
                break;
            case 2://last day
                endDate = Calendar.getInstance().getTimeInMillis();
                startDate = getCurrectDayStart();
                break;
            case 3://last week
                endDate = Calendar.getInstance().getTimeInMillis();
                startDate = getCurrectWeekStart();
                break;
            case 4://last month
                endDate = Calendar.getInstance().getTimeInMillis();
                startDate = getCurrectMonthStart();
                break;
            case 5://last year
                endDate = Calendar.getInstance().getTimeInMillis();
                startDate = getCurrectYearStart();
                break;
            case 6://select period
                ClassPeriod classPeriod = new ClassPeriod();
                // An unset range is offered to the picker as today from midnight until now. A
                // range chosen earlier is offered again as it was.
                if (endDate == 0) classPeriod.date2 = Calendar.getInstance().getTimeInMillis();
                else classPeriod.date2 = endDate;
                if (startDate == 0) classPeriod.date1 = getCurrectDayStart();
                else classPeriod.date1 = startDate;
                new ClassSelectorPeriod(this, classPeriod, false, new ClassSelectorPeriod.PeriodSelectorCallbackInterface() {
                    @Override
                    public void onSelect(ClassPeriod period) {
                        startDate = period.date1;
                        endDate = period.date2;
                        // Shows the chosen range in the period text as two lines, "from" and "to",
                        // each with its date and time.
                        String s = res.getString(R.string.public_from) + " " + ActivityMain.TheDateFormat.format(startDate) + "   " + ActivityMain.TheTimeFormat.format(startDate) + "\n" + res.getString(R.string.public_to) + " " + ActivityMain.TheDateFormat.format(endDate) + "   " + ActivityMain.TheTimeFormat.format(endDate);
                        TV_period.setText(s);
                        set_items_to_list();
                    }
                });
                break;
        }
    }

    /**
     * Precondition: valueController must be non-null, because the first line reads its count.
     * set_items_to_list calls this only after its null check. The status line shows the file's
     * total count beside the number of listed rows, then the filter as text. For example, code 5
     * with bounds 10 and 20 shows the in-range label followed by both bounds in parentheses.
     */
    private void refreshStatusLine() {
        TV_fileValues.setText("" + valueController.getValuesCount());
        TV_listValues.setText("" + valueList.size());
        switch (filterIndex) {
            case 0:
                TV_filter_info.setText("");
                break;
            case 1:
                TV_filter_info.setText("<= " + ActivityMain.doubleToString(filterValue1));
                break;
            case 2:
                TV_filter_info.setText("< " + ActivityMain.doubleToString(filterValue1));
                break;
            case 3:
                TV_filter_info.setText(">= " + ActivityMain.doubleToString(filterValue1));
                break;
            case 4:
                TV_filter_info.setText("> " + ActivityMain.doubleToString(filterValue1));
                break;
            case 5:
                TV_filter_info.setText(res.getString(R.string.fileViewer_filter_in_range) + " (" + ActivityMain.doubleToString(filterValue1) + "," + ActivityMain.doubleToString(filterValue2) + ")");
                break;
            case 6:
                TV_filter_info.setText(res.getString(R.string.fileViewer_filter_out_of_range) + " (" + ActivityMain.doubleToString(filterValue1) + "," + ActivityMain.doubleToString(filterValue2) + ")");
                break;
        }

    }

    // ********************************************************************************* Create and set ListView
    public void set_items_to_list() {
        // The adapter is removed first, so an empty or absent result leaves a blank list instead
        // of stale rows.
        listView.setAdapter(null);
        // With no file open, the counts and filter text are left as they were.
        if (valueController == null) return;
        TV_fileValues.setText("" + valueController.getValuesCount());
        valueList.clear();

        // A chosen period queries by date range. Index 0 queries without a date range, capped at
        // 100000 rows. The value filter is passed in both cases.
        if (periodIndex != 0)  //not all values
        {
            valueList = valueController.getPartOfStatsWithFilter(startDate, endDate, filterIndex, filterValue1, filterValue2);
        } else
            {
                valueList=valueController.getStatsWithLimit(100000,filterIndex,filterValue1,filterValue2);  // get stats, at most 100000 values
            }
        // When nothing matches, no adapter is set, so the list stays blank from the removal above.
        if (valueList.size() > 0) {
            ListAdapterValueViewer adapter = new ListAdapterValueViewer(this, valueList);
            if (decimals >=0) adapter.decimals=decimals;
            if (valueList.size() != 0) {
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // Taps open the edit dialog only while values are unlocked. The row
                        // position is passed on so that a delete can remove the same entry from
                        // valueList.
                        if (!unlockValues) return;
                        ClassStatUnit item = (ClassStatUnit) listView.getItemAtPosition(position);
                        showDialogValueEdit(item, position);
                    }
                });
            }
        }
        // Runs after every reload, including empty results, so the counts match the new list.
        refreshStatusLine();
    }


    /**
     * Example: at 14:37:12.500 local time, returns today at 00:00:00.000 in the device's time
     * zone.
     */
    private long getCurrectDayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);// set to current day midnight..
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Example: 14:37:12.500 becomes 14:00:00.000 of the same day.
     */
    private long getCurrectHourStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private long getCurrectWeekStart() {
        Calendar calendar = Calendar.getInstance();
        // Moves to the locale's first weekday within the current week before clearing the time.
        // For example, in a Sunday-first locale on a Wednesday, this lands on the preceding Sunday
        // at midnight.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());// set to current first day of week midnight..
        calendar.set(Calendar.HOUR_OF_DAY, 0);// set to current day midnight..
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Same midnight rounding as the day start, applied to the first day of the current month.
     */
    private long getCurrectMonthStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);// set to current first day of month midnight..
        calendar.set(Calendar.HOUR_OF_DAY, 0);// set to current day midnight..
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private long getCurrectYearStart() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so month 0 with day 1 gives 1 January of the current year
        // at midnight.
        calendar.set(Calendar.MONTH, 0);// set to current first month of year midnight..
        calendar.set(Calendar.DAY_OF_MONTH, 1);// set to current first day of month midnight..
        calendar.set(Calendar.HOUR_OF_DAY, 0);// set to current day midnight..
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    //****************************************   Lifecycle functions  **************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("");
        // requestWindowFeature must run before setContentView, or Android throws. The flags then
        // make the window full screen with no title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_value_viewer);

        res = getResources();
        context = this;

        listView = (ListView) findViewById(R.id.list);

        ImageView IV_menu = (ImageView) findViewById(R.id.IV_menu);
        IV_menu.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        ImageView IV_back = (ImageView) findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TV_filename = (TextView) findViewById(R.id.TV_filename);
        TV_size_intro = (TextView) findViewById(R.id.TV_size_intro);
        TV_fileValues = (TextView) findViewById(R.id.TV_fileValues);
        TV_listValues = (TextView) findViewById(R.id.TV_listValues);

        TextView TV_description = (TextView) findViewById(R.id.TV_description);
        IV_lockStatus = (ImageView) findViewById(R.id.IV_lockStatus);
        //----------------------------period selection

        TV_period = (TextView) findViewById(R.id.TV_period);

        // The order must match the periodIndex codes used by setStartEndDate: position 0 is latest
        // values, 1 to 5 are the presets, 6 is the custom range.
        ArrayList<String> periodList = new ArrayList<>();
        periodList.add(res.getString(R.string.fileViewer_latest_values));
        periodList.add(res.getString(R.string.fileViewer_last_hour));
        periodList.add(res.getString(R.string.fileViewer_last_day));
        periodList.add(res.getString(R.string.fileViewer_last_week));
        periodList.add(res.getString(R.string.fileViewer_last_month));
        periodList.add(res.getString(R.string.fileViewer_last_year));
        periodList.add(res.getString(R.string.fileViewer_select_period));
        new ClassSelectorText(context, periodIndex, TV_period, periodList, ClassSelectorText.MODE_CHANGE_TEXT, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int index) {
                periodIndex = index;
                setStartEndDate(index);
                // For index 6, the reload waits for the period picker's callback, after the user
                // has chosen the range.
                if (index < 6) set_items_to_list();
            }
        });


        TextView TV_filter = (TextView) findViewById(R.id.TV_filter);
        TV_filter.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogFilter();
            }
        });

        TV_filter_info = (TextView) findViewById(R.id.TV_filter_info);
        //-----------------------------------------------------------------
        TextView TV_value_intro = (TextView) findViewById(R.id.TV_value2);
        //------------------------------------intent
        Intent myIntent = getIntent();
        // Optional extras. LABEL is the caption and is hidden when absent. SYMBOL is the value
        // column header, defaulting to the generic value text. DECIMALS and ENABLE_LOAD_FILE fill
        // the matching fields.
        String label = myIntent.getStringExtra("LABEL");
        if (label != null)
            TV_description.setText(label);
        else {
            TV_description.setVisibility(View.GONE);
        }

        String symbol = myIntent.getStringExtra("SYMBOL");
        if (symbol == null) symbol = res.getString(R.string.public_value);
        TV_value_intro.setText(symbol);

        decimals = myIntent.getIntExtra("DECIMALS", -1);

        enableLoadFile = myIntent.getIntExtra("ENABLE_LOAD_FILE", 0);
        // FILENAME is a bare name joined directly onto FOLDER, so a supplied FOLDER must end with
        // a separator. Without FOLDER, the default storage root loses one trailing slash and the
        // charts folder is appended. For example, "/storage/data/" becomes "/storage/data"
        // followed by charts_folder.
        String filename = myIntent.getStringExtra("FILENAME");
        if (filename != null) {
            String folder = myIntent.getStringExtra("FOLDER");
            if (folder == null) {
                String sdcard = ActivityMain.getDefaultStorageLocation();
                if (sdcard.endsWith("/"))
                    sdcard = sdcard.substring(0, sdcard.length() - 1);
                folder = (sdcard + ActivityMain.charts_folder);
            }
            filename = folder + filename;
            try {
                // If the constructor throws, the exception message is shown as a toast and
                // valueController stays null, so the list stays empty.
                valueController = new ClassDatabaseStat(context, filename);
                valueControllerPath = filename;
                TV_filename.setText(myIntent.getStringExtra("FILENAME"));
                File f_file = new File(filename);
                if (f_file.exists())
                    TV_size_intro.setText(res.getString(R.string.io_settings_size) + ":" + (f_file.length() / 1024) + "KB");
                else
                    TV_size_intro.setText(res.getString(R.string.public_not_exist));
                set_items_to_list();
            } catch (Exception e) {
                PublicVoids.showToast(context, e.getMessage());
            }
        } else
        set_items_to_list();
        //----------------------------------------------------------------------------------------------

    }

    /**
     * Builds menu entries with fixed ids 1 to 6 and dispatches on item.id rather than on position,
     * because the optional load entry shifts the positions of the others.
     */
    public void showMenu() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);

        final ListView LV_mainlist = (ListView) dialog.findViewById(R.id.LV_list);
        ArrayList<ClassIconTextListItem> list = new ArrayList<ClassIconTextListItem>();
        if (enableLoadFile == 1)
            list.add(new ClassIconTextListItem(res.getString(R.string.fileViewer_load), R.drawable.icon_load_project, 1));
        list.add(new ClassIconTextListItem(res.getString(R.string.fileViewer_save_as), R.drawable.icon_save_project, 2));
        list.add(new ClassIconTextListItem(res.getString(R.string.fileViewer_save_list), R.drawable.icon_save_list, 3));
        list.add(new ClassIconTextListItem(res.getString(R.string.fileViewer_save_as_excel), R.drawable.excel_save, 4));
        list.add(new ClassIconTextListItem(res.getString(R.string.fileViewer_delete_as), R.drawable.icon_delete, 5));
        // Entry 6 offers the opposite of the current state: lock while unlocked, unlock while
        // locked.
        if (unlockValues)
            list.add(new ClassIconTextListItem(res.getString(R.string.fileViewer_lock_values), R.drawable.icon_lock_list, 6));
        else
            list.add(new ClassIconTextListItem(res.getString(R.string.fileViewer_unlock_values), R.drawable.icon_unlock_list, 6));
        ListAdapterIconText listAdapterConnections = new ListAdapterIconText(this, list);
        LV_mainlist.setAdapter(listAdapterConnections);
        LV_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ClassIconTextListItem item = (ClassIconTextListItem) LV_mainlist.getItemAtPosition(position);
                switch (item.id) {
                    case 1://load

                        ArrayList<String> endings = new ArrayList<>();
                        endings.add(ActivityMain.chart_extention);
                        new ClassSelectorLoadFile(context, ActivityMain.charts_folder, true, true, endings, res.getString(R.string.fileViewer_load), new ClassSelectorLoadFile.FileCallbackInterface() {
                            @Override
                            public void onSelect(File file) {
                                // A cancelled picker (null file) just closes the menu. A
                                // successful open replaces both controller and path, then reloads
                                // with the period and filter already set.
                                if (file != null) {
                                    try {
                                        valueController = new ClassDatabaseStat(context, file.getAbsolutePath());
                                        valueControllerPath = file.getAbsolutePath();
                                        TV_filename.setText(file.getName());
                                        TV_size_intro.setText(res.getString(R.string.io_settings_size) + ":" + (file.length() / 1024) + "KB");
                                        set_items_to_list();
                                    } catch (Exception e) {
                                        PublicVoids.showToast(context, e.getMessage());
                                    }
                                }
                                dialog.dismiss();
                            }
                        });


                        break;
                    case 2://save as

                        // Returning here skips dismiss, so the menu stays open after the
                        // empty-file toast.
                        if (valueController == null) return;
                        if (valueController.getValuesCount() == 0) {
                            PublicVoids.showToast(ActivityValueViewer.this, res.getString(R.string.fileViewer_filter_empty_file));
                            return;
                        }
                        // Save-as copies the opened file through saveChartFile, so the period and
                        // filter have no effect on what is saved.
                        new ClassSelectorSaveFile(context, ActivityMain.charts_folder, "", ActivityMain.chart_extention, "", new ClassSelectorSaveFile.FileCallbackInterface() {
                            @Override
                            public void onSelect(String filename) {
                                if (filename.length() > 0) {
                                    PublicVoids.showToast(context, filename);
                                    saveChartFile(filename);
                                }
                                dialog.dismiss();
                            }
                        });
                        // The menu closes as soon as the name picker opens. The picker's callback
                        // dismisses it again once a name is chosen.
                        dialog.dismiss();
                        break;
                    case 3://save list

                        if (valueList.size() == 0) {
                            PublicVoids.showToast(ActivityValueViewer.this, res.getString(R.string.fileViewer_empty_list));
                            return;
                        }
                        // Writes only the rows now listed, that is, after the period and filter,
                        // into a new database file.
                        new ClassSelectorSaveFile(context, ActivityMain.charts_folder, "", ActivityMain.chart_extention, "", new ClassSelectorSaveFile.FileCallbackInterface() {
                            @Override
                            public void onSelect(String filename) {
                                if (filename.length() > 0) {
                                    PublicVoids.showToast(context, filename);
                                    saveListToFile(filename, valueList);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.dismiss();
                        break;

                    case 4://save Excel

                        if (valueList.size() == 0) {
                            PublicVoids.showToast(ActivityValueViewer.this, res.getString(R.string.fileViewer_empty_list));
                            return;
                        }
                        new ClassSelectorSaveFile(context, ActivityMain.excel_backup_folder, "", ActivityMain.excel_extention, "", new ClassSelectorSaveFile.FileCallbackInterface() {
                            @Override
                            public void onSelect(String filename) {
                                if (filename.length() > 0) {
                                    PublicVoids.showToast(context, res.getString(R.string.public_please_wait));
                                    // Builds a new task for each export. Its constructor shows a
                                    // progress dialog, so it is created here on the UI thread.
                                    new exportToExcelAsyncTask(filename, valueList).execute();
                                }
                                dialog.dismiss();
                            }
                        });

                        dialog.dismiss();

                        break;
                    case 5: // delete values in the list

                        // After a yes/no confirmation, deletes the rows currently shown, meaning
                        // those matching the period and filter, from the file, then reloads.
                        if (valueList.size() == 0 || valueController == null) {
                            PublicVoids.showToast(ActivityValueViewer.this, res.getString(R.string.fileViewer_empty_list));
                            return;
                        }
                        new ClassSelectorYesNo(ActivityValueViewer.this, res.getString(R.string.fileViewer_delete_values_intro), new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                            @Override
                            public void onSelect(int id) {
                                if (id == ClassSelectorYesNo.ID_OK) {
                                    valueController.deleteListValuesPart(valueList);
                                    set_items_to_list();
                                }
                                dialog.dismiss();
                            }
                        });


                        break;
                    case 6:  // unlock values to edit them
                        // Toggles editing and updates the lock icon beside the list to show the
                        // new state.
                        if (unlockValues) {
                            unlockValues = false;
                            IV_lockStatus.setImageResource(R.drawable.icon_lock_list);
                        } else {
                            unlockValues = true;
                            IV_lockStatus.setImageResource(R.drawable.icon_unlock_list);
                        }

                        dialog.dismiss();
                        break;

                    default:
                        break;
                }

            }
        });
        dialog.show();
    }


    /**
     * unit is the row object taken from the list and index is its position. OK changes unit in
     * place, so the list row shows the new value after notifyDataSetChanged, without a database
     * reload.
     */
    public void showDialogValueEdit(final ClassStatUnit unit, final int index) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_value);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final EditText ET_value = (EditText) dialog.findViewById(R.id.ET_value);
        TextView TV_date = (TextView) dialog.findViewById(R.id.TV_date);
        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        ImageView IV_del = (ImageView) dialog.findViewById(R.id.IV_del);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_del.setOnTouchListener(PublicVoids.imageViewTouchListener);
        ET_value.setText(ActivityMain.doubleToString(unit.value));
        TV_date.setText(ActivityMain.TheDateFormat.format(unit.date) + "  " + ActivityMain.timeWithSecsFormat.format(unit.date));
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the edited field, passing the current value as the second argument, then
                // stores the changed unit through the controller.
                unit.value = PublicVoids.getDoubleFromEditText(ET_value, unit.value);
                valueController.updateStatUnit(unit);
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        IV_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ClassSelectorYesNo(ActivityValueViewer.this, res.getString(R.string.fileViewer_delete_value_intro), new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                    @Override
                    public void onSelect(int id) {
                        if (id == ClassSelectorYesNo.ID_OK) {
                            valueController.deleteValue(unit.ID);
                            // Removes by the position captured when the dialog opened, then
                            // refreshStatusLine updates both counts without reloading from the
                            // file.
                            valueList.remove(index);
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            refreshStatusLine();
                        }
                        dialog.dismiss();
                    }
                });

            }
        });
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the back path clears the shared ActivityMain flag. The OK and delete paths
                // leave it as it is.
                ActivityMain.isDialogShown = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    //------------------------------------------------------------------------------------------------------- Save functions
    private void saveListToFile(String filename, ArrayList<ClassStatUnit> list) {
        // From Android 6, storage access needs a runtime grant. Without it the save stops with a
        // toast and no file is touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PublicVoids.doesUserHaveStoragePermission(context)) {
                PublicVoids.showToast(ActivityValueViewer.this, "No permission");
                return;
            }
        }
        try {
            File f_history = new File(filename);
            // Any existing file is deleted first, so the new database holds only this list instead
            // of adding to earlier rows.
            if (f_history.exists()) f_history.delete();
            new ClassDatabaseStat(this, filename).addListValues(list);
        } catch (Exception e) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_error_save));
        }

    }

    /**
     * Copies the opened file at valueControllerPath to the chosen name through
     * PublicVoids.copyFile, replacing any file already there. Errors show a save-failure dialog.
     */
    public void saveChartFile(String filename) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PublicVoids.doesUserHaveStoragePermission(context)) {
                PublicVoids.showToast(ActivityValueViewer.this, "No permission");
                return;
            }
        }
        if (valueController == null) return;
        try {
            File f_source = new File(valueControllerPath);
            File f_destination = new File(filename);
            if (f_destination.exists()) f_destination.delete();
            PublicVoids.copyFile(f_source, f_destination);
        } catch (Exception e) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_error_save));
        }
    }


    /**
     * The progress dialog is created and shown in the constructor, so the task must be built on
     * the UI thread. Write errors are printed and reported in an info dialog when the task ends.
     * The dialog is dismissed in onPostExecute
     * whether or not the export succeeded.
     */
    class exportToExcelAsyncTask extends AsyncTask<Void, Void, Void> {

        String filename;
        ArrayList<ClassStatUnit> unitsList;
        ProgressDialog progressDialog;
        boolean failed = false;

        public exportToExcelAsyncTask(String filename, ArrayList<ClassStatUnit> list) {
            progressDialog = new ProgressDialog(context);
            // Copies the list so that a reload clearing or replacing valueList during the export
            // can't change the rows being written. The row objects themselves are still shared.
            this.unitsList = new ArrayList<>(list);
            progressDialog.setMessage(ActivityMain.appContext.getResources().getString(R.string.public_please_wait));
            progressDialog.setTitle(ActivityMain.appContext.getResources().getString(R.string.fileViewer_save_as));
            progressDialog.show();
            this.filename = filename;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Success returns here, so failed is set only after one of the three write
                // exceptions has been caught.
                exportToExcelFormat(filename, unitsList);

                return null;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RowsExceededException e) {
                e.printStackTrace();
            } catch (WriteException e) {
                e.printStackTrace();
            }
            failed = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            if (progressDialog != null) progressDialog.dismiss();
            // Runs on the UI thread after the background step, so the info dialog can be shown
            // here.
            if (failed) PublicVoids.showInfoDialog(ActivityValueViewer.this, res.getString(R.string.load_save_error_save));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Write errors propagate to the caller for reporting. Without permission, or with an empty
     * list, it returns without creating a file.
     */
    public void exportToExcelFormat(String filename, ArrayList<ClassStatUnit> list) throws IOException, RowsExceededException, WriteException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PublicVoids.doesUserHaveStoragePermission(context)) {
                PublicVoids.showToast(ActivityValueViewer.this, "No permission");
                return;
            }
        }
        if (list.size() == 0) return;
        char decimalDeparatorSign = PublicVoids.getDecimalSeparatorChar();
        File excelFile = new File(filename);
        // Deletes any existing file so the workbook is created fresh rather than appended to.
        if (excelFile.exists()) excelFile.delete();
        WritableWorkbook workbook = Workbook.createWorkbook(new File(filename));
        try {
            // The sheet is named with the full path string that was passed in.
            WritableSheet sheet = workbook.createSheet(filename, 0); //create new sheet
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss"); // time format

            // jxl columns and rows count from 0, so the header occupies columns 1 to 3 of row 1,
            // leaving column 0 and row 0 empty.
            String cells[] = {"INDEX", "DATE & TIME", "VALUE"}; // title columns
            for (int i = 0; i < cells.length; i++) {
                Label label = new Label((i + 1), 1, cells[i]);
                sheet.addCell(label);
            }
            // Data starts just below the header. For example, the third unit goes to row 4 with
            // index label "3".
            int capture_row = 2; // start row to write on file
            int capture_num = 1; // start label num value
            for (int i = 0; i < list.size(); i++) {
                ClassStatUnit unit = list.get(i);

                Label labelIndex = new Label(1, capture_row, "" + capture_num);
                sheet.addCell(labelIndex);
                String value = ActivityMain.doubleToString(unit.value);
                // Replaces the decimal point with the locale's separator, so "12.5" becomes "12,5"
                // where that separator is a comma. The value is written as a text label, not a
                // numeric cell.
                value = value.replace(".", "" + decimalDeparatorSign);

                // The date uses the app's date format, and the time is always HH:mm:ss, so every
                // row carries seconds.
                Label labelDateTime = new Label(2, capture_row, ActivityMain.TheDateFormat.format((unit.date)) + " " + timeFormat.format(unit.date)); // use the same time date format
                sheet.addCell(labelDateTime);

                Label labelEditText = new Label(3, capture_row, value);
                sheet.addCell(labelEditText);

                capture_row++;
                capture_num++;
            }
            // The workbook must be written before it is closed, otherwise the file gets no
            // content.
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            try {
                workbook.close();
            } catch (Exception ignored) {
            }
            excelFile.delete();
            throw e;
        }

    }


    /**
     * Edits a pending filter. Selector changes only update this dialog. The values are committed
     * to filterIndex and the bounds only on OK, which then reloads the list. Back discards them.
     */
    public void showDialogFilter() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final EditText ET_value1 = (EditText) dialog.findViewById(R.id.ET_value1);
        final EditText ET_value2 = (EditText) dialog.findViewById(R.id.ET_value2);
        TextView TV_filterType = (TextView) dialog.findViewById(R.id.TV_filterType);
        final TextView TV_to = (TextView) dialog.findViewById(R.id.TV_to);
        final TextView TV_state_1_intro = (TextView) dialog.findViewById(R.id.TV_state_1_intro);


        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);

        ET_value1.setText(ActivityMain.doubleToString(filterValue1));
        ET_value2.setText(ActivityMain.doubleToString(filterValue2));

        ArrayList<String> filterList = new ArrayList<>();
        filterList.add(res.getString(R.string.fileViewer_filter_disable));
        filterList.add("<=");
        filterList.add("<");
        filterList.add(">=");
        filterList.add(">");
        filterList.add(res.getString(R.string.fileViewer_filter_in_range));
        filterList.add(res.getString(R.string.fileViewer_filter_out_of_range));

        // Codes 5 and 6 are ranges, so the second field and its "to" label are visible only for
        // them. The selector callback repeats the same rule so the layout follows each change of
        // type.
        if (filterIndex < 5) {
            TV_to.setVisibility(View.INVISIBLE);
            ET_value2.setVisibility(View.INVISIBLE);
            TV_state_1_intro.setText(res.getString(R.string.public_value));
        } else {
            TV_to.setVisibility(View.VISIBLE);
            ET_value2.setVisibility(View.VISIBLE);
            TV_state_1_intro.setText(res.getString(R.string.command_action_intro2));
        }

        final ClassSelectorText selectorText = new ClassSelectorText(this, filterIndex, TV_filterType, filterList, ClassSelectorText.MODE_CHANGE_TEXT, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int index) {
                if (index < 5) {
                    TV_to.setVisibility(View.INVISIBLE);
                    ET_value2.setVisibility(View.INVISIBLE);
                    TV_state_1_intro.setText(res.getString(R.string.public_value));
                } else {
                    TV_to.setVisibility(View.VISIBLE);
                    ET_value2.setVisibility(View.VISIBLE);
                    TV_state_1_intro.setText(res.getString(R.string.command_action_intro2));
                }
            }
        });


        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both bounds are parsed even when the second field is hidden, so filterValue2
                // keeps its value for a later range filter.
                filterValue1 = PublicVoids.getDoubleFromEditText(ET_value1, filterValue1);
                filterValue2 = PublicVoids.getDoubleFromEditText(ET_value2, filterValue2);
                // The type is read from the selector's current index at OK time, not from the
                // callback.
                filterIndex = selectorText.index;
                set_items_to_list();
                dialog.dismiss();
            }
        });


        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //-------------------------------------------- language selection-------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen language. Android calls this when the activity handles a
        // configuration change itself instead of being recreated.
        ClassLocale.initLanguage(this);
    }

}
