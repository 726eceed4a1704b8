package com.zenredex.apex.ok.google.adlibrary.bean.constants

object AdTestId {
  /**
   * AdConfigLoader puts these AdMob IDs into layers in test mode. There is no MAX banner entry.
   */
  const val ADMOB_BANNER = "ca-app-pub-3940256099942544/6300978111"//admob banner type
  const val ADMOB_NATIVE = "ca-app-pub-3940256099942544/2247696110" //admob native type
  const val ADMOB_INST = "ca-app-pub-3940256099942544/1033173712"   //admob Inst type
  const val ADMOB_OPEN = "ca-app-pub-3940256099942544/3419835294"   //admob open type
  const val ADMOB_REWARDED =
      "ca-app-pub-3940256099942544/5224354917"                      //admob rewarded type

  /**
   * AdConfigLoader never substitutes these MAX values, so in remote test MAX layers keep their
   * configured IDs.
   */
  const val MAX_INST = "YOUR_MAX_INST_AD_UNIT_ID"    //max Inst type
  const val MAX_OPEN = "YOUR_MAX_OPEN_AD_UNIT_ID"    //max open type
  const val MAX_NATIVE = "YOUR_MAX_NATIVE_AD_UNIT_ID"  //max native type
  const val MAX_REWARDED = "YOUR_MAX_REWARDED_AD_UNIT_ID"//max rewarded type
}
