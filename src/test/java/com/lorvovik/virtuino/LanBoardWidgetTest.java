package com.lorvovik.virtuino;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;

import standin.Board;
import standin.LanBoard;

/**
 * The widget jobs: a LAN board stand-in (protocol 0) as the project's first server, and the user's
 * ways through the settings dialogs and the widgets (list fields, check boxes, what a widget shows).
 */
public abstract class LanBoardWidgetTest extends AppTest {
    protected final Board board = new Board("");
    private final LanBoard lan = new LanBoard(board);
    protected int server;

    @Before
    public void startBoard() throws Exception {
        lan.start(0, 0);
    }

    @After
    public void stopBoard() {
        ActivityMain.disconnect();
        lan.stop();
    }

    /** Starts the app with the board as an enabled server record, polled every 0.2 s. */
    protected void startAppWithBoard() {
        startApp();
        server = (int) ActivityMain.controller.insertServer(new ClassServer(-1, ActivityServers.SERVER_TYPE_WEB, "127.0.0.1",
                lan.httpPort(), "", "Board", ClassArduinoBoardSettings.BOARD_UNO, 15000, 1, "", "", 0.2, 0, "", 80,
                ClassArduinoBoardSettings.BOARD_NONE, -1, -1, 1, 2, 0, 1, 0, 0, 1, ClassServer.PROTOCOL_VIRTUINO_LIBRARY, -1));
    }

    /** Leaves edit mode and connects through the main menu. */
    protected void connect() throws InterruptedException {
        if (ActivityMain.editMode) menu(ActivityMain.MENU_EDIT_MODE);
        menu(ActivityMain.MENU_CONNECT);
    }

    /** What the board holds under that frame key, e.g. "V05" gives its value "12.5". */
    protected String boardValue(String key) {
        String reply = board.process("!" + key + "=?$", true);
        return reply.substring(5, reply.length() - 1);
    }

    /** Lets the app talk to the board until the board holds that value (at most 6 s): what it holds then. */
    protected String awaitBoard(String key, String value) throws InterruptedException {
        await(() -> boardValue(key).equals(value), 6000, 200);
        return boardValue(key);
    }

    /** Lets the app poll the board until the view draws that text (at most 6 s): what it draws then. */
    protected static String awaitShown(View view, String text) throws InterruptedException {
        await(() -> shown(view).equals(text), 6000, 200);
        return shown(view);
    }

    /** In a settings dialog: taps the list field and picks the entry at that position. */
    protected static void choose(Dialog settings, int viewID, int position) {
        click(settings, viewID);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), position);
    }

    protected static void check(Dialog dialog, int viewID) {
        ((CheckBox) dialog.findViewById(viewID)).setChecked(true);
    }

    /** The bitmaps the view draws, in order. */
    protected static ArrayList<Bitmap> images(View view) {
        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bitmaps.add(bitmap);
            }
        });
        return bitmaps;
    }
}
