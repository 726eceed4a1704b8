/*
 * Picks an entry from a mutable copy of optimals and points the named Clash group's selector at
 * it; when none is returned, nothing is patched.
 */
package pkg.com.master.ae.safevpn.activity

import pkg.com.master.ae.safevpn.clash.util.withClash
import pkg.com.master.ae.safevpn.model.OptimalBean

suspend fun VmHomeActivity.findAndPatchOptimal(optimals: List<OptimalBean>, groupName: String) {
    findOptimalBeanWithMinDelay(optimals.toMutableList())?.run {
        withClash {
            patchSelector(
                groupName, name
            )
        }
    }
}
