/*
 * A horizontal scroll view that jumps to one end whenever it scrolls and swaps which of two text
 * views is visible according to the direction.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

public class ToolbarScrollView extends HorizontalScrollView {

	public ToolbarScrollView(Context context) {
		super(context);
	}

	public ToolbarScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both must be assigned before the first scroll, since onScrollChanged uses them without a
	 * null check.
	 */
	TextView m_LeftD;
	TextView m_RightD;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The largest scroll offset, child width minus own width: a 900-pixel child in a 600-pixel
		// view gives 300, so any rightward move jumps to 300 and any leftward move jumps to 0.
		int moveLengh = getChildAt(0).getMeasuredWidth() - getMeasuredWidth();
		if (l > oldl) {
			m_RightD.setVisibility(View.GONE);
			m_LeftD.setVisibility(View.VISIBLE);
			this.scrollTo(moveLengh, 0);
		} else if (l < oldl) {
			m_RightD.setVisibility(View.VISIBLE);
			m_LeftD.setVisibility(View.GONE);
			this.scrollTo(0, 0);
		}
	}
}
