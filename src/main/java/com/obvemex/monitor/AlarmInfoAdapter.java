/*
 * Binds a list of DeviceMsg entries to list rows, each showing a fixed alarm title, the entry's
 * ip_address and a checkbox. The checkbox is hidden when the mode is 0 and shown otherwise, and
 * its checked state mirrors the entry's isCheck. Row clicks pass the entry and its position to the
 * listener given to setOnItemClickListener, which must be set before any row is clicked.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AlarmInfoAdapter extends BaseAdapter{
	Context mContext;//上下文变量
    ArrayList<DeviceMsg> mContentList = new ArrayList<DeviceMsg>();
    /**
     * 0 hides the row checkboxes; any other value shows them.
     */
    int m_Mode;//编辑、预览模式
    int m_Num;
    int m_DelNum;
    
    public AlarmInfoAdapter(Context context, ArrayList<DeviceMsg> ContentList, int mode) {  
        mContext = context;  
        mContentList = ContentList;
        m_Mode = mode;
    }  
    
	/**
	 * A null list counts as zero rows.
	 */
	public int getCount() {
		return mContentList == null? 0:mContentList.size();
	}

	public Object getItem(int position) {
		return mContentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class HolderView{
		RelativeLayout item;
		ImageView img;
		TextView alarminfo;
		TextView alarmtitle;
		CheckBox check;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holderView;  
		if (convertView == null) {  
			holderView = new HolderView();  
			convertView = LayoutInflater.from(mContext).inflate(  
					R.layout.alarminfo_item, null); //item的布局  
			holderView.item = (RelativeLayout)convertView
					.findViewById(R.id.item_layout);
			holderView.img = (ImageView)convertView
					.findViewById(R.id.alarm_img);
			holderView.alarminfo = (TextView)convertView
					.findViewById(R.id.alarm_info);
			holderView.alarmtitle = (TextView)convertView
					.findViewById(R.id.alarm_title);
			holderView.check = (CheckBox)convertView
					.findViewById(R.id.check_alarm);
			convertView.setTag(holderView);  
		} else {  
			holderView = (HolderView) convertView.getTag();  
		}
		// Visibility and checked state are set on every bind because a recycled row keeps whatever
		// its previous entry left.
		if(m_Mode == 0)
		{
			holderView.check.setVisibility(View.GONE);
		}
		else
		{
			holderView.check.setVisibility(View.VISIBLE);
		}
		//布局内组件填充内容
		holderView.alarmtitle.setText("报警信息");
		holderView.alarminfo.setText(mContentList.get(position).ip_address);
		
		// A new listener per bind captures this position, so a recycled row reports the entry it
		// now shows.
		holderView.item.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				mOnItemClickListener.onItemClick(mContentList.get(position), position);
			}
		});
		if(mContentList.get(position).isCheck)
		{
			 holderView.check.setChecked(true);
		}
		else
		{
			holderView.check.setChecked(false);
		}	
		return convertView;  
	}
    interface OnItemClickListener{
    	 void onItemClick(DeviceMsg device, int position);
    }; 
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
    	 mOnItemClickListener = onItemClickListener;
    }
}
