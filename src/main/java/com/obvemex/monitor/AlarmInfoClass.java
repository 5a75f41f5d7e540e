/*
 * Builds the alarm list screen. The constructor inflates the layout and finds its views, and
 * show() installs it on the Activity and loads every AlarmInfo row from the Alarm table into
 * m_AlarmInfo. Touch listeners then move the screen between a view mode and an edit mode. Both
 * adapters are built over that one list, and m_EditFlag decides whether tapping an entry opens
 * AlarmDeal for it or toggles its check mark. Delete asks for confirmation, then removes the
 * checked entries from the list and their rows from the table in one pass.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AlarmInfoClass {

	private Context mContext;
	private RelativeLayout mContentlayout;
	private data g_data;

	private ListView malarmInfoList;
	private ImageView mBackBtn;
	private TextView mPushBtn;
	
	private ImageView m_EditButton;

	/**
	 * Entries in the order the query returned them; ip_address holds one AlarmInfo value and
	 * isCheck its edit-mode selection. The item taps, select-all and the delete matching all index
	 * into this list.
	 */
	ArrayList<DeviceMsg> m_AlarmInfo = new ArrayList<DeviceMsg>();

	/**
	 * Row count from the last initContent call. EditFunc uses it to skip adapter swaps when that
	 * load found no rows, and deletions do not change it.
	 */
	int m_AlarminfoNum;

	/**
	 * mAdapter (mode 0) is installed in view mode and mEditAdapter (mode 1) in edit mode; EditFunc
	 * swaps between them.
	 */
	AlarmInfoAdapter mAdapter;
	AlarmInfoAdapter mEditAdapter;

	/**
	 * True while edit mode is on; one tap on the edit button flips it three times (see
	 * editBtnClickListener).
	 */
	boolean m_EditFlag;
	/**
	 * Whether select-all is active. It picks the All button's text and whether its next tap checks
	 * or clears every entry.
	 */
	boolean m_SelectFlag;

	boolean[] m_DelIdStatus;

	int m_DelNum;
	
	private TextView m_All;
	private TextView m_Del;
	
	/**
	 * Casts the Context to Activity, so it must be an Activity whose Application is a data
	 * instance. Views are found in the inflated layout, which is not on screen until show().
	 */
	public AlarmInfoClass(Context _context) {
		mContext = _context;

		mContentlayout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.alarm_list, null);
		g_data = (data) ((Activity) mContext).getApplication();

		
		malarmInfoList = (ListView) mContentlayout
				.findViewById(R.id.alarm_info_list);
		mBackBtn = (ImageView) mContentlayout
				.findViewById(R.id.back_btn);
		m_EditButton = (ImageView) mContentlayout
				.findViewById(R.id.alarm_del);
		mPushBtn = (TextView) mContentlayout
				.findViewById(R.id.push);
		
		m_All = (TextView)mContentlayout.findViewById(R.id.selectall);
		m_Del = (TextView)mContentlayout.findViewById(R.id.del_button);
		
		m_EditFlag = false;
		m_SelectFlag = false;
		
	}

	/**
	 * With isAlarm true it opens AlarmDeal for the last entry loaded, so the Alarm table needs at
	 * least one row at that point.
	 */
	public void show(boolean isAlarm) {
		((Activity) mContext).setContentView(mContentlayout);

		// Records the visible layout in a static field of data.
		data.currentLayout = mContentlayout;
		((Activity) mContext)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		

		initContent();
		
		if (isAlarm){
			AlarmDeal alarmWnd = new AlarmDeal(mContext);
			int pos = m_AlarmInfo.size() - 1;
			
			alarmWnd.show(m_AlarmInfo.get(pos).ip_address);	
		}
	}
	
	/**
	 * Appends each AlarmInfo value to m_AlarmInfo as an unchecked DeviceMsg, in query order;
	 * entries already in the list stay. The database is closed before the adapters are built,
	 * because the list already holds the strings.
	 */
	public void initContent() {

		AlarmInfoSqlite dataBase = new AlarmInfoSqlite(mContext);
		SQLiteDatabase sqlDB = dataBase.getWritableDatabase();

		String[] columnsName = { "AlarmInfo" };
		Cursor DBCursor = sqlDB.query("Alarm", columnsName, null, null, null,
				null, null);

		int Counts = DBCursor.getCount();
		
		m_AlarminfoNum = Counts;

		if (Counts > 0) {
			// A fresh cursor sits before the first row, so it must be moved there first; with zero
			// rows the loop is skipped.
			DBCursor.moveToFirst();

			for (int i = 0; i < Counts; i++) {
				DeviceMsg item = new DeviceMsg();

				item.ip_address = DBCursor.getString(DBCursor
						.getColumnIndex("AlarmInfo"));
				item.isCheck = false;
				
				m_AlarmInfo.add(item);

				DBCursor.moveToNext();
			}
		}

		DBCursor.close();
		sqlDB.close();

		// Both adapters are given the same m_AlarmInfo list.
		mAdapter = new AlarmInfoAdapter(mContext, m_AlarmInfo, 0);
		mEditAdapter = new AlarmInfoAdapter(mContext, m_AlarmInfo, 1);
		

		malarmInfoList.setAdapter(mAdapter);

		malarmInfoList.setOnScrollListener(mScrollListener);
		
		mAdapter.setOnItemClickListener(mOnItemClickListener);
		// One click listener serves both adapters. It branches on m_EditFlag, not on which adapter
		// is installed.
		mEditAdapter.setOnItemClickListener(mOnItemClickListener);
		
		mBackBtn.setOnTouchListener(backClickListener);
		mPushBtn.setOnTouchListener(pushSetListner);
		m_All.setOnTouchListener(AllSelectListner);
		m_Del.setOnTouchListener(DeleteListner);
		m_EditButton.setOnTouchListener(editBtnClickListener);
		
		// All and Delete are hidden until the edit button's listener shows them.
		m_All.setVisibility(View.GONE);
		m_Del.setVisibility(View.GONE);
	}
	
	private AlarmInfoAdapter.OnItemClickListener mOnItemClickListener 
		= new AlarmInfoAdapter.OnItemClickListener() {
	        public void onItemClick(DeviceMsg item, int position) {
	           	    	
	           Log.e("", "---------------> " + position);
	           
	  		     
	           boolean selectFlag = false;
	           
	           if (m_EditFlag) {
	        	   
	        	   if (item.isCheck == false){
	        		   
	        		   item.isCheck = true;
	        		   
	        		   // Only the tapped entry itself is updated; another entry with the same
	        		   // ip_address keeps its state.
	        		   for (int i = 0; i < m_AlarmInfo.size(); i ++){
	        			   if (m_AlarmInfo.get(i) == item){
	        				   m_AlarmInfo.get(i).isCheck = true;
	        				   break;
	        			   }
	        		   }
	        		   
	        	   }else {
	        		   item.isCheck = false;
	        		   
	        		   for (int i = 0; i < m_AlarmInfo.size(); i ++){
	        			   if (m_AlarmInfo.get(i) == item){
	        				   m_AlarmInfo.get(i).isCheck = false;
	        				   break;
	        			   }
	        		   }
	        	   }
	        	   
	        	   // After the toggle, Delete is enabled only while at least one entry is checked.
	        	   // Example: with entries A and B, checking A enables it; unchecking A finds none
	        	   // checked, which disables Delete and resets select-all.
	        	   for (int j = 0; j < m_AlarmInfo.size(); j ++){
						if (m_AlarmInfo.get(j).isCheck == true){
							selectFlag = true;
							break;
						}
					}
	        	   
	        	   if (selectFlag){
	        		   m_Del.setBackgroundResource(R.drawable.buttonbackg);
		        	   m_Del.setEnabled(true);
	        	   }else {
	        		   m_Del.setBackgroundResource(R.layout.background_touch);
		        	   m_Del.setEnabled(false);
		        	   m_All.setText(mContext.getResources().getString(R.string.select_all));
		        	   // Setting the adapter again makes the list rebuild its rows with the
		        	   // cleared state.
		        	   malarmInfoList.setAdapter(mEditAdapter);
		        	   m_SelectFlag = false;
	        	   }
	        	   
	        	   mEditAdapter.notifyDataSetChanged();
	        	   
	           }else {
	        	   
	    		   // In view mode a tap opens the alarm detail for that entry's stored address.
	    		   AlarmDeal alarmWnd = new AlarmDeal(mContext);
	    		   alarmWnd.show(item.ip_address);
				   
	           }
	        }
	    };
	
	/**
	 * The last of three flips per edit-button tap, and the only one that swaps adapters. When the
	 * last load found no rows, it just flips m_EditFlag and leaves the adapter as it is.
	 */
	private void EditFunc(){
		
		if (m_AlarminfoNum <= 0){
			if (!m_EditFlag) {
				m_EditFlag = true;

			} else if (m_EditFlag) {
				m_EditFlag = false;
			}
			
			return;
		}
		
		if (!m_EditFlag) {
			m_EditFlag = true;

			malarmInfoList.setAdapter(mEditAdapter);

		} else if (m_EditFlag) {
			m_EditFlag = false;

			malarmInfoList.setAdapter(mAdapter);
		}
		
	}
	
	/**
	 * Each tap flips m_EditFlag on down, again on up, and once more in EditFunc, for one net flip.
	 * Starting from false: down sets true and shows All/Delete, up sets false and disables Delete,
	 * and EditFunc sets true and installs mEditAdapter. On the next tap the flag goes true, false,
	 * true, and then EditFunc sets it false and installs mAdapter.
	 */
	private View.OnTouchListener editBtnClickListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				
				// cancel any touch gesture still running on the list
				malarmInfoList.dispatchTouchEvent(MotionEvent.obtain(
		                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
		                MotionEvent.ACTION_CANCEL, 0, 0, 0));
				
				if (!m_EditFlag) {
					Log.e("", "---------------> uiiqqq");
					
					mPushBtn.setVisibility(View.GONE);
					m_All.setVisibility(View.VISIBLE);
					m_Del.setVisibility(View.VISIBLE);
					m_EditButton.setImageResource(R.drawable.edit_x_d);
					m_EditFlag = true;
					
				}else {
					mPushBtn.setVisibility(View.VISIBLE);
					m_All.setVisibility(View.GONE);
					m_Del.setVisibility(View.GONE);
					m_EditButton.setImageResource(R.drawable.edit_d);
					m_EditFlag = false;	
				}
				
				
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				break;
				
			case MotionEvent.ACTION_UP:
				
				if (m_EditFlag){
					Log.e("", "---------------> uii");
					
					mPushBtn.setVisibility(View.GONE);
					m_All.setVisibility(View.VISIBLE);
					m_Del.setVisibility(View.VISIBLE);
					m_EditButton.setImageResource(R.drawable.edit_x);
					m_EditFlag = false;	
					
					// Delete starts disabled. Android does not call an OnTouchListener on a
					// disabled view, so Delete ignores taps until a check or select-all enables
					// it.
					m_Del.setBackgroundResource(R.layout.background_touch);
					m_Del.setEnabled(false);
					
				}else {
					mPushBtn.setVisibility(View.VISIBLE);
					m_All.setVisibility(View.GONE);
					m_Del.setVisibility(View.GONE);
					m_EditButton.setImageResource(R.drawable.edit);
					m_EditFlag = true;	
				}
				
				EditFunc();
				
				break;
				
				
			default:
				break;
			}
			
			// Returning true consumes every event, so the view's own click handling never runs.
			return true;
		}
	};
	
	
	private View.OnTouchListener pushSetListner = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mPushBtn.setBackgroundResource(R.layout.background_touch);
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				break;
				
			case MotionEvent.ACTION_UP:
				
				mPushBtn.setBackgroundResource(R.drawable.buttonbackg);
				
				// The push screen opens only outside edit mode.
				if (!m_EditFlag) {
					
					PushDeviceClass pushWnd = new PushDeviceClass(mContext);
					pushWnd.show();
					
				}
				
				break;
				
				
			default:
				break;
			}
			
			return true;
		}
		
	};

	private View.OnTouchListener backClickListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mBackBtn.setImageResource(R.drawable.back_r_d);
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				break;
				
			case MotionEvent.ACTION_UP:
				
				mBackBtn.setImageResource(R.drawable.back_r);
				
				// Releasing this button opens AboutWindow.
				AboutWindow aboutWnd = new AboutWindow(mContext);
				aboutWnd.Show();
				
				break;
				
				
			default:
				break;
			}
			
			return true;
		}
		
	};

	
	private View.OnTouchListener AllSelectListner = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				
				m_All.setBackgroundResource(R.layout.background_touch);
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				break;

			case MotionEvent.ACTION_UP:
				
				m_All.setBackgroundResource(R.drawable.buttonbackg);
				// With an empty list only the background is restored; the text and the flags stay
				// as they are.
				if (m_AlarmInfo.size() > 0){
					if (!m_SelectFlag){
						m_All.setText(mContext.getResources().getString(R.string.cancel_select_all));
						// Checks every entry. Setting mEditAdapter again redraws the rows from the
						// list.
						for (int i = 0; i < m_AlarmInfo.size(); i ++){
							m_AlarmInfo.get(i).isCheck = true;
						}
						
						malarmInfoList.setAdapter(mEditAdapter);
						
						m_SelectFlag = true;
						
						m_Del.setBackgroundResource(R.drawable.buttonbackg);
						m_Del.setEnabled(true);
					}else {
						m_All.setText(mContext.getResources().getString(R.string.select_all));
						for (int i = 0; i < m_AlarmInfo.size(); i ++){
							m_AlarmInfo.get(i).isCheck = false;
						}
						
						malarmInfoList.setAdapter(mEditAdapter);
					
						m_SelectFlag = false;
						
						m_Del.setBackgroundResource(R.layout.background_touch);
						m_Del.setEnabled(false);
					}
				}
				break;

			default:
				break;
			}
			return true;
		}
		
	};
	
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Whenever scrolling starts or stops, tells the adapter for the current mode to redraw
			// its rows.
			if (!m_EditFlag) {
				mAdapter.notifyDataSetChanged();
			} else {
				mEditAdapter.notifyDataSetChanged();
			}
		}

	};

	private View.OnTouchListener DeleteListner = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_Del.setBackgroundResource(R.layout.background_touch);
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				break;
				
			case MotionEvent.ACTION_UP:
				m_Del.setBackgroundResource(R.drawable.buttonbackg);
				// The deletion itself waits for the dialog's OK button.
				ShowIfDelDlg();
				break;
				
			default:
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Builds a confirmation dialog; all list and table changes happen in the OK handler.
	 */
	private void ShowIfDelDlg(){
		
		AlertDialog.Builder ifDelDlg = new AlertDialog.Builder(mContext);
		ifDelDlg.setTitle(mContext.getResources().getString(R.string.if_del));
		
		ifDelDlg.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlarmInfoSqlite dataBase = new AlarmInfoSqlite(mContext);
				SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
				
				// _id is read as well, so each matched row is deleted by its key and not by
				// AlarmInfo, which may repeat.
				String[] columnsName = { "_id", "AlarmInfo" };
				Cursor DBCursor = sqlDB.query("Alarm", columnsName, null, null, null,
						null, null);

				int Counts = DBCursor.getCount();
				
				// The screen leaves edit mode only when the table had rows; with none, the list
				// and the mode stay unchanged.
				if (Counts > 0) {
					
					DBCursor.moveToFirst();
					
					// Each stored row is matched to the first list entry with the same address
					// that no earlier row took (the list was loaded in table order). If that entry
					// is checked, it is removed and this one table row is deleted.
					int k = 0; // entries before k belong to earlier rows
					for (int i = 0; i < Counts; i ++){
						String severid = DBCursor.getString(DBCursor
								.getColumnIndex("AlarmInfo"));
						
						// Example: rows A(_id 1), B(_id 2), A(_id 3), list [A, B, A], only index 0
						// checked. Row 1 removes index 0 and deletes _id 1, leaving [B, A] with k
						// at 0. Row 2 matches B at 0, so k becomes 1. Row 3 matches A at 1, which
						// is unchecked, so _id 3 stays.
						for (int j = k; j < m_AlarmInfo.size(); j ++){
							if (m_AlarmInfo.get(j).ip_address.equals(severid)){
								k = j + 1;
								if (m_AlarmInfo.get(j).isCheck == true){
									m_AlarmInfo.remove(j);
									sqlDB.delete("Alarm", "_id = ?", new String[]{DBCursor.getString(DBCursor.getColumnIndex("_id"))});
									// After remove(j) the next entry has moved down to j, so k
									// stays at j instead of j + 1.
									k = j;
								}
								break;	
							}
						}
						
						DBCursor.moveToNext();
						
					}
					
					// Only mAdapter is rebuilt. mEditAdapter still wraps the same list, so it already
					// reflects the removals.
					mAdapter =  new AlarmInfoAdapter(mContext, m_AlarmInfo, 0);
					malarmInfoList.setAdapter(mAdapter);
					// The new adapter needs the click listener attached again, because the
					// listener is set on the adapter and not on the ListView.
					mAdapter.setOnItemClickListener(mOnItemClickListener);
					
					m_All.setText(mContext.getResources().getString(R.string.select_all));
					m_EditButton.setImageResource(R.drawable.edit);
					
					m_EditFlag = false;	
					m_SelectFlag = false;
					
					mPushBtn.setVisibility(View.VISIBLE);
					m_All.setVisibility(View.GONE);
					m_Del.setVisibility(View.GONE);
					
				}
				
				// The deletes run on the same open connection while the cursor is still being
				// read, so both are closed only after the loop.
				DBCursor.close();
				sqlDB.close();
			}
		});
		
		
		// Cancel does nothing; edit mode and the check marks stay as they are.
		ifDelDlg.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		ifDelDlg.create().show();
	}
	
}
