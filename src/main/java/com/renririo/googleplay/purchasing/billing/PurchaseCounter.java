/*
 * Holds one public, mutable int counter that starts at zero.
 */
package com.renririo.googleplay.purchasing.billing;

public final class PurchaseCounter {
    public int count = 0;
}
