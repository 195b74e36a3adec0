/*
 * Stand-in for the in-app billing helper's exception (see IabHelper).
 */
package com.android.vending.util;

public class IabException extends Exception {
}
