/*
 * Points the product and update URLs at a local LicenceDb and fills the free limit with two
 * widgets of function kind 15, so the next pick shows the pro prompt. A wrong product code is then
 * tried on the buy screen and on the activation screen. Both reach the licence server and are
 * refused. The licence in memory and in stored preferences stays 0, and the function count stays
 * 2. The static URLs are restored and the database is stopped even if an assert fails.
 */
package com.lorvovik.virtuino;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.LicenceDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Buy and activation: wrong codes, the refusing licence server and unpaid billing leave the app free. */
public class LicenceTest extends AppTest {
    /**
     * 15 serves both as the widget kind passed to addWidget and as the position in the add-widget
     * list.
     */
    static final int FUNCTION = 15;

    @Test
    public void wrongCodesTheLicenceServerAndBillingLeaveTheFreeLimits() throws Exception {
        LicenceDb licences = new LicenceDb();
        licences.start(0);
        // Both URLs are static, so their values are kept here and restored in the finally block,
        // where they cannot leak into later tests.
        String getUrl = ClassControllerWebdatabase.url_get_product, updateUrl = ClassControllerWebdatabase.url_update_product;
        ClassControllerWebdatabase.url_get_product = "http://127.0.0.1:" + licences.port() + "/php/get_product_data.php";
        ClassControllerWebdatabase.url_update_product = "http://127.0.0.1:" + licences.port() + "/php/update_email.php";
        try {
            startApp();
            // Two functions fill the free limit. Each settings dialog is confirmed so the widget
            // is saved.
            for (int i = 0; i < 2; i++) {
                addWidget(FUNCTION);
                click(latestDialog(), R.id.IV_OK);
            }
            pickFunction();
            click(latestDialog(), R.id.BT_buy);
            ActivityBuy buy = nextActivity(main, ActivityBuy.class);
            // The pro product is picked before the code is typed.
            click(buy, R.id.RL_virtuinoPro);
            tryWrongCode(buy);

            menu(ActivityMain.MENU_ACTIVATION);
            ActivityBuyActivation activation = nextActivity(main, ActivityBuyActivation.class);
            click(activation, R.id.BT_virtuinoActivation);
            tryWrongCode(activation);

            // A fresh preferences reader shows what is stored, apart from the static field.
            ClassDatabasePreferenses stored = new ClassDatabasePreferenses(main);
            assertEquals(0, ActivityMain.version_licence);
            assertEquals(0, stored.getVersionLicence());
            assertEquals(0, stored.getActivationStatus());
            pickFunction();
            assertNotNull("the free limit still shows the pro prompt", latestDialog().findViewById(R.id.BT_buy));
            // Only the two free functions exist on the active panel.
            assertEquals(2, ActivityMain.controller.getAllFunctions(ActivityMain.getActivePanelID()).size());
        } finally {
            ClassControllerWebdatabase.url_get_product = getUrl;
            ClassControllerWebdatabase.url_update_product = updateUrl;
            licences.stop();
        }
    }

    void pickFunction() {
        menu(ActivityMain.MENU_ADD_WIDGET);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), FUNCTION);
    }

    /** A product code no offline check accepts, an account from the picker, then the licence server's answer. */
    static void tryWrongCode(Activity screen) throws InterruptedException {
        // The code is typed into the activation-select view, which is looked up from the window's
        // decor view.
        click(screen, R.id.TV_activationSelect);
        type(screen.getWindow().getDecorView(), R.id.ET_productID, "ABCDEFGHIJ");
        click(screen, R.id.BT_activate);
        // The offline check refuses the code without closing the screen. The account picker has
        // been started for a result.
        assertFalse("the code is refused offline", screen.isFinishing());
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // An OK result carrying an account name lets the request go on to the licence server.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        TextView status = (TextView) screen.findViewById(R.id.TV_status);
        String refused = screen.getString(R.string.product_id_is_not_exist);
        // Polls every 50 ms, for up to 15 s, for the server's refusal to appear in red.
        await(() -> status.getText().toString().equals(refused), 15000, 50);
        assertEquals("the licence server refuses", refused, status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertFalse(screen.isFinishing());
    }
}
