/*
 * Sound record of an ID, a description and raw bytes; the constructor leaves resourseID at 0.
 */
package com.lorvovik.virtuino;

public class ClassSound
{
    public int ID=-1;
    public int resourseID;
    public String description;
    public byte[] soundBytesArray;



    public ClassSound(int ID_,String description_,byte[] soundBytesArray_)
    {
        this.ID=ID_;
        this.description=description_;
        this.soundBytesArray=soundBytesArray_;
     }
}
