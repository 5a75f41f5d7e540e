package com.obvemex.monitor;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The image pager of pic_x (ShowPhoto).
 */
public class BaseViewPager extends ViewPager
{
	public BaseViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
