/*
 * Button drawn as a filled circle inside an optionally dashed ring, sized from the width it is
 * offered. readAttributes builds both paints at construction, the setters replace or adjust them
 * and redraw, onMeasure derives the radius, and draw paints the circles beneath the button's own
 * content.
 */
package com.lanlaria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanlaria.ViewIds.Styleable;

public class CircularButton extends Button
{
	private float radius;
	private float borderWidth;
	private Paint borderPaint;
	private Paint backgroundPaint;
	
	public CircularButton(Context context)
	{
		super(context);
		readAttributes(context, null);
	}
	
	public CircularButton(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
		readAttributes(context, attrSet);
	}
	
	public CircularButton(Context context, AttributeSet attrSet, int defStyle)
	{
		super(context, attrSet, defStyle);
		readAttributes(context, attrSet);
	}
	
	public void readAttributes(Context context, AttributeSet attrSet)
	{
		// Reads CircularTextView's styleable by position: 0 background color, 1 border color, 2
		// border width, 3 dash gap, 4 dash width.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrSet, Styleable.CircularTextView, 0, 0);
		
		try
		{
			int backgroundColor = attributes.getColor(
				0,
				Color.WHITE);
			
			int borderColor = attributes.getColor(
				1,
				Color.LTGRAY);
			
			this.borderWidth = attributes.getDimension(2, 5F);
			float dashGap = attributes.getDimension(3, 0F);
			float dashWidth = attributes.getDimension(4, 0F);
			
			backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			backgroundPaint.setColor(backgroundColor);
			backgroundPaint.setStyle(Paint.Style.FILL);
			
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(this.borderWidth);
			
			// A dash pattern is applied only when both gap and width are positive; otherwise the
			// border stays solid.
			if(dashGap > 0F && dashWidth > 0F)
			{
				borderPaint.setPathEffect(
					new DashPathEffect(new float[] { dashWidth, dashGap }, 0f));
			}
			
			// Clears the stock button background so only the drawn circles show.
			setBackgroundColor(Color.TRANSPARENT);
		}
		finally
		{
			attributes.recycle();
		}
	}

	public void setBackground(int value)
	{
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(value);
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		invalidate();		
	}

	public void setBorderColor(int value)
	{
		borderPaint.setColor(value);
		invalidate();
	}

	public void setDashPattern(float dashWidth, float dashGap)
	{
		if(dashGap > 0F && dashWidth > 0F)
		{
			borderPaint.setPathEffect(
				new DashPathEffect(new float[] { dashWidth, dashGap }, 0f));
		}
		else
		{
			borderPaint.setPathEffect(null);
		}
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// The fill stops inside the border, and the stroke is centred on radius minus half its
		// width so its outer edge meets the radius. Example: width 100 and border 5 give radius
		// 50, a fill of radius 45 and a stroke spanning 45 to 50.
		canvas.drawCircle(radius, radius,
			radius-borderWidth, backgroundPaint);
		
		canvas.drawCircle(radius, radius, radius-(borderWidth/2), borderPaint);
		
		// super.draw runs last so the text sits on top of the circles.
		super.draw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		// Height is ignored: radius is half the offered width, and the measured height is that
		// width plus 10.
		radius = widthSize/2F;
		
		setMeasuredDimension(widthSize, widthSize+10);
	}
}
