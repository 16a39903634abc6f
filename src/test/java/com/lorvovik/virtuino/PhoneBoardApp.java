package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.Spinner;

import static org.junit.Assert.assertNotNull;

/** The app with a phone-as-board server (the emulator, no LAN serving) set up on the servers screen and connected. */
public abstract class PhoneBoardApp extends AppTest {

    /** Adds the server "Phone" through the servers screen, connects it from the menu; returns the running server. */
    protected ClassServer connectPhoneBoard() {
        menu(ActivityMain.MENU_SERVERS);
        ActivityServers servers = nextActivity(main, ActivityServers.class);
        click(servers, R.id.IV_add);
        Dialog form = latestDialog();
        type(form, R.id.ET_name, "Phone");
        ((Spinner) form.findViewById(R.id.SP_type)).setSelection(ActivityServers.SERVER_TYPE_EMULATOR - 1);
        idle(100);
        ((CheckBox) form.findViewById(R.id.CB_enabled)).setChecked(true);
        click(form, R.id.IV_OK);
        servers.finish();
        menu(ActivityMain.MENU_CONNECT);
        ClassServer server = ActivityMain.serversList.isEmpty() ? null : ActivityMain.serversList.get(0);
        assertNotNull("the phone board is connected", server);
        return server;
    }
}
