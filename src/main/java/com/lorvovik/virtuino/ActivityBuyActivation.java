/*
 * Lets the user activate the app in one of two ways: a Google Play in-app purchase of one SKU, or
 * a product ID registered on a web database under an account email. onCreate starts an
 * asynchronous billing setup. When setup succeeds, it queries the inventory, and the query
 * listener either shows the price or activates the app if the SKU is already owned. A purchase
 * result comes back through onActivityResult, then mHelper, then mPurchaseFinishedListener. The
 * product-ID path runs from the activate button to the account picker, then onActivityResult, then
 * checkAccount and a server lookup, and ends in updateCurrentAccount or activateByCoins.
 * Successful paths end by finishing the activity.
 */
package com.lorvovik.virtuino;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import example.android.trivialdrivesample.util.IabHelper;
import example.android.trivialdrivesample.util.IabResult;
import example.android.trivialdrivesample.util.Inventory;
import example.android.trivialdrivesample.util.Purchase;
import example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;

public class ActivityBuyActivation extends Activity{
    TextView TV_activationPrice;
    EditText ET_productID;
    TextView TV_status;
    Button BT_virtuinoActivation;
    /**
     * Set to null in onDestroy. The billing listeners check for null first, because their
     * callbacks can arrive after the activity is gone.
     */
    IabHelper mHelper;
    String userEmail = "";
    /**
     * Sent as the developer payload when a purchase is launched, and compared with the returned
     * payload in verifyDeveloperPayload. The two must stay equal or every purchase result is
     * rejected.
     */
    String purchase_code = "YOUR_DEVELOPER_PAYLOAD";
    /**
     * Request code for the account picker. It must differ from REQUEST_PURCHASE so
     * onActivityResult can tell the two results apart.
     */
    int REQUEST_CODE_PICK_ACCOUNT = 11234;
    Resources res;
    static final int REQUEST_PURCHASE = 10001;
    Boolean IsAlreadyBuy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // Window features have to be requested before setContentView, or Android throws when
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_buy_activation);
        res=getResources();
        TV_activationPrice= (TextView) findViewById(R.id.TV_activationPrice);
        BT_virtuinoActivation = (Button)findViewById(R.id.BT_virtuinoActivation);

        // Holds the single SKU whose details the inventory query fetches. It is final so the setup
        // callback can capture it.
        final ArrayList<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(ActivityMain.SKU_virtuino_pro_product_id_act);
        //connect to Play store billing
        mHelper = new IabHelper(this,ActivityMain.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // Setup completes asynchronously. The inventory query is issued only after a successful
        // result, because querying an unconnected helper would fail.
        mHelper.startSetup(new  IabHelper.OnIabSetupFinishedListener() {public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    TV_activationPrice.setText("Error in connecting to Play Store. Check internet connection");
                    return;
                }
                // mHelper is null here if the activity was destroyed before setup finished.
                if (mHelper == null)return;
                mHelper.queryInventoryAsync(true,additionalSkuList,mQueryInvertoryFinishedListener);
            }
        });



        BT_virtuinoActivation.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
                // The result does not come to this listener directly. It arrives in
                // onActivityResult with REQUEST_PURCHASE, and mHelper.handleActivityResult passes
                // it on to mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(ActivityBuyActivation.this,ActivityMain.SKU_virtuino_pro_product_id_act,REQUEST_PURCHASE,mPurchaseFinishedListener,purchase_code);
            }
        });

        final RelativeLayout RL_activation=(RelativeLayout) findViewById(R.id.RL_activation);
        final TextView TV_activationSelect=(TextView) findViewById(R.id.TV_activationSelect);

        TV_activationSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the product-ID activation panel between shown and hidden.
                if(RL_activation.getVisibility()==View.GONE)RL_activation.setVisibility(View.VISIBLE);
                else  RL_activation.setVisibility(View.GONE);
            }
        });

        // Activation by product id

        ET_productID = (EditText) findViewById(R.id.ET_productID);
        TV_status = (TextView) findViewById(R.id.TV_status);
        TextView TV_instructions = (TextView) findViewById(R.id.TV_instructions);
        // The instructions string is parsed as HTML, so its markup shows formatted instead of as
        // raw tags.
        TV_instructions.setText(Html.fromHtml(getString(R.string.instructions_activation)));


        ImageView IV_back = (ImageView) findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {finish();
            }
        });





        Button BT_activate = (Button) findViewById(R.id.BT_activate);
        BT_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a key made only of spaces counts as empty and triggers the toast.
                String key = ET_productID.getText().toString().trim();
                if (key.length() == 0) {
                    PublicVoids.showToast(ActivityBuyActivation.this, res.getString(R.string.activation_no_product_id));
                    return;
                }
                // A key accepted by this local check closes the screen at once, without the
                // network or the account picker.
                if(ActivityMain.check_buy_or_activation_code(key))
                {
                    closeActivity();
                    return;
                }




                if (!isNetworkAvailable()) {
                    PublicVoids.showToast(ActivityBuyActivation.this, res.getString(R.string.internet_connection));
                    return;
                }
                // With all filters null, the system chooser lists every account type. checkAccount
                // later rejects any account whose name is not shaped like an email.
                Intent intent = AccountManager.newChooseAccountIntent(null, null,null, false, null, null, null, null);
                startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
                TV_status.setText("");

                return;


            }
        });



    }


    /**
     * Both 3 and 1 lead to SetAppAsBuyedAct. Any other value, for example 0, leaves activation
     * unchanged and the screen open.
     */
    private void activateByCoins(int coins){
        if (coins == 3) {
            SetAppAsBuyedAct();

        } else if (coins == 1) {
            SetAppAsBuyedAct();

        }
    }

    /**
     * On failure it shows a no-data message. When SKU details exist it shows the price, and if the
     * SKU is already owned it replaces the price with the activated text and activates.
     */
    IabHelper.QueryInventoryFinishedListener mQueryInvertoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                TV_activationPrice.setText(res.getString(R.string.buy_no_playstore_data));
                return;
            }
            // Null when Play returns no details for the SKU. In that case neither the price nor
            // the activation state changes.
            SkuDetails skuprice = inventory.getSkuDetails(ActivityMain.SKU_virtuino_pro_product_id_act);
            if (skuprice != null) {
                String price = skuprice.getPrice();
                TV_activationPrice.setText(price);
                if (inventory.hasPurchase(ActivityMain.SKU_virtuino_pro_product_id_act)) {
                    TV_activationPrice.setText(res.getString(R.string.activated));
                    Toast.makeText(getBaseContext(), res.getString(R.string.activated), Toast.LENGTH_LONG).show();
                    SetAppAsBuyedAct();
                    // Runs after SetAppAsBuyedAct has called finish(), because finish() only
                    // schedules the close and execution continues.
                    BT_virtuinoActivation.setVisibility(View.INVISIBLE);
                }
            }
        }
    };



    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            // Shown on each callback while mHelper is still set, including failed or cancelled
            // purchases.
            Toast.makeText(getBaseContext(), "Purchase finished",Toast.LENGTH_LONG).show();
            if (!result.isFailure()) {
                if(!verifyDeveloperPayload(purchase))  {
                    Toast.makeText(getBaseContext(), "No verifing purchase ",Toast.LENGTH_LONG).show();
                    return;
                }

                // Activation requires a successful result, a matching payload and the expected
                // SKU.
                if (purchase.getSku().equals(ActivityMain.SKU_virtuino_pro_product_id_act)  && verifyDeveloperPayload(purchase)) {
                    TV_activationPrice.setText(res.getString(R.string.activated));
                    Toast.makeText(getBaseContext(), res.getString(R.string.activated), Toast.LENGTH_LONG).show();
                    SetAppAsBuyedAct();
                    BT_virtuinoActivation.setEnabled(false);
                }

            }
        }
    };


    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;
            result.isSuccess();
        }
    };


    /**
     * Stores activation status 1 through ActivityMain, then finishes. Any code after a call to it
     * runs on an activity that is already closing.
     */
    public void SetAppAsBuyedAct(){
        ActivityMain.saveActivationStatus(1);

        Toast.makeText(getBaseContext(),getResources().getString(R.string.app_name)+" is now activated",Toast.LENGTH_SHORT).show();
        closeActivity();

        return;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Account-picker results are handled here. Any other request code goes to mHelper first,
        // and reaches super only if mHelper does not claim it.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == RESULT_OK) {
                // The picker puts the chosen account's name in the KEY_ACCOUNT_NAME extra.
                String chosenEmail= intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                TV_status.setText(chosenEmail);
                checkAccount(chosenEmail);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                TV_status.setText("");

            }
        }
        else if (!mHelper.handleActivityResult(requestCode,resultCode,intent)) {super.onActivityResult(requestCode, resultCode, intent);}
    }




    /**
     * Validates the picked account, then asks the server who owns the typed product ID. The
     * callback decides between registering it, re-activating it, or refusing.
     */
    void checkAccount(final String accountName) {

        final String productID=ET_productID.getText().toString();
        // Stops before any network request when the account name does not match
        // Patterns.EMAIL_ADDRESS.
        if (!Patterns.EMAIL_ADDRESS.matcher(accountName).matches()) {
            TV_status.setText(res.getString(R.string.unsupported_account));
            TV_status.setTextColor(Color.RED);
            return;
        }


        ClassControllerWebdatabase.LoadProduct load=new ClassControllerWebdatabase.LoadProduct(this, productID, new ClassControllerWebdatabase.RequestCallback() {
            @Override
            public void result(int error, String message, int validofDays) {

                // An error code of 1 means success. Any other code shows the server's message in
                // red.
                if(error!=1){
                    TV_status.setText(message);
                    TV_status.setTextColor(Color.RED);
                    return;
                }
                //no error=======================
                if(message.length()==0){//no product in server. Save it
                    TV_status.setText(res.getString(R.string.product_id_available));
                    TV_status.setTextColor(Color.parseColor("#0B610B")); //green
                    updateCurrentAccount(accountName,productID);
                    activateByCoins(validofDays);
                    return;
                }
                TV_status.setTextColor(Color.parseColor("#0B610B")); //green
                if (message.equalsIgnoreCase(accountName)) {
                    activateByCoins(validofDays);
                    TV_status.setText(res.getString(R.string.activated_already));
                    TV_status.setTextColor(Color.parseColor("#0B610B"));
                    closeActivity();
                    return;
                }
                else {
                    TV_status.setText(res.getString(R.string.activated_for_another));
                    TV_status.setTextColor(Color.RED);
                }


            }
        });
        // Starts the request. The callback above runs once the server responds.
        load.execute();




    }




    @Override public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection. Nulling mHelper afterwards makes late listener calls
        // return early.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        // True only when the payload returned by Play equals purchase_code exactly.
        return payload.equals(purchase_code);
    }

    @Override
    public void onBackPressed()
    {
         finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen language after a configuration change such as rotation.
        ClassLocale.initLanguage(this);
    }


    /**
     * Registers the product ID to the given email on the server. On success it sets the licence
     * both in memory and in storage, then closes. On failure it shows the server message in red.
     */
    private void updateCurrentAccount(final String userEmail_, final String productID_){
        ClassControllerWebdatabase.UpdateProduct update=new ClassControllerWebdatabase.UpdateProduct(this, productID_, userEmail_, new ClassControllerWebdatabase.RequestCallback() {
            @Override
            public void result(int error, String message, int validofDays) {
                if (error == 1) {
                    ActivityMain.version_licence = 1;
                    ActivityMain.saveVersionLicence(1);
                    // Uses ActivityMain.appContext, so the toast does not depend on this closing
                    // activity.
                    PublicVoids.showToast(ActivityMain.appContext, "Activated: product number=" + productID_);
                    TV_status.setText(res.getString(R.string.activated_already));
                    TV_status.setTextColor(Color.parseColor("#0B610B"));
                    closeActivity();
                }
                else {TV_status.setTextColor(Color.parseColor("#FF0000"));//red
                    TV_status.setText(message);
                }

            }
        });
        update.execute();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected. The account picker
        // is not opened otherwise.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shared exit used by every path that closes this screen after activation.
     */
    private void closeActivity(){
        finish();
    }

}
