package pkg.com.master.ae.safevpn.activity

/**
 * Always passes 0 to jumpResult and suspends for as long as it does.
 */
private suspend fun jumpResultWithoutType(activity: VmHomeActivity) = activity.jumpResult(0)
