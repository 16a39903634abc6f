/*
 * Shows the upgrade screen and offers three ways to unlock features: Google Play in-app billing
 * through IabHelper, a product ID checked against a web database after the user picks a device
 * account, and an activation request sent by intent to another installed app. Billing runs
 * asynchronously: onCreate builds mHelper, ActivityBuySetupListener queries the inventory, and
 * mQueryInvertoryFinishedListener fills in the price and marks the app pro if it is already owned.
 * Clicking the panel starts a purchase answered by mPurchaseFinishedListener. Account-picker,
 * external-activation and billing results all return through onActivityResult, which routes them
 * by request code. Licence state is stored through ActivityMain's static fields and save methods.
 */
package com.lorvovik.virtuino;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import example.android.trivialdrivesample.util.IabHelper;
import example.android.trivialdrivesample.util.IabResult;
import example.android.trivialdrivesample.util.Inventory;
import example.android.trivialdrivesample.util.Purchase;
import example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityBuy extends Activity {

    /**
     * Forms the middle two characters of every code isCodeCorrect accepts.
     */
    public static String virtuinoProCode="94";
    RelativeLayout RL_virtuinoPro;
    Button BT_virtuinoPro;
    TextView sku_pro_price,sku_pro_title,sku_pro_info;
    Boolean IsAlreadyBuy;
    protected static final String TAG="Virtuino";
    Resources res;
    /**
     * The same SKU string is used to query details, check ownership, launch the purchase and match
     * the finished purchase, so all four must agree.
     */
    String SKU_virtuino_pro_product_id="virtuino_pro";
    /**
     * Must differ from REQUEST_PURCHASE and 999666, otherwise onActivityResult would send the
     * result down the wrong branch.
     */
    int REQUEST_CODE_PICK_ACCOUNT = 11234;
    /**
     * Sent as the developer payload when a purchase starts, and compared again in
     * verifyDeveloperPayload when it finishes.
     */
    String purchase_code="warAlarm+JTFn4uQZbPiQJo4pf9RzJ";

    IabHelper mHelper;
    static final int REQUEST_PURCHASE = 10001; // token for a purchase request
    EditText ET_productID;
    TextView TV_status;

    /**
     * A code is a 3-digit month part, then virtuinoProCode, then a 5-digit day part, 10 characters
     * in all. It is accepted for today or either of the next two days. For 5 March: 3*66=198 and
     * 5*666=3330, padded to "03330", giving "1989403330".
     */
    public static boolean isCodeCorrect(String code) {
        if (code.length() != 10) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // accept the codes of today and of the next two days
        for (int day = 0; day < 3; day++) {
            // Calendar.add rolls over month and year ends, so on 31 January the second pass tests
            // 1 February with month part 132.
            if (day > 0) calendar.add(Calendar.DAY_OF_MONTH, 1);
            // The month is zero-based in Calendar, hence the +1; the largest value is 12*66=792,
            // so three digits always suffice, and January's 66 is padded to "066".
            int monthCode = (calendar.get(Calendar.MONTH) + 1) * 66;
            // Day 31 gives 20646, the only case that already fills five digits; smaller days are
            // zero-padded on the left.
            int dayCode = calendar.get(Calendar.DAY_OF_MONTH) * 666;
            String monthPart;
            for (monthPart = "" + monthCode; monthPart.length() < 3; monthPart = "0" + monthPart) {}
            String dayPart;
            for (dayPart = "" + dayCode; dayPart.length() < 5; dayPart = "0" + dayPart) {}
            if ((monthPart + virtuinoProCode + dayPart).equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_buy2);

	    res=getResources();
        sku_pro_title=(TextView)findViewById(R.id.sku_pro_name);
        sku_pro_price=(TextView)findViewById(R.id.sku_pro_price);
        sku_pro_info=(TextView)findViewById(R.id.sku_pro_info);
        BT_virtuinoPro=(Button)findViewById(R.id.BT_virtuinoPro);
        RL_virtuinoPro=(RelativeLayout)findViewById(R.id.RL_virtuinoPro);
        ArrayList<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(SKU_virtuino_pro_product_id);
        // mHelper has to exist before setup starts, because the setup listener and every billing
        // listener read it through this activity.
        mHelper = new IabHelper(this, ActivityMain.base64EncodedPublicKey);
        mHelper.startSetup(new ActivityBuySetupListener(this, additionalSkuList));
        // The purchase launcher reads mHelper, the SKU, the purchase listener and purchase_code
        // from this activity when clicked.
        RL_virtuinoPro.setOnClickListener(new ActivityBuyPurchaseClickListener(this));

        TextView TV_tableLine1Cell1=findViewById(R.id.TV_tableLine1Cell1);
        TextView TV_tableLine2Cell1=findViewById(R.id.TV_tableLine2Cell1);
        // Indices 0 and 1 of the free widget counts fill the first column of the two table rows.
        TV_tableLine1Cell1.setText(ActivityMain.widgetAvailableCount_free[0]+"");
        TV_tableLine2Cell1.setText(ActivityMain.widgetAvailableCount_free[1]+"");

        BT_virtuinoPro.setText(res.getString(R.string.activationVer6));
        // Sends an implicit intent with the "com.lorvovik.ver5.activation" action and a bundle
        // under "data"; the reply arrives in onActivityResult under request code 999666.
        BT_virtuinoPro.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction("com.lorvovik.ver5.activation");
                Bundle b=new Bundle();
                String user_id="1111";
                b.putString("user_id",user_id);
                sendIntent.putExtra("data",b);
                sendIntent.setType("text/plain");

                // resolveActivity returns null when no installed app handles the action; starting
                // it anyway would throw ActivityNotFoundException, so an info dialog is shown
                // instead.
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    ActivityBuy.this.startActivityForResult(sendIntent,999666);
                } else {
                    PublicVoids.showInfoDialog(ActivityBuy.this,res.getString(R.string.activationVer6_));
                }
            }
        });

        // activation
        final RelativeLayout RL_activation=findViewById(R.id.RL_activation);
        final TextView TV_activationSelect=(TextView)findViewById(R.id.TV_activationSelect);

        // Each tap toggles the activation panel between GONE and VISIBLE.
        TV_activationSelect.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (RL_activation.getVisibility() == RelativeLayout.GONE) RL_activation.setVisibility(RelativeLayout.VISIBLE);
                else RL_activation.setVisibility(RelativeLayout.GONE);
            }
        });

        ET_productID=(EditText)findViewById(R.id.ET_productID);
        TV_status=(TextView)findViewById(R.id.TV_status);
        TextView TV_instructions=(TextView)findViewById(R.id.TV_instructions);
        TV_instructions.setText(Html.fromHtml(getString(R.string.instructions_activation)));

        Button BT_activate=(Button)findViewById(R.id.BT_activate);
        BT_activate.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                String productID=ET_productID.getText().toString().trim();
                if(productID.length()==0){
                    PublicVoids.showToast(ActivityBuy.this,res.getString(R.string.activation_no_product_id));
                    return;
                }

                // A code accepted locally closes the screen at once, with no network or account
                // step.
                if(ActivityMain.check_buy_or_activation_code(productID)){
                    closeActivity();
                    return;
                }
                if (isNetworkAvailable()) {
                    // With every filter null, the picker offers all account types; the chosen name
                    // comes back under REQUEST_CODE_PICK_ACCOUNT.
                    Intent intent = AccountManager.newChooseAccountIntent(null, null, null, false, null, null, null, null);
                    startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
                    TV_status.setText("");
                } else {
                    PublicVoids.showToast(ActivityBuy.this,res.getString(R.string.internet_connection));
                }
            }
        });

    }





    /**
     * Routes by request code: the account picker leads to checkAccount, 999666 to the external
     * activation, and anything else goes to IabHelper, which returns true only for results it
     * owns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                TV_status.setText(accountName);
                checkAccount(accountName);
            } else if (resultCode == RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                TV_status.setText("");
            }
        } else if(requestCode == 999666){
            // The activating app must reply with result code 999666, not RESULT_OK, and an
            // ACTIVATION_VER5 extra of 1; anything else is ignored.
            if(resultCode == 999666){
                int value=data.getIntExtra("ACTIVATION_VER5",0);
                if(value==1){
                    SetAppAsBuyedPro();
                }
            }

        }
        // Pass on the activity result to the helper for handling
        else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e("Virtuino", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Rejects account names that are not email addresses, then looks the product ID up in the web
     * database. In the callback, a response other than 1 is an error whose text arrives in
     * product_userID. An empty owner means the ID is free, so it is bound to this account. A
     * matching owner re-applies the coins and closes the screen, and a different owner is refused.
     */
    void checkAccount(String account_){
        // The field is read again here, after the picker returns, so this may differ from the
        // trimmed value checked in the activate handler.
        final String productID=ET_productID.getText().toString();
        final String account=account_;
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(account).matches()){
            TV_status.setText(res.getString(R.string.unsupported_account));
            TV_status.setTextColor(Color.RED);
            return;
        }

        ClassControllerWebdatabase.LoadProduct loadProduct=new ClassControllerWebdatabase.LoadProduct(this,productID, new ClassControllerWebdatabase.RequestCallback() {
            @Override
            public void result(int response, String product_userID, int product_coins) {
                if (response != 1){
                    TV_status.setText(product_userID);
                    TV_status.setTextColor(Color.RED);
                }
                else{
                    if (product_userID.length()==0){    //new product
                        TV_status.setText(res.getString(R.string.product_id_available));
                        TV_status.setTextColor(Color.parseColor("#0B610B"));
                        // activateByCoins runs without waiting for the update request; the update
                        // callback only changes the status text.
                        updateCurrentAccount(account,productID);
                        activateByCoins(product_coins);
                    } else{
                        TV_status.setTextColor(Color.parseColor("#0B610B"));
                        if (product_userID.equalsIgnoreCase(account)){  // the same account
                            activateByCoins(product_coins);
                            TV_status.setText(res.getString(R.string.activated_already));
                            TV_status.setTextColor(Color.parseColor("#0B610B"));
                            // Only the already-owned case closes the screen; a newly bound ID
                            // leaves it open so the status can be read.
                            closeActivity();
                        } else{
                            TV_status.setText(res.getString(R.string.activated_for_another));
                            TV_status.setTextColor(Color.RED);
                        }
                    }
                }
            }});
        loadProduct.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting mHelper to null makes billing callbacks that arrive after destruction return
        // early, since each one checks for null first.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * The purchase counts only if it carries the exact payload sent when the flow was launched.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return p.getDeveloperPayload().equals(purchase_code);
    }

    /**
     * Sets the shared licence to 1 and persists it, then updates this screen's button and price
     * text.
     */
    public void SetAppAsBuyedPro()
    {
        ActivityMain.version_licence=1;
        ActivityMain.saveVersionLicence(ActivityMain.version_licence);
        Toast.makeText(getBaseContext(), getResources().getString(R.string.buy_virtuino_activated), Toast.LENGTH_SHORT).show();
        // 4 is View.INVISIBLE, so the button keeps its space in the layout.
        BT_virtuinoPro.setVisibility(4);
        sku_pro_price.setText(res.getString(R.string.buy_virtuino_activated));
    }

    /**
     * Changes only the saved activation status; the licence level stays as it was.
     */
    public void SetAppAsBuyedAct()
    {
        ActivityMain.saveActivationStatus(1);
        Toast.makeText(getBaseContext(), getResources().getString(R.string.app_name) + " is now activated", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears both the licence level and the activation status to 0.
     */
    public void resetToFree(){
        ActivityMain.version_licence=0;
        ActivityMain.saveVersionLicence(ActivityMain.version_licence);
        ActivityMain.saveActivationStatus(0);
        Toast.makeText(getBaseContext(), "Free version is enabled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * On failure only the title changes. If the SKU has no details, the layout texts stay as they
     * are. Ownership is checked only when details exist, and an owned SKU marks the app pro again
     * each time the screen opens.
     */
    IabHelper.QueryInventoryFinishedListener mQueryInvertoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                sku_pro_title.setText(res.getString(R.string.buy_no_playstore_data));
                return;
            }
            SkuDetails virtuinoPro = inventory.getSkuDetails(SKU_virtuino_pro_product_id);
            if (virtuinoPro != null) {
                String price = virtuinoPro.getPrice();
                sku_pro_price.setText(price);
                String title = virtuinoPro.getTitle();
                sku_pro_title.setText(title);
                String description = virtuinoPro.getDescription();
                sku_pro_info.setText(description);
                if (inventory.hasPurchase(SKU_virtuino_pro_product_id)) {
                    sku_pro_info.setText(res.getString(R.string.buy_virtuino_already_bought));
                    Toast.makeText(getBaseContext(), res.getString(R.string.buy_virtuino_already_bought), Toast.LENGTH_LONG).show();
                    SetAppAsBuyedPro();
                    BT_virtuinoPro.setVisibility(4);
                }

            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            // This toast appears for every finished flow, including failed or cancelled ones,
            // before the checks below.
            Toast.makeText(getBaseContext(), "Purchase finished", Toast.LENGTH_LONG).show();
            if (result.isFailure()) {
                return;
            }
            if(!verifyDeveloperPayload(purchase)){
                Toast.makeText(getBaseContext(), "No verifing purchase ", Toast.LENGTH_LONG).show();
                return;
            }

            // Only the pro SKU grants anything; other SKUs fall through silently.
            if (purchase.getSku().equals(SKU_virtuino_pro_product_id)) {
                if (verifyDeveloperPayload(purchase)) {
                    sku_pro_info.setText("You have already buy this app. Pro version has activated");
                    SetAppAsBuyedPro();
                    BT_virtuinoPro.setVisibility(4);
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // Logs every consumption result; only a successful one also shows a toast.
                    Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    if (mHelper == null) return;
                    if (result.isSuccess()) {
                        Log.e(TAG, "Consumption successful. Provisioning.");
                        Toast.makeText(getBaseContext(), "Consumption successful. Provisioning.", Toast.LENGTH_LONG).show();
                    }

                    Log.e(TAG, "End consumption flow.");
                }
            };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);
    }



    /**
     * getActiveNetworkInfo returns null with no active network, so this is true only for a
     * connected one.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
        = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    private void closeActivity() {
        this.finish();
    }



    /**
     * Binds the still-unowned product ID to the given email on the server. A response of 1 shows
     * the activated text in green; any other response shows the returned error text in red.
     */
    private void updateCurrentAccount(String userEmail_,final String productID_){    //update current account for a not used product id
        ClassControllerWebdatabase.UpdateProduct updateProduct=new ClassControllerWebdatabase.UpdateProduct(this,productID_,userEmail_, new ClassControllerWebdatabase.RequestCallback() {
            @Override
            public void result(int response,String product_userID,int product_coins) {
                if (response==1) {
                    TV_status.setTextColor(Color.parseColor("#0B610B"));
                    TV_status.setText(res.getString(R.string.activated_already));
                    TV_status.setTextColor(Color.parseColor("#0B610B"));
                } else {
                    TV_status.setTextColor(Color.parseColor("#FF0000"));
                    TV_status.setText(product_userID);
                }
            }
        });
        updateProduct.execute();
    }



    /**
     * Coin values 3, 1 and 10 map to app activation, pro and a reset to free; any other value
     * leaves the licence untouched.
     */
    private void activateByCoins(int coins_) {
        if (coins_==3) SetAppAsBuyedAct();         //activation app
        else if (coins_==1) SetAppAsBuyedPro();    //pro version
        else if (coins_==10) resetToFree();        //free version

    }



}
