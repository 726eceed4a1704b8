/*
 * Writes log text to standard output or standard error while LogCfg.ENABLE is true. error prefixes
 * the message with the process id and the caller's file, line and method, taken from
 * getFileLineMethod.
 */
package com.zenredex.apex.ok.google.adlibrary.utils.log

import android.os.Process

object LogUtil {

    fun d(msg: String?) {
        if (LogCfg.ENABLE) {
            println(msg)
        }
    }

    fun d(tag: String?, msg: String?) {
        if (LogCfg.ENABLE) {
        }
    }

    fun error(e: Exception?) {
        if (LogCfg.ENABLE) {
            if (e != null) {
                // Index 2 names the caller of error: frame 0 is getFileLineMethod and frame 1 is
                // error itself.
                e(
                    "LOLAds-error",
                    getFileLineMethod(2) + e.message
                )
            } else {
                e("LOLAds-error", "error is null")
            }
        }
    }

    fun e(msg: String?) {
        if (LogCfg.ENABLE) {
            System.err.println(msg)
        }
    }

    fun e(tag: String?, msg: String) {
        if (LogCfg.ENABLE) {
            StringBuilder().append("error: ").append(msg)
        }
    }

    fun e(tag: String?, e: Exception?) {
        if (LogCfg.ENABLE && e != null) {
            val msg = if (e.message != null) e.message else e.toString()
            StringBuilder().append("error: ").append(msg)
        }
    }

    /**
     * 根据堆栈层级返回文件名、行数、函数名等信息
     *
     * @param stackIndex 0当前栈顶信息  1当前的调用者信息  2调用者上一层
     */
    fun getFileLineMethod(stackIndex: Int): String {
        // The exception is created here so that frame 0 of its trace is always this method.
        val traceElements = Exception().stackTrace
        // A negative index, or one at or beyond the stack depth, throws
        // ArrayIndexOutOfBoundsException.
        val traceElement = traceElements[stackIndex]

        return StringBuffer()
            .append("[")
            .append(traceElement.fileName)
            .append(" | ").append(traceElement.lineNumber).append(" | ")
            .append(traceElement.methodName)
            .append("]")
            .let {
                // With pid 1234 the result looks like "1234[Foo.kt | 42 | bar] ". The trailing
                // space separates it from the message appended after it.
                return "${Process.myPid()}$it "
            }
    }
}
