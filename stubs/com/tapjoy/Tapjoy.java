/*
 * Stand-in for the Tapjoy offer-wall SDK, which no registry serves. It connects at once and has
 * no offer wall: the balance is 0 and nothing is ever earned. Only test code gives it points.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {

    private static final String CURRENCY = "points";

    private static int balance = 0;
    private static TJEarnedCurrencyListener earnedCurrencyListener;

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        listener.onConnectSuccess();
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (balance >= amount) {
            balance -= amount;
            listener.onSpendCurrencyResponse(CURRENCY, balance);
        } else {
            listener.onSpendCurrencyResponseFailure(CURRENCY);
        }
    }

    /**
     * There is no offer wall to show.
     */
    public static void showOffers() {
    }
}
