/*
 * Supplies a ListView with one row per string of a fixed array, and each row shows its string as a
 * title. getView reuses a recycled row through the HolderView kept in the row's tag. On every bind
 * it attaches a click handler to the row layout, and that handler passes the row's position to the
 * OnItemClickListener set through setOnItemClickListener. That listener must be set before any row
 * is tapped, because the handler calls it directly.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutInfoAdapter extends BaseAdapter
{
    Context mContext;


    String[] m_ContentList;

    public AboutInfoAdapter(Context context,String[] contentList)
    {
        mContext = context;
        m_ContentList = contentList;
    }

    @Override
    public int getCount()
    {
        return m_ContentList.length;     //得到item的总数
    }

    @Override
    public Object getItem(int position)
    {
        return m_ContentList[position];      //返回该项的文字
    }

    @Override
    public long getItemId(int position)
    {
        return position;//把索引作为返回ID
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        HolderView holderView = null;
        // A recycled row already carries its HolderView as its tag, so the inflate and the two
        // findViewById lookups run only when a row is first built.
        if(convertView == null)
        {
            holderView = new HolderView();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.aboutinfo_item,null);

            holderView.item=(RelativeLayout) convertView.findViewById(R.id.item_layout);

            holderView.aboutitle=(TextView) convertView.findViewById(R.id.about_title);

            convertView.setTag(holderView);
        }
        else
        {
            holderView = (HolderView)convertView.getTag();
        }
        holderView.aboutitle.setText(m_ContentList[position]);

        // The handler is replaced on each bind so that a recycled row reports its current
        // position, not the one it was first built for.
        holderView.item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        return convertView;
    }
    //自定义的内部类
    class HolderView
    {
        TextView aboutitle;//标题
        RelativeLayout item;//每一项
    }

    //自定义一个接口，设置监听
    interface OnItemClickListener
    {
        public abstract void onItemClick(int position);
    }
    //接口的引用
    public OnItemClickListener mOnItemClickListener;

    //接口的设置
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
