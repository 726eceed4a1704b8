/*
 * Each constant is a Comparator of AppInfo that delegates to an ascending comparison of one field.
 */
package pkg.com.master.ae.safevpn.model

import java.util.Comparator

enum class AppInfoSort(comparator: Comparator<AppInfo>) : Comparator<AppInfo> by comparator {
    Label(compareBy { it.label }),
    PackageName(compareBy { it.packageName }),
    InstallTime(compareBy { it.installTime }),
    UpdateTime(compareBy { it.updateDate });
}
