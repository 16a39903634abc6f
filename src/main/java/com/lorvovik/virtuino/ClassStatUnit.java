/*
 * Timestamped value; the constructor stores its ID argument in sID, leaving ID at -1.
 */
package com.lorvovik.virtuino;

public class ClassStatUnit {
public int ID=-1;
public long sID;
public double value;
public long date;
public ClassStatUnit(long ID_,double value_,long date_)
{
	this.sID=ID_;
	this.value=value_;
	this.date=date_;

}
}
