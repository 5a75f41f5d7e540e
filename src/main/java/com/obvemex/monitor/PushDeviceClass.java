/*
 * Shows the servers in the application's server list and lets the user switch push notifications
 * on or off for each one. A server counts as subscribed when its IP address, with the dots
 * removed, is stored as a row of the ConnIpMsg table. The same strings form the static tag set
 * that SetConnTags sends to JPush. Turning a server on runs authentication on a worker thread,
 * sometimes after a remote-address lookup on another thread, and each result comes back as a
 * message to a handler on the creating thread. Turning it off deletes its row and resends the
 * remaining tags.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PushDeviceClass 
{
	/**
	 * One row per server in server-list order, so dev_pos is also the index into g_data.servList.
	 */
	ArrayList<DeviceMsg> mAllMsg;
	FindDeviceListAdapater mAdapter;
	private RelativeLayout mContentlayout;
	private ListView mPushDevList;
	private Context mContext;
	private ImageView mBackBtn;
	/**
	 * Replaced by each PushConnect call; the worker thread reads this field when it sends, so the
	 * result goes to the handler of the latest call.
	 */
	Handler m_RunHandler;
	AlertDialog m_ProgressDlg;
	/**
	 * Both click branches act only while this is false; initContent and the result handler set it
	 * false.
	 */
	boolean m_ConnFlag;
	/**
	 * Result of UserAuthen: -1 and -2 are the two failure codes the handler tells apart, and any
	 * other value means authenticated. It starts at -1.
	 */
	int m_pushFlag;
	/**
	 * Static, so every instance shares this one set, and it is what SetConnTags sends; it is
	 * rebuilt from the database before each send.
	 */
	static Set<String> m_Tags = new HashSet<String>();
	
	/**
	 * Message what codes that tell the authentication result apart from the server lookup result.
	 */
	final int MSG_FLAG = 342;
	final int GETSERV_FLAG = 376;
	final int GETSERV_FINISHED = 1;
	final int GETSERV_ING = 0;
	final int SERVER_NULL = 128;
	private data g_data;
	
	public PushDeviceClass(Context context)
	{
		mAllMsg = new ArrayList<DeviceMsg>();
		m_RunHandler = new Handler();
		mContext = context;
		mContentlayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.push_device, null);
		// The hosting Activity's Application must be of type data, or this cast throws.
		g_data = (data) ((Activity)mContext).getApplication();
		mPushDevList = (ListView)mContentlayout.findViewById(R.id.push_dev_list);
		mBackBtn = (ImageView)mContentlayout.findViewById(R.id.back_btn);
	}
	/**
	 * Must run on the UI thread because it replaces the activity's content view;
	 * data.currentLayout records which screen is showing.
	 */
	public void show()
	{
		
		((Activity) mContext).setContentView(mContentlayout);
		data.currentLayout = mContentlayout;
		((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    initContent();
	}
	
	public void initContent() 
	{
		int j = 0;
		int servNum = JniFun.getServNum(g_data.servList);
		for(j = 0; j < servNum; j++)
		{
			final DeviceMsg item = new DeviceMsg();					
			item.work_name = JniFun.getServName(g_data.servList[j]);
			if(g_data.addDevName.equals(item.work_name)) //服务器添加的自动连接
			{
				g_data.ipItemId = j;
				g_data.addDevName = new String();
			}
			item.dev_pos = j;
			item.ip_address = JniFun.getServIP(g_data.servList[j]);
			String tag = item.ip_address.replace(".", "");
			
			// The database is opened and closed once per server, and the SevName column is scanned
			// until the first match.
			TagSqlite dataBase = new TagSqlite(mContext);
			SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
			String[] columnsName = {"SevName"};
			Cursor DBCursor = sqlDB.query("ConnIpMsg", columnsName, null, null, null, null, null);
			int Counts = DBCursor.getCount();
			if(Counts > 0)
			{
				DBCursor.moveToFirst();
				for (int i = 0; i < Counts; i++)
				{ 
					String sevStr = DBCursor.getString(DBCursor.getColumnIndex("SevName"));
					if(sevStr.equals(tag))
					{
						item.isCheck = true;
						break;
					}
					DBCursor.moveToNext();
				}
			}
			else
			{
				// Only an empty table sets false explicitly; when rows exist but none match,
				// isCheck keeps the value DeviceMsg gives it.
				item.isCheck = false;
			}
			DBCursor.close();  
            sqlDB.close();
			mAllMsg.add(item);
			
		}
		// Listeners and the progress dialog are set up only after all rows exist, and both flags
		// start cleared so the first click is accepted.
		mAdapter = new FindDeviceListAdapater(mContext, mAllMsg, 0);
		m_ProgressDlg = new ProgressDlg(mContext).Create();
		m_ConnFlag = false;
		m_pushFlag = -1;
		mPushDevList.setAdapter(mAdapter);
		mPushDevList.setOnScrollListener(mScrollListener);
		mAdapter.setOnItemClickListener(mOnItemClickListener);
		mBackBtn.setOnTouchListener(backClickListener);
	}
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Redraws the rows whenever scrolling starts or stops, so checkmarks changed by the
			// click handlers appear.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	
	/**
	 * False when there is no active network or it is not connected; checked before each server
	 * lookup.
	 */
	static public boolean isNetworkAvailabel(Context context) 
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	
	private FindDeviceListAdapater.OnItemClickListener mOnItemClickListener =  new FindDeviceListAdapater.OnItemClickListener()
	{
		// An unchecked row starts a sign-in, while a checked row unsubscribes at once without
		// contacting the server.
		public void onItemClick(DeviceMsg item, int position)
	
		{
				if(!item.isCheck && !m_ConnFlag)
				{
					// The sign-in state and device version flag are reset first, since later steps
					// read getDeviceVersion and pushlogin.
					JniFun.initpushlogin();
					JniFun.reSetDeviceVersionFlag();
					m_ProgressDlg.show();
					// The remote address is fetched first only when the server type is SERVER_NULL
					// and the net type is GETSERV_FINISHED; otherwise authentication starts
					// directly with isFirst false, which allows a lookup and retry if it returns
					// -1.
					if((JniFun.getServType(g_data.servList[item.dev_pos]) == SERVER_NULL)
							&& (JniFun.getNettype(g_data.servList[item.dev_pos]) == GETSERV_FINISHED))
					{
						if (isNetworkAvailabel(mContext))
						{
							GetServAndConnect(item, position, mContext);	
						}
						else
						{
							m_ProgressDlg.dismiss();
							Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.net_abnormal), Toast.LENGTH_LONG);
			                toast.show();   
						}
					}
					else
					{
						PushConnect(item, position, mContext, false);
					}
				}
				else if(item.isCheck && !m_ConnFlag)  
				{
					TagSqlite dataBase = new TagSqlite(mContext);
					SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
					String[] columnsName = {"SevName"};
					Cursor DBCursor = sqlDB.query("ConnIpMsg", columnsName, null, null, null, null, null);
					int Counts = DBCursor.getCount();
					
					// The set is rebuilt from every stored row except this server's, so the send
					// drops only its tag; an empty table gives an empty set, which removes all
					// tags.
					m_Tags.clear();
					if(Counts > 0)
					{
						DBCursor.moveToFirst();
						for (int i = 0; i < Counts; i++)
						{
							String sevStr = DBCursor.getString(DBCursor.getColumnIndex("SevName"));
							String tag = item.ip_address.replace(".", "");
							if(sevStr.equals(tag))
							{
								sqlDB.delete("ConnIpMsg", "SevName = ?", new String[]{sevStr});
							}
							else
							{
								m_Tags.add(sevStr);
							}
							DBCursor.moveToNext();
						} 
					}
					item.isCheck = false;
					DBCursor.close();
					sqlDB.close();
					// Sent after the database is closed; the checkmark is cleared in memory even
					// when no row matched.
					SetConnTags();
					 mAdapter.notifyDataSetChanged();
				}
				
		}
		
	};
	
	/**
	 * Looks up the remote address on a new thread and passes the Boolean result to a handler
	 * created on the calling thread, which must have a Looper. A true result, or a false one when
	 * getDeviceVersion is true and the type is still SERVER_NULL, goes on to PushConnect with
	 * isFirst true, so a later -1 shows an error instead of another lookup.
	 */
	private void GetServAndConnect(final DeviceMsg item, final int pos, final Context context)
	{
		Handler runProgress = new Handler()
		{
			public void handleMessage(Message msg)
			{
				 
				if (msg.what == GETSERV_FLAG) 
				{  
					boolean RetFlag = (Boolean) msg.obj;
					Log.e("", "---------------#rrrrrrrtttqqqqqqaaas> "+RetFlag);
					if(!RetFlag)  
					{
						if(JniFun.getDeviceVersion() && 
									(JniFun.getServType(g_data.servList[item.dev_pos]) == SERVER_NULL))
						{
							PushConnect(item, pos, context, true);
						}
						else
						{
							m_ProgressDlg.hide();
							// Error types 0 and 1 have their own messages; any other type gets the
							// general sign-in failure text.
							if(JniFun.getErrorType() == 0) 
							{
								Toast.makeText(mContext,mContext.getResources().getString(R.string.login_fail_err0), Toast.LENGTH_LONG).show();
							}
							else if(JniFun.getErrorType() == 1)
							{
								Toast.makeText(mContext,mContext.getResources().getString(R.string.login_fail_err1), Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(mContext,mContext.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
							}
						}
					}
					else 
					{
						PushConnect(item, pos, context, true);
					}
				}
			}
		};
		Thread runThrProgress = new Thread()
		{
			public void run()
			{
				Message m = new Message();  
				m.what = GETSERV_FLAG;
				
				Log.e("", "---------------#rrrrrrrtttqqqqqqaaasaa44444> "+item.dev_pos);
				// The Boolean result is autoboxed into obj and unboxed by the handler.
				m.obj = JniFun.getRemoteServerIp(g_data.servList[item.dev_pos]);
				runProgress.sendMessage(m);
			}
		};
		runThrProgress.start();
	}
	
	/**
	 * Runs UserAuthen on a new thread, which stores the code in m_pushFlag before posting
	 * MSG_FLAG; the handler then reads that field and the captured item, pos and isFirst.
	 */
	public void PushConnect(final DeviceMsg item, final int pos, final Context context, final boolean isFirst)
	{
		m_ProgressDlg.show();  
		m_RunHandler = new Handler(){
			public void handleMessage(Message msg)
			{
				 
				if (msg.what == MSG_FLAG) 
				{  
					// The result is dropped if the progress dialog is no longer showing; a session
					// that the sign-in opened is quit.
					if (m_ProgressDlg.isShowing())
 					{
						// On -1, an attempt that did not come from a lookup and has a finished net
						// type gets one lookup and retry; otherwise the error is shown by error
						// type.
						if(m_pushFlag == -1)
						{
							if(!isFirst && (JniFun.getNettype(g_data.servList[pos]) == GETSERV_FINISHED)) //serverconnect出错再次判断是否需要调用否则update
							{
								if (isNetworkAvailabel(mContext))
								{
									GetServAndConnect(item, pos, context);
								}
								else
								{
									m_ProgressDlg.dismiss();
									Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.net_abnormal), Toast.LENGTH_LONG);
					                toast.show();  
								}
							}
							else
							{
								m_ProgressDlg.dismiss();
								if(JniFun.getErrorType() == 0)
								{
									Toast.makeText(mContext,mContext.getResources().getString(R.string.login_fail_err0), Toast.LENGTH_LONG).show();
								}
								else if(JniFun.getErrorType() == 1)
								{
									Toast.makeText(mContext,mContext.getResources().getString(R.string.login_fail_err1), Toast.LENGTH_LONG).show();
								}
								else
								{
									Toast.makeText(mContext,mContext.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
								}
								m_ConnFlag = false;
							}
						}
						else if(m_pushFlag == -2)
						{
							m_ProgressDlg.dismiss();
							m_ConnFlag = false;
							Toast.makeText(mContext,mContext.getResources().getString(R.string.user_name_incorrect), Toast.LENGTH_LONG).show(); 
						}
						else
						{
							// The authenticated session is closed before pushlogin decides whether
							// this device may get pushes; only a true result stores the server.
							JniFun.quitServer(g_data.servList[pos]);
							m_ProgressDlg.dismiss();
							m_ConnFlag = false;
							if (JniFun.pushlogin())
							{
								TagSqlite dataBase = new TagSqlite(context);
								SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
								String[] columnsName = {"SevName"};
								Cursor DBCursor = sqlDB.query("ConnIpMsg", columnsName, null, null, null, null, null);
								int Counts = DBCursor.getCount();
								// Both branches add this server's tag to the set and insert it as
								// a row. The non-empty branch first copies the stored tags back
								// into the set, which the worker thread emptied, so the send keeps
								// the other servers subscribed.
								if(Counts > 0)
								{
									DBCursor.moveToFirst();
									for (int i = 0; i < Counts; i++)
									{ 
										String sevStr = DBCursor.getString(DBCursor.getColumnIndex("SevName"));
										m_Tags.add(sevStr);
										DBCursor.moveToNext();
									} 
									String tag = item.ip_address.replace(".", "");
									m_Tags.add(tag);
									ContentValues cv = new ContentValues();  
									cv.put("SevName", tag);  
									sqlDB.insert("ConnIpMsg", null, cv); 
								}
								else
								{
									String tag = item.ip_address.replace(".", "");
									m_Tags.add(tag);
									ContentValues cv = new ContentValues();  
									cv.put("SevName", tag);  
									sqlDB.insert("ConnIpMsg", null, cv); 
								}
								item.isCheck = true;
								DBCursor.close();
								sqlDB.close();
								SetConnTags();
								mAdapter.notifyDataSetChanged();
							}
							else
							{
								// Nothing is stored and the row stays unchecked.
								Toast.makeText(mContext, mContext.getResources().getString(R.string.No_permission), Toast.LENGTH_LONG).show();
							}
						}
					}
					else if(m_pushFlag != -1 && m_pushFlag != -2)
						JniFun.quitServer(g_data.servList[pos]); // the wait was closed: the session is not kept
				}
			}
		};
		
		Thread runThr = new Thread()
		{
			public void run()
			{
				// Emptied before authentication so the success branch can rebuild it from the
				// database.
				m_Tags.clear();
				ConnectFun connectFun = new ConnectFun(context);	
				m_pushFlag = connectFun.UserAuthen(g_data.servList[pos]);//调用server里authen部分
				Message m = new Message();  
				m.what = MSG_FLAG;
				m_RunHandler.sendMessage(m);			
			}
		};
		runThr.start();  
	}
	
	private View.OnTouchListener backClickListener = new View.OnTouchListener() { 
		
		// Returns true for every action so the view keeps receiving the gesture through ACTION_UP.
		// The pressed image shows while touched, and lifting the finger restores it and shows the
		// AlarmInfoClass screen.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:
				mBackBtn.setImageResource(R.drawable.back_r_d);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP: 
				mBackBtn.setImageResource(R.drawable.back_r);
				AlarmInfoClass Alarm = new AlarmInfoClass(mContext);
				Alarm.show(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return true;
		}
	};
	
	private void SetConnTags()
	{
		// Sends the whole m_Tags set to JPush, which replaces the device's tags. A non-zero result
		// code makes it keep only the tags JPush reports as valid, and send again only if that
		// dropped some: a failure with all tags valid (a timeout, no network) is not resent.
		JPushInterface.setTags(mContext.getApplicationContext(),  m_Tags, new TagAliasCallback() {
			
			@Override
			public void gotResult(int responseCode, String arg1, Set<String> tags) {
				if(responseCode != 0)
				{
					m_Tags = JPushInterface.filterValidTags(tags);
					if (!m_Tags.equals(tags))
						SetConnTags();
				}
			}
		});
	}
}
