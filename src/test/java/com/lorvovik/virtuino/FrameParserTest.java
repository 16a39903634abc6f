/*
 * Builds a web-type server record with ID 7, adds it to ActivityMain.serversList, and feeds it one
 * reply frame that mixes good entries with malformed ones. Then it checks the pin-value store,
 * which getPinValue reads by server ID, pin type code and pin number. An unset or refused pin
 * reads back as 1e-07 with date 0.
 */
package com.lorvovik.virtuino;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reply frame parser (ClassServerWeb.checkArduinoCommand, ClassServer.checkArduinoOneCommand) and the pin-value store. */
public class FrameParserTest extends AppTest {

    @Test
    public void goodFramesAreStoredBadOnesLeaveTheNoValueMarkerAndPendingWritesStand() {
        startApp();
        ClassServer board = ActivityServers.createServer(new ClassServer(7, ActivityServers.SERVER_TYPE_WEB, "127.0.0.1", 80, "", "Board",
                ClassArduinoBoardSettings.BOARD_UNO, 1000, 1, "", "", 1, 0, "", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0, 1, 0, -1));
        ActivityMain.serversList.add(board);
        assertEquals("no value yet", 1e-07, ActivityMain.getPinValue(7, 1001, 5), 0);
        assertEquals(0, ActivityMain.getPinValueUnit(7, 1001, 5).date);
        // This write to type 1001 pin 6 is set before the frame arrives, so the frame's !V06=9$
        // must not replace it.
        ActivityMain.setPinValue(7, 1001, 6, 4, "4"); // the user's write, still waiting to be sent

        // The bad entries are a three-digit pin (V120), a non-numeric pin (Vx1), a non-numeric
        // value (abc), an entry with no '=' (V1) and an unknown letter (E). The text T03=100% does
        // not decode, yet V08 after it is still stored.
        board.checkArduinoCommand("!V05=23.5$!Q03=2$!I04=5$!A02=3.7$!O09=128$!D04=7$!T02=a%20b$!V06=9$"
                + "!V120=1$!Vx1=1$!V07=abc$!V1$!E00=5$!T03=100%$!V08=4$", false);

        assertEquals(23.5, ActivityMain.getPinValue(7, 1001, 5), 0);
        assertTrue("a stored value has its date", ActivityMain.getPinValueUnit(7, 1001, 5).date > 0);
        // Q03 and I04 both land under type 300. Q03=2 becomes 1, while I04=5 is refused and keeps
        // the marker.
        assertEquals("an output is ON for any value but 0", 1, ActivityMain.getPinValue(7, 300, 3), 0);
        assertEquals("an input takes 0, 1 or 2 only", 1e-07, ActivityMain.getPinValue(7, 300, 4), 0);
        assertEquals("analog inputs are whole", 3, ActivityMain.getPinValue(7, 400, 2), 0);
        assertEquals(128, ActivityMain.getPinValue(7, 500, 9), 0);
        assertEquals(7, ActivityMain.getPinValue(7, 1002, 4), 0);
        assertEquals("a b", ActivityMain.getTextValue(2, 7));
        assertEquals("a text that does not decode stops no frame", 4, ActivityMain.getPinValue(7, 1001, 8), 0);
        assertEquals("the pending write stands", 4, ActivityMain.getPinValue(7, 1001, 6), 0);
        assertEquals("bad pin", 1e-07, ActivityMain.getPinValue(7, 1001, 120), 0);
        assertEquals("bad value", 1e-07, ActivityMain.getPinValue(7, 1001, 7), 0);
        assertEquals(main.getString(R.string.error_command_5), board.lastErrorMessage);
        // Server 8 is not in serversList, so it reads the marker too.
        assertEquals("no server", 1e-07, ActivityMain.getPinValue(8, 1001, 5), 0);
    }
}
