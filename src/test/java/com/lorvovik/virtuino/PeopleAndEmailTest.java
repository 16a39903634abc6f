/*
 * Drives the people and e-mail recipient screens through their add and edit dialogs, then checks
 * what a local mail receiver gets and what the e-mail history stores. The second test needs its
 * steps in order. Recipients are added first. The settings dialog then points the mail host at the
 * receiver's port. Only after that does an LED with e-mail on switch-on and switch-off react to
 * values the phone board sets. awaitHistory polls the controller's stored messages because sending
 * runs on its own thread, and text reads a dialog field back for the assertions.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import standin.MailReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** People, e-mail recipients, a widget's e-mail and the e-mail history. */
public class PeopleAndEmailTest extends ServerJobTest {

    @Test
    public void peopleAreAddedAndEditedWithNameAndNumberInTheirFields() {
        startApp();
        menu(ActivityMain.MENU_PEOPLE);
        ActivityPeople people = nextActivity(main, ActivityPeople.class);
        click(people, R.id.imageView1);
        Dialog form = latestDialog();
        type(form, R.id.ET_name, "Nick");
        click(form, R.id.IV_OK);
        // A refused save shows here as the form staying open, so no row is expected until the
        // number is typed as well.
        assertTrue("no number, no person", form.isShowing());
        type(form, R.id.ET_phoneNumber, "+301234567");
        click(form, R.id.IV_OK);
        tapItem(people.getListView(), 0);
        form = latestDialog();
        assertEquals("+301234567 Nick", text(form, R.id.ET_phoneNumber) + " " + text(form, R.id.ET_name));
        type(form, R.id.ET_name, "Nick B");
        click(form, R.id.IV_OK);
        // One row after the edit shows that the OK on a reopened person replaced the record
        // instead of adding a second one.
        assertEquals(1, people.getListView().getCount());
        ClassPeople person = ActivityMain.peopleList.get(0); // the main screen's list is reloaded
        assertEquals("+301234567 Nick B", person.number + " " + person.name);
    }

    @Test
    public void aWidgetsEmailReachesTheRecipientsAndTheHistoryListsItNewestFirst() throws Exception {
        // The receiver's actual port is read back through port() when the settings are typed, and
        // the finally block stops it even when an assertion fails.
        MailReceiver mailServer = new MailReceiver(null);
        mailServer.start(0);
        try {
            startApp();
            // connectPhoneBoard adds the emulator server as the project's first record and
            // connects it, so the LED added later, which defaults to server 1, is bound to it.
            ClassServer board = connectPhoneBoard();
            menu(ActivityMain.MENU_EMAIL_USERS);
            ActivityEmailUsers users = nextActivity(main, ActivityEmailUsers.class);
            click(users, R.id.imageView1);
            Dialog form = latestDialog();
            // "ops@" has nothing after the at sign, so the form must stay open; the same field
            // then takes a full address.
            type(form, R.id.ET_phoneNumber, "ops@");
            click(form, R.id.IV_OK);
            assertTrue("an invalid address is refused", form.isShowing());
            type(form, R.id.ET_phoneNumber, "ops@example.com");
            type(form, R.id.ET_name, "Ops");
            click(form, R.id.IV_OK);
            // Reopening row 0 and pressing OK unchanged checks that the stored address and name
            // come back into the same two fields.
            tapItem(users.getListView(), 0);
            form = latestDialog();
            assertEquals("ops@example.com Ops", text(form, R.id.ET_phoneNumber) + " " + text(form, R.id.ET_name));
            click(form, R.id.IV_OK);
            users.finish();

            // The mail settings must be in place before the LED fires, or the sends could not
            // reach the local receiver on 127.0.0.1.
            menu(ActivityMain.MENU_SETTINGS);
            Dialog settings = latestDialog();
            ((CheckBox) settings.findViewById(R.id.CB_email)).setChecked(true);
            type(settings, R.id.ET_emailAccount, "panel@example.com");
            type(settings, R.id.ET_mailHost, "127.0.0.1");
            type(settings, R.id.ET_mailPort, "" + mailServer.port());
            click(settings, R.id.IV_OK);

            addWidget(0); // an LED on the phone board's V0
            Dialog led = latestDialog();
            type(led, R.id.ET_name, "Pump");
            // E-mail is ticked for the widget and for both the ON and OFF edges, so each of the
            // two value changes below should yield one stored message.
            for (int box : new int[]{R.id.CB_email, R.id.CB_emailOn, R.id.CB_emailOff}) ((CheckBox) led.findViewById(box)).setChecked(true);
            type(led, R.id.ET_delayOn, "0");
            type(led, R.id.ET_delayOff, "0");
            click(led, R.id.IV_OK);
            // addWidget leaves edit mode on; this menu entry switches it off so the LED reacts to
            // the board's values.
            menu(ActivityMain.MENU_EDIT_MODE);
            board.set_V_value(0, 1); // the board turns the pump on, then off
            // Waiting for one message before setting 0 keeps the ON and OFF sends apart and in
            // that order.
            awaitHistory(1);
            board.set_V_value(0, 0);
            awaitHistory(2);

            MailReceiver.Message first = mailServer.messages().get(0);
            assertEquals(Arrays.asList("ops@example.com"), first.to);
            assertTrue(first.data, first.data.contains("Pump= ON"));
            menu(ActivityMain.MENU_EMAIL_HISTORY);
            ActivityEmailHistory history = nextActivity(main, ActivityEmailHistory.class);
            ListView list = (ListView) history.findViewById(R.id.LV_smsList);
            // Row 0 is the newest: ON was stored first, so row 0 holds the OFF message and row 1
            // the ON message, each with status 1.
            ClassEmailInfo newest = (ClassEmailInfo) list.getItemAtPosition(0), older = (ClassEmailInfo) list.getItemAtPosition(1);
            assertEquals("Pump= OFF 1, Pump= ON 1", newest.message + " " + newest.status + ", " + older.message + " " + older.status);
            // Clear asks for confirmation; only after YES must the list be empty.
            click(history, R.id.IV_clear_sms);
            click(latestDialog(), R.id.TV_YES);
            assertEquals("clear all", 0, list.getCount());
        } finally {
            mailServer.stop();
        }
    }

    /**
     * i % 3 repeats the dates 1000, 1001, 1002 (i = 2 gives 1002), so many rows share a date; all
     * 32 must still be listed, with a 1002 row first.
     */
    @Test
    public void theHistoryOpensWhenMessagesShareTheirDates() {
        startApp();
        for (int i = 0; i < 32; i++) ActivityMain.controller.insertEmailMessage(new ClassEmailInfo(-1, "m" + i, 1000 + i % 3, 1));
        menu(ActivityMain.MENU_EMAIL_HISTORY);
        ListView list = (ListView) nextActivity(main, ActivityEmailHistory.class).findViewById(R.id.LV_smsList);
        assertEquals("32 newest first", "32 1002", list.getCount() + " " + ((ClassEmailInfo) list.getItemAtPosition(0)).date);
    }

    /** Lets the LED pulse until the e-mail history has that many messages (sending runs on its own thread). */
    static void awaitHistory(int count) throws InterruptedException {
        // The exact count after the wait also fails when more messages were stored than expected,
        // such as a repeated send.
        await(() -> ActivityMain.controller.getAllEmailMessages(-1).size() >= count, 10000, 50);
        assertEquals(count, ActivityMain.controller.getAllEmailMessages(-1).size());
    }

    /**
     * The cast fails when the id does not name an EditText in that dialog.
     */
    static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }
}
