/*
 * Runs the device-list screen: the constructor inflates the layout, binds its views and resets the
 * shared scroll offsets on the application object, and Show() installs the screen through
 * InitInterface before attaching the touch and scroll listeners. The connect button checks that a
 * device is selected, shows the progress dialog and then either fetches the server address first
 * (GetServAndConnect) or connects at once (ConnectToPreview). Both paths do their blocking JniFun
 * or ConnectFun call on a worker thread and post the result to a Handler, which closes the dialog
 * and shows an error or opens the FourX view. The selected index g_data.ipItemId is shared by
 * every listener and path, and m_ConnFlag carries the connect result from the worker thread to the
 * handler.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DeviceWindow {
	/**
	 * Static, so each new DeviceWindow replaces it for all instances; the success toast in
	 * ConnectToPreview reads it through the class name.
	 */
	static Context m_Context;
	TextView  m_BottomCenter, m_EditButton, m_ConnectButton;
	RelativeLayout  m_ChildLayout, m_ParentLayout;
	ListView m_DeviceList;
	ImageView  m_MenuButton, m_AddDeviceButton;
	ArrayList<DeviceMsg> m_AllMsg;
	QQAdapter m_DeviceAdapter;
	int  m_LastItemID;
	boolean  m_IfOpened;
	AlertDialog m_ProgressDlg;

	static boolean m_ListStatus;
	data g_data;
	/**
	 * Message codes: MSG_FLAG tags the connect result and GETSERV_FLAG tags the address-fetch
	 * result; SERVER_NULL is compared with JniFun.getServType.
	 */
	final int MSG_FLAG = 343;
	final int GETSERV_FLAG = 372;
	final int GETSERV_FINISHED = 1;
	final int GETSERV_ING = 0;
	final int SERVER_NULL = 128;
	/**
	 * Written by the ConnectToPreview worker before it posts MSG_FLAG and read by the handler: -1
	 * is a login failure, -2 shows the user-name error, and any other value counts as success.
	 */
	int m_ConnFlag;
	Handler m_PHandler;
	/**
	 * Reassigned on every ConnectToPreview call, and the worker thread sends its result to
	 * whichever handler the field holds at send time.
	 */
	Handler m_RunHandler = new Handler();
	
	public DeviceWindow(Context context) {
		m_Context = context;
		m_DeviceAdapter = null;
		m_LastItemID = -1;
		m_IfOpened = false;
		m_AllMsg = new ArrayList<DeviceMsg>();
		m_ParentLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.divices_x, null);  

		m_ProgressDlg = new ProgressDlg(m_Context).Create();
		m_BottomCenter = (TextView)m_ParentLayout.findViewById(R.id.center_bounds);
		m_EditButton = (TextView)m_ParentLayout.findViewById(R.id.device_edit);
		m_ConnectButton = (TextView)m_ParentLayout.findViewById(R.id.device_conn);
		m_DeviceList = (ListView)m_ParentLayout.findViewById(R.id.device_list);
		m_MenuButton = (ImageView)m_ParentLayout.findViewById(R.id.back_main_2);
		m_AddDeviceButton = (ImageView)m_ParentLayout.findViewById(R.id.add_mechine);
		m_ChildLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.progress_layout, null); 

		// The context must be an Activity whose Application object is of type data, or this cast
		// throws.
		g_data = ((data)((Activity)m_Context).getApplication());
		g_data.ChannelScrollOffset = new Point();
		g_data.GridOsdScrollOffset = new Point();
		g_data.NvrGridScrollOffset = new Point();
		g_data.NvrScrollOffset = new Point();

		m_ListStatus = false;
	}
	   /**
	    * Returns false both when there is no active network and when it exists but is not
	    * connected.
	    */
	   public  static boolean isNetworkAvailabel(Context c){  
		   ConnectivityManager cm=(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo networkInfo=cm.getActiveNetworkInfo();
		   return networkInfo!=null&&networkInfo.isConnected();
	   }
	/**
	 * Fetches the remote server address for the selected entry on a worker thread, then connects
	 * with isFirst true. The Handler is created on the calling thread, so this must run on a
	 * thread with a Looper, as the UI thread has.
	 */
	private void GetServAndConnect() {
		
		final Handler runProgress = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == GETSERV_FLAG) {
					// Unboxes the result of getRemoteServerIp, so that call must return a Boolean.
					boolean  RetFlag = (boolean)msg.obj;
					if (!RetFlag) {
						// A failed fetch still goes on to connect when getDeviceVersion is true
						// and the server type is still SERVER_NULL; otherwise the dialog is hidden
						// and error type 0 or 1 gets the LogTip dialog, any other type a toast.
						if (JniFun.getDeviceVersion() && JniFun.getServType(g_data.servList[g_data.ipItemId]) == SERVER_NULL) 
							ConnectToPreview(true);
						else {
							m_ProgressDlg.hide();
							if (JniFun.getErrorType()==0)
								LogTip();
							else if (JniFun.getErrorType() == 1)
								LogTip();
							else
								Toast.makeText(m_Context, m_Context.getResources().getString(
										R.string.login_fail), Toast.LENGTH_LONG).show();
						}

					}  else
						ConnectToPreview(true);		
				}
			}
		};


		new Thread() {
			@Override
			public void run() {
				Message m = new Message();
				m.what = GETSERV_FLAG;
				m.obj = JniFun.getRemoteServerIp(g_data.servList[g_data.ipItemId]);
				runProgress.sendMessage(m);
			}
		}.start();
	}
	/**
	 * Picks one message in priority order: connect type 2, connect type 3 (UPnP tip), error type
	 * 0, error type 1, else the generic failure. With connect type 3 the positive button only
	 * closes; otherwise it stores 1 under upnpmodeParam.
	 */
	private void LogTip() {
		AlertDialog.Builder b = new AlertDialog.Builder(m_Context);
		b.setTitle(m_Context.getResources().getString(R.string.persentation));
		if (JniFun.getConnectype()==2)
			b.setMessage("登录失败，请检查设备网络或确认是否已完成端口映射！");
		else if  (JniFun.getConnectype()==3)
			b.setMessage(m_Context.getResources().getString(R.string.UPNP_tip));

		else if (JniFun.getErrorType()==0)
			b.setMessage(m_Context.getResources().getString(R.string.login_fail_err0));
		else if (JniFun.getErrorType() == 1)
			b.setMessage(m_Context.getResources().getString(R.string.login_fail_err1));
		else
			b.setMessage(m_Context.getResources().getString(R.string.login_fail));
		if (JniFun.getConnectype() ==3)	{
			b.setPositiveButton(m_Context.getResources().getString(
					R.string.No_tip),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
		} else
			b.setPositiveButton(m_Context.getResources().getString(
					R.string.Detail_btn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// commit writes synchronously, so the mode is stored before the dialog
							// closes.
							SharedPreferences sp = m_Context.getSharedPreferences(g_data.upnpModeFilePth, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt(g_data.upnpmodeParam, 1);
							editor.commit();
						} 
					});

		b.setNegativeButton(
				m_Context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		b.create().show();	
	}
	/**
	 * Shows the fixed title with the Detail_ins text and a single OK button.
	 */
	private void DetailTip() {
		AlertDialog.Builder b = new AlertDialog.Builder(m_Context);
		b.setTitle("\u5e38\u89c1\u95ee\u9898\u53ca\u6392\u67e5\u65b9\u6cd5");
		b.setMessage(m_Context.getResources().getString(R.string.Detail_ins));
		b.setNegativeButton(
				m_Context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		b.create().show();		
	}
	/**
	 * isFirst is true only when called after an address fetch, which limits the fallback below to
	 * one retry.
	 */
	private void ConnectToPreview(final boolean isFirst) {
		m_RunHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FLAG) {
					// Acts only while the progress dialog is still showing; a result that arrives
					// after it was closed is dropped.
					if (m_ProgressDlg.isShowing()) {
						if (m_ConnFlag == -1) {
							// A first direct attempt that fails with nettype 1 and connect type
							// not 2 falls back to fetching the address. That path calls back with
							// isFirst true, so a second failure takes the else branch instead of
							// looping.
							if (!isFirst&& JniFun.getNettype(g_data.servList[g_data.ipItemId])==1 && JniFun.getConnectype()!=2) {
								if (isNetworkAvailabel(m_Context)) {
									GetServAndConnect();
								} else {
									m_ProgressDlg.dismiss();
									Toast.makeText(m_Context, m_Context.getResources().getString(
											R.string.net_abnormal), Toast.LENGTH_LONG).show();
								}
							} else
							{
								m_ProgressDlg.dismiss();
								// LogTip covers connect type 2 and error types 0 and 1; any other
								// failure gets only a toast.
								if (JniFun.getConnectype() == 2 || (JniFun.getErrorType()==0 || JniFun.getErrorType()==1)) 
									LogTip();	 
								else
									Toast.makeText(m_Context, m_Context.getResources().getString(
											R.string.login_fail), Toast.LENGTH_LONG).show();
							}
						} else if (m_ConnFlag==-2) {
							m_ProgressDlg.dismiss();
							Toast.makeText(m_Context, m_Context.getResources().getString(R.string.user_name_incorrect), Toast.LENGTH_LONG).show();
						} else {
							m_ProgressDlg.dismiss();
							Toast.makeText(DeviceWindow.m_Context, m_Context.getResources().getString(
									R.string.login_success), Toast.LENGTH_LONG).show();
							// On success the device info is saved, the channel and NVR scroll
							// offsets and the last date are reset, and a new FourX is shown after
							// the leave animation.
							JniFun.saveDeviceInfo();
							if (JniFun.getConnectype() == 2)
								Toast.makeText(m_Context,"流媒体访问中！", Toast.LENGTH_LONG).show();
							g_data.ChannelScrollOffset = new Point();
							g_data.NvrScrollOffset = new Point();
							g_data.LastSelectedDate = null;
							g_data.fourWnd = new FourX(m_Context);
							AnimationShow.ShowBeforeAnimation(m_Context, m_ParentLayout);
							g_data.fourWnd.Show(false); 
						}
					}
				}
			}
		};

		// Connect blocks, so it runs here; m_ConnFlag is assigned before the message is sent, so
		// the handler reads this attempt's result.
		new Thread() {
			public void run() {
				ConnectFun connectFun = new ConnectFun(m_Context);
				m_ConnFlag = connectFun.Connect(g_data.servList[g_data.ipItemId]);
				Message m = new Message();
				m.what = MSG_FLAG;
				m_RunHandler.sendMessage(m);
			}
		}.start();
	}
	/**
	 * Appends one line to a fixed log file through writeTxtToFile.
	 */
	private void setdata(String tcontent) { 

		String filePath = "/sdcard/wapa/logs/";
		String fileName = "wapatestlogs.txt";

		  writeTxtToFile(tcontent, filePath, fileName); 
	}
	
	/**
	 * Path and name are joined with no separator, so filePath must end in one. Missing parent
	 * directories and the file are created, "rwd" mode writes content synchronously, and seeking
	 * to the length makes each call append a CRLF-terminated line. Errors are only logged.
	 */
	public void writeTxtToFile(String strcontent, String filePath, String fileName) {
		String strFilePath = filePath + fileName+ "";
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
	  * Exceptions are printed, not thrown, and the File object is returned whether or not creation
	  * succeeded.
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
	  * Any exception is logged under the tag "error:" and not rethrown.
	  */
	 public static void makeRootDirectory(String filePath) {
		 File file = null;
		 try {
			   file = new File(filePath);
			   if (!file.exists()) {
				    // mkdirs creates every missing level, so createNewFile in makeFilePath finds
				    // its directory.
				    file.mkdirs();
			   }
		 } catch (Exception e) { 
			 	Log.i("error:", e+"");
		 }   
	  }
	 
	/**
	 * On the first entry (enterCount 0) the count is raised and no animation plays; every later
	 * entry plays the return animation. The listeners are attached only after InitInterface has
	 * filled the list.
	 */
	public void Show() {     
		if(g_data.enterCount == 0)
			g_data.enterCount++;
		else 
			AnimationShow.ShowAfterAnimation(m_Context, m_ParentLayout);
		InitInterface();
		m_ConnectButton.setOnTouchListener(connBtnListener);
		m_EditButton.setOnTouchListener(editBtnListener);
		m_DeviceList.setOnScrollListener(listScrollListener); 
		m_MenuButton.setOnTouchListener(menuListener);
		m_AddDeviceButton.setOnTouchListener(addBtnListener);
		m_DeviceList.setOnTouchListener(listTouchListener);
	}
	/**
	 * A negative ipItemId means nothing is selected: a toast is shown and false returned.
	 */
	public boolean CanOper() {
		boolean result = false;
		if (g_data.ipItemId < 0) {
			Toast.makeText(m_Context, m_Context.getResources().getString(
					R.string.choose_device), Toast.LENGTH_SHORT).show();
		} else
			result = true;
		return result;
	}
	/**
	 * Returns true for every event so the view keeps receiving them through ACTION_UP; DOWN shows
	 * the pressed background and UP restores it before acting.
	 */
	private View.OnTouchListener connBtnListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				g_data.startStatus = false;
				m_ConnectButton.setBackgroundResource(R.layout.background_touch);	
				break;
			case MotionEvent.ACTION_UP:
				JniFun.reSetDeviceVersionFlag();
				m_ConnectButton.setBackgroundResource(R.drawable.buttonbackg);	
				boolean result = CanOper();
				if (result) {
					m_ProgressDlg.show();
					// A server type of SERVER_NULL with nettype 1 means the address must be
					// fetched before connecting. The network is checked first, and if it is down
					// the dialog closes with a toast.
					if (JniFun.getServType(g_data.servList[g_data.ipItemId]) == SERVER_NULL && JniFun.getNettype(g_data.servList[g_data.ipItemId])==1)  {
						if (isNetworkAvailabel(m_Context)) {
							GetServAndConnect();
						} else {
							m_ProgressDlg.dismiss();
							Toast.makeText(m_Context, m_Context.getResources().getString(
									R.string.net_abnormal), Toast.LENGTH_LONG).show();
						}
					}  else
						ConnectToPreview(false);
				}
				break;
			}
			return true;
		}
	};
	/**
	 * Opens AddDeviceWindow on the selected index, after the leave animation, only when CanOper
	 * passes.
	 */
	private View.OnTouchListener editBtnListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				g_data.startStatus = false;
				m_EditButton.setBackgroundResource(R.layout.background_touch);
				break;
			case MotionEvent.ACTION_UP:
				m_EditButton.setBackgroundResource(R.drawable.buttonbackg);
				if (CanOper()) {
					AnimationShow.ShowBeforeAnimation(m_Context, m_ParentLayout);
					AddDeviceWindow addDeviceWnd = new AddDeviceWindow(
							m_Context);
					addDeviceWnd.Show(g_data.ipItemId);
				}	
				break;
			}
			return true;
		}
	};
	/**
	 * Index example: with ipItemId 7 and first visible position 5, child 2 is the selected row,
	 * and its format_layout is painted grey. Each scroll also resets m_LastItemID and closes any
	 * open delete popup.
	 */
	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (g_data.ipItemId >= m_DeviceList.getFirstVisiblePosition()
					&& g_data.ipItemId <= m_DeviceList.getLastVisiblePosition()) {

				RelativeLayout Selected = (RelativeLayout) m_DeviceList
						.getChildAt(
								g_data.ipItemId
										- m_DeviceList
												.getFirstVisiblePosition())
						.findViewById(R.id.format_layout);
				Selected.setBackgroundColor(g_data.COLOR_LINE_GREY);
			}
			m_LastItemID = -1;
			if (g_data.delWindow != null && g_data.delWindow.isShowing())
				g_data.delWindow.dismiss();
		}

		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
			// Saving position and top offset on idle lets InitInterface restore the exact spot
			// with setSelectionFromTop when the screen is shown again.
			if (scrollState == SCROLL_STATE_IDLE) {
				ViewGroup itemMarginFirst = (ViewGroup) m_DeviceList
						.getChildAt(0);
				// 获取当前的listview的第一个item距离顶部的距离
				g_data.ScrollPoint.y = itemMarginFirst.getTop();
				// 获取当前第一个item在listview中的位置
				g_data.ScrollPoint.x = m_DeviceList
						.getFirstVisiblePosition();
			}
		}
	};

	/**
	 * Opens the menu anchored on the title layout, passing the menu button, the textView1
	 * background and 0.
	 */
	private View.OnTouchListener menuListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				g_data.startStatus = false;
				m_MenuButton.setImageResource(R.drawable.menu_d);
				break;
			case MotionEvent.ACTION_UP:	
				RelativeLayout titleLayout = (RelativeLayout) m_ParentLayout
						.findViewById(R.id.dev_title_layout);
				TextView background = (TextView) m_ParentLayout
						.findViewById(R.id.textView1);
				Menu menuDialog = new Menu(m_Context);
				menuDialog.Show(titleLayout, m_MenuButton, background, 0);
				break;
			}
			return true;
		}
	};
	/**
	 * When getBlankIndex equals MAX_SERVER there is no free slot, so only a toast is shown;
	 * otherwise an empty AddDeviceWindow opens.
	 */
	private View.OnTouchListener addBtnListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				g_data.startStatus = false;
				m_AddDeviceButton.setImageResource(R.drawable.add_device_d);
				break;
			case MotionEvent.ACTION_UP:	
				m_AddDeviceButton.setImageResource(R.drawable.add_device);
				if (g_data.MAX_SERVER == JniFun.getBlankIndex()) {
					Toast.makeText(
							m_Context,
							m_Context.getResources().getString(
									R.string.dev_too_many), Toast.LENGTH_SHORT)
							.show();
				} else {
					m_AddDeviceButton.setImageResource(R.drawable.add_device);
					AnimationShow.ShowBeforeAnimation(m_Context, m_ParentLayout);
					AddDeviceWindow addWnd = new AddDeviceWindow(m_Context);
					addWnd.Show();
				}	
				break;
			}
			return true;
		}
	};
	/**
	 * Hides the soft keyboard if a view has focus, locks portrait, leaves the current server and
	 * resets the session fields before installing the layout, then appends one row per JniFun
	 * server entry to m_AllMsg.
	 */
	private void InitInterface() {
		InputMethodManager imm = (InputMethodManager) ((Activity) m_Context)
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()
				&& ((Activity) m_Context).getWindow().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(((Activity) m_Context).getWindow()
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		((Activity) m_Context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		JniFun.quitServer(g_data.servId);
		g_data.devId = -1;
		g_data.playbackCamId = 0;
		g_data.loginInfo = -1;
		g_data.startStatus = true;
		g_data.ifOpened = false;

		((Activity) m_Context).setContentView(m_ParentLayout);
		g_data.currentLayout = m_ParentLayout;

		int  servNum = JniFun.getServNum(g_data.servList);
		for (int j = 0; j < servNum; j++) {
			DeviceMsg item = new DeviceMsg();
			item.work_name = JniFun.getServName(g_data.servList[j]);
			// A row whose name matches addDevName becomes the selection, and addDevName is
			// replaced with an empty string so the match happens only once.
			if (g_data.addDevName.equals(item.work_name)) {
				g_data.ipItemId = j;
				g_data.addDevName = new String();
			}
			item.ip_address = JniFun.getServIP(g_data.servList[j]);
			m_AllMsg.add(item);
		}

		g_data.ifOpened = false;
		DisplayMetrics dm = m_Context.getResources().getDisplayMetrics();

		// 7dp margin on each side, converted to pixels
		int width = (int) ((7 * m_Context.getResources().getDisplayMetrics().density) + 0.5F) * 2;
		m_DeviceAdapter = new QQAdapter(m_Context, m_AllMsg, m_DeviceList,
				dm.widthPixels - width);
		m_DeviceList.setAdapter(m_DeviceAdapter);
		m_DeviceList.setSelectionFromTop(g_data.ScrollPoint.x,
				g_data.ScrollPoint.y);
	}

	/**
	 * On a move, cancels the adapter's pending runnable at m_RunnableID and marks none pending
	 * with -1; returning false leaves scrolling to the list.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (m_DeviceAdapter.m_RunnableID != -1) {
					m_DeviceAdapter.m_Handler
							.removeCallbacks(m_DeviceAdapter.m_AllRunTime[m_DeviceAdapter.m_RunnableID]);
					m_DeviceAdapter.m_RunnableID = -1;
				}
				break;
			}
			return false;
		}
	};

}
