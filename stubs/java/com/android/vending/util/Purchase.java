/*
 * Stand-in for the in-app billing helper's purchase (see IabHelper): no item is ever bought here.
 */
package com.android.vending.util;

public class Purchase {
}
