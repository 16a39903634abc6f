/*
 * Uses the ServerJobTest helpers to add, rename and delete server records on the servers screen,
 * and checks how each delete option treats the widgets bound to a record. A second test edits a
 * memory start value through the server form and checks its text and type.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The servers screen adds, edits and deletes records; a delete keeps or deletes the bound widgets. */
public class ServersScreenTest extends ServerJobTest {

    @Test
    public void recordsAreAddedEditedAndDeletedKeepingOrDeletingTheirWidgets() {
        startApp();
        openServers();
        // An empty name must keep the form open and show the no-name toast.
        Dialog form = newServerForm(ActivityServers.SERVER_TYPE_WEB, "");
        click(form, R.id.IV_OK);
        assertTrue("a record needs a name", form.isShowing());
        assertEquals(servers.getString(R.string.servers_no_name), ShadowToast.getTextOfLatestToast());
        type(form, R.id.ET_name, "Pump board");
        int pump = save(form);
        int tank = save(newServerForm(ActivityServers.SERVER_TYPE_EMULATOR, "Tank phone"));
        ListView list = (ListView) servers.findViewById(R.id.LV_servers);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is the first record saved, pump; the tank record's type is then checked to show
        // that this edit left it alone.
        tapItem(list, 0);
        type(latestDialog(), R.id.ET_name, "Well pump");
        click(latestDialog(), R.id.IV_OK);
        assertEquals("Well pump", ActivityMain.controller.getOneServer(pump).name);
        assertEquals(ActivityServers.SERVER_TYPE_EMULATOR, ActivityMain.controller.getOneServer(tank).type);
        click(servers, R.id.IV_back);

        // The LED is bound to pump and the display to tank, so each delete option below has one
        // widget to act on.
        CustomView_base led = addWidget(0);
        Dialog settings = latestDialog();
        pickPin(settings, pump, 1001, 3);
        click(settings, R.id.IV_OK);
        CustomView_base display = display(tank, 1001, 5);

        openServers();
        list = (ListView) servers.findViewById(R.id.LV_servers);
        // After the first delete removes pump, row 0 is tank, which is then deleted together with
        // its widgets.
        tapItem(list, 0);
        click(latestDialog(), R.id.IV_delete);
        click(latestDialog(), R.id.TV_deleteKeepWidgets);
        tapItem(list, 0);
        click(latestDialog(), R.id.IV_delete);
        click(latestDialog(), R.id.TV_deleteWithWidgets);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, ActivityMain.controller.getAllServers(1).size());

        int panel = ActivityMain.controller.getAllPanels().get(0).ID;
        assertTrue("kept without a server", ActivityMain.getAllWidgets().contains(led));
        // The kept LED's stored record now has server ID -1.
        assertEquals(-1, ActivityMain.controller.getAllDigIO(panel).get(0).serverID);
        assertFalse("deleted with its server", ActivityMain.getAllWidgets().contains(display));
        assertEquals(0, ActivityMain.controller.getAllValueDisplays(panel).size());
    }

    @Test
    public void anEditedMemoryStartValueKeepsItsTextType() {
        startApp();
        // The record is stored before the form opens, so row 2 of the memories list, matching
        // memoryIndex 2, edits it; one stored record must come back with the text and its type 1.
        ClassStartingPinInfo memory = new ClassStartingPinInfo();
        memory.memoryIndex = 2;
        memory.type = 1;
        ActivityMain.controller.saveStartingPinInfo(memory);
        openServers();
        click(newServerForm(ActivityServers.SERVER_TYPE_EMULATOR, "Phone"), R.id.TV_memories);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_memories), 2);
        type(latestDialog(), R.id.ET_startTextValue, "idle");
        click(latestDialog(), R.id.IV_OK);
        memory = ActivityMain.controller.getAllStartingPinInfo().get(0);
        assertEquals("idle 1", memory.text + " " + memory.type);
    }
}
