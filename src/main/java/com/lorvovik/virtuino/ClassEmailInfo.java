/*
 * Plain record of a message with its ID, a date stored as a long and an int status.
 */
package com.lorvovik.virtuino;

public class ClassEmailInfo {
public int ID=-1;
public String message="";
public long date=0;
public int status=0;

    public ClassEmailInfo(int ID_,String message_,long date_,int status_) {
        this.ID=ID_;
        this.message=message_;
        this.date=date_;
        this.status=status_;
    }
}
