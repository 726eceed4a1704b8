/*
 * Patches the group's selector on the IO dispatcher, then, once that finishes, applies the named
 * proxy group on the main thread.
 */
package pkg.com.master.ae.safevpn.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pkg.com.master.ae.safevpn.model.OptimalBean

suspend fun VmHomeActivity.checkConnectionSteps(
    list: List<OptimalBean>,
    groupName: String,
    names: List<String>
) {
    withContext(Dispatchers.IO) {
        findAndPatchOptimal(list, groupName)
    }
    withContext(Dispatchers.Main) {
        applyProxyGroup(names)
    }
}
