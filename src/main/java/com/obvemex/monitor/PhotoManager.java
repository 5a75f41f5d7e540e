/*
 * Lists the regular files of one folder, or of two when a second path is given, newest first, and
 * shows their names on a page that replaces the activity's content. Show gathers the paths, sorts
 * them and rebuilds two parallel lists, so a row's position indexes both the path and the name. A
 * tapped row, or the first row on an alarm, goes to OpenFile. OpenFile starts VideoPlayer with
 * that one file or ShowPhoto with every path. The back button shows ShowFile.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The list of the files in one folder, or in two for the videos of both storage volumes, newest
 * first. An image opens ShowPhoto over all of them, a video opens VideoPlayer; back returns to ShowFile.
 */
public class PhotoManager
{
	Context m_Context;
	RelativeLayout m_PhotoLayout;		//文件列表页面布局
	ImageView m_BackButton;				//返回按钮
	ListView m_FileList;				//文件列表
	String m_Path;						//文件目录
	String m_Path2;						//第二个目录(外置存储的视频), 可为空
	boolean m_IsVideo;
	/**
	 * Holds unsorted paths until Show sorts them, then holds them in sorted order.
	 */
	ArrayList<String> m_AllFilePath;	//全部文件的路径, 与列表行一一对应
	ArrayList<String> m_AllFileName;

	public PhotoManager(Context context, String path, String path2, boolean isVideo)
	{
		m_Context = context;
		m_Path = path;
		m_Path2 = path2;
		m_IsVideo = isVideo;
		m_PhotoLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.photo_list_x, null);
		m_BackButton = (ImageView) m_PhotoLayout.findViewById(R.id.photo_back);
		m_FileList = (ListView) m_PhotoLayout.findViewById(R.id.photo_list);
		m_AllFilePath = new ArrayList<String>();
		m_AllFileName = new ArrayList<String>();
	}

	/**
	 * rowIndex.x is the row to scroll back to. isAlarm opens the newest image at once.
	 */
	public void Show(boolean animate, Point rowIndex, boolean isAlarm)
	{
		if (animate)
		{
			AnimationShow.ShowAfterAnimation(m_Context, m_PhotoLayout);
		}
		// The video player leaves the window full screen and in landscape.
		WindowManager.LayoutParams wndParams = ((Activity) m_Context).getWindow().getAttributes();
		// Clears only the full-screen bit and keeps the window's other flags.
		wndParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((Activity) m_Context).getWindow().setAttributes(wndParams);
		((Activity) m_Context).setContentView(m_PhotoLayout);
		data.currentLayout = m_PhotoLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A null or empty second path adds nothing, so one folder is enough.
		ListFiles(m_Path);
		ListFiles(m_Path2);
		// newest first; the same time keeps the name order
		File[] files = new File[m_AllFilePath.size()];
		for (int i = 0; i < files.length; i++)
		{
			files[i] = new File(m_AllFilePath.get(i));
		}
		Arrays.sort(files, new Comparator<File>()
		{
			public int compare(File a, File b)
			{
				// The arguments are swapped so that the newer file comes first. For example, a
				// file changed at 200 ms sorts before one changed at 100 ms.
				int c = Long.compare(b.lastModified(), a.lastModified());
				// When two files have the same time, the one whose name compares greater comes
				// first, so "b.jpg" comes before "a.jpg".
				return c != 0 ? c : b.getName().compareTo(a.getName());
			}
		});
		// The paths are rebuilt from the sorted array so that they line up with the names added
		// next.
		m_AllFilePath.clear();
		for (File f : files)
		{
			m_AllFilePath.add(f.getPath());
			m_AllFileName.add(f.getName());
		}
		m_FileList.setAdapter(new ArrayAdapter<String>(m_Context, R.layout.photo_item, R.id.photo_name, m_AllFileName));
		// Sets the row shown at the top of the list, so returning from a viewer keeps the list
		// where it was.
		m_FileList.setSelection(rowIndex.x);
		m_FileList.setOnItemClickListener(fileClickListener);
		m_BackButton.setOnTouchListener(backBtnClickListener);

		// Index 0 is the newest file after the sort. An empty folder opens nothing.
		if (isAlarm && !m_AllFilePath.isEmpty())
		{
			OpenFile(0);
		}
	}

	private void ListFiles(String path)
	{
		if (path == null || path.isEmpty())
		{
			return;
		}
		// listFiles returns null when the path is not a readable directory, and that case adds
		// nothing.
		File[] files = new File(path).listFiles();
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			// Subfolders are skipped, so only files become rows.
			if (f.isFile())
			{
				m_AllFilePath.add(f.getPath());
			}
		}
	}

	private void OpenFile(int index)
	{
		AnimationShow.ShowBeforeAnimation(m_Context, m_PhotoLayout);
		if (m_IsVideo)
		{
			VideoPlayer player = new VideoPlayer(m_Context);
			player.Show(m_AllFilePath.get(index), m_Path, m_Path2, m_AllFileName.get(index));
		}
		else
		{
			ShowPhoto showPhoto = new ShowPhoto(m_Context, m_AllFilePath);
			showPhoto.Show(index, m_Path);
		}
	}

	private AdapterView.OnItemClickListener fileClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			OpenFile(position);
		}
	};

	private View.OnTouchListener backBtnClickListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_BackButton.setImageResource(R.drawable.back_d);
				break;
			case MotionEvent.ACTION_UP:
				m_BackButton.setImageResource(R.drawable.back);
				AnimationShow.ShowBeforeAnimation(m_Context, m_PhotoLayout);
				ShowFile showFile = new ShowFile(m_Context);
				showFile.Show(false);
				break;
			}
			// Consuming every event keeps ACTION_UP coming after ACTION_DOWN.
			return true;
		}
	};
}
