/*
 * Holds one SMS system command: ID, an enable flag starting at 0, the command text and its
 * description.
 */
package com.lorvovik.virtuino;

public class ClassSMS_system {
    public int ID;
    public int enable = 0;
    public String command = "";
    public String description = "";

    public ClassSMS_system(int ID_, int enable_, String command_, String description_) {
        ID = ID_;
        enable = enable_;
        command = command_;
        description = description_;
    }
}
