/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.EvdaDor.Pro;

public class FileBrowserRow 
{	
}
