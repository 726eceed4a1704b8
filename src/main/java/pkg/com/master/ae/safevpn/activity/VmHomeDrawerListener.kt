/*
 * Drawer listener that reacts only to opening, by marking the drawer view clickable. All other
 * drawer events are ignored.
 */
package pkg.com.master.ae.safevpn.activity

import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

class VmHomeDrawerListener : DrawerLayout.DrawerListener {
    override fun onDrawerStateChanged(newState: Int) {}
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    override fun onDrawerOpened(drawerView: View) {
        // A clickable open drawer consumes taps instead of passing them to views behind it.
        drawerView.isClickable = true
    }

    /**
     * The clickable flag is not reset when the drawer closes.
     */
    override fun onDrawerClosed(drawerView: View) {}
}
