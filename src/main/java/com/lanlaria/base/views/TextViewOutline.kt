/*
 * Draws text twice to outline it. onDraw first strokes the glyphs with the outline color, width
 * and shadow, then fills them with the plain text color and no shadow. Outline settings come from
 * styled attributes or the public properties. The overridden setTextColor and setShadowLayer
 * record the plain color and shadow, while the draw passes call super so that switching paints
 * does not overwrite those records. setStyle applies a registered sticker style's typeface and
 * color.
 */
package com.lanlaria.base.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.lanlaria.base.R
import com.lanlaria.base.dialogs.AppResources

class TextViewOutline @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /** The size of the outline. */
    public var outlineSize : Int = 0

    /** The color of the outline. */
    public var outlineColor: Int = 0

    /**
     * The fill color restored for the plain pass, since applyOutline replaces the view's text
     * color with outlineColor.
     */
    private var originalTextColor: Int = 0

    private var shadowRadius: Float = 0f
    private var shadowDx: Float = 0f
    private var shadowDy: Float = 0f
    private var shadowColor: Int = 0

    init {
        setAttributes(attrs)
    }

    private fun setAttributes(attrs: AttributeSet?) {
        // set to default values
        outlineSize = 0
        outlineColor = 0
        // Captures whatever color is already set before the attributes are read; the setTextColor
        // override keeps it current afterwards.
        originalTextColor = currentTextColor

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.TextViewOutline)

            if (a.hasValue(R.styleable.TextViewOutline_outlineSize))
                outlineSize = a.getDimension(R.styleable.TextViewOutline_outlineSize, 0f).toInt()
            if (a.hasValue(R.styleable.TextViewOutline_outlineColor))
                outlineColor = a.getColor(R.styleable.TextViewOutline_outlineColor, 0)

            // The shadow fields are read only when at least one shadow attribute is present, and
            // any missing one then defaults to zero.
            if (a.hasValue(R.styleable.TextViewOutline_android_shadowRadius) || a.hasValue(R.styleable.TextViewOutline_android_shadowDx)
                    || a.hasValue(R.styleable.TextViewOutline_android_shadowDy) || a.hasValue(R.styleable.TextViewOutline_android_shadowColor)) {
                shadowRadius = a.getFloat(R.styleable.TextViewOutline_android_shadowRadius, 0F)
                shadowDx = a.getFloat(R.styleable.TextViewOutline_android_shadowDx, 0F)
                shadowDy = a.getFloat(R.styleable.TextViewOutline_android_shadowDy, 0F)
                shadowColor = a.getColor(R.styleable.TextViewOutline_android_shadowColor, 0)
            }

            a.recycle()
        }
    }

    private fun applyOutline() {
        val paint = getPaint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = outlineSize.toFloat()
        // Calls super so the outline color and shadow do not replace the recorded plain values.
        super.setTextColor(outlineColor)
        super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
    }

    private fun applyPlain() {
        val paint = getPaint()
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0F
        super.setTextColor(originalTextColor)
        super.setShadowLayer(0F, 0F, 0F, 0)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Leaves the paint in outline mode after measuring; onDraw sets the mode each pass needs.
        applyOutline()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        originalTextColor = color
    }

    override fun setShadowLayer(radius: Float, dx: Float, dy: Float, color: Int) {
        super.setShadowLayer(radius, dx, dy, color)
        shadowRadius = radius
        shadowDx = dx
        shadowDy = dy
        shadowColor = color
    }

    override fun onDraw(canvas: Canvas) {
        // draw the outline pass first, then the plain text over it
        applyOutline()
        super.onDraw(canvas)
        // Clearing the shadow here keeps it under the outline only, so it is not drawn again with
        // the fill.
        applyPlain()
        super.onDraw(canvas)
    }

    public fun setStyle(styleId: Int) {
        val style  = TextStickerRegistry.getStyles()[styleId]
        // An id missing from the registry leaves the view unchanged. Otherwise setTextColor goes
        // through the override, so originalTextColor takes the style's color.
        if (style != null) {
            setTypeface(AppResources.getInstance().getTypeface(style.font, getContext()))
            setTextColor(style.color)
        }
    }

    companion object
}
