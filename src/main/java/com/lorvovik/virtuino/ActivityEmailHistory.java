/*
 * Shows the email messages stored in ClassDatabase, newest first, and lets the user delete them
 * all after a confirmation. The list is rebuilt in onCreate, again in every onResume, and after
 * the delete is confirmed. While the activity lives, a static field points to it for other code to
 * reach.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityEmailHistory extends Activity {
    /**
     * Set in onCreate. onDestroy clears it only if it still points to this instance, so a newer
     * instance's reference is not wiped out.
     */
    public static Context context = null;
    ListView LV_sms;
    Resources res;
    ClassDatabase controller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_email_history);
        res = getResources();
        controller = new ClassDatabase(this);
        context = this;

        ImageView IV_clear_sms = (ImageView) findViewById(R.id.IV_clear_sms);
        IV_clear_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllEmail();
            }
        });

        LV_sms = (ListView) findViewById(R.id.LV_smsList);
        set_items_to_list();

        ImageView IV_back = (ImageView) findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    @Override
    public void onResume() {
        // Rebuilds the list so messages stored while the screen was paused appear. On first launch
        // the list is loaded twice, once by onCreate and once here.
        set_items_to_list();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (context == this) context = null;
        super.onDestroy();
    }


    public void set_items_to_list() {
        // Detaches the old adapter before the list is rebuilt from the database.
        LV_sms.setAdapter(null);
        ArrayList<ClassEmailInfo> listEmail = controller.getAllEmailMessages(-1);

        // Sorted in memory with Email_Comparator, newest date first.
        Collections.sort(listEmail, Email_Comparator);
        ListAdapterEmail adapter = new ListAdapterEmail(this, listEmail);
        LV_sms.setAdapter(adapter);

        LV_sms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long id) {


            }
        });


    }


    public void deleteAllEmail() {
        // With an empty list there is nothing to delete, so no dialog opens.
        if (LV_sms.getCount() < 1) return;

        final Dialog dialog_yes_no = new Dialog(this);
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
        TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
        body.setText(getResources().getString(R.string.fragment_sms_delete_all_intro));
        TextView YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        TextView NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);

        YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes, rebuilds the list so it shows empty, then closes the dialog.
                controller.deleteAllEmailMessages();
                set_items_to_list();
                dialog_yes_no.dismiss();
            }
        });

        NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_yes_no.dismiss();
            }
        });

        dialog_yes_no.show();
    }




    // Order by Date, newest first
    public static Comparator<ClassEmailInfo> Email_Comparator = new Comparator<ClassEmailInfo>() {

        // Sorts in descending order. For dates 5 and 9, compare(5, 9) returns 1, so the entry
        // dated 9 is listed first.
        public int compare(ClassEmailInfo s1, ClassEmailInfo s2) {
             if(s1.date<s2.date)return 1; else if(s1.date>s2.date)return -1; else return 0;
        }

    };



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);
    }


}
