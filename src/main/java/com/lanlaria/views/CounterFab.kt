/*
 * Floating action button that paints a round count badge over its top-right corner. The
 * constructor sizes the badge once from the widest text, "99+", and picks its color from a styled
 * attribute or from the button's tint or background. setCount updates the text and, once the view
 * is laid out, runs an ObjectAnimator that writes scale through AnimationProperty; onDraw reads
 * scale to size both circle and text. The count survives recreation through SavedState.
 */
package com.lanlaria.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Parcel
import android.os.Parcelable
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.animation.OvershootInterpolator

import com.lanlaria.R

/**
 * A [FloatingActionButton] that draws a count badge in its top right corner.
 */
class CounterFab : FloatingActionButton {

    private var animator: ObjectAnimator? = null

    private val animationProperty = AnimationProperty()

    private val backgroundColor: Int
    private val textPaint: Paint
    private val circlePaint: Paint
    /**
     * Set only when no color attribute is given; it lays a translucent black disc over the badge
     * color.
     */
    private var overlayPaint: Paint? = null
    private val textHeight: Float
    private val textSize: Float
    private val badgeBounds: Rect
    private val fabBounds: Rect
    private val animDuration: Int
    /**
     * Badge size factor written by the animator, 0 for hidden and 1 for full size; the overshoot
     * interpolator briefly pushes it past 1.
     */
    private var scale: Float
    private var count: Int = 0
    private var countText: String? = null

    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {

        setUseCompatPadding(true)
        val resources = resources
        val density = resources.displayMetrics.density
        // Sizes are in dp scaled by density; at density 2 the text size 11 becomes 22 px and the
        // margin 2 becomes 4 px.
        textSize = COUNTER_TEXT_SIZE * density
        val margin = COUNTER_MARGIN * density
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime)
        scale = 1f

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.CounterFab, 0, 0)
        try {
            // Index 0 is the first CounterFab styleable attribute; 0 doubles as INVALID_COLOR, so
            // a fully transparent color from XML counts as unset.
            backgroundColor = attributes.getColor(0, 0)
        } finally {
            attributes.recycle()
        }

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            textSize = this@CounterFab.textSize
            textAlign = Paint.Align.CENTER
            typeface = Typeface.SANS_SERIF
        }

        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply { style = Paint.Style.FILL }

        if (backgroundColor != INVALID_COLOR) {
            circlePaint.color = backgroundColor
        } else {
            // The badge falls back to the tint's default color, then to a ColorDrawable
            // background's color, and otherwise keeps the Paint default.
            backgroundTintList?.let {
                circlePaint.color = it.defaultColor
            } ?: background.let {
                if (it is ColorDrawable) {
                    circlePaint.color = it.color
                }
            }

            overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                .apply {
                    style = Paint.Style.FILL
                    color = COLOR_SHADOW
                }
        }

        val textBounds = Rect()
        textPaint.getTextBounds(TEXT_99_PLUS, 0, TEXT_99_PLUS.length, textBounds)
        textHeight = textBounds.height().toFloat()

        // Half the larger of text width and height plus the margin; if "99+" measures 30 px wide
        // and 16 px high with a 4 px margin, width is 19 and the badge square is 38 px.
        val width =
            Math.max(textPaint.measureText(TEXT_99_PLUS), textHeight) / 2f +
                    margin

        val size = (width * 2).toInt()
        badgeBounds = Rect(0, 0, size, size)
        fabBounds = Rect()

        updateCountText()
    }

    fun getCount(): Int = count

    fun setCount(value: Int) {
        // Setting the current value does nothing; negative values are stored as 0.
        if (value == count) {
            return
        }
        count = if (value > 0) value else 0
        updateCountText()
        // Before layout the count changes without animation, and the badge draws at the current
        // scale.
        if (ViewCompat.isLaidOut(this)) {
            startAnimation()
        }
    }

    fun increment() {
        setCount(count + 1)
    }

    private fun isAnimating(): Boolean {
        return animator?.isRunning() == true
    }

    private fun updateCountText() {
        // Counts above 99 show "99+", so 150 shows "99+" and 42 shows "42".
        countText = if (count > BASE_COUNT) BASE_COUNT_TEXT else count.toString()
    }

    private fun startAnimation() {
        // Dropping to 0 shrinks the badge from 1 to 0; any other count grows it from 0 to 1, so a
        // change between two nonzero counts replays the pop-in.
        val start = if (count == 0) 1f else 0f
        val end = if (count == 0) 0f else 1f
        if (isAnimating()) {
            // Cancelling first keeps two animators from writing scale at once.
            animator?.cancel()
        }
        animator = ObjectAnimator.ofObject(this,
                animationProperty,
                null,
                start,
                end)
                .also {
                    it.interpolator = interpolator
                    it.duration = animDuration.toLong()
                    it.start()
                }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing also while animating keeps the shrink to zero visible.
        if (count > 0 || isAnimating()) {
            // When the content rect is unavailable, the badge keeps its previous position, which
            // at first is the view's top-left corner.
            if (getContentRect(fabBounds)) {
                badgeBounds.offsetTo(fabBounds.left + fabBounds.width() - badgeBounds.width(),
                    fabBounds.top)
            }
            // The circle radius is a third of the badge square and its center sits one radius in
            // from the right and top edges; a 38 px square gives a radius of about 12.7.
            val radius = badgeBounds.width() / 3f
            val cx = badgeBounds.right - radius
            val cy = badgeBounds.top + radius
            canvas.drawCircle(cx, cy, radius * scale, circlePaint)
            overlayPaint?.let {
                canvas.drawCircle(cx, cy, radius * scale, it)
            }
            textPaint.textSize = textSize * scale
            // The baseline is moved down by half the full-size text height to center the text
            // vertically on the circle.
            canvas.drawText(countText!!, cx, cy + textHeight / 2f, textPaint)
        }
    }

    public override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()).apply {
            count = this@CounterFab.count
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast expects the state produced by onSaveInstanceState.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        // Restoring goes through setCount, so a laid-out view replays the badge animation.
        setCount(savedState.count)
        requestLayout()
    }

    private class SavedState : View.BaseSavedState {

        var count: Int = 0

        internal constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(count)

        }

        override fun toString(): String {
            return (CounterFab::class.java!!.getSimpleName()
                    + "."
                    + SavedState::class.java!!.getSimpleName()
                    + "{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " count=" + count
                    + "}")
        }

        /**
         * Reads the fields in the same order writeToParcel writes them.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            count = `in`.readInt()
        }

        companion object {
            /**
             * Android unparcels saved state through this static CREATOR field.
             */
            @JvmField val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(`in`)
                }
            }
        }
    }

    // Animates the badge scale of this button.
    private inner class AnimationProperty
        /**
         * Lets the ObjectAnimator drive scale: set stores the value and posts a redraw for the
         * next frame. get returns a fixed 0 because the animator is always given both start and
         * end values.
         */
        internal constructor() :
            Property<CounterFab, Float>(java.lang.Float.TYPE, "animation") {
        override fun set(`object`: CounterFab, value: Float?) {
            scale = value!!
            this@CounterFab.postInvalidateOnAnimation()
        }

        override fun get(`object`: CounterFab): Float {
            return 0f
        }
    }

    companion object {

        private val TEXT_99_PLUS = "99+"
        private val COUNTER_MARGIN = 2
        private val COUNTER_TEXT_SIZE = 11
        private val BASE_COUNT = 99
        private val BASE_COUNT_TEXT = "99+"
        private val INVALID_COLOR = 0

        /**
         * Black at alpha 0x33, about 20% opacity.
         */
        private val COLOR_SHADOW = Color.parseColor("#33000000")
        /**
         * The interpolator is shared by all instances.
         */
        private val interpolator = OvershootInterpolator()
    }
}
