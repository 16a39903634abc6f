/*
 * Lists contacts stored in ClassDatabase and lets the user add or edit one in a dialog with a
 * phone number, a name and three flags (receive, send, receive calls) stored as 1 or 0. Tapping a
 * row opens the edit dialog for that person's ID, and showAddForm opens the same dialog with -1 so
 * that OK inserts a new record. After saving, the list is rebuilt, and if ActivityMain.appContext
 * is an ActivityMain, its getAllPhoneNumbers is called. Checking the call flag asks for CALL_PHONE
 * permission when it has not been granted.
 */
package com.lorvovik.virtuino;

import android.Manifest;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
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

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class ActivityPeople extends ListActivity {


    Context context;
    ClassDatabase controller = null;
    ListAdapter_people myAdapter = null;
    String the_idx;


    //--------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_people);
        // Must exist before set_items_to_list, which queries it.
        controller = new ClassDatabase(this);
        getResources();
        context = getApplicationContext();

        //------------------------
        set_items_to_list();
    }




    /**
     * The adapter is cleared first, so when the query returns no people the list shows empty
     * instead of keeping the old rows.
     */
    public void set_items_to_list() {
        ListView lv = getListView();
        lv.setAdapter(null);
        ArrayList<ClassPeople> users = controller.getAllPeople(-1
        );
        if (users.size() > 0) {
            myAdapter = new ListAdapter_people(ActivityPeople.this, users);
            if (users.size() == 0) {
            } else {
                lv.setAdapter(myAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        ListView lv = getListView();
                        // The adapter holds ClassPeople objects, so the clicked row gives the
                        // person whose ID is edited.
                        ClassPeople user = (ClassPeople) lv.getItemAtPosition(arg2);
                        showEditForm(user.ID);

                    }
                });
            }
        }//end if
    }//end void


    /**
     * Only positive IDs are edited; zero or negative IDs are ignored.
     */
    public void showEditForm(int user_id) {

        if (user_id > 0) {
            showDialogPeople(user_id   );
        }
    }

    /**
     * The View argument is not used; passing -1 makes showDialogPeople start from a blank person
     * and insert on OK.
     */
    public void showAddForm(View v) {
        showDialogPeople(-1);

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);

    }



    public void showDialogPeople(final int personId) {
        // Starts as a blank person with all flags at 0; for a positive ID it is replaced by the
        // stored record.
        ClassPeople person=new ClassPeople(-1,"","",0,0,0);
        if (personId >0)  person=controller.getOnePeople(personId);

        final Dialog dialog = new Dialog(ActivityPeople.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_people_form);
        dialog.setCanceledOnTouchOutside(false);
        //-------------------------------------

        final EditText ET_phoneNumber = (EditText) dialog.findViewById(R.id.ET_phoneNumber);
        final EditText ET_name = (EditText) dialog.findViewById(R.id.ET_name);
        final  CheckBox  CB_receive= (CheckBox) dialog.findViewById(R.id.CB_receive);
        final  CheckBox  CB_send= (CheckBox) dialog.findViewById(R.id.CB_send);
        final  CheckBox  CB_receiveCalls= (CheckBox) dialog.findViewById(R.id.CB_receiveCalls);


        ET_phoneNumber.setText(person.number);
        ET_name.setText(person.name);

        // A flag value of 1 means checked, and any other value leaves the box unchecked.
        if (person.receive ==1) CB_receive.setChecked(true);
        else  CB_receive.setChecked(false);

        if (person.send ==1) CB_send.setChecked(true);
        else  CB_send.setChecked(false);

        if (person.receiveCalls ==1) CB_receiveCalls.setChecked(true);
        else  CB_receiveCalls.setChecked(false);

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);

        // Only checking the box triggers the request; unchecking does nothing, and the box stays
        // checked whatever the permission result.
        CB_receiveCalls.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CB_receiveCalls.isChecked() )  {
                    if(ActivityCompat.checkSelfPermission(ActivityMain.appContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){

                        PublicVoids.makePermitionRequest_call(ActivityMain.appContext);
                    }

                }
            }
        });

    IV_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The phone number is the only required field, so a blank name is accepted; a
                // number of only spaces trims to "" and is rejected.
                if (ET_phoneNumber.getText().toString().trim().length() == 0) {
                     Toast toast = Toast.makeText(ActivityPeople.this, getResources().getString(R.string.people_edit_no_name_intro), Toast.LENGTH_LONG);
                     toast.setGravity(Gravity.CENTER, 0, 0);
                     toast.show();
                     return;
                }


                //*******************************
                int receive= CB_receive.isChecked() ? 1 : 0;
                int send= CB_send.isChecked() ? 1 : 0;
                int receiveCalls= CB_receiveCalls.isChecked() ? 1 : 0;

                // personId is kept, so the new object has the stored ID when editing or -1 when
                // adding.
                ClassPeople person=new ClassPeople(personId,ET_name.getText().toString().trim(),ET_phoneNumber.getText().toString().trim(),receive,send,receiveCalls);


                // A positive ID updates the existing row, and anything else inserts a new one.
                if (personId >0) controller.updatePeople(person);
                else controller.insertPeople(person);
                set_items_to_list();

                //-------------------------------------------
                PublicVoids.hideKeyboard(ActivityPeople.this, ET_phoneNumber);
                dialog.dismiss();


                // The instanceof check means the cast can't fail, and the call is skipped when
                // appContext is not an ActivityMain.
                if(ActivityMain.appContext instanceof ActivityMain){
                    ((ActivityMain)ActivityMain.appContext).getAllPhoneNumbers();
                }



            }
        });//end OK



        dialog.show();
    }//end dialog




    /**
     * The message is rendered as HTML, so markup in it is formatted rather than shown as text.
     */
    public void showInfoDialog(String massage){
        final Dialog dialog = new Dialog(ActivityPeople.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        TextView dialog_text= (TextView) dialog.findViewById(R.id.body);
        ImageView IV_ok=(ImageView) dialog.findViewById(R.id.IV_ok) ;

        dialog_text.setText(Html.fromHtml(massage));
        IV_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });//end
        dialog.show();
    }//end showInfoDialog



}//end main actovitiy
