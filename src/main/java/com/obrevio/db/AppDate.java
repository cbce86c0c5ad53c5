/*
 * Holds one global flag, off by default, shared through a static field.
 */
package com.obrevio.db;

public class AppDate {
    public static boolean isSpecial = false;
}
