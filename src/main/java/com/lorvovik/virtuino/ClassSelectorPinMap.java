package com.lorvovik.virtuino;

import java.util.ArrayList;

/**
 * Holder of the pin-map records of user-defined boards that ClassDatabaseBoards stores (one board:
 * code, name, info and its list of pins; the list is kept as JSON there).
 */
public class ClassSelectorPinMap {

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
        public int ID = 0;
        public int boardCode = 0;
        public String boardName = "";
        public String boardInfo = "";
        public ArrayList<ClassPinItem> pinsOfMapList = new ArrayList<>();

        public ClassPinMapOfBoard() {
        }
    }
}
