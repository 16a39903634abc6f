package com.lorvovik.virtuino;

import java.util.ArrayList;

/**
 * The info (read) commands a widget sends to one server.
 */
public class ClassInfoCommandListWithServerID {
    public int serverID = -1;
    public ArrayList<String> infoCommandList = new ArrayList<>();

    public ClassInfoCommandListWithServerID() {
    }
}
