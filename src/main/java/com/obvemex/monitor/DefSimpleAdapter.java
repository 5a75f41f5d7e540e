/*
 * Adapts a list of string maps to rows of the given layout, showing each map's "id" value in the
 * channel_id text view.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class DefSimpleAdapter extends SimpleAdapter {
	Context m_Context;
	int m_LayoutID;
	List<Map<String, String>> m_Data;

	public DefSimpleAdapter(Context conxt, List<Map<String, String>> data,
			int resource, String[] from, int[] to) {
		super(conxt, data, resource, from, to);
		m_Context = conxt;
		m_LayoutID = resource;
		m_Data = data;
	}

	/**
	 * Inflates a new row on every call without reusing convertView, and sets only the channel_id
	 * text rather than the from/to pairs given to the constructor.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		   View view = LayoutInflater.from(m_Context).inflate(m_LayoutID, null);
		   
		   TextView txt = (TextView) view.findViewById(R.id.channel_id);
		   txt.setText(m_Data.get(position).get("id"));
		   return view;
	}
}
