/*
 * An immutable record of one app: package name, label, icon, install time and update time.
 */
package pkg.com.master.ae.safevpn.model

import android.graphics.drawable.Drawable

data class AppInfo(
    val packageName: String,
    val label: String,
    val icon: Drawable,
    val installTime: Long,
    val updateDate: Long
)
