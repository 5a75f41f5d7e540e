/*
 * Binds a list of DeviceMsg rows to fidevice_item views and reports row taps to a registered
 * listener. Each row shows work_name as the title, ip_address as the info text and isCheck in the
 * checkbox. The adapter keeps the caller's list reference, so changes the caller makes to items
 * appear after notifyDataSetChanged.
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

public class FindDeviceListAdapater extends BaseAdapter
{
	Context mContext;
	ArrayList<DeviceMsg> mContentList = new ArrayList<DeviceMsg>();

	public OnItemClickListener mOnItemClickListener;
	int m_Num;
	int m_DelNum;
	int m_Mode;
	
	public FindDeviceListAdapater(Context context,  ArrayList<DeviceMsg> contentList, int mode)
	{
		mContext = context;
		mContentList = contentList;
		m_Mode = mode;		
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows.
		return (mContentList == null) ? 0 : mContentList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HolderView holderView = null;
		// View-holder pattern: views are looked up once per inflated row and reused through the
		// tag when the ListView recycles a row.
		if (convertView == null)
		{
			holderView = new HolderView();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.fidevice_item, null);

			holderView.item = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			holderView.img  = (ImageView) convertView.findViewById(R.id.device_img);
			holderView.devinfo = (TextView) convertView.findViewById(R.id.device_info);
			holderView.devtitle = (TextView) convertView.findViewById(R.id.device_title);
			holderView.check = (CheckBox) convertView.findViewById(R.id.check_device);
			
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		
		holderView.devtitle.setText(mContentList.get(position).work_name);
		holderView.devinfo.setText(mContentList.get(position).ip_address);
		// Rebound on every call, so a recycled view reports its current position.
		// setOnItemClickListener must be called before any row is tapped.
		holderView.item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOnItemClickListener.onItemClick(
						mContentList.get(position), position);
			}
		});

		// Set in both branches because a recycled view keeps the checkbox state of its previous
		// row.
		if (mContentList.get(position).isCheck)
		{
			holderView.check.setChecked(true);
		}
		else
		{
			holderView.check.setChecked(false);
		}
		
		return convertView;
	}

	interface OnItemClickListener
	{
		void onItemClick(DeviceMsg item, int position);
	}

	public void setOnItemClickListener(OnItemClickListener mListener)
	{
		this.mOnItemClickListener = mListener;
	}

	class HolderView
	{
		RelativeLayout item;
		ImageView img;
		TextView devinfo;
		TextView devtitle;
		CheckBox check;
	}
}
