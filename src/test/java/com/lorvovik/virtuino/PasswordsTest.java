/*
 * The first test sets passwords on the Passwords screen. Level 1 gets a four-character code after
 * a three-character one is refused. The app password is set, read back, and cleared after it is
 * entered. A button on the phone board's V0 protected by level 1 sends nothing on a wrong code.
 * The right code sends the press value, then the release value. The second test checks that a
 * level prompt accepts only that level's password, and that the old keypad changes a code only
 * after the current code and two matching entries of the new one.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The passwords screen and a password-protected button; the password rules. */
public class PasswordsTest extends ServerJobTest {

    @Test
    public void passwordsAreSetOnTheirScreenAndAButtonActsOnlyAfterTheRightCode() {
        startApp();
        // The phone board is the server the button later writes into V0.
        ClassServer board = connectPhoneBoard();
        menu(ActivityMain.MENU_PASSWORDS);
        ActivityPasswords screen = nextActivity(main, ActivityPasswords.class);
        tapRow(screen, 1); // level 1 has no password yet: its change dialog opens at once
        Dialog change = latestDialog();
        newPassword(change, "432");
        // "432" has three characters, so the change dialog stays open.
        assertTrue("a password under 4 characters is refused", change.isShowing());
        newPassword(change, "4321");
        assertFalse(change.isShowing());
        tapRow(screen, 0); // the app password
        newPassword(latestDialog(), "1234");
        // The stored app password is read back from preferences.
        assertEquals("1234", ActivityMain.loadAppPassword(main));
        tapRow(screen, 0); // now it asks for the app password before the change
        type(latestDialog(), R.id.ET_password, "1234");
        click(latestDialog(), R.id.IV_OK);
        // Clearing stores an empty app password.
        click(latestDialog(), R.id.IV_clearPassword);
        assertEquals("", ActivityMain.loadAppPassword(main));
        screen.finish();

        CustomView_button button = (CustomView_button) addWidget(1); // on the phone board's V0
        Dialog settings = latestDialog();
        // Pressing sends 7 and releasing sends 66, so V0 ends at 66 after a full tap.
        type(settings, R.id.ET_downValue, "7");
        type(settings, R.id.ET_upValue, "66");
        settings.findViewById(R.id.TV_passwordLevel).performClick();
        // The level picked must be the one that got 4321, as the right code below shows.
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 1);
        ((CheckBox) settings.findViewById(R.id.CB_passwordOn)).setChecked(true);
        click(settings, R.id.IV_OK);
        menu(ActivityMain.MENU_EDIT_MODE);
        tap(button, 10, 10);
        Dialog keypad = latestDialog();
        type(keypad, R.id.ET_password, "1111");
        click(keypad, R.id.IV_OK);
        assertTrue("a wrong code keeps the prompt", keypad.isShowing());
        // V0 keeps its start value of 0.
        assertEquals("a wrong code sends neither press nor release", 0, board.get_V_value(0), 0);
        type(keypad, R.id.ET_password, "4321");
        click(keypad, R.id.IV_OK);
        assertEquals("the right code pushes the button: press, then the release of the lifted finger", 66, board.get_V_value(0), 0);
    }

    @Test
    public void aPromptTakesOnlyItsLevelsPasswordAndTheKeypadChangesACodeOnlyWhenRepeated() {
        startApp();
        ArrayList<ClassPassword> levels = ActivityMain.controller.getAllPasswords(true);
        levels.get(1).password = "5555"; // level 2; level 1 stays without a password
        ActivityMain.controller.updatePassword(levels.get(1));
        final String[] accepted = {null};
        // The callback gets the accepted code. For a level without a password, it is called during
        // show() with "".
        new ClassEnterPassword(main, ActivityMain.controller, 1, true, code -> accepted[0] = code).show();
        assertEquals("a level without a password lets the action through", "", accepted[0]);
        accepted[0] = null;
        new ClassEnterPassword(main, ActivityMain.controller, 2, true, code -> accepted[0] = code).show();
        Dialog prompt = latestDialog();
        // An empty code, a code too short, a code too long and the admin password are each refused
        // for level 2.
        for (String wrong : new String[]{"", "555", "55555", ActivityPasswords.ADMIN_PASSWORD}) {
            type(prompt, R.id.ET_password, wrong);
            click(prompt, R.id.IV_OK);
        }
        assertTrue("no other code opens level 2", prompt.isShowing() && accepted[0] == null);
        type(prompt, R.id.ET_password, "5555");
        click(prompt, R.id.IV_OK);
        assertEquals("5555", accepted[0]);

        // The keypad starts with the current code "12". With changePassword set, it asks for the
        // current code, then the new code twice.
        ClassEnterPasswordOld keypad = new ClassEnterPasswordOld(main, "12", code -> accepted[0] = code);
        keypad.changePassword = true;
        keypad.show();
        Dialog keys = latestDialog();
        // "13" is refused as the current code and "12" passes. "34" is the new code, "35" is a
        // repeat that differs, and "34" starts a new code again. accepted still holds "5555" from
        // the prompt above.
        for (String code : new String[]{"13", "12", "34", "35", "34"}) keys(keys, code);
        assertTrue("a wrong current code or a repeat that differs changes nothing", keys.isShowing() && "5555".equals(accepted[0]));
        // This repeat matches the pending "34", so the change is made and the keypad closes.
        keys(keys, "34");
        assertEquals("the new code, typed twice", "34", accepted[0]);
        assertFalse(keys.isShowing());
    }

    static void keys(Dialog keypad, String code) {
        int[] numbers = {R.id.IV_number0, R.id.IV_number1, R.id.IV_number2, R.id.IV_number3, R.id.IV_number4,
                R.id.IV_number5, R.id.IV_number6, R.id.IV_number7, R.id.IV_number8, R.id.IV_number9};
        // digit - '0' maps '0'..'9' to indexes 0..9 of the key array, so only digits are valid.
        for (char digit : code.toCharArray()) keypad.findViewById(numbers[digit - '0']).performClick();
        click(keypad, R.id.IV_ok);
    }

    static void tapRow(ListView list, int position) {
        // The row view is built fresh from the adapter and clicked. idle lets the dialog it opens
        // show.
        list.getAdapter().getView(position, null, list).performClick();
        idle(100);
    }

    static void tapRow(ActivityPasswords screen, int position) {
        tapRow(screen.getListView(), position);
    }

    /**
     * The same text goes into both fields, so only the length rule can refuse it.
     */
    static void newPassword(Dialog change, String password) {
        type(change, R.id.ET_newPassword, password);
        type(change, R.id.ET_confirmPassword, password);
        click(change, R.id.IV_OK);
    }
}
