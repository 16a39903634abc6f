/*
 * A Board with password "pw" is served by LanBoard on two system-chosen ports, one HTTP and one
 * raw TCP. A server record is created for each through the servers form, with the protocol spinner
 * set to position 0 or 1. A display on the HTTP server must show the board's V5, and a switch on
 * the TCP server must set the board's V7 to 1. The HTTP server's port is then changed to one that
 * is closed. After three failed tries, its error log mentions "Error".
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;

import standin.Board;
import standin.LanBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A board on the LAN over HTTP (protocol 0) and raw TCP (protocol 100). */
public class LanBoardTest extends ServerJobTest {
    private final Board board = new Board("pw");
    private final LanBoard lan = new LanBoard(board);

    @After
    public void stopBoard() {
        lan.stop();
    }

    @Test
    public void aDisplayShowsTheBoardsValueAButtonWritesAndANoAnswerFillsTheErrorLog() throws Exception {
        lan.start(0, 0);
        int closedPort;
        // The socket is opened on a free port and closed at once, leaving a port number with no
        // listener.
        try (ServerSocket gone = new ServerSocket(0)) {
            closedPort = gone.getLocalPort();
        }
        startApp();
        openServers();
        int http = lanServer("Http board", lan.httpPort(), 0);
        int tcp = lanServer("Tcp board", lan.tcpPort(), 1);
        click(servers, R.id.IV_back);

        // Frames passed to process need the "pw" prefix. A query such as "pw!V07=?$" returns the
        // board's reply, for example "!V07=1$".
        board.process("pw!V05=23.5$", true);
        CustomView_base display = display(http, 1001, 5);
        CustomView_base button = switchButton(tcp, 1001, 7);
        menu(ActivityMain.MENU_EDIT_MODE);

        menu(ActivityMain.MENU_CONNECT);
        // Both saved servers are loaded into serversList when connecting.
        assertEquals(2, ActivityMain.serversList.size());
        until("the display shows the board's V5", () -> shown(display).equals("23.5"));
        press(button, 50);
        until("the board got the switch's V7", () -> board.process("pw!V07=?$", true).equals("!V07=1$"));

        // the user mistypes the HTTP board's port: no answer, and after three tries the error log tells
        openServers();
        tapItem((ListView) servers.findViewById(R.id.LV_servers), 0);
        type(latestDialog(), R.id.ET_port, "" + closedPort);
        click(latestDialog(), R.id.IV_OK);
        until("three tries fail", () -> ActivityMain.getServerByID(http).errorStatus == 3);
        String log = errorLog(http);
        assertTrue(log, log.contains("Error"));
    }

    private int lanServer(String name, int port, int protocol) {
        Dialog form = newServerForm(ActivityServers.SERVER_TYPE_WEB, name);
        type(form, R.id.ET_ip, "127.0.0.1");
        type(form, R.id.ET_port, "" + port);
        type(form, R.id.ET_password, "pw");
        type(form, R.id.ET_refreshSec, "0.2");
        ((Spinner) form.findViewById(R.id.SP_protocol)).setSelection(protocol);
        return save(form);
    }
}
