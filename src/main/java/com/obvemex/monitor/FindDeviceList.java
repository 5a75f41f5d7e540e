/*
 * Shows the NVR devices found by a native network search as a checkable list and registers the
 * checked ones when the add button is released. show() installs the layout, opens a progress
 * dialog and, three seconds later, runs GetNvrInfo. GetNvrInfo fills FindeviceList on a worker
 * thread and posts a message to a Handler on the calling thread. That handler closes the dialog
 * and either builds the rows through initContent or, when nothing was found, opens
 * AddDeviceWindow. Rows in m_FindeviceList are built in the same order as FindeviceList, and
 * SaveData pairs the two lists by index.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FindDeviceList
{
	/**
	 * Tag that the search thread puts on its message and the handler in GetNvrInfo checks before
	 * handling results.
	 */
	final int SERACH_FLAG 			= 0x176;
	final int LARGEST_SEV_LENGTH 	= 36;
	final int LARGEST_IP_LENGTH  	= 24;
	final int LARGEST_PORT_LENGTH 	= 10;
	final int LARGEST_USER_LENGTH 	= 16;
	final int LARGEST_PWD_LENGTH  	= 16;

	private Context mContext;
	private RelativeLayout mContentlayout;
	
	private ListView fideviceInfoList;
	private ImageView mBackBtn;
	private TextView  m_AddDevice;
	private TextView  m_All, m_Del;
	private ImageView m_EditButton;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	FindDeviceListAdapater Adapter;
	/**
	 * Row models for the adapter: one per search result, appended by initContent.
	 */
	ArrayList<DeviceMsg> m_FindeviceList = new ArrayList<DeviceMsg>();
	/**
	 * Raw search results, cleared and refilled by the worker thread in GetNvrInfo.
	 */
	ArrayList<SearchInfo> FindeviceList = new ArrayList<SearchInfo>();
	/**
	 * Stays null until initContent runs; the scroll and item-click listeners that use it are
	 * attached only there.
	 */
	FindDeviceListAdapater mAdapter;
	AlertDialog  m_ProgressDlg;  
	
	boolean m_EditFlag, m_SelectFlag;
	int m_DelNum;
	int m_FindeviceNum;
	boolean[] m_DelIdStatus;
	private data g_data;
	
	public FindDeviceList(Context context)
	{
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mContentlayout = (RelativeLayout) inflater.inflate(R.layout.findevice_list, null);

		// Requires the context to be an Activity whose Application object is a data instance, or
		// the cast throws.
		g_data = (data)((Activity)mContext).getApplication();	//获取全局变量		
		fideviceInfoList = (ListView) mContentlayout.findViewById(R.id.fdevice_list);
		mBackBtn  = (ImageView) mContentlayout.findViewById(R.id.findevice_back);
		m_AddDevice = (TextView) mContentlayout.findViewById(R.id.add_tolist);
		m_ProgressDlg = new ProgressDlg(mContext).Create();		
		swipeRefreshLayout = (SwipeRefreshLayout) mContentlayout.findViewById(R.id.swipe_refresh_layout);//下拉刷新
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_blue_dark, 
										android.R.color.holo_blue_light,android.R.color.holo_blue_dark);
	    // Pull-to-refresh starts no new search; it only hides the spinner again after 6000 ms.
	    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 6000);				
			}
		});
		
		m_EditFlag = false;
		m_SelectFlag = false;
	}
	
	public void show()
	{
		((Activity)mContext).setContentView(mContentlayout);
		// Static field, so other screens can see which layout is currently shown.
		data.currentLayout = mContentlayout;
		((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	//竖屏
		
		// Posted rather than called directly, so the dialog opens on a later pass of the message
		// loop, after setContentView above.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ShowDlg();
			}
		}, 1);
		
		// The count is reset before each search and set again only when the search returns at
		// least one device.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				g_data.deviceCount = 0;
				GetNvrInfo();
			}
		}, 3*1000);
		
		// Only the add button is wired here; the back button gets its listener in initContent, so
		// it does nothing until a search finds a device.
		m_AddDevice.setOnTouchListener(addSetListner);
	}

	public void ShowDlg()
	{
		m_ProgressDlg.show();
	}
	
	/**
	 * For each checked row, registers the matching search result with JniFun: the serial number
	 * goes in the ip field, the port is fixed at 9000, the user name and password are empty, and
	 * the name is "NVR_" plus one more than getBlankIndex(). For example, if getBlankIndex()
	 * returns 2, the name is NVR_3. saveDeviceInfo runs after every added device, not once at the
	 * end.
	 */
	public void SaveData()
	{
		for (int i=0; i<FindeviceList.size(); i++)
		{
			if (m_FindeviceList.get(i).isCheck)
			{
				DeviceMemberInfo devInfo = new DeviceMemberInfo();
				devInfo.netType  = 0;
				devInfo.servName = "NVR_"+(JniFun.getBlankIndex() + 1);
				devInfo.ip 	     = FindeviceList.get(i).serialNum;
				devInfo.port     = "9000";
				devInfo.uname    = "";
				devInfo.upwd     = "";
				devInfo.SType    = 0x80;
			
				JniFun.addServer(true, devInfo.netType, devInfo.ip, devInfo.uname, devInfo.upwd, 
							Integer.valueOf(devInfo.port), devInfo.servName, devInfo.SType);
				
				JniFun.saveDeviceInfo();
			}
		}
	}
	
	private void EditFunc()
	{
	}
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (!m_EditFlag)
			{
				mAdapter.notifyDataSetChanged();
			}
		}	
		
		/**
		 * 当滑动时的回调
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Flips the tapped row's isCheck flag and redraws; SaveData later reads that flag to decide
	 * what to register.
	 */
	private FindDeviceListAdapater.OnItemClickListener mOnItemClickListener = new FindDeviceListAdapater.OnItemClickListener()
	{

		@Override
		public void onItemClick(DeviceMsg item, int position)
		{
			Log.e("", "---------------> " + position);
			
			if (!item.isCheck)
			{
				item.isCheck = true;
			}
			else
			{
				item.isCheck = false;
			}
			
			mAdapter.notifyDataSetChanged();
		}
	};
	
	 private View.OnTouchListener editBtnClickListener = new View.OnTouchListener()
	 {

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}		 
	 };
	 
	/**
	 * Returning true consumes ACTION_DOWN, so this view also receives the ACTION_UP that saves and
	 * leaves the screen.
	 */
	private View.OnTouchListener addSetListner = new View.OnTouchListener()
	 {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					m_AddDevice.setBackgroundResource(R.layout.background_touch);
				} break;
				case MotionEvent.ACTION_UP:
				{
					m_AddDevice.setBackgroundResource(R.drawable.buttonbackg);
					// Saves before opening DeviceWindow, so the newly registered devices are
					// already stored when that window is built.
					SaveData();
					DeviceWindow deviceWindow = new DeviceWindow(mContext);
					deviceWindow.Show();
					Toast.makeText(mContext, "注：搜索到设备需要首先点击“编辑”填入“用户名”、“密码”......", Toast.LENGTH_LONG).show();
				} break;
				default: break;
			}
			return true;
		}
	 };
	 
	private View.OnTouchListener backClickListener = new View.OnTouchListener()
	 {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					mBackBtn.setImageResource(R.drawable.back_r_d);
				}break;
				case MotionEvent.ACTION_UP:
				{
					mBackBtn.setImageResource(R.drawable.back_r);
					DeviceWindow deviceWindow = new DeviceWindow(mContext);
					deviceWindow.Show();					
				}break;
			}
			return true;
		}
    };	
    
    private View.OnTouchListener AllSelectListner = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
		    return true;
		}
	};
	
    private View.OnTouchListener DeleteListner = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
		    return true;
		}
	};
	
	private void ShowIfDelDlg()
	{
		new AlertDialog.Builder(mContext);
	}
         
	private void GetNvrInfo()								
	{ 
		// Bound to the looper of the thread that calls GetNvrInfo, so handleMessage runs there and
		// not on the search thread.
		final Handler runProgress = new Handler() 
		{  
			public void handleMessage(Message msg) 
			{  
			    if (msg.what == SERACH_FLAG) 
				{
			    	m_ProgressDlg.dismiss();
			    	Log.e("", "---------------#reeedddfffffff5555@@@@@@@@> " + g_data.ipItemId);
			    	if (FindeviceList.size() != 0)
			    	{
			    		initContent();
			    		g_data.deviceCount = FindeviceList.size();
			    	}
			    	else
			    	{
			    		AddDeviceWindow addWnd = new AddDeviceWindow(mContext);
						addWnd.Show();
						Toast.makeText(mContext, "当前未搜索到设备，请手动添加！", Toast.LENGTH_LONG).show();
					}
			} }   
        };

		new Thread()
		{
            @Override 
            public void run() 
            { 
                Message m = new Message();  
                m.what = SERACH_FLAG;  
                SearchInfo nvrInfo = new SearchInfo();			//获取搜索到的NVR序列号
                // The number of entries copied from the returned array is taken from
                // getRemoteServerCount().
                SearchInfo[] nvrip = JniFun.getNvrIP(nvrInfo);
                Log.e("", "---------------#reeedddfffffff5555> " + g_data.ipItemId);
                FindeviceList.clear();
                for (int i = 0; i<JniFun.getRemoteServerCount(); i++)
            	{
                	FindeviceList.add(nvrip[i]);
            	}
            	runProgress.sendMessage(m);  
			}   
		}.start();
	}

	/**
	 * Each result becomes a row that starts checked, titled "NVR:" plus its nvrIp, with "序列号:"
	 * (serial number) plus serialNum as the info text. So if the user changes nothing, every found
	 * device is saved. Rows are appended to m_FindeviceList without clearing it first.
	 */
	public void initContent() 
	{ 
		 //初始化数据-点击搜素出来 		 
		 for(int i=0; i < FindeviceList.size(); i++)
		 { 
			 DeviceMsg item = new DeviceMsg();//初始化状态
			 item.ip_address  = "序列号:" + FindeviceList.get(i).serialNum;
			 item.isCheck     = true;
			 item.work_name   = "NVR:" + FindeviceList.get(i).nvrIp;
			 m_FindeviceList.add(item);
		 }
     
		mAdapter = new FindDeviceListAdapater(mContext, m_FindeviceList, 0);
		fideviceInfoList.setAdapter(mAdapter);
		fideviceInfoList.setOnScrollListener(mScrollListener); 
		mAdapter.setOnItemClickListener(mOnItemClickListener);
		mBackBtn.setOnTouchListener(backClickListener);
	}
}
