/*
 * A swipe-to-refresh layout that stops intercepting a gesture once it has moved sideways past the
 * system touch slop, so horizontally scrolling children keep that gesture. The x position is saved
 * on each down event and compared on each move, and every other case goes to the parent's pull
 * handling.
 */
package pkg.com.master.ae.safevpn.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class CustomSwipeToRefresh constructor(
    context: Context,
    attrs: AttributeSet?
) : SwipeRefreshLayout(context, attrs) {

    private var mPrevX: Float = 0.toFloat()
    /**
     * Distance in pixels, scaled for the display, that a touch may travel before it counts as a
     * drag.
     */
    private val mTouchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {

            MotionEvent.ACTION_DOWN -> mPrevX = ev.x

            MotionEvent.ACTION_MOVE -> {
                val eventX = ev.x
                // Only horizontal distance from the down point counts, e.g. down at x=100 and a
                // move to x=130 with slop 24 gives 30 > 24, so the parent does not intercept.
                val xDiff = Math.abs(eventX - mPrevX)

                // Let horizontal drags pass through to children
                if (xDiff > mTouchSlop) {
                    return false
                }
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

}
