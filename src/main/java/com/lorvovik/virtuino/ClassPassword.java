/*
 * Holds one stored password with its ID, text, access level, type and status; the constructor sets
 * every field.
 */
package com.lorvovik.virtuino;

public class ClassPassword {
    public int ID=0;
    public String password="";
    public int level=1;
    public int type = 0;
    public int status=0;

    public ClassPassword(int ID_,String password_,int level_,int type_, int status_) {
        ID=ID_;
        password=password_;
        level=level_;
        type=type_;
        status=status_;
    }
}
