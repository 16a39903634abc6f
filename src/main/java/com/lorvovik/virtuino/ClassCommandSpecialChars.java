/*
 * Holds three command marker strings for start, end and question, each set by the constructor.
 */
package com.lorvovik.virtuino;

public class ClassCommandSpecialChars {

    public String cmdStart="";
    public String cmdEnd="";
    public String cmdQuestion="";

    public ClassCommandSpecialChars(String cmdStart_,String cmdEnd_,String cmdQuestion_){
       cmdStart=cmdStart_;
       cmdEnd=cmdEnd_;
       cmdQuestion=cmdQuestion_;
    }


}
