/*
 * Shows a spinning image that fades in when loading starts and fades out before it stops.
 * loading() starts the rotation, whose start listener makes the view visible and runs the fade-in.
 * stop() runs the fade-out, whose end listener hides the view and ends the rotation. The three
 * animators drive each other through these listeners.
 */
package pkg.com.master.ae.safevpn.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import androidx.appcompat.widget.AppCompatImageView
import pkg.com.master.ae.safevpn.R

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    val factor = 5

    /**
     * One cycle goes from 0 to 1800 degrees over 2000 ms, which is five turns. The ease-in-out
     * curve spans the whole five-turn cycle, so it speeds up and slows down once per cycle, not
     * once per turn.
     */
    val rotationAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 360f * factor).apply {
        interpolator = PathInterpolator(
            0.42f,
            0.0f,
            0.58f,
            1.0f
        )
        duration = 400L * factor
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            // The modulo keeps rotation between 0 and 360. For example, a value of 725 gives 5.
            rotation = (it.animatedValue as Float % 360f)
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                visibility = VISIBLE
                startAlphaAnimator.start()
            }

            // The rotation repeats forever, so this runs only when end() is called, for example
            // from stopAlphaAnimator's end listener.
            override fun onAnimationEnd(animation: Animator) {
                visibility = INVISIBLE
                startAlphaAnimator.end()
            }

            override fun onAnimationCancel(animation: Animator) {
                // No-op
            }

            override fun onAnimationRepeat(animation: Animator) {
                // No-op
            }
        })
    }

    val startAlphaAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        interpolator = LinearInterpolator()
        duration = 400L
        addUpdateListener {
            alpha = it.animatedValue as Float
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                alpha = 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                alpha = 1f
            }

            override fun onAnimationCancel(animation: Animator) {
                // No-op
            }

            override fun onAnimationRepeat(animation: Animator) {
                // No-op
            }
        })
    }

    val stopAlphaAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        interpolator = LinearInterpolator()
        duration = 400L
        addUpdateListener {
            alpha = it.animatedValue as Float
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                alpha = 1f
            }

            override fun onAnimationEnd(animation: Animator) {
                alpha = 0f
                visibility = INVISIBLE
                // Ending the rotation runs its end listener, which also ends the fade-in.
                rotationAnimator.end()
            }

            override fun onAnimationCancel(animation: Animator) {
                // No-op
            }

            override fun onAnimationRepeat(animation: Animator) {
                // No-op
            }
        })
    }


    init {
        // The view starts hidden at full alpha, so nothing shows until loading().
        visibility = INVISIBLE
        alpha = 1f
        setImageResource(R.drawable.ic_btn_home_connect_loading_1)
    }

    fun loading() {
        rotationAnimator.start()
    }

    fun stop() {
        stopAlphaAnimator.start()
    }
}
