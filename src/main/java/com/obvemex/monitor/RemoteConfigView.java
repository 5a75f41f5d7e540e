/*
 * Remote configuration screen listing four fixed entries, each checked and given the same status
 * text. show() installs the layout, records it in data.currentLayout, locks portrait and calls
 * initContent. initContent builds the entries, attaches a RemoteConfigInfoAdapter and wires the
 * scroll, item and button listeners. A row click flips that entry's isCheck and refreshes the
 * adapter, so its checkbox redraws. m_EditFlag, false from construction, picks which adapter the
 * scroll listener refreshes.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RemoteConfigView {
	private RelativeLayout mContentlayout;
	private Context mContext;
	private data g_data;
	private ListView configInfoList;
	boolean[] m_DelIdStatus;
	/******控件*******/
	private ImageView mBackBtn;//返回按钮
	private ImageView m_EditButton;//编辑
	private TextView m_ConfigBtn;  //一鍵配置
	
	/**************************
	 * 远程配置列表
	 ***********************/
	ArrayList<DeviceMsg> m_ConfigInfoList = new ArrayList<DeviceMsg>();
	RemoteConfigInfoAdapter mAdapter;
	RemoteConfigInfoAdapter Adapter;
	int m_ConfigInfoNum;//增加 删除后的个数
	boolean m_EditFlag;//编辑标志
	boolean m_SelectFlag;//看是否选中了
	int m_DelNum;//要删除多少项
	
	String[] m_ContentList;
	
	
	public RemoteConfigView(Context context){
		this.mContext = context;	
		mContentlayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.remote_config, null);
		g_data = (data)((Activity)mContext).getApplication();
		
		configInfoList=(ListView)mContentlayout.findViewById(R.id.configinfo_list);		
		mBackBtn=(ImageView)mContentlayout.findViewById(R.id.config_back);
		m_ConfigBtn=(TextView)mContentlayout.findViewById(R.id.once_config);
		// Four labels, one per entry, in display order; initContent indexes this array directly.
		m_ContentList=new String[]{"NVR网卡","摄像机接入","硬盘","录像计划"};
		
		m_EditFlag = false;
		m_SelectFlag = false;
	}
	
	public void show(){
		((Activity)mContext).setContentView(mContentlayout);
		data.currentLayout = mContentlayout; 		
		((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initContent();	
	}
	/**
	 * 初始化内容
	 */
	public void initContent() {
	    // Counts must not exceed m_ContentList's length, or m_ContentList[i] throws; here both are
	    // 4.
	    int Counts = 4;
		m_ConfigInfoNum = Counts;
		// m_ConfigInfoList is not cleared first, so each call to show appends four more entries.
		for (int i = 0; i < Counts; i++) {
			DeviceMsg item = new DeviceMsg();		
			item.ip_address = "已正确配置";
			item.work_name=m_ContentList[i];
			item.isCheck = true;
			m_ConfigInfoList.add(item);
		}

		// Mode 0 is passed to the adapter; this list and the adapter share the same ArrayList.
		mAdapter = new RemoteConfigInfoAdapter(mContext, m_ConfigInfoList, 0);
		configInfoList.setAdapter(mAdapter);
		configInfoList.setOnScrollListener(mScrollListener);
		// The item listener must be set before any row click, because the adapter calls it without
		// a null check.
		mAdapter.setOnItemClickListener(mOnItemClickListener);
		mBackBtn.setOnTouchListener(backClickListener);
		m_ConfigBtn.setOnTouchListener(configSetListner);
	}


	/**
	 * ListView滑动监听
	 */
	private OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With m_EditFlag false, as set in the constructor, mAdapter is the adapter refreshed
			// on each scroll-state change.
			if (!m_EditFlag) {
				mAdapter.notifyDataSetChanged();
			} else {
				Adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}	
	};

	/**
	 * item点击监听
	 */
	private RemoteConfigInfoAdapter.OnItemClickListener mOnItemClickListener = new RemoteConfigInfoAdapter.OnItemClickListener() {
	
		@Override
		public void onItemClick(DeviceMsg item, int position) {
			Log.e("","---------------> "+position);
			// Flips the flag on the shared DeviceMsg; notifyDataSetChanged then makes getView
			// redraw that checkbox from it.
			if(!item.isCheck){
				item.isCheck = true;
			}else{
				item.isCheck = false;
			}
			mAdapter.notifyDataSetChanged();
		}
	
		
	};
	
	
	/**
	 * 编辑按钮监听
	 */
	private OnTouchListener editBtnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
		
			return true;
		}
	};
	
	private void EditFunc(){
		
	}
	private OnTouchListener configSetListner=new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			return true;
		}
		
	};
	private OnTouchListener backClickListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mBackBtn.setImageResource(R.drawable.back_r_d);
				break;
			}
			// On release the back icon returns to its normal image; no navigation happens here.
			case MotionEvent.ACTION_UP: {
				mBackBtn.setImageResource(R.drawable.back_r);
				break;
			}
			default:
				
				break;
			}
			
			return true;
		}
	};
	/**
	 * 全选监听
	 */
	private OnTouchListener AllSelectListner = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	};
	
	/**
	 * 刪除操作監聽器
	 */
	private OnTouchListener DeleteListner = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	};
	
	/**
	 * 删除确认对话框
	 */
	private void ShowIfDelDlg() {
		
		new AlertDialog.Builder(mContext);
		
	}

}
