/*
 * A text view that draws its text with a left-to-right gradient between two colors taken from XML
 * attributes. The colors are read once at construction, and each size change to a nonzero width
 * builds a gradient spanning that width and sets it as the view's own paint shader.
 */
package pkg.com.master.ae.safevpn.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorInt
import pkg.com.master.ae.safevpn.R

@SuppressLint("AppCompatCustomView")
class GradientTextView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    private var mPaint: TextPaint? = null
    private var mLinearGradient: LinearGradient? = null
    private var mTextMatrix: Matrix? = null
    private var mMeasureWidth: Int = 0
    @ColorInt
    private var mStartColor = Color.parseColor("#333333")
    @ColorInt
    private var mEndColor = Color.parseColor("#333333")

    init {
        attrs?.let {
            val arr = getContext().obtainStyledAttributes(it, R.styleable.GradientTextView)
            mStartColor = arr.getColor(R.styleable.GradientTextView_startColor, mStartColor)
            mEndColor = arr.getColor(R.styleable.GradientTextView_endColor, mEndColor)
            // The typed array must be recycled once the colors are read from it.
            arr.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mMeasureWidth = measuredWidth
        // A zero width leaves any earlier shader in place.
        if (mMeasureWidth != 0) {
            mPaint = paint
            // The gradient spans x=0 to the measured width, e.g. width 200 gives the start color
            // at 0, an even mix at 100 and the end color at 200, and CLAMP holds the end colors
            // beyond that range.
            mLinearGradient = LinearGradient(0f, 0f, mMeasureWidth.toFloat(), 0f,
                intArrayOf(mStartColor, mEndColor), null, Shader.TileMode.CLAMP);
            mPaint?.shader = mLinearGradient
            mTextMatrix = Matrix()
        }
    }
}
