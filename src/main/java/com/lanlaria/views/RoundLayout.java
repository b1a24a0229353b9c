/*
 * FrameLayout that shows its children clipped to a circle with a stroked border. Each draw renders
 * the children into a fresh offscreen bitmap, erases everything outside a circle using a cached
 * mask, then copies the result to the screen and strokes the border. onMeasure supplies the radius
 * and keeps the view square, so the mask circle and the border share a centre.
 */
package com.lanlaria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanlaria.ViewIds.Styleable;

public class RoundLayout extends FrameLayout
{
	private Bitmap maskBitmap;
	private Paint bitmapPaint;
	private Paint borderPaint;
	private Paint clearPaint;
	private float radius;
	private float borderWidth;
	
	public RoundLayout(Context context)
	{
		super(context);
		readAttributes(context, null);
	}
	
	public RoundLayout(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
		readAttributes(context, attrSet);
	}
	
	public RoundLayout(Context context, AttributeSet attrSet, int defStyle)
	{
		super(context, attrSet, defStyle);
		readAttributes(context, attrSet);
	}

	private void readAttributes(Context context, AttributeSet attrSet)
	{
		// Shares CircularTextView's attributes but reads only border color (1) and border width
		// (2).
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrSet, Styleable.CircularTextView, 0, 0);
		
		try
		{
			int borderColor = attributes.getColor(
				1,
				Color.LTGRAY);
			
			this.borderWidth = attributes.getDimension(2, 5F);
			
			bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(this.borderWidth);
			
			// CLEAR removes destination pixels wherever the drawn mask has alpha.
			clearPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			clearPaint.setXfermode(
				new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			
			// Clears the skip-draw flag so the framework calls this view's draw rather than only
			// drawing its children.
			setWillNotDraw(false);
		}
		finally
		{
			attributes.recycle();
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		
		super.draw(c);
		
		// The mask is rebuilt only when the canvas size changes.
		if(maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight())
			maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
		
		// Erases the children's pixels outside the circle.
		c.drawBitmap(maskBitmap, 0F, 0F, clearPaint);
		canvas.drawBitmap(b, 0F, 0F, bitmapPaint);
		canvas.drawCircle(radius, radius,
			radius-(borderWidth/2), borderPaint);
	}
	
	private Bitmap createMask(int width, int height)
	{
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		
		Canvas canvas = new Canvas(mask);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Opaque everywhere first, then a transparent circle is punched out, so drawing this mask
		// with CLEAR erases only outside the circle.
		canvas.drawRect(0F, 0F, width, height, paint);
		
		paint.setXfermode(
			new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Depends on radius from onMeasure, so measuring must come before the first draw. Example:
		// width 200 and border 5 keep a circle of radius 97.5, the border stroke's centre line.
		canvas.drawCircle(width/2F, height/2F,
			radius-(borderWidth/2), paint);
		
		return mask;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int chosenWidth = getMeasuredWidth();
		// The measured height is replaced by the width, making the view square.
		radius = chosenWidth/2F;
		
		setMeasuredDimension(chosenWidth, chosenWidth);
	}
}
