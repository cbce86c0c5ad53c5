/*
 * Declares an empty public class with no fields or methods.
 */
package com.obrevio.tools;

public class IAPObserver {
}
