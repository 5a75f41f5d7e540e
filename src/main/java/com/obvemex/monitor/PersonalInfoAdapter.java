/*
 * Shows an array of strings as personinfo_item rows, one title each, and passes the tapped row's
 * position to a registered listener. Rows are built with the same view-holder reuse as the device
 * list adapter.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PersonalInfoAdapter extends BaseAdapter
{
	Context mContext;
	String[] m_ContentList;

	public OnItemClickListener mOnItemClickListener;
	
	public PersonalInfoAdapter(Context context, String[] ContentList)
	{
		mContext = context;
		m_ContentList = ContentList;	
	}

	@Override
	public int getCount()
	{
		// The array must be non-null; there is no null check here.
		return m_ContentList.length;
	}

	@Override
	public Object getItem(int position)
	{
		return m_ContentList[position];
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
		// Views are looked up only when a new row is inflated; recycled rows get their holder back
		// from the tag.
		if (convertView == null)
		{
			holderView = new HolderView();
			LayoutInflater inflater = LayoutInflater.from(mContext);//初始化一个LayoutInflater对象。LayoutInflater.from 它是用来加载layout中的一个某一个布局xml的工具
			convertView = inflater.inflate(R.layout.personinfo_item, null);//加载自定义的布局xml文件
			
			holderView.item = (RelativeLayout) convertView.findViewById(R.id.pitem_layout);
			holderView.persontitle = (TextView) convertView.findViewById(R.id.person_title);	

			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		
		holderView.persontitle.setText(m_ContentList[position]);
		// Rebound on every call, so a recycled row reports its current position. A listener must
		// be set before any tap.
		holderView.item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOnItemClickListener.onItemClick(position);
			}
		});

		return convertView;
	}

	interface OnItemClickListener
	{
		void onItemClick(int positon);
	}

	public void setOnItemClickListener(OnItemClickListener mListener)
	{
		this.mOnItemClickListener = mListener;
	}

	class HolderView
	{
		RelativeLayout item;
		TextView persontitle;
	}
}
