/*
 * Starts the Google Play purchase flow for the pro SKU when the panel is clicked. It uses the
 * activity's helper, purchase request code, finished listener and payload string; the result
 * returns through the activity's onActivityResult.
 */
package com.lorvovik.virtuino;

import android.view.View;

class ActivityBuyPurchaseClickListener implements View.OnClickListener{
        final ActivityBuy activity;
        ActivityBuyPurchaseClickListener(ActivityBuy activity) {
        this.activity=activity;
        }

        @Override
        public void onClick(View v) {
        this.activity.mHelper.launchPurchaseFlow(this.activity,this.activity.SKU_virtuino_pro_product_id, ActivityBuy.REQUEST_PURCHASE, this.activity.mPurchaseFinishedListener,this.activity.purchase_code);

        }
        }
