/*
 * Plain pair of strings, a location and a folder, set once.
 */
package com.lorvovik.virtuino;

public class ClassSettingsStorageLocation
{
public String location;
public String folder;
public ClassSettingsStorageLocation(String location_,String folder_)
{
	location=location_;
	folder=folder_;
}
}
