/*
 * ImageView that draws its image clipped to a circle, inside a background ring and a progress arc
 * that may be shaded by a sweep gradient. Attributes are read at construction into plain fields;
 * onSizeChanged turns them into bounds and paints, and onDraw depends on that having run because
 * it reads ringBounds and the paints. The image is first rendered into an offscreen bitmap, which
 * is then painted as a circle through a shader. Progress is set directly or animated by an
 * ObjectAnimator that calls setProgress, which clamps and redraws.
 */
package com.lanlaria.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.lanlaria.ViewIds.Styleable;

public class ProgressProfileView extends ImageView
{
	private static int animationDuration = 1200;
	private static int startDelay = 500;
	private static int fullCircleDegrees = 360;
	/**
	 * Arcs are drawn from minus this angle, so progress starts at the top of the circle and runs
	 * clockwise.
	 */
	private static int startAngle = 90;
	private static int defaultBackgroundColor = 0xaa83d0c9;
	private static int defaultProgressColor = 0xff009688;
	private float max = 100;
	private float progress = 0;
	private float currentProgress = 0;
	private float backgroundRingSize = 40;
	private float progressRingSize = backgroundRingSize;
	private boolean progressRingOutline = false;
	private int backgroundRingColor = defaultBackgroundColor;
	private int progressRingColor = defaultProgressColor;
	private Cap progressRingCorner = Cap.BUTT;
	private int[] progressGradient;
	private boolean joinGradient;
	private float gradientFactor;
	private Interpolator interpolator = new OvershootInterpolator();
	private int height = 0;
	private int width = 0;
	private int ringTop;
	private int ringBottom;
	private int ringLeft;
	private int ringRight;
	private float ringInset;
	private RectF ringBounds;
	private Paint progressPaint;
	private Paint backgroundPaint;
	private Paint imagePaint;
	private ObjectAnimator animator;
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private boolean outlinePaddingApplied = false;

	public ProgressProfileView(Context context)
	{
		// No attributes are read here, so every setting keeps its field default.
		super(context);
		this.initAnimator();
	}

	public ProgressProfileView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(attrs, 0, 0);
	}

	public ProgressProfileView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		readAttributes(attrs, defStyleAttr, 0);
	}

	@TargetApi(21)
	public ProgressProfileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(attrs, defStyleAttr, defStyleRes);
	}

	private void readAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		// The indices below are positions within Styleable.ProgressProfileView, and each default
		// is the field's current value.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleable.ProgressProfileView, defStyleAttr, defStyleRes);

		setMax(attributes.getFloat(4, max));
		setProgress(attributes.getFloat(5, progress));

		// set ring sizes
		if(attributes.hasValue(1))
		{
			// Reached only when the background size is set; the progress size then defaults to its
			// current value, and with neither attribute set both sizes stay 40.
			setBackgroundRingSize(attributes.getDimension(1, backgroundRingSize));
			setProgressRingSize(attributes.getDimension(10, progressRingSize));
		}
		else if(attributes.hasValue(10))
		{
			// this will also set the background ring to the same size
			setProgressRingSize(attributes.getDimension(10, progressRingSize));
			setBackgroundRingSize(progressRingSize);
		}

		setProgressRingOutline(attributes.getBoolean(9, false));

		setBackgroundRingColor(attributes.getColor(0, backgroundRingColor));
		setProgressRingColor(attributes.getColor(7, defaultProgressColor));

		try
		{
			if(attributes.hasValue(6))
			{
				int[] gradientColors = null;
				// position of the color being parsed, -1 before parsing starts
				int id = -1;

				try
				{
					int resourceId = attributes.getResourceId(6, 0);

					// In edit mode the array is read as plain strings; otherwise its resource type
					// is checked and each entry is read through a TypedArray.
					if(isInEditMode())
					{
						String[] colorStrings = getResources().getStringArray(resourceId);
						gradientColors = new int[colorStrings.length];
						id = 0;
						for(String colorString : colorStrings)
						{
							// Color.parseColor throws IllegalArgumentException for an unknown
							// string, which the catch reports with this position.
							gradientColors[id] = Color.parseColor(colorString);
							id++;
						}
					}
					else
					{
						String resourceTypeName = attributes.getResources().getResourceTypeName(resourceId);

						// A resource of another type fails before any entry is parsed, so id is
						// still -1 and this exception is rethrown unchanged.
						if(!resourceTypeName.equals("array"))
						{
							throw new IllegalArgumentException("Resource is not an array");
						}

						TypedArray colors = attributes.getResources().obtainTypedArray(resourceId);

						gradientColors = new int[colors.length()];

						for(int i = 0, len = colors.length(); i < len; i++)
						{
							String color = colors.getString(i);
							id = i;

							if(color != null)
							{
								gradientColors[id] = Color.parseColor(color);
							}
							else
							{
								// A null entry is treated like an unparsable one and reported with
								// its index.
								throw new IllegalArgumentException();
							}
						}

						// always recycle an TypedArray when you're done with it away
						colors.recycle();
					}
				}
				catch(IllegalArgumentException e)
				{
					// Example: a bad third entry leaves id at 2, giving the message "Unknown Color
					// at position 2".
					if(id != -1)
					{
						throw new IllegalArgumentException("Unknown Color at position " + id);
					}
					else
					{
						throw e;
					}
				}

				// Join and factor are read only when a gradient attribute exists; otherwise they
				// keep their defaults.
				setProgressGradient(gradientColors);
				setJoinGradient(attributes.getBoolean(3, false));
				setGradientFactor(attributes.getFloat(2, 1));
			}
		}
		catch(Exception e)
		{
			//Do nothing in Edit mode instead of crashing
			if(!this.isInEditMode())
			{
				// At run time the failure leaves the constructor; in edit mode progressGradient
				// simply stays null.
				throw e;
			}
		}

		// The corner is stored as a Paint.Cap ordinal, which toCap maps back.
		setProgressRingCorner(attributes.getInt(8, Cap.BUTT.ordinal()));

		//Free up memory
		attributes.recycle();

		// Built after the progress attribute is read, so the animator starts from that value.
		this.initAnimator();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps a square content area plus padding. Example: measured 300 by 200 with 10 px
		// padding per side gives min(280, 180) = 180, so the view becomes 200 by 200.
		int chosenWidth = getMeasuredWidth();
		int chosenHeight = getMeasuredHeight();

		int chosenDimension = Math.min(chosenWidth - this.getPaddingLeft() - this.getPaddingRight(),
			chosenHeight - this.getPaddingTop() - this.getPaddingBottom()
		);

		setMeasuredDimension(	this.getPaddingLeft() + chosenDimension + this.getPaddingRight(),
			this.getPaddingTop() + chosenDimension + this.getPaddingBottom()
		);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		this.width = width;
		this.height = height;

		// The flag stops the outline padding being added again on later size changes; it widens
		// every side by the background ring size so the ring can sit in that space.
		if(this.isProgressRingOutline() && !this.outlinePaddingApplied)
		{
			this.outlinePaddingApplied = true;
			this.setPadding(
				Float.valueOf(this.backgroundRingSize + this.getPaddingLeft()).intValue(),
				Float.valueOf(this.backgroundRingSize + this.getPaddingTop()).intValue(),
				Float.valueOf(this.backgroundRingSize + this.getPaddingRight()).intValue(),
				Float.valueOf(this.backgroundRingSize + this.getPaddingBottom()).intValue()
			);
		}

		// Bounds come first because the progress gradient is centred on ringBounds.
		this.computeBounds();
		this.initBackgroundPaint();
		this.initProgressPaint();
		// Nulling these makes onDraw build a new offscreen bitmap at the new size.
		this.imagePaint = null;
		this.bitmapCanvas = null;

		this.requestLayout();
		this.invalidate();
	}

	private void computeBounds()
	{
		// Centres a square of the smaller side; in outline mode the ring size that was added as
		// padding is subtracted again, so the ring extends into it.
		int min = Math.min(width, height);
		int xdiff = width - min;
		int ydiff = height - min;
		int additionalPadding = this.isProgressRingOutline()?Float.valueOf(-this.backgroundRingSize).intValue():0;

		this.ringTop = this.getPaddingTop() + additionalPadding + (ydiff / 2);
		this.ringBottom = this.getPaddingBottom() + additionalPadding + (ydiff / 2);

		this.ringLeft = this.getPaddingLeft() + additionalPadding + (xdiff / 2);
		this.ringRight = this.getPaddingRight() + additionalPadding + (xdiff / 2);

		// Example: 200 by 300, no padding, ring 40: ydiff 100 gives top and bottom 50, inset 20,
		// and bounds (20, 70, 180, 230), a 160 px circle path.
		this.ringInset = Math.max(backgroundRingSize, progressRingSize)/2; // inset the oval for half the ring's width

		this.ringBounds = new RectF(	ringLeft + ringInset,
			ringTop + ringInset,
			this.getWidth() - ringRight - ringInset,
			this.getHeight() - ringBottom - ringInset
		);
	}

	private void initImageShader()
	{
		// The bitmap covers the whole view, and CLAMP repeats its edge pixels beyond it.
		this.bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		this.imagePaint = new Paint();
		this.imagePaint.setAntiAlias(true);
		this.imagePaint.setShader(shader);
	}

	private void initProgressPaint()
	{
		this.progressPaint = new Paint();
		this.progressPaint.setAntiAlias(true);
		this.progressPaint.setStrokeCap(this.progressRingCorner);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeWidth(this.progressRingSize);
		this.progressPaint.setColor(this.progressRingColor);

		if(this.progressGradient != null)
		{

			int[] colors = this.progressGradient;
			float[] positions = null;

			// Without joining, positions stay null and SweepGradient spaces the colors evenly.
			if(this.isJoinGradient())
			{
				// Joining appends a copy of the first color at 1.0 so the gradient closes, and
				// pulls the last original color back by ring size times factor out of 360.
				// Example: three colors, ring 40, factor 1 give positions 0, 0.25, 0.889 and 1.0.
				colors = new int[this.progressGradient.length + 1];

				positions = new float[colors.length];

				int arrayPosition = 0;
				positions[0] = 0;

				for(int color : this.progressGradient)
				{
					colors[arrayPosition] = color;

					if(arrayPosition == this.progressGradient.length - 1)
					{
						positions[arrayPosition] = (float)(fullCircleDegrees - (progressRingSize * this.getGradientFactor())) / (float)fullCircleDegrees;
					}
					else if(arrayPosition > 0)
					{
						positions[arrayPosition] = (float)arrayPosition / (float)colors.length;
					}

					arrayPosition++;
				}

				colors[arrayPosition] = colors[0];
				positions[arrayPosition] = 1.0f;
			}

			SweepGradient sweep = new SweepGradient(ringBounds.centerX(), ringBounds.centerY(), colors, positions);

			this.progressPaint.setShader(sweep);

			// SweepGradient begins at angle 0, the positive x axis; rotating it by -90 degrees
			// about the ring centre lines its start up with the arc's start at the top.
			Matrix m = new Matrix();

			this.progressPaint.getShader().setLocalMatrix(m);
			m.postTranslate(-ringBounds.centerX(), -ringBounds.centerY());
			m.postRotate(-this.startAngle);
			m.postTranslate(ringBounds.centerX(), ringBounds.centerY());

			this.progressPaint.getShader().setLocalMatrix(m);

			// Set the primary progress color
			this.progressPaint.setColor(this.progressGradient[0]);
		}
	}

	private void initBackgroundPaint()
	{
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setColor(this.backgroundRingColor);
		this.backgroundPaint.setAntiAlias(true);
		this.backgroundPaint.setStyle(Paint.Style.STROKE);
		this.backgroundPaint.setStrokeWidth(this.backgroundRingSize);
	}

	private void initAnimator()
	{
		// Animates the "progress" property through setProgress; start and end both equal the
		// current progress, so nothing moves until animateBack sets new values.
		animator = ObjectAnimator.ofFloat(this, "progress", this.getProgress(), this.getProgress());

		animator.setDuration(animationDuration);
		// The overshoot can carry values past the target; setProgress clamps them to 0..max.
		animator.setInterpolator(interpolator);
		animator.setStartDelay(startDelay);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				// currentProgress follows the animated value, and animateBack later starts from
				// it.
				setCurrentProgress((float)valueAnimator.getAnimatedValue());
				setProgress(getCurrentProgress());
			}
		});
	}

	/**
	 * Keeps the target progress, resets the display to currentProgress and animates back up to the
	 * target after the 500 ms delay. Example: progress 75 and currentProgress 0 show 0, then grow
	 * to 75 over 1200 ms.
	 */
	public void animateBack()
	{
		float progress = this.getProgress();
		setProgress(getCurrentProgress());
		animator.setFloatValues(getCurrentProgress(), progress);
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Rebuilt lazily after onSizeChanged clears them, so both follow the current view size.
		if(this.imagePaint == null)
		{
			this.initImageShader();
		}

		if(this.bitmapCanvas == null)
		{
			this.bitmapCanvas = new Canvas(this.bitmap);
		}

		// ImageView renders the image into the offscreen bitmap, not onto the screen canvas.
		super.onDraw(this.bitmapCanvas);

		// The radius is half the ring path width less half the background ring, which is the
		// ring's inner edge; the shader fills it with the bitmap's pixels at the same positions.
		canvas.drawCircle(
			ringBounds.centerX(),
			ringBounds.centerY(),
			ringBounds.width() / 2 - (backgroundRingSize / 2),
			this.imagePaint
		);

		if(this.backgroundRingSize > 0)
		{
			canvas.drawArc(this.ringBounds, fullCircleDegrees, fullCircleDegrees, false, this.backgroundPaint);
		}

		if(this.progressRingSize > 0)
		{
			canvas.drawArc(this.ringBounds, -this.startAngle, this.getSweepAngle(), false, this.progressPaint);
		}
	}

	private float getSweepAngle()
	{
		// Example: max 100 and progress 25 give (360 / 100) * 25 = 90 degrees.
		return (fullCircleDegrees/this.max)*this.progress;
	}

	public ObjectAnimator getAnimator()
	{
		return this.animator;
	}

	public float getMax()
	{
		return this.max;
	}

	/**
	 * The current progress is not re-clamped against the new maximum.
	 */
	public void setMax(float max)
	{
		this.max = max;
	}

	public float getCurrentProgress()
	{
		return this.currentProgress;
	}

	public void setCurrentProgress(float currentProgress)
	{
		this.currentProgress = currentProgress;
	}

	public float getProgress()
	{
		return this.progress;
	}

	/**
	 * Clamped to 0..max and redrawn at once.
	 */
	public void setProgress(float progress)
	{
		if(progress < 0)
		{
			this.progress = 0;
		}
		else if(progress > this.max)
		{
			this.progress = this.max;
		}
		else
		{
			this.progress = progress;
		}

		//Update Canvas
		this.invalidate();
	}

	public float getProgressRingSize()
	{
		return this.progressRingSize;
	}

	public void setProgressRingSize(float progressRingSize)
	{
		// This and the other ring, color, gradient and corner setters only store values; the
		// paints take them up when onSizeChanged rebuilds them.
		this.progressRingSize = progressRingSize;
	}

	public float getBackgroundRingSize()
	{
		return this.backgroundRingSize;
	}

	public void setBackgroundRingSize(float backgroundRingSize)
	{
		this.backgroundRingSize = backgroundRingSize;
	}

	public boolean isProgressRingOutline()
	{
		return this.progressRingOutline;
	}

	public void setProgressRingOutline(boolean progressRingOutline)
	{
		this.progressRingOutline = progressRingOutline;
	}

	public int getBackgroundRingColor()
	{
		return this.backgroundRingColor;
	}

	public void setBackgroundRingColor(int backgroundRingColor)
	{
		this.backgroundRingColor = backgroundRingColor;
	}

	public int getProgressRingColor()
	{
		return this.progressRingColor;
	}

	public void setProgressRingColor(int progressRingColor)
	{
		this.progressRingColor = progressRingColor;
	}

	public int[] getProgressGradient()
	{
		return this.progressGradient;
	}

	public void setProgressGradient(int[] gradient)
	{
		this.progressGradient = gradient;
	}

	public boolean isJoinGradient()
	{
		return this.joinGradient;
	}

	public void setJoinGradient(boolean joinGradient)
	{
		this.joinGradient = joinGradient;
	}

	public float getGradientFactor()
	{
		return this.gradientFactor;
	}

	public void setGradientFactor(float gradientFactor)
	{
		this.gradientFactor = gradientFactor;
	}

	public Cap getProgressRingCorner()
	{
		return this.progressRingCorner;
	}

	public void setProgressRingCorner(int value)
	{
		this.progressRingCorner = toCap(value);
	}

	private Cap toCap(int value)
	{
		// Paint.Cap ordinals are BUTT 0, ROUND 1 and SQUARE 2; any other value falls back to BUTT.
		for(Cap cap : Cap.values())
		{
			if(value == cap.ordinal())
			{
				return cap;
			}
		}

		return Cap.BUTT;
	}
}
