/*
 * Pairs one bonded device before each test and wires a Board, through a BluetoothBoard, to the two
 * streams of that device's RFCOMM socket. Each test adds a Bluetooth server on the servers screen,
 * places a display and a switch, connects, and then exchange checks traffic both ways. It also
 * checks that after the board hangs up, the app's reader thread ends and is dropped. The tests
 * differ in when the device is picked: in the server form (confirmed mode, with a password), or on
 * connecting (mode 1, with none).
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import standin.BluetoothBoard;
import standin.Board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Bluetooth board, in confirmed mode (ClassServerBluetooth_new) and in mode 1 (ClassServerBluetoothMode1). */
public class BluetoothBoardTest extends ServerJobTest {
    /**
     * The tests expect this address to reach the server's address field once the user picks the
     * device from the list.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private ShadowBluetoothSocket socket;
    private Board board;
    private BluetoothBoard far;

    @Before
    public void pairTheBoard() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off, so the app must ask to switch it on before any device list opens;
        // the tests answer that dialog.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName("Board");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        // This is the standard serial port profile UUID; its shadow socket supplies the streams
        // the board is wired to.
        socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    @After
    public void stopBoard() {
        // Only set once startBoard ran; its thread is stopped after each test.
        if (far != null) far.stop();
    }

    @Test
    public void confirmedModeWithTheDevicePickedOnTheServersScreen() throws Exception {
        // The same password is typed into the form and then prefixed to the board's frames in
        // exchange.
        startBoard("1234");
        startApp();
        openServers();
        Dialog form = newServerForm(ActivityServers.SERVER_TYPE_BLUETOOTH, "");
        click(form, R.id.TV_selectDevice);
        click(latestDialog(), R.id.TV_NO); // the user first keeps Bluetooth off: no device list
        assertEquals("", ((EditText) form.findViewById(R.id.ET_ip)).getText().toString());
        click(form, R.id.TV_selectDevice);
        // After yes, the list holds the single bonded device at position 0.
        click(latestDialog(), R.id.TV_YES);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 0);
        assertEquals(ADDRESS, ((EditText) form.findViewById(R.id.ET_ip)).getText().toString());
        type(form, R.id.ET_password, "1234");
        type(form, R.id.ET_refreshSec, "0.2");
        int id = save(form);
        click(servers, R.id.IV_back);

        // The widgets are placed before connecting, and the app is left in run mode.
        CustomView_base[] widgets = widgets(id);
        menu(ActivityMain.MENU_CONNECT);
        exchange(id, widgets, "1234");
    }

    @Test
    public void modeOneAsksToSwitchOnAndPickTheDeviceWhenItConnects() throws Exception {
        startBoard("");
        startApp();
        openServers();
        Dialog form = newServerForm(ActivityServers.SERVER_TYPE_BLUETOOTH, "Mode 1 board");
        ((Spinner) form.findViewById(R.id.SP_connectionMode)).setSelection(1);
        type(form, R.id.ET_refreshSec, "0.2");
        int id = save(form);
        click(servers, R.id.IV_back);

        // no device stored and Bluetooth off: connecting asks to switch it on, then for the device
        CustomView_base[] widgets = widgets(id);
        menu(ActivityMain.MENU_CONNECT);
        click(latestDialog(), R.id.TV_YES);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 0);
        // The device picked while connecting is stored as the server's address.
        assertEquals(ADDRESS, ActivityMain.controller.getOneServer(id).ip);
        assertTrue(ActivityMain.getServerByID(id) instanceof ClassServerBluetoothMode1);
        exchange(id, widgets, "");
    }

    private void startBoard(String password) {
        board = new Board(password);
        // The board reads what the app writes through the sink and answers through the feeder.
        far = new BluetoothBoard(board, socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        far.start();
    }

    /** A display on V5 and a switch on V7 of the server; run mode. */
    private CustomView_base[] widgets(int id) {
        CustomView_base[] widgets = {display(id, 1001, 5), switchButton(id, 1001, 7)};
        menu(ActivityMain.MENU_EDIT_MODE);
        return widgets;
    }

    /** Connected: the display shows the board's V5, the switch writes V7; then the board hangs up and the app lets the dead link go. */
    private void exchange(int id, CustomView_base[] widgets, String password) throws Exception {
        socket.getInputStreamFeeder().write("5$xx!V09=1$".getBytes()); // the app joins the board's stream mid-frame
        // The board takes 23.5 for V5, and the display must show it once the app has asked for it.
        board.process(password + "!V05=23.5$", false);
        until("the display shows the board's V5", () -> shown(widgets[0]).equals("23.5"));
        // A 50 ms press on the switch must make the app write 1 to V7, which the board then
        // reports back.
        press(widgets[1], 50);
        until("the board got the switch's V7", () -> board.process(password + "!V07=?$", false).equals("!V07=1$"));
        // the end of the stream ends the app's reader (it used to spin on it for ever)
        Field field = ActivityMain.getServerByID(id).getClass().getDeclaredField("mConnectedThread");
        field.setAccessible(true);
        Thread reader = (Thread) field.get(ActivityMain.getServerByID(id));
        // Closing the feeder ends the app's input stream, and stopping the board ends its side as
        // well.
        socket.getInputStreamFeeder().close();
        far.stop();
        until("the reader ends", () -> !reader.isAlive());
        // The server is fetched once, so the check below watches the same object whose field
        // should change.
        ClassServer server = ActivityMain.getServerByID(id);
        until("the dead link is dropped, to connect anew", () -> {
            try {
                return field.get(server) != reader;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
