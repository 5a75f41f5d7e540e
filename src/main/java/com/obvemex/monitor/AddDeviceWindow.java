/*
 * Builds and drives the add/edit-device form. The constructor inflates the layout and one reusable
 * progress dialog; Show() opens the form for a new device and Show(int) for the entry at that
 * position in g_data.servList, and each attaches its own listeners to the connect and save
 * buttons. Both paths read the five form rows through SaveData, which validates them, registers
 * the device through JniFun and returns its index or -1. Blocking JniFun and ConnectFun calls run
 * on new threads and post their results to Handlers made on the UI thread, which then open the
 * preview, report the failure or return to DeviceWindow. State carried between these steps lives
 * in m_netTypeId, m_STypeId and the application object g_data, whose oldDevName must be set by
 * InitInterface before the edit listeners run.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;

public class AddDeviceWindow {
	/**
	 * Upper bounds in characters checked by SaveData. A longer value is rejected. Name, address
	 * and port are also rejected when empty, through DetectLength, while user name and password
	 * may be empty.
	 */
	final int LARGEST_SEV_LENGTH = 36;
	final int LARGEST_IP_LENGTH = 24;
	final int LARGEST_PORT_LENGTH = 10;
	final int LARGEST_USER_LENGTH = 16;
	final int LARGEST_PWD_LENGTH = 16;
	/**
	 * Milliseconds DisAppearKeyboardAndTurn waits on its worker thread before it returns to
	 * DeviceWindow.
	 */
	final int DISAPPEAR_KERBOARD_TIME = 50;
	/**
	 * MSG_FLAG tags both the delayed return and the connect result handled in ConnTurnToPreview;
	 * GETSERV_FLAG tags the getRemoteServerIp result in GetServAndConnect.
	 */
	final int MSG_FLAG = 0x133;
	final int GETSERV_FLAG = 0x173;
	final int GETSERV_FINISHED = 1;
	final int GETSERV_ING = 0;
	/**
	 * Means no server type is set. The constructor starts with it and edit mode replaces it with
	 * the stored type, which decides whether a type-0 connect first goes through
	 * getRemoteServerIp.
	 */
	final int SERVER_NULL = 0x80;

	/**
	 * Spinner position: 0 is the R.string.SN entry of m_NetType and 1 the R.string.DDNS entry.
	 * SaveData stores it as netType, and 0 turns on the extra address checks and the digit-only
	 * watcher.
	 */
	int m_netTypeId;
	int m_STypeId;
	String[] m_NetType;
	String[] m_ServerType;
	
	Context m_Context;
	RelativeLayout m_AddDeviceLayout;

	Spinner m_NetSpinner;
	ScrollView m_ScrollView;
	private TextView m_ConnBtn;
	private ImageView m_BackBtn;
	private ImageView m_SaveBtn;
	EditText m_Watcher;
	/**
	 * Application object cast to data; holds the form ListView, oldDevName, addDevName and
	 * servList that this class reads and writes across calls.
	 */
	data g_data;
	AlertDialog m_ProgressDlg;

	/**
	 * Only builds strings and views; nothing is shown until Show or Show(int). The context must be
	 * an Activity, because it is cast to reach the application and, later, the window.
	 */
	public AddDeviceWindow(Context context) {
		m_Context = context;
		m_netTypeId = 0;
		m_STypeId = SERVER_NULL;
		
		m_NetType = new String[] {
				m_Context.getResources().getString(R.string.SN),
				m_Context.getResources().getString(R.string.DDNS), };
		
		m_ServerType = new String[] {
				m_Context.getResources().getString(R.string.shenzhen),
				m_Context.getResources().getString(R.string.telecom),
				m_Context.getResources().getString(R.string.netcom),
				m_Context.getResources().getString(R.string.hk), };
		
		m_AddDeviceLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.add_device_x, null);

		m_NetSpinner = (Spinner) m_AddDeviceLayout.findViewById(R.id.choice_net);
		m_ScrollView = (ScrollView) m_AddDeviceLayout.findViewById(R.id.scrollView1);
		m_ConnBtn = (TextView) m_AddDeviceLayout.findViewById(R.id.msg_conn);
		m_BackBtn = (ImageView) m_AddDeviceLayout
				.findViewById(R.id.back_main_1);
		m_SaveBtn = (ImageView) m_AddDeviceLayout.findViewById(R.id.save_device);
		m_Watcher = null;
		
		// Created once and toggled with show and hide, so each early return in SaveData hides it
		// and later steps can show it again.
		m_ProgressDlg = new ProgressDlg(m_Context).Create();
		
		g_data = (data) ((Activity)m_Context).getApplication();
		// Every reader in this class fetches rows from this list by child position: 0 name, 1
		// address, 2 port, 3 user, 4 password.
		g_data.deviceItemList = (ListView) m_AddDeviceLayout.findViewById(R.id.add_list);		
	}

	/**
	 * Add mode: an empty form with connBtnListener and saveBtnListener.
	 */
	public void Show() {
		InitInterface(false, 0);
		m_ConnBtn.setOnTouchListener(connBtnListener);
		m_ScrollView.setOnTouchListener(ReSetBtnStatus);
		m_BackBtn.setOnTouchListener(backBtnListener);
		m_SaveBtn.setOnTouchListener(saveBtnListener);
	}
	
	/**
	 * Picks the failure text in a fixed order: connect type 2 comes before any error type, then
	 * error type 0, then 1, else login_fail. The positive button opens DetailTip; the negative one
	 * only closes.
	 */
	private void LogTip() {
		AlertDialog.Builder tipDialog = new AlertDialog.Builder(m_Context);
		tipDialog.setTitle(m_Context.getResources().getString(R.string.persentation));
		
		if( JniFun.getConnectype()==2 ) {
			tipDialog.setMessage("登录失败，请检查设备网络或确认是否已完成端口映射！");
		}
		else if(JniFun.getErrorType()==0) {
			tipDialog.setMessage(m_Context.getResources().getString(R.string.login_fail_err0));
		}
		else if(JniFun.getErrorType()==1) {
			tipDialog.setMessage(m_Context.getResources().getString(R.string.login_fail_err1));
		}
		else {
			tipDialog.setMessage(m_Context.getResources().getString(R.string.login_fail));
		}

		tipDialog.setPositiveButton(m_Context.getResources().getString(R.string.Detail_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DetailTip();
					}
				});

		tipDialog.setNegativeButton(m_Context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		tipDialog.create().show();
	}
	
	/**
	 * A fixed title and the Detail_ins text, with one button that only closes the dialog.
	 */
	private void DetailTip() {
		AlertDialog.Builder tipDialog = new AlertDialog.Builder(m_Context);
		tipDialog.setTitle("常见问题及排查方法");
		tipDialog.setMessage(m_Context.getResources().getString(R.string.Detail_ins));

		tipDialog.setNegativeButton(m_Context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		tipDialog.create().show();
	}
	
	public void ShowWarn(String warnMsg) {
		Toast.makeText(m_Context, warnMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a new TextView for each spinner row. Picking position 0 shows code_der in list row 1,
	 * any other position hides it; it reads child 1 directly, so that row must already be laid out
	 * when the listener fires.
	 */
	public void InitSpinner(RelativeLayout layout, boolean flag) {
		BaseAdapter netAdapter = new BaseAdapter() {
			public int getCount() {
				return m_NetType.length;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView contentText = new TextView(m_Context);
				contentText.setText(m_NetType[position]);
				contentText.setTextSize(data.STANDARD_TEXT_SIZE);

				return contentText;
			}
		};

		m_NetSpinner.setAdapter(netAdapter);
		m_NetSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_netTypeId = position;
				
				int codeDerVisibility = View.GONE;
				if( m_netTypeId==0 ) { 
					codeDerVisibility = View.VISIBLE; 
				}
				g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der).setVisibility(codeDerVisibility);			
			}

			// With no selection the form falls back to the first network type.
			public void onNothingSelected(AdapterView<?> parent) {
				m_netTypeId = 0;
			}
		});
	}

	/**
	 * True only when an active network exists and reports itself connected; a null active network
	 * counts as offline.
	 */
	public static boolean isNetworkAvailabel(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Validates in order: name, address, address format for type 0, port length, user, password,
	 * port as a number, port range. It stops at the first failure with a warning, the dialog
	 * hidden and -1. Otherwise it registers the device, calls saveDeviceInfo and returns the index
	 * from addServer. add false means editing the device named g_data.oldDevName.
	 */
	public int SaveData(ListView lv, boolean add) {

		int index = -1;
		DeviceMemberInfo devInfo = new DeviceMemberInfo();

		// getChildAt counts laid-out children, so these five lookups need all five rows on screen.
		EditText stationText = (EditText) lv.getChildAt(0).findViewById(R.id.item_content);
		EditText ipText = (EditText) lv.getChildAt(1).findViewById(R.id.item_content);
		EditText portText = (EditText) lv.getChildAt(2).findViewById(R.id.item_content);
		EditText nameText = (EditText) lv.getChildAt(3).findViewById(R.id.item_content);
		EditText codeText = (EditText) lv.getChildAt(4).findViewById(R.id.item_content);

		devInfo.netType = m_netTypeId;
		devInfo.servName = stationText.getText().toString();
		devInfo.ip = ipText.getText().toString();
		devInfo.port = portText.getText().toString();
		devInfo.uname = nameText.getText().toString();
		devInfo.upwd = codeText.getText().toString();
		devInfo.SType = m_STypeId;

		if (!DetectLength( devInfo.servName.length(), LARGEST_SEV_LENGTH, 
				m_Context.getResources().getString(R.string.sev_name_not_fit), 
				m_Context.getResources().getString(R.string.sev_name_not_null)) ) {
			m_ProgressDlg.hide();
			return index;
		}
		else if (!DetectLength( devInfo.ip.length(), LARGEST_IP_LENGTH, 
				m_Context.getResources().getString(R.string.ip_not_fit), 
				m_Context.getResources().getString(R.string.ip_not_null)) ) {
			m_ProgressDlg.hide();
			return index;
		}
		else {
			// For network type 0 the address must be 12 or 14 characters long and pass
			// JniFun.checkSN.
			if(m_netTypeId==0) {
				if ((devInfo.ip.length() != 12) && (devInfo.ip.length() != 14)) {
					ShowWarn(m_Context.getResources().getString(R.string.ip_not_fit));
					m_ProgressDlg.hide();
					return -1;
				}
				else if( !JniFun.checkSN(devInfo.ip) ) {
					ShowWarn(m_Context.getResources().getString(R.string.ip_not_fit));
					m_ProgressDlg.hide();
					return -1;
				}
				else if( (14 == devInfo.ip.length()) && (Integer.valueOf(devInfo.ip.substring(12))-1)>2 ) {
					ShowWarn(m_Context.getResources().getString(R.string.ip_not_fit));
					m_ProgressDlg.hide();
					return -1;					
				}
			}
			
			if (!DetectLength( devInfo.port.length(), LARGEST_PORT_LENGTH, 
					m_Context.getResources().getString(R.string.port_not_fit), 
					m_Context.getResources().getString(R.string.port_not_null)) ) {
				m_ProgressDlg.hide();
				return index;
			}
			else if (devInfo.uname.length() > LARGEST_USER_LENGTH) {
				ShowWarn(m_Context.getResources().getString(R.string.name_not_fit));
				m_ProgressDlg.hide();
				return index;
			}
			else if (devInfo.upwd.length() > LARGEST_PWD_LENGTH) {
				ShowWarn(m_Context.getResources().getString(R.string.password_not_fit));
				m_ProgressDlg.hide();
				return index;
			}

			int portNum;
			// Non-numeric text, or a value past the int range such as ten nines (length 10 still
			// fits the cap), throws here and ends with port_error.
			try {
				portNum = Integer.valueOf(devInfo.port);
			} catch (Exception e) {
				ShowWarn(m_Context.getResources().getString(R.string.port_error));
				m_ProgressDlg.hide();
				return -1;
			}

			// A value that parses but lies outside 0..65535, such as 70000 or -5, shows port_error
			// and leaves index at -1, so the call still fails and saveDeviceInfo is skipped.
			if ((portNum >= 0) && (portNum <= 65535)) {				
				if(!add) {			
					// Edit mode first deletes the rows stored under the old name in LastVideoMsg
					// and AllSelectMsg, each through its own helper and a writable database closed
					// right after.
					ChannelSqlite dataBase = new ChannelSqlite(m_Context);
					SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
					sqlDB.delete("LastVideoMsg", "ServerName = ?", new String[] { g_data.oldDevName } );
					sqlDB.close();

					AllSelectFlagSqlite dataBaseA = new AllSelectFlagSqlite(m_Context);
					SQLiteDatabase sqlDBA = dataBaseA.getWritableDatabase();
					sqlDBA.delete("AllSelectMsg", "ServerName = ?", new String[] { g_data.oldDevName } );
					sqlDBA.close();
					// In edit mode addServer gets the name the device had when the form opened
					// (oldDevName). The index it returns goes to editServer along with the newly
					// typed name. The two saved-view tables are cleared for the old name before
					// this.
					index = JniFun.addServer(add, devInfo.netType, devInfo.ip, devInfo.uname, devInfo.upwd, Integer.valueOf(devInfo.port), g_data.oldDevName, devInfo.SType);
					JniFun.editServer(add, devInfo.netType, devInfo.ip, devInfo.uname, devInfo.upwd, Integer.valueOf(devInfo.port), devInfo.servName, devInfo.SType, index);
				}
				else {
					// Add mode registers the device under the name typed in the form.
					index = JniFun.addServer(add, devInfo.netType, devInfo.ip, devInfo.uname, devInfo.upwd, Integer.valueOf(devInfo.port), devInfo.servName, devInfo.SType);	
				}
				// Runs after either branch, but only once the port is in range.
				JniFun.saveDeviceInfo();				
			} else {
				ShowWarn(m_Context.getResources().getString(R.string.port_error));
				m_ProgressDlg.hide();
			}
		}

		return index;
	}
	
	/**
	 * Records the typed name in g_data.addDevName and requires checkSname to accept it. A
	 * successful SaveData hides the keyboard and returns to DeviceWindow. The dialog is never
	 * shown here, but SaveData's failure paths still hide it.
	 */
	private void AddFunc() {
		EditText stationText = (EditText) g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content);
		String servName = stationText.getText().toString();
		g_data.addDevName = servName;	
		
		if(JniFun.checkSname(servName)) {
			if(-1!=SaveData(g_data.deviceItemList, true) ) {
				DisAppearKeyboardAndTurn();
			}
		} 
		else {
			ShowWarn(m_Context.getResources().getString(R.string.device_was_uesd));
		}		
	}
	
	/**
	 * Shows the dialog, saves the form and, on success, asks getRemoteServerIp on a worker thread.
	 * The Handler is made here on the UI thread, so handleMessage may touch views. If SaveData
	 * fails, it has already hidden the dialog and nothing else happens.
	 */
	private void GetServAndConnect(boolean isAdd) {
		m_ProgressDlg.show();
		final int index = SaveData(g_data.deviceItemList, isAdd);
		if(index!=-1) {
			final Handler runProgress = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == GETSERV_FLAG) {
						// The result comes boxed in msg.obj and is cast back to Boolean.
						boolean RetFlag = (Boolean) msg.obj;
						if(!RetFlag) {
							// Even after a failed lookup, a device with getDeviceVersion set and
							// no server type still goes on to a direct connect; the dialog stays
							// up because ConnTurnToPreview shows and later hides it.
							if(JniFun.getDeviceVersion()&&(m_STypeId==SERVER_NULL)) {
								ConnTurnToPreview( index, m_Context, MSG_FLAG, g_data, m_AddDeviceLayout, true ); 
								return;
							}
							
							// Otherwise the form returns to DeviceWindow. Error types 0 and 1 get
							// the LogTip dialog, and any other type gets a long login_fail toast.
							m_ProgressDlg.hide();
							AnimationShow.ShowBeforeAnimation(m_Context, m_AddDeviceLayout);
							DeviceWindow devWnd = new DeviceWindow(m_Context);
							devWnd.Show();
							
						    if(JniFun.getErrorType()==0) {
						    	LogTip();
						    }
						    else if(JniFun.getErrorType()==1) {
						    	LogTip();
						    }
						    else {
						    	Toast.makeText(m_Context, m_Context.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
						    }
						}
						else {
							ConnTurnToPreview( index, m_Context, MSG_FLAG, g_data, m_AddDeviceLayout, true ); 
						}	
					}
				}
			};
			
			// getRemoteServerIp runs off the UI thread, and its result is posted back through
			// runProgress.
			new Thread() {
				@Override
				public void run() {
					Message m = new Message();
					m.what = GETSERV_FLAG;
					m.obj = JniFun.getRemoteServerIp(index);				
					runProgress.sendMessage(m);
				}
			}.start();
		}
	}

	/**
	 * Edit mode for entry index of g_data.servList, using EConnLitsener and ESaveListener, which
	 * compare the typed name with the oldDevName set by InitInterface.
	 */
	public void Show(int index) {
		InitInterface(true, index);
		m_ScrollView.setOnTouchListener(ReSetBtnStatus);
		m_BackBtn.setOnTouchListener(backBtnListener);
		m_ConnBtn.setOnTouchListener(EConnLitsener);
		m_SaveBtn.setOnTouchListener(ESaveListener);
	}

    // 获取设备IP
	private View.OnTouchListener connBtnListener = new View.OnTouchListener() {
		// Returning true for every event consumes ACTION_DOWN, which is what lets the view receive
		// the matching ACTION_UP.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_ConnBtn.setBackgroundResource(R.layout.background_touch);
				break;

			case MotionEvent.ACTION_UP:{
				// On release the device version flag is reset before any connect, the name goes to
				// g_data.addDevName, and g_data.ipItemId comes from getServNum over servList.
				JniFun.reSetDeviceVersionFlag();
				m_ConnBtn.setBackgroundResource(R.drawable.buttonbackg1);

				EditText stationText = (EditText) g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content);
				String servName = stationText.getText().toString();
				g_data.addDevName = servName;
				g_data.ipItemId = JniFun.getServNum(g_data.servList);

				Log.e("", "---------------#rsdffvb> " + g_data.servList[g_data.ipItemId]);
				// A name rejected by checkSname only warns. Network type 0 needs a connection and
				// goes through GetServAndConnect. Other types save and connect directly, and
				// ConnTurnToPreview does nothing when SaveData returned -1.
				if(JniFun.checkSname(servName)) {
					if(m_netTypeId==0) {
						if(isNetworkAvailabel(m_Context)) {							
							GetServAndConnect(true);
						}
						else {
							Toast.makeText(m_Context, m_Context.getResources().getString(R.string.net_abnormal), Toast.LENGTH_LONG).show();
						}
					}
					else {
						int index = SaveData(g_data.deviceItemList, true);
						ConnTurnToPreview( index, m_Context, MSG_FLAG, g_data, m_AddDeviceLayout, true ); 
						
					}
				}
				else {
					ShowWarn(m_Context.getResources().getString(R.string.device_was_uesd));									
				}

				} break;
			}

			return true;
		}
	};

// 返回按钮
	private View.OnTouchListener backBtnListener = new View.OnTouchListener() {
		// Release clears g_data.addDevName to an empty string and returns to DeviceWindow without
		// saving.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_BackBtn.setImageResource(R.drawable.back_d);
				break;

			case MotionEvent.ACTION_UP:
				m_BackBtn.setImageResource(R.drawable.back);
				g_data.addDevName = new String();
				DisAppearKeyboardAndTurn();
				break;
			}

			return true;
		}
	};
	
	private View.OnTouchListener EConnLitsener = new View.OnTouchListener() {
		// An unchanged name skips checkSname, and a changed one must pass it. Type 0 with no
		// server type goes through GetServAndConnect(false) when the network is up; all others
		// save and connect directly.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_ConnBtn.setBackgroundResource(R.layout.background_touch);
				break;

			case MotionEvent.ACTION_UP:
				m_ConnBtn.setBackgroundResource(R.drawable.buttonbackg1);
				
				EditText stationText = (EditText) g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content);
				String servName = stationText.getText().toString();
								
				if(g_data.oldDevName.equals(servName)) {
					if( (m_STypeId==SERVER_NULL) && (m_netTypeId==0) ) {
						if(isNetworkAvailabel(m_Context)) {	
							GetServAndConnect(false);
						}
						else {
							Toast.makeText(m_Context, m_Context.getResources().getString(R.string.net_abnormal), Toast.LENGTH_LONG).show();
						}
					}
					else {
						int index = SaveData(g_data.deviceItemList, false);
						ConnTurnToPreview( index, m_Context, MSG_FLAG, g_data, m_AddDeviceLayout, false ); 
					}
				}
				else {
					if(JniFun.checkSname(servName)) {	
						if( (m_STypeId==SERVER_NULL) && (m_netTypeId==0) ) {
							if(isNetworkAvailabel(m_Context)) {								
								GetServAndConnect(false);
							}
							else {
								Toast.makeText(m_Context, m_Context.getResources().getString(R.string.net_abnormal), Toast.LENGTH_LONG).show();
							}
						}
						else {
							int index = SaveData(g_data.deviceItemList, false);
							ConnTurnToPreview( index, m_Context, MSG_FLAG, g_data, m_AddDeviceLayout, false ); 
						}
					}
					else {
						ShowWarn(m_Context.getResources().getString(R.string.device_was_uesd));
					}
				}
				break;

			}
			return true;
		}
	};

	private View.OnTouchListener ESaveListener = new View.OnTouchListener() {
		// Same name rule as EConnLitsener; a successful SaveData returns to DeviceWindow.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_SaveBtn.setImageResource(R.drawable.save_d);
				break;

			case MotionEvent.ACTION_UP:
				m_SaveBtn.setImageResource(R.drawable.save);
				
				EditText stationText = (EditText) g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content);
				String servName = stationText.getText().toString();
								
				if(g_data.oldDevName.equals(servName)) {
					if(-1!=SaveData(g_data.deviceItemList, false)) {
						DisAppearKeyboardAndTurn();
					}
				}
				else {
					if(JniFun.checkSname(servName)) {
						if(-1!=SaveData(g_data.deviceItemList, false)) {
							DisAppearKeyboardAndTurn();
						}
					}
					else {
						ShowWarn(m_Context.getResources().getString(R.string.device_was_uesd));								
					}
				}
				break;
			}
			return true;
		}
	};

	/**
	 * Swaps the pressed and normal images on down and up, and runs AddFunc on release.
	 */
	private View.OnTouchListener saveBtnListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_SaveBtn.setImageResource(R.drawable.save_d);
				break;

			case MotionEvent.ACTION_UP:
				m_SaveBtn.setImageResource(R.drawable.save);				
				AddFunc();
				break;
			}

			return true;
		}
	};

	/**
	 * Restores the connect button's background when a touch on the scroll view ends; returning
	 * false leaves the event to the ScrollView so scrolling still works.
	 */
	private View.OnTouchListener ReSetBtnStatus = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				m_ConnBtn.setBackgroundResource(R.drawable.buttonbackg1);
				break;
			}

			return false;
		}
	};
	
	/**
	 * Hides the keyboard, then, for any index other than -1, runs ConnectFun.Connect on a worker
	 * thread and handles its Integer result on the UI thread: -1 failed, -2 user name rejected,
	 * anything else success. Only messages tagged msgFlag are handled.
	 */
	public void ConnTurnToPreview( final int index, final Context context, final int msgFlag, final data gData, final RelativeLayout turnLayout, final boolean isFirst ) {		
		InputMethodManager imm = (InputMethodManager) ((Activity)m_Context).getSystemService(Context.INPUT_METHOD_SERVICE);	
		if(imm.isActive() && ((Activity)m_Context).getWindow().getCurrentFocus()!=null) {
			imm.hideSoftInputFromWindow(((Activity)m_Context).getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		if(-1!=index) {
			m_ProgressDlg.show();
			
			final Handler runProgress = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == msgFlag) {
						m_ProgressDlg.hide();					
						int connRetFlag = (Integer) msg.obj;
						if (connRetFlag==-1) {
							
							// A failed edit-mode connect on type 0 that was not connect type 2
							// retries through GetServAndConnect(false). That method calls back
							// with isFirst true, so a second failure takes the other branch
							// instead of looping.
							if(!isFirst&&(m_netTypeId==0)&&(JniFun.getConnectype()!=2)) {
								if(isNetworkAvailabel(m_Context)) {	
									GetServAndConnect(isFirst);
								}
								else {
									Toast.makeText(m_Context, m_Context.getResources().getString(R.string.net_abnormal), Toast.LENGTH_LONG).show();
								}
							}
							else {
							    // Otherwise the failure is reported as in GetServAndConnect, with
							    // connect type 2 also getting LogTip, and the form returns to
							    // DeviceWindow.
							    if(JniFun.getConnectype()==2 || JniFun.getErrorType()==0 || JniFun.getErrorType()==1) {
							    	LogTip();
							    }
							    else {
							    	Toast.makeText(m_Context, m_Context.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
							    }
							      
								AnimationShow.ShowBeforeAnimation(context, turnLayout);
								DeviceWindow devWnd = new DeviceWindow(m_Context);
								devWnd.Show();
							}
							
						}
				 		else if (connRetFlag == -2) {
				 			Toast.makeText(m_Context, m_Context.getResources().getString(R.string.user_name_incorrect), Toast.LENGTH_LONG).show();
				 			AnimationShow.ShowBeforeAnimation(context, turnLayout);
							DeviceWindow devWnd = new DeviceWindow(m_Context);
							devWnd.Show();
				 		}
						else {
							Toast.makeText(m_Context, m_Context.getResources().getString(R.string.login_success), Toast.LENGTH_LONG).show();
							
							// Success saves the device list again, resets the shared scroll
							// offsets and last date, and puts a new FourX in gData.fourWnd before
							// showing it.
							JniFun.saveDeviceInfo();
							if( JniFun.getConnectype()==2 ) {
								Toast.makeText(m_Context, "流媒体访问中！", Toast.LENGTH_LONG).show();
							}
							gData.ChannelScrollOffset = new Point();
							gData.NvrScrollOffset = new Point();
							gData.LastSelectedDate = null;
							gData.fourWnd = new FourX(context);
							AnimationShow.ShowBeforeAnimation(context, turnLayout);
							gData.fourWnd.Show(false);
					    }   
					}
				}
			};

			// Connect blocks, so it runs here; its result is boxed into msg.obj and cast back to
			// Integer in handleMessage.
			new Thread() {
				public void run() {
					Message m = new Message();
					m.what = msgFlag;
					ConnectFun connectFun = new ConnectFun(context);
					m.obj = connectFun.Connect(index);
					
					runProgress.sendMessage(m);
				}
			}.start();
		}
	}

	/**
	 * The keyboard is hidden only when it is active and a view has focus, since the focused view
	 * supplies the window token. A worker thread then waits DISAPPEAR_KERBOARD_TIME ms and posts
	 * to a UI-thread Handler that opens DeviceWindow; an interrupt only cuts the wait short.
	 */
	private void DisAppearKeyboardAndTurn() {
		InputMethodManager imm = (InputMethodManager) ((Activity)m_Context).getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive() && ((Activity)m_Context).getWindow().getCurrentFocus()!=null) {
			imm.hideSoftInputFromWindow(((Activity)m_Context).getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		final Handler han = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FLAG) {
					AnimationShow.ShowBeforeAnimation(m_Context, m_AddDeviceLayout);
					DeviceWindow deviceWindow = new DeviceWindow(m_Context);
					deviceWindow.Show();
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(DISAPPEAR_KERBOARD_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				
				Message m = new Message();
				m.what = MSG_FLAG;
				han.sendMessage(m);
			}
		}.start();
	}

	/**
	 * The first entry (enterCount 0) only bumps the counter, and later entries play
	 * ShowAfterAnimation. It locks portrait, installs the layout as content and as
	 * data.currentLayout, rebuilds the spinner, and fills the list from the stored device or with
	 * add-mode defaults.
	 */
	private void InitInterface(boolean isEdit, int id) {
		if (g_data.enterCount == 0) {
			g_data.enterCount++;
		} else {
			AnimationShow.ShowAfterAnimation(m_Context, m_AddDeviceLayout);
		}
		
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((Activity)m_Context).setContentView(m_AddDeviceLayout);
		data.currentLayout = m_AddDeviceLayout;

		InitSpinner(m_AddDeviceLayout, isEdit);

		if (isEdit) {
			final DeviceMemberInfo deviceInfo = new DeviceMemberInfo();
			// The edit listeners compare against this name, and SaveData uses it to delete and
			// re-register the old records.
			g_data.oldDevName = JniFun.getServName(g_data.servList[id]);
			
			deviceInfo.servName = JniFun.getServName(g_data.servList[id]);
			deviceInfo.ip = JniFun.getServIP(g_data.servList[id]);
			deviceInfo.uname = JniFun.getUserName(g_data.servList[id]);
			deviceInfo.upwd = JniFun.getUserPwd(g_data.servList[id]);
			deviceInfo.port = String.valueOf(JniFun.getServPort(g_data.servList[id]));
			deviceInfo.netType = JniFun.getNettype(g_data.servList[id]);
			deviceInfo.SType = JniFun.getServType(g_data.servList[id]);
			m_STypeId = deviceInfo.SType;
			Log.e("", "---------------#vgbn> "+ m_STypeId);
			final InitAdapter initAdapter = new InitAdapter(m_Context, deviceInfo);
			g_data.deviceItemList.setAdapter(initAdapter);

			// Posted so it runs after layout; it acts only when every adapter row is a child, then
			// focuses the name row and sets the spinner from the stored netType.
			g_data.deviceItemList.post(new Runnable() {
				public void run() {
					if (initAdapter.getCount() == g_data.deviceItemList.getChildCount()) {
						g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content).requestFocus();

						if (deviceInfo.netType == 0) {
								m_netTypeId = 1;
						} else if (deviceInfo.netType == 1) {
								m_netTypeId = 0;
						}
						m_NetSpinner.setSelection(m_netTypeId, true);
					}
				}
			});

			// Only for stored type 1: once row 1 exists, IfSetEnable runs on its text and the
			// digit watcher is attached.
			if (deviceInfo.netType == 1) {
				g_data.deviceItemList.post(new Runnable() {
					public void run() {
						if (g_data.deviceItemList.getChildCount() > 1) {
							m_Watcher = (EditText)g_data.deviceItemList.getChildAt(1).findViewById(R.id.item_content);
							IfSetEnable(m_Watcher.getText().toString());
							m_Watcher.addTextChangedListener(textWatcherListener);
						}
					}
				});
			}
		}
		else {
			final AddAdapter addAdapter = new AddAdapter(m_Context);
			g_data.deviceItemList.setAdapter(addAdapter);
			
			g_data.deviceItemList.post(new Runnable() {
				public void run() {
					// As in edit mode, defaults are written only once all rows are children.
					if (addAdapter.getCount() == g_data.deviceItemList.getChildCount()) {
						g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content).requestFocus();
						
						Log.e("", "---------------#rrrrrrr> " + m_STypeId);
						if(m_STypeId==SERVER_NULL) {
							g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der).setVisibility(View.GONE);
						}
						else {
							g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der).setVisibility(View.VISIBLE);
						}
						
						EditText name = (EditText)g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content);
						EditText user = (EditText)g_data.deviceItemList.getChildAt(3).findViewById(R.id.item_content);
						EditText pwd = (EditText)g_data.deviceItemList.getChildAt(4).findViewById(R.id.item_content);
						
						// Default name is NVR_ plus getBlankIndex()+1, so a blank index of 2 gives
						// NVR_3; user and password both start as admin.
						name.setText("NVR_"+(JniFun.getBlankIndex()+1));
						user.setText("admin");
						pwd.setText("admin");
					}
				}
			});

			// Attaches the watcher only if, when this runs, the list is shown and has more than
			// one child.
			g_data.deviceItemList.post(new Runnable() {
				public void run() {
					if (g_data.deviceItemList.getChildCount() > 1 && g_data.deviceItemList.isShown()) {
						m_Watcher = (EditText)g_data.deviceItemList.getChildAt(1).findViewById(R.id.item_content);
						IfSetEnable(m_Watcher.getText().toString());
						m_Watcher.addTextChangedListener(textWatcherListener);
					}
				}
			});
		}
	}

	private TextWatcher textWatcherListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
		}

		// While type 0 is selected, any character that does not parse as a digit clears the whole
		// field and shows Change_connect: typing a after 12 empties it. That setText fires this
		// method again with empty text, where the loop does nothing.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(m_netTypeId==0) {
				String text = s.toString();
				int i = 0;
				while (i < text.length()) {
					try {
						Integer.valueOf(text.substring(i, i + 1)).intValue();
					} catch (Exception e) {
						m_Watcher.setText("");
						Toast.makeText(m_Context, 
								m_Context.getResources().getString(R.string.Change_connect),
								Toast.LENGTH_LONG).show();				
						return;
					}
					i++;
				}
				IfSetEnable(text);
			}
		}
	};
	
	private void setdata(String tcontent) {
		String filePath = "/sdcard/wapa/logs/";
		String fileName = "wapatestlogs.txt";
		writeTxtToFile(tcontent, filePath, fileName);
	}
	
	/**
	 * Appends the text plus CRLF to filePath+fileName, creating missing parent directories and the
	 * file first. rwd mode writes content through to storage, seeking to the current length makes
	 * each call append, and any exception is only logged. filePath must end with a separator,
	 * since the two strings are joined directly.
	 */
	public void writeTxtToFile(String strcontent, String filePath, String fileName) {
		
       String strFilePath = filePath+fileName;
     
       String strContent = strcontent + "\r\n";
       try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                 Log.d("TestFile", "Create the file:" + strFilePath);
                 file.getParentFile().mkdirs();
                 file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
           raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
       } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
       }
    }

    /**
     * Ensures the directory, then creates the file if missing; a failure is printed, and the File
     * object is still returned once constructed.
     */
    public File makeFilePath(String filePath, String fileName) {
       File file = null;
       makeRootDirectory(filePath);
       try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
       } catch (Exception e) {
            e.printStackTrace();
       }
       return file;
    }
     
     /**
      * mkdir creates only the last directory in the path, so it does nothing useful when a parent
      * is missing; errors are logged, not thrown.
      */
     public static void makeRootDirectory(String filePath) {
       File file = null;
       try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
           } catch (Exception e) {
            Log.i("error:", e+"");
           }
     }
     
     public void IfSetEnable(String text) {
 		if(text.length()==14) {
 			Integer.valueOf(text.substring(12)).intValue();
 		}
 	 }
    
    /**
     * Checks the over-limit case before the empty one and shows the matching message; returns true
     * only for a length from 1 to standardLength.
     */
    public boolean DetectLength( int srcLength, int standardLength, String notFitStr, String nullStr ) {
    	if (srcLength > standardLength) {
			ShowWarn( notFitStr );
			return false;
		}
		else if (srcLength == 0) {	
			ShowWarn( nullStr );
			return false;
		}
    	
    	return true;
    }
}
