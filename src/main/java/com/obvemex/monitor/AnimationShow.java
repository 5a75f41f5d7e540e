/*
 * Holds a message constant and two static animation methods whose bodies are empty, so calling
 * them changes nothing.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.widget.RelativeLayout;

public class AnimationShow {

	final static int MSG_FLAG = 0x123;

	public static void ShowBeforeAnimation(Context _context,
			RelativeLayout beforeLayout) {
	}

	public static void ShowAfterAnimation(Context _context,
			RelativeLayout AfterLayout) {
	}
}
