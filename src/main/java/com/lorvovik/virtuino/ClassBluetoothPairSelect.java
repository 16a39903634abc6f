/*
 * Pairs a name string with a code string, both set by the constructor.
 */
package com.lorvovik.virtuino;

public class ClassBluetoothPairSelect {
    String name="";
    String code="";


    public ClassBluetoothPairSelect(String name_, String code_){
        this.name=name_;
        this.code=code_;
    }


}
