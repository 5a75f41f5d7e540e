/*
 * Adapter that draws each DeviceMsg as a row showing work_name as the title, ip_address as the
 * info line and a checkbox that mirrors isCheck. Rows are recycled through a HolderView kept in
 * the view's tag. A click on a row's layout goes to the registered OnItemClickListener with the
 * item and its position. The listener owns any state change, and the checkbox only shows the
 * current isCheck.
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

public class RemoteConfigInfoAdapter extends BaseAdapter{

	ArrayList<DeviceMsg> mContentList = new ArrayList<DeviceMsg>();
	Context mContext;
	public RemoteConfigInfoAdapter(Context context,
			ArrayList<DeviceMsg> contentList, int mode){
		mContext = context;
		// The caller's list replaces the empty default and is shared, so the caller's later
		// changes appear after notifyDataSetChanged.
		mContentList = contentList;
		m_Mode = mode;
	}

	/**
	 * 显示模式
	 */
	int m_Mode;
	/**
	 * 当前选择了多少
	 */
	int m_Num;
	/**
	 * 当前要删除多少
	 */
	int m_DelNum;
	@Override
	public int getCount() {
		// A null list gives zero rows; getItem has no such null check.
		return mContentList == null ? 0 : mContentList.size();
	}
	@Override
	public Object getItem(int position) {
		return mContentList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		HolderView holderView;
		
		// A row is inflated and its child views looked up only once; reused rows get their holder
		// back from the tag.
		if(convertView == null){
			holderView = new HolderView();			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.remoteconfiginfo_item,null);
			holderView.item = (RelativeLayout)convertView.findViewById(R.id.item_layout);
			holderView.configinfo = (TextView)convertView.findViewById(R.id.config_info);
			holderView.configtitle=(TextView)convertView.findViewById(R.id.config_title);
			holderView.check = (CheckBox)convertView.findViewById(R.id.check_config);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		holderView.configtitle.setText(mContentList.get(position).work_name);
		holderView.configinfo.setText(mContentList.get(position).ip_address);
	    // The listener is reset on every bind because a recycled row may now show another
	    // position; mOnItemClickListener must be set before any click.
	    holderView.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onItemClick(mContentList.get(position),
						position);
			}
		});
	    
		// Both branches are needed, because a recycled checkbox still holds the previous row's
		// state.
		if(mContentList.get(position).isCheck){
			holderView.check.setChecked(true);
		}else{
			holderView.check.setChecked(false);
		}	   
		return convertView;
	}
	
	public OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * item点击监听
	 */
	interface OnItemClickListener {
		void onItemClick(DeviceMsg item, int position);
	}
	
	class HolderView{
		RelativeLayout item;
		TextView configinfo;
		TextView configtitle;
		ImageView img;
		CheckBox check;
	}
	
}
