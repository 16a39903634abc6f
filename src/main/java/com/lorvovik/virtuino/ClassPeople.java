/*
 * Holds one contact: ID, name, phone number and three int flags for receiving, sending and
 * receiving calls, each starting at 0.
 */
package com.lorvovik.virtuino;

public class ClassPeople {
    int ID;
    String name="";
    String number="";
    int receive=0; //initial value
    int send=0;//initial value
    int receiveCalls=0;//initial value


    public ClassPeople(int ID_, String name_,String number_,int receive_, int send_, int receiveCalls_) {
    ID=ID_;
    name=name_;
    number=number_;
    receive=receive_;
    send=send_;
    receiveCalls=receiveCalls_;
    }
}
