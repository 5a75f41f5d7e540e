/*
 * Builds and runs a personal-account screen. The constructor inflates the layout, shows the stored
 * login ID and starts a background fetch whose result fills the menu list. Each job (pay info,
 * device upload, device download) calls JniFun on a fresh thread. The result comes back as a
 * Message to a Handler created on the calling thread, which dismisses the shared progress dialog
 * and updates the UI. Menu taps open confirmation dialogs whose OK listeners show m_ProgressDlg
 * before starting a job. The preference files "last_login_mode" (login ID) and "last_sy_mode"
 * (auto-sync flag) hold the state the screen reads and writes.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class PersonalView {
	/**
	 * Message.what codes that tie each worker thread's message to the handler waiting for it; each
	 * handler ignores any other code.
	 */
	final int UPLOAD_FLAG = 407;
	final int GETPAY_FLAG = 409;
	
	final int DOWNLOAD_FLAG = 406;
	
	/**
	 * Row indices in m_ContentList order, used by mOnItemClickListener: 0 reset password, 1 device
	 * sync, 2 pay-package row, 3 log out.
	 */
	static final int MODIFIY_PWD = 0;
	static final int UPLOAD_DEVINFO = 1;
	static final int TIME_VIEW = 2;
	static final int LOGIN_R = 3;
	
	private Context m_Context;
	private RelativeLayout m_PersonalLayout;
	private RelativeLayout m_TitleLayout;
	/**
	 * Application object cast to the app's data class; its servList is read after a download to
	 * count servers.
	 */
	data g_data;
	private ImageView m_BackButton;
	private ListView m_PersonalInfoList;
	String[] m_ContentList;
	static final int EXIT_TIME = 200;
	/**
	 * Remaining days of the viewing package; it stays 0 until getPayInfo's result arrives.
	 */
	public int m_Time = 0;
	PersonalInfoAdapter m_Adapter;
	/**
	 * Shared by all three background jobs: confirmation listeners show it and each result handler
	 * dismisses it.
	 */
	AlertDialog m_ProgressDlg;
	private Switch mSwitch;
	private TextView m_Asy;
	
	private TextView m_Num;
	
	/**
	 * The context must be an Activity whose Application is the data class, or the casts throw
	 * ClassCastException.
	 */
	public PersonalView(Context context) {
		m_Context = context;
		m_PersonalLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.personal_view, null);
		m_TitleLayout = (RelativeLayout) m_PersonalLayout
				.findViewById(R.id.personal_title);
		g_data = (data) ((Activity) m_Context).getApplication();
		m_BackButton = (ImageView) m_PersonalLayout
				.findViewById(R.id.personal_back);
		m_PersonalInfoList = (ListView) m_PersonalLayout
				.findViewById(R.id.personal_list);
		m_ProgressDlg = new ProgressDlg(m_Context).Create();
		mSwitch = (Switch) m_PersonalLayout.findViewById(R.id.s_v);
		m_Asy = (TextView) m_PersonalLayout.findViewById(R.id.sy_flag);
		m_Num = (TextView)m_PersonalLayout.findViewById(R.id.personal_id);
		
		// The login ID is stored under key "login_mode"; when the key is missing it reads as
		// empty, so the label shows only "ID:".
		SharedPreferences shp = m_Context.getSharedPreferences(
				"last_login_mode", Context.MODE_PRIVATE);
		String phoneNum = shp.getString("login_mode",
				"");

		m_Num.setText("ID:"+phoneNum);
		
		m_Asy.setText(m_Context.getResources().getString(R.string.Auto_sy));
		
		// The adapter, list listeners and back-button listener are installed only when this result
		// returns, so until then the list is empty and the back button does nothing.
		getPayInfo();	
		
		// Persists 1 or 0 as "sy_mode"; commit writes synchronously, so the value is on disk
		// before the callback returns.
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = m_Context.getSharedPreferences("last_sy_mode", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (isChecked) {
					editor.putInt("sy_mode", 1);
				} else {
					editor.putInt("sy_mode", 0);
				}
				editor.commit();
			}
		});
	}
	
	
	private void getPayInfo() {
		
		// Created on the constructor's thread, so it binds to that thread's Looper and
		// handleMessage runs there, where views may be touched safely, unlike on the worker
		// thread.
		final Handler runProgress = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == GETPAY_FLAG) {
					m_ProgressDlg.dismiss();
					// remaining days of the viewing package
					m_Time = (Integer) msg.obj;

					// Row order must match the index constants; for example, m_Time of 30 makes
					// the third row end with "30天)".
					m_ContentList = new String[] {
							m_Context.getResources().getString(
									R.string.Reset_pwd),
							m_Context.getResources().getString(R.string.Sy_dev),
							"购买观看套餐        ( 剩余"+m_Time+"天)",
							m_Context.getResources().getString(
									R.string.Login_out)

					};

					m_Adapter = new PersonalInfoAdapter(m_Context,
							m_ContentList);
					m_PersonalInfoList.setAdapter(m_Adapter);

					m_PersonalInfoList.setOnScrollListener(mScrollListener);
					m_Adapter.setOnItemClickListener(mOnItemClickListener);
					m_BackButton.setOnTouchListener(backListener);
					
					Log.e("","---------------#reeedddffffff@@@#> "+ m_Time);
				}
			}
		};
		// Runs the JniFun call off the UI thread and re-reads the login ID at that moment, so
		// after a logout an empty string is passed.
		new Thread() {
			public void run() {
				Message m = new Message();
				m.what = GETPAY_FLAG;
				SharedPreferences sp = m_Context.getSharedPreferences(
						"last_login_mode", Context.MODE_PRIVATE);
				String phoneNum = sp.getString("login_mode",
						"");				
				m.obj = JniFun.getPayInfo(phoneNum);
				runProgress.sendMessage(m);
			}
		}.start();
	}

	
	/**
	 * Uploads the device list for the stored login ID with fixed arguments 1 and 0; a return of -1
	 * shows the failure toast, and any other value shows the success toast.
	 */
	private void syDevList() {
		
		final Handler runProgress = new Handler() {
			public void handleMessage(Message msg) {
				
				if (msg.what == UPLOAD_FLAG) {
					m_ProgressDlg.dismiss();
					int RetFlag = (Integer) msg.obj;
					Log.e("","---------------#reeedddffffff@@@#> "+ RetFlag);
					if (RetFlag == -1) {
						Toast.makeText(
								m_Context,
								m_Context.getResources().getString(
										R.string.Upload_failed),
								Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(
								m_Context,
								m_Context.getResources().getString(
										R.string.Upload_tip),
								Toast.LENGTH_SHORT).show();						
					}
				 
				}
			}
		};
		new Thread() {
			public void run() {
				Message m = new Message();
				m.what = UPLOAD_FLAG;
				SharedPreferences sp = m_Context.getSharedPreferences(
						"last_login_mode", Context.MODE_PRIVATE);
				String phoneNum = sp.getString("login_mode",
						"");
				m.obj = JniFun.upLoadDevInfo(phoneNum, 1, 0);
				runProgress.sendMessage(m);
			}
		}.start();
	}
	
	
	/**
	 * Downloads device info for the stored ID. On success the handler counts servers in
	 * g_data.servList and opens AddDeviceWindow when there are none, otherwise DeviceWindow. A
	 * return of -1 only shows a failure toast.
	 */
	private void downLoadDevList() {
		
		final Handler runProgress = new Handler() {
			public void handleMessage(Message msg) {
				
				if (msg.what == DOWNLOAD_FLAG) {
					m_ProgressDlg.dismiss();
					int RetFlag = (Integer) msg.obj;
					if (RetFlag == -1) {
						Toast.makeText(
								m_Context,
								m_Context.getResources().getString(
										R.string.Download_failed),
								Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(
								m_Context,
								m_Context.getResources().getString(
										R.string.Download_tip),
								Toast.LENGTH_SHORT).show();
						
						// Runs in the handler after the worker has finished, so servList is read
						// only once the download call has returned.
						int num = JniFun.getServNum(g_data.servList);
						if (num == 0) {
							
							Toast.makeText(
									m_Context,
									m_Context.getResources().getString(
											R.string.Download_etip),
									Toast.LENGTH_SHORT).show();
							AddDeviceWindow AddWnd = new AddDeviceWindow(m_Context);
							AddWnd.Show();
							
						}
						else {
							DeviceWindow deviceWindow = new DeviceWindow(
									m_Context);
							deviceWindow.Show();
						}
					}
				 
				}
			}
		};
		new Thread() {
			public void run() {
				Message m = new Message();
				m.what = DOWNLOAD_FLAG;
				SharedPreferences sp = m_Context.getSharedPreferences(
						"last_login_mode", Context.MODE_PRIVATE);
				String phoneNum = sp.getString("login_mode",
						"");
				m.obj = JniFun.downLoadDevInfo(phoneNum);
				runProgress.sendMessage(m);
			}
		}.start();
	}	
	

	/**
	 * Plays the entry animation, makes the layout the activity's content, records it in the static
	 * data.currentLayout and locks the screen to portrait.
	 */
	public void Show() {

		AnimationShow.ShowAfterAnimation(m_Context, m_PersonalLayout);
		((Activity) m_Context).setContentView(m_PersonalLayout);
		data.currentLayout = m_PersonalLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Asks to confirm logout; OK runs QpostiveBtnListener and cancel only closes the dialog.
	 */
	private void Quit() {

		AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
		dlg.setTitle(m_Context.getResources().getString(R.string.persentation));
		dlg.setMessage(m_Context.getResources()
				.getString(R.string.Quit_wtip));
		dlg.setPositiveButton(m_Context.getResources()
				.getString(R.string.ok), QpostiveBtnListener);
		dlg.setNegativeButton(m_Context.getResources()
				.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		dlg.create().show();
	}
	
	/**
	 * isLog true asks to upload and wires OK to LpostiveBtnListener; false asks to download and
	 * wires OK to postiveBtnListener. The menu calls it with false.
	 */
	public void syDevInfo(boolean isLog) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
		dlg.setTitle(m_Context.getResources().getString(R.string.persentation));
		if(isLog) {
			dlg.setMessage(m_Context.getResources().getString(
					R.string.Upload_wtip));
			dlg.setPositiveButton(m_Context.getResources()
					.getString(R.string.ok), LpostiveBtnListener);
			
		}else {
			dlg.setMessage(m_Context.getResources().getString(
					R.string.Download_wtip));
			dlg.setPositiveButton(m_Context.getResources()
					.getString(R.string.ok), postiveBtnListener);		
		}
		dlg.setNegativeButton(m_Context.getResources()
				.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		dlg.create().show();
	}
	

	/**
	 * Same download confirmation as syDevInfo(false), wired through DpostiveBtnListener.
	 */
	private void DownLoadDevInfo() {

		AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
		dlg.setTitle(m_Context.getResources().getString(
				R.string.persentation));
		dlg.setMessage(m_Context.getResources().getString(
				R.string.Download_wtip));
		dlg.setPositiveButton(m_Context.getResources()
				.getString(R.string.ok),
				DpostiveBtnListener);
		dlg.setNegativeButton(m_Context.getResources()
				.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		dlg.create().show();
	}

	private void ModifiyPwd() {
		
		PhoneResetPasswordView resetHd = new PhoneResetPasswordView(m_Context, false);
		resetHd.show();		
	}
	
	/**
	 * Clears the stored login ID to an empty string, which later reads see as no ID, then shows
	 * the phone verification view.
	 */
	private DialogInterface.OnClickListener QpostiveBtnListener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface arg0, int arg1) {
			
			SharedPreferences sp = m_Context.getSharedPreferences("last_login_mode", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("login_mode", "");
			editor.commit();
			
			PhoneVerificationView phoneWhd = new PhoneVerificationView(m_Context);
			phoneWhd.show(false);
			
		}
		
	};	
	
	/**
	 * Starts the upload, then turns on auto sync; setChecked fires the switch listener, which
	 * writes the same value 1 again.
	 */
	private DialogInterface.OnClickListener LpostiveBtnListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface arg0, int arg1) {
			m_ProgressDlg.show();

			syDevList();
			SharedPreferences sp = m_Context.getSharedPreferences("last_sy_mode", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("sy_mode", 1);
			editor.commit();
			mSwitch.setChecked(true);
		}

	};
	
	private DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface arg0, int arg1) {
			m_ProgressDlg.show();

			downLoadDevList();
		}

	};	
	
	private DialogInterface.OnClickListener DpostiveBtnListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface arg0, int arg1) {
			m_ProgressDlg.show();

			downLoadDevList();				
		}

	};
	
	/**
	 * Shows the pressed image on ACTION_DOWN; on ACTION_UP it restores the image and opens
	 * AboutWindow. Returning true consumes every event, so the UP event reaches this listener.
	 */
	private View.OnTouchListener backListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_BackButton.setImageResource(R.drawable.back_r_d);
				break;
			case MotionEvent.ACTION_UP:
			{
				m_BackButton.setImageResource(R.drawable.back_r);
				AboutWindow aboutWnd = new AboutWindow(m_Context);
				aboutWnd.Show();									
				
				break;
			}				
			default:
				break;
			}
			return true;
		}
	};	
	

	/**
	 * Refreshes the adapter on each scroll-state change; m_Adapter is assigned before this
	 * listener is attached, so it is set whenever this runs.
	 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		}

		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			m_Adapter.notifyDataSetChanged();
		}
	};
	
	
	/**
	 * Dispatches by row index: row 1 opens the download confirmation, row 3 the logout dialog and
	 * row 0 the password reset; row 2 matches no branch and does nothing.
	 */
	private PersonalInfoAdapter.OnItemClickListener mOnItemClickListener = new PersonalInfoAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(int position) {

			if (position == UPLOAD_DEVINFO) {
				syDevInfo(false);				
			} else if (position == LOGIN_R) {
				Quit();
			} else if (position == MODIFIY_PWD) {
				ModifiyPwd();
			}

		}
	};	

}
