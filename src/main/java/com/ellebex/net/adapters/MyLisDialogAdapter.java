/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.ellebex.net.adapters;

public class MyLisDialogAdapter
{
}
