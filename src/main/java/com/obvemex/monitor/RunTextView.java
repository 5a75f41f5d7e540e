package com.obvemex.monitor;

import android.content.Context;
import android.widget.TextView;

/**
 * Spinner item label whose marquee scrolls without having focus.
 */
public class RunTextView extends TextView
{
	public RunTextView(Context context)
	{
		super(context);
	}

	// A TextView runs its marquee only while focused, so it always reports focus.
	@Override
	public boolean isFocused()
	{
		return true;
	}
}
