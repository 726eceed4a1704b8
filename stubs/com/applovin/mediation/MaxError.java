// Stand-in for AppLovin MAX (applovin-sdk): an SDK error.
package com.applovin.mediation;

/**
 * The SDK's MaxError also gives mediated-network details; here only code and message.
 */
public interface MaxError {
    int getCode();

    String getMessage();
}
