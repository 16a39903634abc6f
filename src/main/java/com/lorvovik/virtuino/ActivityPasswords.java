/*
 * Shows a full-screen list of password entries read from ClassDatabase for the current
 * ActivityMain.editMode, with the app password added in front as an extra entry of level 100.
 * Tapping edit on a row first asks for the current password through ClassEnterPassword when one is
 * set, then opens a dialog that sets a new password or clears it. Level 100 entries are saved
 * through ActivityMain.saveAppPassword and all others through ClassDatabase.updatePassword, after
 * which the whole list is rebuilt. onCreate has to assign controller and lv before
 * set_items_to_list runs, because that method uses both.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityPasswords extends ListActivity {

    Resources res;
    Context context;
    ClassDatabase controller = null;
    ListView lv   ;
    ListAdapterPasswords passwordsAdapter = null;
    String the_idx;

    //----------------------------------
    public static String  CREATOR_PASSWORD="999666";
    /**
     * These are public, static and not final, so any class can read or reassign them at runtime.
     */
    public static String  ADMIN_PASSWORD="9876543210";
    public static String  APP_PASSWORD="9876543210";


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
            ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_passwords);
    // Created before set_items_to_list, which reads passwords through it.
    controller = new ClassDatabase(this);
    res=getResources();
    context=getApplicationContext();
    ImageView IV_back=(ImageView) findViewById(R.id.IV_back);
    // The shared touch listener from PublicVoids gives press feedback, and the click listener
    // below closes the screen.
    IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
    IV_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityPasswords.this.finish();
            }
        });


    // lv must be assigned here because set_items_to_list calls lv.setAdapter.
    lv = getListView();
    set_items_to_list();


    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        }
    });
}

    public void set_items_to_list() {

        // Declared final so the edit callback can index into it; the adapter gets this same list,
        // so adapter positions match list indexes.
        final ArrayList<ClassPassword> passwordsList = controller.getAllPasswords(ActivityMain.editMode);
        //-----------------------------
         String appPass=ActivityMain.loadAppPassword(ActivityPasswords.this) ;
         // Inserted at index 0 so the app password is always the first row; its level of 100 makes
         // the dialog save it with saveAppPassword instead of the database.
         passwordsList.add(0, new ClassPassword( -1,  appPass,100,0,0));

        //--------------------------
        passwordsAdapter = new ListAdapterPasswords(ActivityPasswords.this, passwordsList);
        // The adapter calls this with a row position; position 0 is the app password entry added
        // above.
        passwordsAdapter.callBack_edit = new ListAdapterPasswords.CallbackInterface_edit() {
            public void editPassword(int posititon) {

                // A non-empty password must be entered correctly before it can be changed; an
                // empty one goes straight to the change dialog.
                final ClassPassword ps = passwordsList.get(posititon);
                //--------------------------------------------
                if (ps.password.length() > 0) showKeyboard(ps);
                else showChangePasswordDialog(ps);
                //--------------------------------------------

            }
        };
        lv.setAdapter(passwordsAdapter);

    }//end void






    /**
     * Opens ClassEnterPassword for the entry's level, and only onCorrectCode continues to the
     * change dialog, so a wrong or abandoned entry changes nothing.
     */
    private void showKeyboard(final ClassPassword ps) {
        final ClassEnterPassword.PasswordCallbackInterface passCallback = new ClassEnterPassword.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String code) {
                showChangePasswordDialog(ps);
            }
        };
        new ClassEnterPassword(ActivityPasswords.this,controller, ps.level, true,passCallback).show();
    }//end void



    /**
     * ps is changed in place; it is the same object held in passwordsList, so the row data updates
     * before the list is rebuilt.
     */
    public void showChangePasswordDialog(final ClassPassword ps){
        final Dialog dialog = new Dialog(ActivityPasswords.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_password);
        dialog.setCanceledOnTouchOutside(false);
        //-------------------------------------
        TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
        final EditText ET_newPassword=(EditText)  dialog.findViewById(R.id.ET_newPassword);
        final EditText ET_confirmPassword=(EditText)  dialog.findViewById(R.id.ET_confirmPassword);
        final ImageView IV_clearPassword=(ImageView)  dialog.findViewById(R.id.IV_clearPassword);

        // Level 1, 2 and 100 each get their own title, and any other level gets the generic change
        // title.
        switch (ps.level){
            case 1:
                TV_title.setText(res.getString(R.string.button_password_level_1_new));
                break;
            case 2:
                TV_title.setText(res.getString(R.string.button_password_level_2_new));
                break;
            case 100:
                TV_title.setText(res.getString(R.string.button_password_level_100_new));
                break;
            default:
                TV_title.setText(res.getString(R.string.password_change));
        }//end switch


        // With no password there is nothing to clear, so the clear button is hidden.
        if (ps.password.length() ==0) {
            IV_clearPassword.setVisibility(View.GONE);
        }

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newPassword1 = ET_newPassword.getText().toString().trim();
                String newPassword2 = ET_confirmPassword.getText().toString().trim();

                // The checks run in order on trimmed text. For example, "abc" fails on length, "ab
                // cd" passes length (5) but fails the space check because trim only removes outer
                // spaces, and "abcd" with confirmation "abce" fails the match check.
                if (newPassword1.length() < 4) {
                    PublicVoids.showToast(context, res.getString(R.string.settings_password_wrong_size_password));
                }
                else if (newPassword1.contains(" ")) {
                    PublicVoids.showToast(context, res.getString(R.string.settings_password_wrong_one_word_password));
                }
                else if (!newPassword1.equals(newPassword2))  {
                    PublicVoids.showToast(context, res.getString(R.string.settings_password_not_same));
                }
                else {//ok
                    ps.password = newPassword1;

                    //---------------------------
                    if (ps.level == 100)  ActivityMain.saveAppPassword(ps.password);
                    else  controller.updatePassword(ps);
                    //---------------------------
                    dialog.dismiss();
                    // Rebuilding the list reloads the app password with loadAppPassword and the
                    // rest from the database, so the list shows the values that were stored.
                    set_items_to_list();

                }

            }
        });//end OK

        IV_clearPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Guards against a second tap once the password is already empty.
                if (ps.password.length() > 0) {
                    ps.password ="";

                    // Stores an empty string, so the next edit of this entry skips
                    // ClassEnterPassword and opens this dialog directly.
                    if (ps.level == 100) ActivityMain.saveAppPassword(  ps.password);
                    else  controller.updatePassword(ps);
                    dialog.dismiss();
                    PublicVoids.showToast(context, res.getString(R.string.settings_password_cleared));
                    set_items_to_list();
                }
            }
        });//end clear


        ImageView IV_back=(ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        //-------------------------------------
        dialog.show();
    }




    /**
     * Applies the app language again after a configuration change such as rotation.
     */
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);

    }


}
