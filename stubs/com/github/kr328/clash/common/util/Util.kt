// Stand-in for Clash for Android's common.util helpers: the application's package name and an
// explicit intent for a component class.
package com.github.kr328.clash.common.util

import android.content.Intent
import com.github.kr328.clash.common.Global
import kotlin.reflect.KClass

val packageName: String
    get() = Global.application.packageName

val <T : Any> KClass<T>.intent: Intent
    get() = Intent(Global.application, java)
