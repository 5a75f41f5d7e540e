/*
 * Shows a non-cancelable dialog asking for a password and compares the entry with the "pwd" value
 * kept in the private "pwd_file" preferences. A match clears the IsShow flags on MainActivity and
 * CaptureActivity; a mismatch shows an error toast. Either way MainActivity.IfCloseDlg gets the
 * dialog and the result, and Cancel finishes the Activity and calls MainActivity.DefExit. The
 * constructor prepares the view and builder, and ShowDlg sets them up and shows the dialog.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class LoginDlg {
	Context m_Context;
	SharedPreferences m_GetPwdSp;
	AlertDialog.Builder m_LoginDlg;
	EditText m_PwdText;
	RelativeLayout m_LoginView;
	int MSG_FLAG = 0x125;
	static int CHK_TIME_LOOP = 50;

	public LoginDlg(Context context) {
		m_Context = context;
		
		m_LoginView = (RelativeLayout) LayoutInflater.from(m_Context)
			.inflate(R.layout.login_x, null);
		m_PwdText = (EditText) m_LoginView.findViewById(R.id.need_pwd);
		// The Context must be an Activity, since it is cast here and in the Cancel handler.
		m_GetPwdSp = ((Activity) m_Context).getSharedPreferences("pwd_file", Context.MODE_PRIVATE);
		m_LoginDlg = new AlertDialog.Builder(m_Context);
	}

	public void ShowDlg() {
		// The back key cannot dismiss the dialog, so only OK or Cancel leave it.
		m_LoginDlg.setCancelable(false);
		m_LoginDlg.setView(m_LoginView);
		m_LoginDlg.setTitle(m_Context.getResources().getString(R.string.input_pwd));
		m_LoginDlg.setPositiveButton(m_Context.getResources().getString(R.string.ok),
				okClickListener);
		m_LoginDlg.setNegativeButton(m_Context.getResources().getString(R.string.cancel),
				cancelClickListener);
		m_LoginDlg.create().show();
	}

	private DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			boolean IfClose = false;

			// The entry must equal the stored string exactly, with no trimming and with case
			// counted.
			if (m_PwdText.getText().toString().equals(m_GetPwdSp.getString("pwd", ""))) {
				MainActivity.IsShow = false;
				CaptureActivity.IsShow = false;
				IfClose = true;
			} else {
				Toast.makeText(m_Context, m_Context.getResources().getString(R.string.pwd_error), Toast.LENGTH_SHORT).show();
			}
			// Called on both outcomes; IfClose stays false on a mismatch.
			MainActivity.IfCloseDlg(dialog, IfClose);
		}
	};
    
	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			((Activity) m_Context).finish();
			// finish() only asks for the Activity to close, so getApplication still works right
			// after it.
			data g_data = (data) ((Activity) m_Context).getApplication();
			MainActivity.DefExit(g_data);
		}
    };
}
