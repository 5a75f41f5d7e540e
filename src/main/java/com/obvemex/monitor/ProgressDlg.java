package com.obvemex.monitor;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

/**
 * The "please wait" dialog shown while a connect or lookup runs, built on progress_layout. Create()
 * returns it unshown. Back cancels it; the connect handlers then drop the late result because the
 * dialog is no longer showing.
 */
public class ProgressDlg
{
	Context m_Context;

	public ProgressDlg(Context context)
	{
		m_Context = context;
	}

	public AlertDialog Create()
	{
		AlertDialog dlg = new AlertDialog.Builder(m_Context)
				.setMessage(m_Context.getResources().getString(R.string.please_wait))
				.setView(LayoutInflater.from(m_Context).inflate(R.layout.progress_layout, null))
				.setCancelable(true)
				.create();
		// A stray touch beside the dialog does not abort the wait.
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}
}
