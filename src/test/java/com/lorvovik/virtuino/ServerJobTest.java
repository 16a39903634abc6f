package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The user's ways through the servers screen, shared by the server jobs and by the jobs on the phone
 * as a board (server type 3, the emulator, no LAN serving).
 */
public abstract class ServerJobTest extends AppTest {
    protected ActivityServers servers;

    /** Main menu, servers entry: the servers screen. */
    protected ActivityServers openServers() {
        menu(ActivityMain.MENU_SERVERS);
        servers = nextActivity(main, ActivityServers.class);
        return servers;
    }

    /** Taps add on the servers screen, picks the type and types the name: the open form. */
    protected Dialog newServerForm(int type, String name) {
        click(servers, R.id.IV_add);
        Dialog form = latestDialog();
        ((Spinner) form.findViewById(R.id.SP_type)).setSelection(type - 1);
        idle(100);
        type(form, R.id.ET_name, name);
        return form;
    }

    /** OK on the form: the ID of the record the screen saved last. */
    protected int save(Dialog form) {
        click(form, R.id.IV_OK);
        ArrayList<ClassServer> all = ActivityMain.controller.getAllServers(1);
        return all.get(all.size() - 1).ID;
    }

    /**
     * Adds the server "Phone" (refreshed every 0.2 s) through the servers screen as the project's first
     * record, so the widgets' default server 1 is bound to it, and connects it from the main menu: the
     * running server.
     */
    protected ClassServer connectPhoneBoard() {
        openServers();
        Dialog form = newServerForm(ActivityServers.SERVER_TYPE_EMULATOR, "Phone");
        type(form, R.id.ET_refreshSec, "0.2");
        ((CheckBox) form.findViewById(R.id.CB_enabled)).setChecked(true);
        save(form);
        servers.finish();
        menu(ActivityMain.MENU_CONNECT);
        ClassServer server = ActivityMain.getServerByID(1);
        assertNotNull("the phone board is connected as server 1", server);
        return server;
    }

    /** A new value display bound to that server pin (edit mode stays on). */
    protected CustomView_base display(int serverID, int pinMode, int pin) {
        CustomView_base display = addWidget(2);
        Dialog settings = latestDialog();
        pickPin(settings, serverID, pinMode, pin);
        click(settings, R.id.IV_OK);
        return display;
    }

    /** A new ON/OFF switch button (OFF 0, ON 1) bound to that server pin (edit mode stays on). */
    protected CustomView_base switchButton(int serverID, int pinMode, int pin) {
        CustomView_base button = addWidget(1);
        Dialog settings = latestDialog();
        pickPin(settings, serverID, pinMode, pin);
        click(settings, R.id.TV_type);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 1);
        click(settings, R.id.IV_OK);
        return button;
    }

    /** Taps the running server's status icon: the text of its error log. */
    protected static String errorLog(int serverID) {
        ActivityMain.getServerByID(serverID).IV_statusIcon.performClick();
        idle(100);
        return ((TextView) latestDialog().findViewById(R.id.TV_errors)).getText().toString();
    }

    /** Lets the server threads work (real time) and the main looper tick until done holds, at most 10 s. */
    protected static void until(String what, BooleanSupplier done) throws InterruptedException {
        assertTrue(what, await(done, 10000, 100));
    }
}
