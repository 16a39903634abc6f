/*
 * Edits a board object in memory through two layers of dialogs, and writes it to the board file
 * only when the outer OK passes the name check. The pin dialog changes the shared board's pin list
 * directly and redraws the list view through loadPinsList, so list positions match pinsOfMapList
 * indexes. Saving chooses update or insert by ID, and a new board's code is computed from all
 * stored boards just before the insert. getBoard looks up a code by scanning every stored board.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Editor dialog of one user-defined board: name, info and its pins (number, name, info and the
 * PWM/analog/digital flags), stored in the separate board file of ClassDatabaseBoards.
 * Id scheme: a custom board is known everywhere else by its boardCode, which is what a server
 * record keeps as boardID (and boardV5_ID). Codes start at CUSTOM_BOARD_CODE_START, above every
 * built-in board id of ClassArduinoBoardSettings; a new board gets the highest stored code + 1.
 * The row ID of the board file stays internal to ClassDatabaseBoards.
 */
public class ClassSelectorPinMap {
    /**
     * Lower bound of custom board codes; the first custom board gets exactly this value.
     */
    public static final int CUSTOM_BOARD_CODE_START = 1000;

    /**
     * Kept so the pin dialogs, opened later, use the same context and resources.
     */
    Context context;
    Resources res;
    /**
     * The board being edited. A passed board is changed in place by pin edits, so its pin list
     * changes even if the editor is then left with back; name and info are set only on OK.
     */
    ClassPinMapOfBoard board;
    callbackInterface callBack;

    /**
     * board null opens an empty form for a new board. OK stores the board and calls onSelect;
     * back closes without storing.
     */
    public ClassSelectorPinMap(Context context_, ClassPinMapOfBoard board_, callbackInterface callback_) {
        context = context_;
        res = context.getResources();
        callBack = callback_;
        // A new ClassPinMapOfBoard has ID 0, which makes OK insert it rather than update it.
        board = board_ != null ? board_ : new ClassPinMapOfBoard();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pin_map);
        final EditText ET_name = (EditText) dialog.findViewById(R.id.ET_name);
        final EditText ET_info = (EditText) dialog.findViewById(R.id.ET_info);
        final ListView LV_pins = (ListView) dialog.findViewById(R.id.LV_pins);
        ET_name.setText(board.boardName);
        ET_info.setText(board.boardInfo);
        loadPinsList(LV_pins);

        LV_pins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pinsOfMapList directly; this holds because loadPinsList builds
                // one row per pin, in list order.
                showPinDialog(board.pinsOfMapList.get(position), LV_pins);
            }
        });

        ImageView IV_add = (ImageView) dialog.findViewById(R.id.IV_add);
        IV_add.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPinDialog(null, LV_pins);
            }
        });

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed and must not be empty. On failure the editor stays open with
                // all edits kept.
                String name = ET_name.getText().toString().trim();
                if (name.length() == 0) {
                    PublicVoids.showToast(context, res.getString(R.string.boards_no_name));
                    return;
                }
                board.boardName = name;
                // Info is stored untrimmed, unlike the name.
                board.boardInfo = ET_info.getText().toString();
                ClassDatabaseBoards boardsController = new ClassDatabaseBoards(context, ClassDatabaseBoards.databaseFilename);
                // An ID above 0 marks a board already in the file; its code is left as it was.
                if (board.ID > 0) boardsController.updateBoard(board);
                else {
                    // Example: stored codes 1000, 1003, 1001. 1000 is at or above 1000, so the
                    // code becomes 1001; 1003 is at or above 1001, so it becomes 1004; 1001 is
                    // below, so it stays 1004. In any order the result is one above the highest
                    // stored code, or 1000 when all stored codes are below it.
                    board.boardCode = CUSTOM_BOARD_CODE_START;
                    for (ClassPinMapOfBoard b : boardsController.getAllBoards(null))
                        if (b.boardCode >= board.boardCode) board.boardCode = b.boardCode + 1;
                    // The long insert result is narrowed to int and kept on the object, so later
                    // saves of this same object update the row instead of inserting it again.
                    board.ID = (int) boardsController.insertBoard(board);
                }
                dialog.dismiss();
                // The callback gets the same object, now carrying its ID and code.
                if (callBack != null) callBack.onSelect(board);
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void loadPinsList(ListView LV_pins) {
        ArrayList<String> rows = new ArrayList<>();
        for (ClassPinItem item : board.pinsOfMapList) {
            // Flags appear in the order D, A, PWM, each only when its field is 1. Example: pin 3,
            // name "LED", empty info, digital and PWM give "3  LED    D PWM".
            String flags = (item.isDigital == 1 ? " D" : "") + (item.isAnalog == 1 ? " A" : "") + (item.isPWM == 1 ? " PWM" : "");
            rows.add(item.pin + "  " + item.pinName + "  " + item.pinInfo + " " + flags);
        }
        // A new adapter is built each time, so the view is redrawn from the current list after
        // every pin edit or delete.
        LV_pins.setAdapter(new ListAdapterText(context, rows));
    }

    /**
     * One pin of the board; item null adds a new pin. The board is stored only by the editor's OK.
     */
    private void showPinDialog(final ClassPinItem item, final ListView LV_pins) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pin_map_pin);
        final EditText ET_pin = (EditText) dialog.findViewById(R.id.ET_pin);
        final EditText ET_pinName = (EditText) dialog.findViewById(R.id.ET_pinName);
        final EditText ET_pinInfo = (EditText) dialog.findViewById(R.id.ET_pinInfo);
        final CheckBox CB_digital = (CheckBox) dialog.findViewById(R.id.CB_digital);
        final CheckBox CB_analog = (CheckBox) dialog.findViewById(R.id.CB_analog);
        final CheckBox CB_pwm = (CheckBox) dialog.findViewById(R.id.CB_pwm);
        // For a new pin the fields keep their layout defaults.
        if (item != null) {
            ET_pin.setText("" + item.pin);
            ET_pinName.setText(item.pinName);
            ET_pinInfo.setText(item.pinInfo);
            CB_digital.setChecked(item.isDigital == 1);
            CB_analog.setChecked(item.isAnalog == 1);
            CB_pwm.setChecked(item.isPWM == 1);
        }

        ImageView IV_delete = (ImageView) dialog.findViewById(R.id.IV_delete);
        // Hidden for a new pin, so delete only runs for a pin that is already in the list.
        if (item == null) IV_delete.setVisibility(View.GONE);
        IV_delete.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClassPinItem does not override equals, so the exact object is removed. The
                // change is in memory only until the editor's OK.
                board.pinsOfMapList.remove(item);
                loadPinsList(LV_pins);
                dialog.dismiss();
            }
        });

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassPinItem pinItem = item != null ? item : new ClassPinItem();
                // The pin's current number is passed as the fallback value for the text read.
                pinItem.pin = PublicVoids.getIntFromEditText(ET_pin, pinItem.pin);
                pinItem.pinName = ET_pinName.getText().toString().trim();
                pinItem.pinInfo = ET_pinInfo.getText().toString().trim();
                pinItem.isDigital = CB_digital.isChecked() ? 1 : 0;
                pinItem.isAnalog = CB_analog.isChecked() ? 1 : 0;
                pinItem.isPWM = CB_pwm.isChecked() ? 1 : 0;
                // An existing pin is changed in place and is already in the list; only a new pin
                // is appended, at the end.
                if (item == null) board.pinsOfMapList.add(pinItem);
                loadPinsList(LV_pins);
                dialog.dismiss();
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The stored custom board with that code, null when there is none.
     */
    public static ClassPinMapOfBoard getBoard(Context context, int boardCode) {
        // Opens the board file and scans every board; the first board with a matching code is
        // returned.
        for (ClassPinMapOfBoard board : new ClassDatabaseBoards(context, ClassDatabaseBoards.databaseFilename).getAllBoards(null))
            if (board.boardCode == boardCode) return board;
        return null;
    }

    public interface callbackInterface {
        void onSelect(ClassPinMapOfBoard board);
    }

    /**
     * One pin of a board map. The is* fields are 0 or 1.
     */
    public static class ClassPinItem {
        public int pin = 0;
        public String pinName = "";
        public String pinInfo = "";
        public int isPWM = 0;
        public int isAnalog = 0;
        public int isDigital = 0;

        public ClassPinItem() {
        }
    }

    /**
     * One user-defined board. pinsOfMapList is never null after construction.
     */
    public static class ClassPinMapOfBoard {
        /**
         * 0 means not yet stored; the editor's OK sets it from the insert result.
         */
        public int ID = 0;
        /**
         * Stays 0 until the editor assigns a code on the first save.
         */
        public int boardCode = 0;
        public String boardName = "";
        public String boardInfo = "";
        public ArrayList<ClassPinItem> pinsOfMapList = new ArrayList<>();

        public ClassPinMapOfBoard() {
        }
    }
}
