/*
 * Supplies m_Num grid cells, each an inflated items layout whose image is m_PictureId at that
 * position. The operation names are stored but never bound to a view.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class NewAdapter extends BaseAdapter { 
	   public Context m_Context;
       public String[] m_OperationName;
       public int[] m_PictureId;
       public int m_Num;
	   public NewAdapter(Context context,int[] png_id,String[]operation_type,int length){ 
	      this.m_Context = context; 
	      this.m_PictureId = png_id; 
	      this.m_OperationName = operation_type; 
	      this.m_Num = length;
	   } 
	 
	   public int getCount() { 
	      return m_Num; 
	   } 
	 
	   /**
	    * Items carry no data object or stable id; callers get null and 0.
	    */
	   public Object getItem(int position) { 
	      return null; 
	   } 
	 
	   public long getItemId(int position) { 
	       return 0; 
	   } 
	 
	   /**
	    * A new view is inflated on every call and convertView is ignored. The position must be
	    * less than m_PictureId.length.
	    */
	   public View getView(int position, View convertView, ViewGroup parent) { 
	      View view_relative = LayoutInflater.from(m_Context) 
	      .inflate(R.layout.items, null); 
	      ImageView buttonImage = (ImageView) view_relative 
	      .findViewById(R.id.item_image); 
	      buttonImage.setImageResource(m_PictureId[position]); 
	      return view_relative;
	} 
}
