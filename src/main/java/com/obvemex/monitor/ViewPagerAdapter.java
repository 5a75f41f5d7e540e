package com.obvemex.monitor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One decoded image file a page. The list is ShowPhoto's own, so a delete there is seen here.
 */
public class ViewPagerAdapter extends PagerAdapter
{
	List<String> m_Paths;
	Context m_Context;

	public ViewPagerAdapter(List<String> paths, Context context)
	{
		m_Paths = paths;
		m_Context = context;
	}

	@Override
	public int getCount()
	{
		return m_Paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position)
	{
		ImageView image = new ImageView(m_Context);
		image.setImageBitmap(BitmapFactory.decodeFile(m_Paths.get(position)));
		// a long press on the image is the pager's (ShowPhoto asks to delete it)
		image.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				return container.performLongClick();
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	// Every page is rebuilt after notifyDataSetChanged, so a deleted image leaves the pager.
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}
}
