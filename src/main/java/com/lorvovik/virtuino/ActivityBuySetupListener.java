/*
 * Receives the outcome of the billing setup started in ActivityBuy.onCreate. If setup fails, it
 * writes a connection error into the info text and stops. If the helper was disposed in the
 * meantime, it does nothing. Otherwise it asks for the inventory, including SKU details for the
 * given list, which is delivered to the activity's inventory listener.
 */
package com.lorvovik.virtuino;

import example.android.trivialdrivesample.util.IabHelper;
import example.android.trivialdrivesample.util.IabResult;

import java.util.ArrayList;

class ActivityBuySetupListener implements IabHelper.OnIabSetupFinishedListener {
    final ArrayList additionalSkuList;
    final ActivityBuy activity;
    ActivityBuySetupListener(ActivityBuy activity, ArrayList additionalSkuList) {
        this.activity=activity;
        this.additionalSkuList=additionalSkuList;
    }

    public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
                this.activity.sku_pro_info.setText("Error in connecting to Play Store. Check internet connection");
                return;
            }
            if (this.activity.mHelper == null) return;
            this.activity.mHelper.queryInventoryAsync(true, this.additionalSkuList,this.activity.mQueryInvertoryFinishedListener);        }
}
