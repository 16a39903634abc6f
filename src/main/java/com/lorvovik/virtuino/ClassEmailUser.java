/*
 * Holds one email contact: ID, name, address and two int values, receive and send, all set by the
 * constructor.
 */
package com.lorvovik.virtuino;

public class ClassEmailUser {
    int ID;
    String name, email;
    int receive,send;

   public ClassEmailUser(int ID_,String name_, String email_,int receive_,int send_) {
        this.ID=ID_;
        this.name=name_;
        this.email=email_;
        this.receive=receive_;
        this.send=send_;
    }

}
