/*
 * Stand-in for the Tapjoy offer-wall SDK, which no registry serves (see Tapjoy.java).
 */
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);

    void onSpendCurrencyResponseFailure(String currencyName);
}
