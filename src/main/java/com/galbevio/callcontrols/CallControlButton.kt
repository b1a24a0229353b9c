/*
 * Draws an ImageButton through an offscreen bitmap that shows either a chevron sliding repeatedly
 * in the arrow direction or, while the user drags, a filled circle around the centre. onLayout
 * sizes the bitmap and starts the arrow animator. A background timer posts invalidate to the main
 * thread so that each animated value gets painted. Drag distance sets the circle radius, and a
 * click fires once the radius reaches half the width.
 */
package com.galbevio.callcontrols

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import java.util.Timer
import java.util.TimerTask
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

class CallControlButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageButton(context, attrs, defStyleAttr) {

    /**
     * Runs on every assignment, even of the same value. True restarts the arrow and installs a
     * fresh touch handler. False cancels the arrow, which also ends its restart loop, and removes
     * touch handling.
     */
    private val enabledAnimationsDelegate: ReadWriteProperty<Any?, Boolean> =
        Delegates.observable(true) { _, _, newValue ->
            when {
                newValue -> {
                    startArrowAnimation()
                    setOnTouchListener(TouchHandler())
                }
                else -> {
                    arrowAnimator?.cancel()
                    setOnTouchListener(null)
                }
            }
        }
    var enabledAnimations: Boolean by enabledAnimationsDelegate

    /**
     * Timer callbacks run on a background thread, so redraw requests go through this main-looper
     * handler.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val ripplePaint: Paint
    private var arrowOffset = 0f
    private var ripplePressed = false
    /**
     * Radius of the ripple circle; any value above zero makes onDraw show the circle instead of
     * the arrow.
     */
    private var pressRadius = 0f
    private var arrowDrawable : Drawable? = null
    private var buffer: Bitmap? = null
    private var bufferCanvas: Canvas? = null
    private var arrowAnimator: ValueAnimator? = null
    /**
     * Set on cancel so that the end callback, which also fires after a cancel, does not restart
     * the loop.
     */
    private var arrowCancelled = false
    private var redrawTimer: Timer? = null
    private var direction = 1

    init {
        val values = context.obtainStyledAttributes(attrs, R.styleable.CallControlsView, defStyleAttr, 0)
        val color = values.getColor(R.styleable.CallControlsView_backgroundColor, Color.RED)
        val directionStr = values.getString(R.styleable.CallControlsView_arrowDirection)
        values.recycle()

        ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        // Only the exact string "left" points the arrow left; a missing attribute or any other
        // value gives +1.
        direction = when (directionStr) {
            "left" -> -1
            else -> +1
        }

        val theme = ContextThemeWrapper(context, defStyleAttr).theme
        arrowDrawable = ResourcesCompat.getDrawable(context.resources, when {
            direction > 0 -> R.drawable.ic_chevron_right
            else -> R.drawable.ic_chevron_left
        }, theme)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }

        setOnTouchListener(TouchHandler())
        // Redraws the view roughly every 15 ms so running animations stay visible
        redrawTimer = Timer().apply { scheduleAtFixedRate(RedrawTask(), 0, 15) }

        // At construction the width is still 0, so no animator is created here; it is built on the
        // first layout with a positive size.
        startArrowAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        if (enabledAnimations) {
            // Clear the offscreen buffer before drawing the next frame into it
            bufferCanvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), clearPaint)
            when {
                pressRadius > 0 -> bufferCanvas?.drawCircle(width / 2.0f, height / 2.0f, pressRadius, ripplePaint)
                else -> {
                    bufferCanvas?.save()
                    bufferCanvas?.translate(arrowOffset, height / 2.0f - arrowDrawable!!.intrinsicHeight / 2.0f)
                    arrowDrawable?.draw(bufferCanvas)
                    bufferCanvas?.restore()
                }
            }
            // ImageButton paints its background and image over the buffer content, then the
            // finished frame is copied onto the real canvas in one step.
            super.onDraw(bufferCanvas)
            canvas.drawBitmap(buffer, 0f, 0f, null)
        } else {
            super.onDraw(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        when {
            // Buffers are rebuilt only when the bounds change, so a relayout at the same size
            // keeps the current bitmap.
            changed -> resizeBuffers(right - left, bottom - top)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init already started a timer, so this only recreates one after a detach.
        if (redrawTimer == null) {
            redrawTimer = Timer().apply { scheduleAtFixedRate(RedrawTask(), 0, 15) }
        }
    }

    override fun onDetachedFromWindow() {
        redrawTimer?.cancel()
        redrawTimer = null
        super.onDetachedFromWindow()
    }

    private fun resizeBuffers(w: Int, h: Int) {
        if (w > 0 && h > 0) {
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bufferCanvas = Canvas(buffer)

            arrowAnimator?.cancel()
            startArrowAnimation()
        }
    }

    private fun startArrowAnimation() {
        // The animator is created once; later calls only clear the cancel flag and restart it. For
        // example, with width 200 and a 24 px chevron, a rightward pass runs from 150 to 176 and a
        // leftward pass from 26 to 0. Each pass takes 800 ms and repeats after a 400 ms delay.
        if (arrowAnimator == null && width > 0) {
            arrowAnimator = when {
                direction > 0 -> ValueAnimator.ofFloat(
                    width * 3 / 4.0f,
                    width.toFloat() - arrowDrawable!!.intrinsicWidth
                )
                else -> ValueAnimator.ofFloat(width / 4.0f - arrowDrawable!!.intrinsicWidth, 0.0f)
            }.apply {
                duration = 800
                addUpdateListener { arrowOffset = animatedValue as Float }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator?) {
                        arrowCancelled = true
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        if (arrowCancelled) return
                        startDelay = 400
                        start()
                    }
                })
            }
        }
        arrowCancelled = false
        arrowAnimator?.start()
    }

    private fun releaseRipple() {
        // Clearing the flag makes move events ignored until the next ACTION_DOWN.
        ripplePressed = false
        val anim = ValueAnimator.ofFloat(pressRadius, 0f).apply {
            duration = 400
        }
        anim.start()
        anim.addUpdateListener {
            pressRadius = it.animatedValue as Float
        }
    }

    inner class TouchHandler : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> ripplePressed = true
                MotionEvent.ACTION_UP -> releaseRipple()
                MotionEvent.ACTION_MOVE -> when {
                    ripplePressed -> {
                        val center = PointF(view.width / 2.0f, view.height / 2.0f)
                        val pos = PointF(motionEvent.x, motionEvent.y)
                        // The radius is the finger's distance from the centre. In a 100 px wide
                        // view centred at (50, 50), a finger at (90, 80) gives sqrt(1600 + 900) =
                        // 50, which reaches half the width and fires the click.
                        pressRadius = pos.distance(center)
                        when {
                            pressRadius >= view.width / 2.0f -> {
                                pressRadius = view.width / 2.0f
                                performClick()
                                releaseRipple()
                            }
                        }
                    }
                }
            }
            // Returning true consumes each event, so clicks come only from performClick above.
            return true
        }
    }

    inner class RedrawTask : TimerTask() {
        override fun run() {
            uiHandler.post(object : Runnable {
                override fun run() {
                    invalidate()
                }
            })
        }
    }
}
