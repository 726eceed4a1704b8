// Stand-in for AppLovin MAX (applovin-sdk): a reward granted by a rewarded ad.
package com.applovin.mediation;

/**
 * Empty here; the SDK's MaxReward gives getLabel and getAmount.
 */
public interface MaxReward {}
