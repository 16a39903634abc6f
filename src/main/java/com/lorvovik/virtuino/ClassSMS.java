/*
 * Holds one SMS message: recipient, text, date, state, attempt count, status, linked io ID and
 * extra info.
 */
package com.lorvovik.virtuino;

public class ClassSMS {
    public ClassSMS(int ID_, String phoneNumber_, String smsText_, long date_, int state_, int attemts_, int status_, int ioID_, String info_) {
        ID = ID_;
        phoneNumber = phoneNumber_;
        smsText = smsText_;
        date = date_;
        state = state_;
        attemts = attemts_;
        status = status_;
        ioID = ioID_;
        info = info_;
    }

    /**
     * Field initialisers run before the constructor body, and the one constructor overwrites every
     * field, so these initial values do not remain after construction.
     */
    public int ID = -1;
    public String phoneNumber = "";
    public String smsText = "";
    public long date = 0;
    public int state = 0;
    public int attemts = 0;
    public int status = 0;
    public int ioID = -1;
    public String info = "";

}
