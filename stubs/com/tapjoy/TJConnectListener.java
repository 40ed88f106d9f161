/*
 * Stand-in for the Tapjoy offer-wall SDK, which no registry serves (see Tapjoy.java).
 */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
