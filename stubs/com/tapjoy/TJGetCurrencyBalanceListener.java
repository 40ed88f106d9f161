/*
 * Stand-in for the Tapjoy offer-wall SDK, which no registry serves (see Tapjoy.java).
 */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String currencyName);
}
