package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.remote.IProfileManager

/**
 * Suspends until the profile manager answers, returning queryActive's result unchanged.
 */
private suspend fun VmHomeActivityLoadClash2(manager: IProfileManager) = manager.queryActive()
