/*
 * Shows a full-screen about screen in one of two layouts. If the app is of the viewer type and the
 * controller reports an empty viewer, a bare layout appears whose only action is a back image that
 * closes the screen. Otherwise the creator layout is filled either from intent extras, when the
 * "sample" extra is true, or from the creator settings stored in the local database. A
 * configuration change reapplies the app language.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityAboutCreator extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of both layout calls.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The single & evaluates both operands, so isEmpryViewer is called on every open, not only
        // for the viewer app type.
        if(ActivityMain.appType==ActivityMain.APP_TYPE_VIEWER & ActivityMain.controller.isEmpryViewer()) {
            setContentView(R.layout.activity_about_viewer);

            ImageView back= (ImageView) findViewById(R.id.IV_back);
            back.setOnTouchListener(PublicVoids.imageViewTouchListener);
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            // Returning here skips the creator layout and its findViewById calls, whose views are
            // not in the viewer layout and would come back null.
            return;
        }
        setContentView(R.layout.activity_creator_about);

        ImageView logo= (ImageView) findViewById(R.id.IV_app_icon);
        TextView projectTitle= (TextView) findViewById(R.id.TV_project_info);
        TextView creatorName= (TextView) findViewById(R.id.TV_creator_name);
        TextView creatorInfo= (TextView) findViewById(R.id.TV_creator_info);

        // A fixed height of 200 pixels applies whichever branch supplies the image, and also when
        // none does.
        logo.getLayoutParams().height=200;

        boolean sample=true;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the screen falls back to the stored settings; with extras, "sample"
        // defaults to false when absent.
        if (bundle == null) sample=false;
        else sample = bundle.getBoolean("sample");
        if(sample) {
            projectTitle.setText(bundle.getString("project_title"));
            creatorName.setText(bundle.getString("project_creator"));
            creatorInfo.setText(bundle.getString("info"));
            try {
                // If the "logo" extra is missing, byteLogo is null and reading its length throws;
                // the empty catch then keeps the layout's default image.
                byte[] byteLogo = intent.getByteArrayExtra("logo");
                Bitmap im = BitmapFactory.decodeByteArray(byteLogo, 0, byteLogo.length);
                // decodeByteArray returns null for bytes it cannot decode, so only a decodable
                // image replaces the default.
                if (im != null) {
                    logo.setImageBitmap(im);
                }
            } catch (Exception e) {
            }
        }else {
            // The settings are read once per creation, so edits made elsewhere show up only after
            // the screen is reopened.
            ClassCreatorSettings settings = new ClassDatabase(this).getCreatorSettings();
            projectTitle.setText(settings.projectTitle);
            creatorName.setText(settings.creatorName);
            creatorInfo.setText(settings.creatorInfo);
            try {
                if (settings.creatorImage != null)
                    logo.setImageBitmap(settings.creatorImage);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen language after locale or orientation changes, because this activity
        // handles those changes itself instead of being recreated.
        ClassLocale.initLanguage(this);
    }
}
