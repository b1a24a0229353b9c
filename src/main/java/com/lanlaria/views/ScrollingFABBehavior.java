/*
 * CoordinatorLayout behavior that slides a floating action button out of view in step with an
 * AppBarLayout. The toolbar height is read once from the theme, and each app bar move translates
 * the button by the app bar's offset as a fraction of that height.
 */
package com.lanlaria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.lanlaria.R;

public class ScrollingFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton>
{
	private int toolbarHeight;
	
	public ScrollingFABBehavior(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.toolbarHeight = getActionBarSize(context);
	}
	
	private static int getActionBarSize(Context context)
	{
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
		// Resolves to 0 when the theme defines no value.
		int actionBarSize = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		return actionBarSize;
	}
	
	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent,
		FloatingActionButton child, View dependency)
	{
		return dependency instanceof AppBarLayout;
	}
	
	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent,
		FloatingActionButton child, View dependency)
	{
		if (dependency instanceof AppBarLayout)
		{
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)child.getLayoutParams();
			
			int fabBottomMargin = params.bottomMargin;
			int distanceToScroll = child.getHeight()+fabBottomMargin;
			// Example: toolbar 56, app bar at y -28 gives ratio -0.5, so a 40 px button with a 16
			// px margin moves 28 px down.
			float ratio = dependency.getY()/(float)this.toolbarHeight;
			child.setTranslationY(-distanceToScroll*ratio);
		}
		// Returning true tells CoordinatorLayout that the child's position changed.
		return true;
	}
}
