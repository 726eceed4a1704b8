/*
 * Routes each activity event to VmHomeActivity: start, service recreation and profile change only
 * refetch, a loaded profile also checks its candidate list, and Clash start and stop set
 * uiStore.isClashStop before refetching.
 */
package pkg.com.master.ae.safevpn.activity

import pkg.com.master.ae.safevpn.activity.VmBaseActivity.Event

internal class ActivityEventHandler(private val activity: VmHomeActivity) {

    suspend operator fun invoke(event: Event) {
        when (event) {
            Event.ActivityStart, Event.ServiceRecreated, Event.ProfileChanged -> activity.fetch()
            Event.ActivityOnResume -> activity.activityOnResume()
            Event.ProfileLoaded -> {
                activity.fetch()
                // Try the candidates with the lowest delay first
                if (activity.optimalList.isNotEmpty()) {
                    // Sorts the activity's own list in place, so later users see the new order; a
                    // single entry needs no sort.
                    if (activity.optimalList.size > 1) activity.optimalList.sortBy { it.delay }
                    activity.checkConnection(activity.optimalList)
                }
            }

            Event.ClashStart -> {
                activity.uiStore.isClashStop = false
                activity.fetch()
            }

            Event.ClashStop -> {
                activity.stopUrlTestTimedTask()
                activity.uiStore.isClashStop = true
                activity.fetch()
                // The disconnect rotation, countdown hiding and connection-time stop run only when
                // isChannelSelectedActivityResult is false.
                if (!activity.uiStore.isChannelSelectedActivityResult) {
                    activity.uiStore.isChannelSelectedActivityResult = false
                    activity.disconnectionRotate()
                    activity.showOrHideCountDownTimer(false)
                    activity.connectionTime(false)
                }
            }

            else -> Unit
        }
    }
}
