/*
 * Describes one I/O type: its code, two description strings, a sample icon, a gift count and
 * version info, all set by the constructor. The -1 default of type is always overwritten there.
 */
package com.lorvovik.virtuino;

//--------------------------------------------------- Class_IO_type ----------------------------------------------------------------------
public class Class_IO_type {
    public int type=-1;
    public String description;
    public int giftCount;
    public int icon_sample;
    public String description2;
    int versionInfo=0;
    public Class_IO_type(int type_, String description_, int icon_sample_, String description2_, int giftCount_, int version_){
        type=type_;
        description=description_;
        icon_sample=icon_sample_;
        description2=description2_;
        giftCount=giftCount_;
        versionInfo=version_;
    }
}
