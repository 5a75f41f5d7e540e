package com.obvemex.monitor;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the "get code" button: while running the button is disabled and shows the seconds
 * left; at the end it is enabled again with the label it had when the timer was made.
 */
public class CountDownTimerUtils extends CountDownTimer
{
	TextView m_Button;
	CharSequence m_Label;

	public CountDownTimerUtils(TextView button, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		m_Button = button;
		m_Label = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		// A disabled view no longer passes touches to its OnTouchListener.
		m_Button.setEnabled(false);
		m_Button.setText((millisUntilFinished / 1000) + "s");
	}

	@Override
	public void onFinish()
	{
		m_Button.setText(m_Label);
		m_Button.setEnabled(true);
	}
}
