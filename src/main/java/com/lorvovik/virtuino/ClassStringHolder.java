/*
 * Mutable wrapper for one String, replaceable through a shared reference.
 */
package com.lorvovik.virtuino;

public class ClassStringHolder
{
public String value;

public ClassStringHolder(String _value)
{
value=_value;
}
}
