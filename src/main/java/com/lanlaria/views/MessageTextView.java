package com.lanlaria.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class MessageTextView extends TextView
{
	private boolean hasMaxLimit;

	public MessageTextView(Context context) {
		super(context);
	}

	public MessageTextView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

	public MessageTextView(Context context, AttributeSet attrSet, int defStyle) {
		super(context, attrSet, defStyle);
	}

	/**
	 * With a max width or ems set, wrapped text leaves the view as wide as the limit; this
	 * remeasures to the widest line plus the compound padding. Example: widest line 120.3 px
	 * gives round(120.8) = 121, plus the left and right compound padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!hasMaxLimit ||	MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			return;
		}

		Layout layout = getLayout();
		int lines = layout.getLineCount();

		if (lines > 1) {
			float textRealMaxWidth = 0;

			for (int n = 0; n < lines; n++) {
				textRealMaxWidth = Math.max(textRealMaxWidth, layout.getLineWidth(n));
			}

			int w = Math.round(textRealMaxWidth + 0.5f)
					+ getCompoundPaddingLeft() + getCompoundPaddingRight();
			
			if (w < getMeasuredWidth()) {	
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
						heightMeasureSpec);
			}
		}
	}

	@Override
	public void setMaxWidth(int maxpixels) {
		super.setMaxWidth(maxpixels);
		// Only these two setters turn on the shrink-to-text measuring.
		hasMaxLimit = true;
	}

	@Override
	public void setMaxEms(int maxems) {
		super.setMaxEms(maxems);
		hasMaxLimit = true;
	}
}
