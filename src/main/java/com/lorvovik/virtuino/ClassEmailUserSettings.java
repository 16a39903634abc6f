/*
 * Holds email account, password and theme strings; each defaults to an empty string, but the
 * constructor overwrites all three.
 */
package com.lorvovik.virtuino;

public class ClassEmailUserSettings {
 public String emailAccount="", emailPassword="",emailTheme="";

    public ClassEmailUserSettings(String emailAccount_, String emailPassword_,  String emailTheme_) {
        this.emailAccount = emailAccount_;
        this.emailPassword = emailPassword_;
        this.emailTheme=emailTheme_;
    }


}
