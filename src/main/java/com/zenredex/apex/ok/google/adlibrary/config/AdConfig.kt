/*
 * Holds one placement's ad settings: an ordered list of layers, each pairing an ad type with a
 * unit id, plus per-type maps for cover, click rates, auto close, after-click behavior and show
 * limits, and timing values. showLimits is keyed by AdType itself; the other maps are keyed by a
 * type string. Several helpers roll a fresh random number from 0 to 99 against a configured
 * percentage, so the same config can give different answers on each call. The config counts as
 * loaded only when it has at least one layer.
 */
package com.zenredex.apex.ok.google.adlibrary.config

import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.bean.constants.LogTags
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import java.util.LinkedHashMap
import java.util.Random

class AdConfig {

  var place: String? = null             //当前广告位
  /**
   * List order is priority order, and priorList and getLayer both expose it by index.
   */
  var layers: MutableList<AdLayer> = ArrayList() //广告层级优先级
  var blockConfigs: Map<String, BlockCover> = LinkedHashMap()//广告位黑色遮罩遮罩设置(k:broadType,v:BlockCover),broadType指对应广告类型为此配置
  /**
   * Each list needs at least five percentages, in the order icon, title, content, media, button.
   */
  var clickConfigs: Map<String, List<Int>> = LinkedHashMap()//广告位点击控频(k:broadType,v:rateList),rateList包含有其uiTemple指定的5个广告位置
  var closeConfigs: Map<String, AutoClose> = LinkedHashMap()//自动关闭控频(k:broadType,v:AutoClose)
  var afterClickConfigs: Map<String, AfterClick> = LinkedHashMap()//点击成功他的行为(k:broadType,v:action)
  /**
   * A type missing from this map gets AdLimitConfig.NO_LIMIT from getShowLimit.
   */
  var showLimits: Map<AdType, Int> = LinkedHashMap()//展示次数限制(k:adType,v:showLimit)
  var cycleInterval: Long = 0//同层轮询场景下，轮询加载及轮询拉起安全超时
  var timeoutMillis: Long = 15L * 1000 //默认超时时长15s
  var showIntervalEnable: Boolean = false  //广告间隔生效开关(在限频生效情况下，是否生效间隔控制本身)

  /**
   * Rebuilt as a new list on each read, so editing the result does not change layers.
   */
  val priorList: List<AdType>
    get() {
      val list: MutableList<AdType> = ArrayList()
      for (layer in layers) {
        list.add(layer.adType)
      }
      return list
    }


  fun getLayer(index: Int): AdLayer? {
    // Returns null once index reaches layers.size, for example index 3 with three layers.
    if (index < layers.size) {
      return layers[index]
    }
    return null
  }

  /**
   * adType广告类型被点击真实率随机是否可点击
   *
   * @return 各区域是否可点击，false表示不可点击
   * @param adType 广告类型
   */
  fun getClickableZone(adType: String?): ClickableZone {
    // All five zones start clickable, so a missing or short rate list leaves every zone clickable.
    val zone = ClickableZone()
    val rateList = ArrayList<Int>()
    val rateConfigList = clickConfigs[adType]
    if (rateConfigList != null) {
      // Entries beyond the fifth are ignored.
      if (rateConfigList.size >= 5) {
        for (i in 0..4) {
          // A zone is clickable when the roll is below its rate: rate 30 allows rolls 0 to 29,
          // about 30 percent; rate 0 never allows a click and 100 always does.
          val rand = Random().nextInt(100) //0~99
          val canClick = rand < rateConfigList[i]
          // The rolls are kept only for the log line below.
          rateList.add(rand)
          when (i) {
            0 -> zone.iconClickable = canClick
            1 -> zone.titleClickable = canClick
            2 -> zone.contentClickable = canClick
            3 -> zone.mediaClickable = canClick
            4 -> zone.buttonClickable = canClick
            else -> {}
          }
        }
      }
    }
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log(
        LogTags.AD_INNER,
        "config: rateConfigList:" + (rateConfigList?.toString() ?: "is null") +
            ", randowm: " + rateList + ", cick: " + zone.toString()
      )
    }
    return zone
  }

  /**
   * 获取getAfterClickConfigs中adType实际点击后的行为策略
   *
   * @return 点击后的行为，未配置时为KEEP
   * @param adType 广告类型
   */
  fun getAfterClick(adType: AdType): AfterClick {
    // The lookup uses the type's string form, and an absent key or a null value both fall back to
    // KEEP.
    if (afterClickConfigs.containsKey(adType.toString())) {
      val click = afterClickConfigs[adType.toString()]
      return click ?: AfterClick.KEEP
    }
    //默认不接管 - 延续现有逻辑
    return AfterClick.KEEP
  }

  /**
   * 获取adType广告在限频控制有效期内可以加载(展示)的最大值
   *
   * @param adType 广告类型
   */
  fun getShowLimit(adType: AdType?): Int {
    // The containsKey check separates a configured value from a missing type, which gets NO_LIMIT
    // (10000).
    return if (showLimits.containsKey(adType)) {
      showLimits[adType]!!
    } else AdLimitConfig.NO_LIMIT
  }

  /**
   * 广告配置是否成功加载
   */
  fun hasConfig(): Boolean {
    // An empty layer list means no config, even if the other maps are filled.
    return layers.isNotEmpty()
  }


  /**
   * One priority level: an ad type and the unit id to load for it.
   */
  class AdLayer {
    lateinit var adType: AdType  //广告类型
    lateinit var adId: String //广告ID

    constructor(adTypeStr: String, adId: String) {
      // The !! throws if AdType.get gives null, so an unknown type string fails at construction.
      adType = AdType.get(adTypeStr)!!
      this.adId = adId
    }

    constructor(adType: AdType, adId: String) {
      this.adType = adType
      this.adId = adId
    }

    override fun toString(): String {
      return "AdLayer{" +
          "adType=" + adType +
          ", adId='" + adId + '\'' +
          '}'
    }
  }

  class AutoClose {
    var delay = 0  //自动关闭时长
    var rate = 0   //关闭概率

    constructor(delay: Int, rate: Int) {
      this.delay = delay
      this.rate = rate
    }

    /**
     * True with probability rate/100: rate 40 closes on rolls 0 to 39.
     */
    fun needClose(): Boolean {
      val rand = Random().nextInt(100) //0~99
      return rand < rate
    }

    override fun toString(): String {
      return "AutoClose{" +
          "delay=" + delay +
          ", rate=" + rate +
          '}'
    }
  }

  class BlockCover {
    var delay = 0 //黑色遮罩拉起时长
    var rate = 0  //遮罩概率

    constructor(delay: Int, rate: Int) {
      this.delay = delay
      this.rate = rate
    }

    /**
     * Uses the same roll as AutoClose.needClose: rate 0 never covers and 100 always does.
     */
    fun needBlock(): Boolean {
      val rand = Random().nextInt(100) //0~99
      return rand < rate
    }

    override fun toString(): String {
      return "BlockCover{" +
          "delay=" + delay +
          ", rate=" + rate +
          '}'
    }
  }



  class ClickableZone {
    var iconClickable: Boolean = true
    var titleClickable: Boolean = true
    var contentClickable: Boolean = true
    var mediaClickable: Boolean = true
    var buttonClickable: Boolean = true

    override fun toString(): String {
      return "ClickableZone{" +
          "icon=" + iconClickable +
          ", title=" + titleClickable +
          ", content=" + contentClickable +
          ", media=" + mediaClickable +
          ", button=" + buttonClickable +
          '}'
    }
  }

  //adType被点击后的行为
  enum class AfterClick(var rawValue: String) {
    KEEP("keep"),     //跳转后不作任何处理
    NEXT("next"),     //跳转后尝试下一层
    COVER("cover"),   //点击后遮罩
    CLOSE("close"),   //点击后play时机直接关闭广告
    BACK_CLOSE("back_close");//客户端返回触发，点击后play时机直接关闭广告

    override fun toString(): String {
      return rawValue
    }

    companion object {
      /**
       * Filled once from every constant, keyed by its lowercase rawValue, so get ignores case:
       * "CLOSE" and "close" both give CLOSE, and an unknown string gives null.
       */
      var ENUM_MAP: MutableMap<String, AfterClick> = LinkedHashMap()

      init {
        for (afterClick in values()) {
          ENUM_MAP[afterClick.toString().lowercase()] = afterClick
        }
      }

      operator fun get(rawValue: String): AfterClick? {
        return ENUM_MAP[rawValue.lowercase()]
      }
    }
  }

  override fun toString(): String {
    return "AdConfig{" +
        "place='" + place + '\'' +
        ", layers=" + layers +
        ", blockConfigs=" + blockConfigs +
        ", clickConfigs=" + clickConfigs +
        ", closeConfigs=" + closeConfigs +
        ", afterClickConfigs=" + afterClickConfigs +
        ", showLimits=" + showLimits + '}' +
        ", cycleInterval=" + cycleInterval +
        ", timeoutMillis=" + timeoutMillis +
        ", showIntervalEnable=" + showIntervalEnable
  }

}
