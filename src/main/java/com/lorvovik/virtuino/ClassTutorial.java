/*
 * Plain record of a tutorial entry: a type code, name, url and comment, each stored as passed in.
 */
package com.lorvovik.virtuino;

//----------------------- ClassTutorial ----------------------------------------------
public class ClassTutorial {
   int type;
   String name;
    String url;
    String comment;
    public ClassTutorial(int type_, String name_, String url_, String comment_) {
        type=type_;
        name=name_;
        url=url_;
        comment=comment_;
    }
}
