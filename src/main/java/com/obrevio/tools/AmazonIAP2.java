/*
 * Declares an empty public class that has no fields or methods.
 */
package com.obrevio.tools;

public class AmazonIAP2 {
}
