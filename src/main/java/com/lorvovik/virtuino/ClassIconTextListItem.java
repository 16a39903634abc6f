package com.lorvovik.virtuino;

/**
 * One row of an icon and text menu. icon is a drawable resource id, id is the value the caller
 * switches on after a click.
 */
public class ClassIconTextListItem {
    public String text;
    public int icon;
    public int id;

    public ClassIconTextListItem(String text_, int icon_, int id_) {
        text = text_;
        icon = icon_;
        id = id_;
    }
}
