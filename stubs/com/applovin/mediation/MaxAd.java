// Stand-in for AppLovin MAX (applovin-sdk): a loaded ad.
package com.applovin.mediation;

/**
 * Empty here; the SDK's MaxAd has getters such as getAdUnitId.
 */
public interface MaxAd {}
