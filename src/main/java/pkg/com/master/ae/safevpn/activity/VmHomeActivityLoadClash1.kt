package pkg.com.master.ae.safevpn.activity

/**
 * Suspending wrapper that calls loadClash on the given activity and returns its result.
 */
private suspend fun VmHomeActivityLoadClash1(activity: VmHomeActivity) = activity.loadClash()
