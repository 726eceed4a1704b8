// Stand-in for AppLovin MAX (applovin-sdk): the configuration an initialised SDK reports.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {}
