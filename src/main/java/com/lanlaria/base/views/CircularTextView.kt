/*
 * A text view drawn over a filled circle with a ring that is solid or dashed, its colors and sizes
 * read from the CircularTextView styled attributes. onMeasure forces the view square and stores
 * half its width as radius. draw then uses that radius to place both circles before the text is
 * drawn on top. setBackgroundColor replaces the fill paint and setBorderColor recolors the ring,
 * and both invalidate the view.
 */
package com.lanlaria.base.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.lanlaria.base.R

open class CircularTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle){
    private var radius: Float = 0.toFloat()
    private var borderWidth = 5f

    private var backgroundPaint: Paint? = null
    private var borderPaint: Paint? = null

    init {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.CircularTextView, 0, 0)

        val backgroundColor: Int
        val borderColor: Int
        // This local only supplies the default to getDimension; the attribute value goes into the
        // field this.borderWidth, which the stroke and draw read.
        var borderWidth: Float

        borderWidth = 5f
        var dashGap: Float
        var dashWidth: Float
        dashGap = 0f
        dashWidth = 0f

        try {
            backgroundColor = a.getColor(R.styleable.CircularTextView_backgroundColor, Color.WHITE)
            borderColor = a.getColor(R.styleable.CircularTextView_borderColor, Color.LTGRAY)
            this.borderWidth = a.getDimension(R.styleable.CircularTextView_borderWidth, borderWidth)
            dashGap = a.getDimension(R.styleable.CircularTextView_dashGap, dashGap)
            dashWidth = a.getDimension(R.styleable.CircularTextView_dashWidth, dashWidth)
        } finally {
            a.recycle()
        }

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint!!.color = backgroundColor
        backgroundPaint!!.style = Paint.Style.FILL


        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint!!.color = borderColor
        borderPaint!!.style = Paint.Style.STROKE
        borderPaint!!.strokeWidth = this.borderWidth

        // Dashing needs both a positive gap and a positive width; if either is left at its default
        // of zero, the ring is solid.
        if (dashGap > 0 && dashWidth > 0) {
            borderPaint!!.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashGap), 0f)
        }
    }

    /**
     * super is not called, so only the circle's fill changes and the view's own background stays
     * as it was.
     */
    override fun setBackgroundColor(backgroundColor: Int) {
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint!!.color = backgroundColor
        backgroundPaint!!.style = Paint.Style.FILL
        invalidate()
    }

    fun setBorderColor(borderColor: Int) {
        borderPaint!!.color = borderColor
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        // The fill is inset by the full border width and the ring's centerline by half, so the
        // stroke's inner edge meets the fill; radius 50 and border 5 give a fill of radius 45 and
        // a ring centered at 47.5 that spans 45 to 50.
        canvas.drawCircle(radius, radius, radius - borderWidth, backgroundPaint!!)
        canvas.drawCircle(radius, radius, radius - borderWidth / 2, borderPaint!!)
        super.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth

        // radius is set only here, so draw depends on onMeasure having run; until then it is zero.
        radius = width / 2f

        setMeasuredDimension(width, width)
    }
}
