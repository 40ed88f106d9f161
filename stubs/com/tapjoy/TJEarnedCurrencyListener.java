/*
 * Stand-in for the Tapjoy offer-wall SDK, which no registry serves (see Tapjoy.java).
 */
package com.tapjoy;

public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
