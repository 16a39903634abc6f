/*
 * Holds three int icon values for one list item, stored unchanged by the constructor.
 */
package com.lorvovik.virtuino;

// -------------------------------- ClassTwoIconsListItem ----------------------------------

public class ClassTwoIconsListItem {
    int icon1;
    int icon2;
    int icon3;

    public ClassTwoIconsListItem(int icon1_, int icon2_, int icon3_){
        icon1=icon1_;
        icon2=icon2_;
        icon3=icon3_;
    }
}
