/*
 * Holds the switch that every LogUtil method except getFileLineMethod checks first.
 */
package com.zenredex.apex.ok.google.adlibrary.utils.log

/**
 * See [LogUtil].
 */
object LogCfg {

    var ENABLE = true
}
