/*
 * Manages the list of email recipients stored in ClassDatabase. The plus icon and each row open
 * the same dialog: with -1 for a new recipient, or with the row's ID to edit it. Confirming the
 * dialog validates the email, inserts or updates the record depending on the ID, refreshes the
 * list, and asks a running ActivityMain to reload its recipients.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityEmailUsers extends ListActivity {
    ClassDatabase controller = null;
    Context context;
    Resources res;
    String the_idx;

    /**
     * Clears the adapter first, so when the database returns no users the list ends empty instead
     * of keeping stale rows.
     */
    public void set_items_to_list() {
        ListView lv = getListView();
        lv.setAdapter(null);

        ArrayList<ClassEmailUser> people = controller.getAllEmailUsers(-1);
        if (people.size() <= 0) return;

        ListAdapter_email_users adapter = new ListAdapter_email_users(this, people);
        if (people.size() != 0) {
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view,
                                        int position, long id) {
                    // Each row holds a ClassEmailUser, and its ID is passed on so the dialog loads
                    // that record for editing.
                    ClassEmailUser obj_itemDetails = (ClassEmailUser) getListView().getItemAtPosition(position);
                    showDialogEmailUser(obj_itemDetails.ID);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_people);
        controller = new ClassDatabase(this);
        res = getResources();
        // Keeps the application context, not the activity itself.
        context = this.getApplicationContext();
        TextView TV_listTitle = (TextView) findViewById(R.id.TV_listTitle);
        TextView TV_windowTitle = (TextView) findViewById(R.id.TV_windowTitle);
        TV_windowTitle.setText(res.getString(R.string.email_recipients));
        TV_listTitle.setText(res.getString(R.string.email_recipients_list_title));
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnTouchListener(PublicVoids.imageViewTouchListener);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddForm();
            }
        });
        set_items_to_list();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);
    }

    public void showAddForm() {
        // -1 marks a new entry. The dialog loads from the database only when the ID is above 0,
        // and on OK it inserts instead of updating.
        showDialogEmailUser(-1);
    }

    public void showEditForm(int ID) {

    }

    public void showDialogEmailUser(final int id) {
        // Defaults for a new recipient are a blank name and email with both flags set to 1, so
        // both boxes start checked.
        ClassEmailUser obj = new ClassEmailUser(-1, "", "", 1, 1);
        if (id > 0) obj = controller.getOneEmailUser(id);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_email_user_form);
        // Taps outside the dialog do not close it, so entered data is not lost by accident.
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final EditText ET_phoneNumber = (EditText) dialog.findViewById(R.id.ET_phoneNumber);
        final EditText ET_name = (EditText) dialog.findViewById(R.id.ET_name);
        final CheckBox CB_receive = (CheckBox) dialog.findViewById(R.id.CB_receive);
        final CheckBox CB_send = (CheckBox) dialog.findViewById(R.id.CB_send);


        // Despite its name, this field holds the recipient's email.
        ET_phoneNumber.setText(obj.email);
        ET_name.setText(obj.name);

        // The receive and send flags are stored as ints, where 1 means checked and anything else
        // means unchecked.
        if (obj.receive == 1) CB_receive.setChecked(true);
        else CB_receive.setChecked(false);

        if (obj.send == 1) CB_send.setChecked(true);
        else CB_send.setChecked(false);


        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);

        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ET_phoneNumber.getText().toString().trim();
                // An invalid email shows a centred toast and keeps the dialog open for correction.
                if (!PublicVoids.idValidEmail(email)) {
                    Toast toast =
                            Toast.makeText(ActivityEmailUsers.this, res.getString(R.string.email_no_valid_email), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                int receive = 0;
                if (CB_receive.isChecked()) receive = 1;
                int send = 0;
                if (CB_send.isChecked()) send = 1;

                // The ID set when the dialog opened decides the action. Editing ID 7 updates row
                // 7, while -1 inserts a new row.
                ClassEmailUser new_obj = new ClassEmailUser(id, ET_name.getText().toString().trim(), email, receive, send);
                if (id > 0) controller.updateEmailuser(new_obj);
                else controller.insertEmailUser(new_obj);
                set_items_to_list();
                PublicVoids.hideKeyboard(ActivityEmailUsers.this, ET_phoneNumber);
                dialog.dismiss();

                // The cast is guarded by instanceof, so ActivityMain reloads its recipient list
                // only when appContext really is a running ActivityMain.
                if (ActivityMain.appContext instanceof ActivityMain) {
                    ActivityMain activity = (ActivityMain) ActivityMain.appContext;
                    activity.reloadUsersEmail();
                }

            }
        });

        dialog.show();

    }


}
