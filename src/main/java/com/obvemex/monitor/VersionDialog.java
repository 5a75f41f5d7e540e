/*
 * Shows a modal alert whose title and message come from string resources, with a single OK button;
 * setCancelable(false) keeps back presses and outside taps from closing it.
 */
package com.obvemex.monitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class VersionDialog {
	Context m_Context;
	
	public VersionDialog(Context context){
		m_Context = context;
	}
	
	public void Show(){
		final AlertDialog.Builder versionDialog = new AlertDialog.Builder(m_Context);
		versionDialog.setCancelable(false);
		versionDialog.setTitle(m_Context.getResources().getString(R.string.version_info));
		versionDialog.setMessage(m_Context.getResources().getString(R.string.version_detial));
		versionDialog.setPositiveButton(m_Context.getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				versionDialog.create().dismiss();
			}
		});
		versionDialog.create().show();
	}
}
