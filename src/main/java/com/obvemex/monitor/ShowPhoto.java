/*
 * A full-screen photo viewer that puts the pic_x layout into the hosting activity and pages
 * through a list of image file paths with a BaseViewPager. It also offers back, share and delete
 * actions. The constructor builds and caches the views and must run before Show. Show fills the
 * pager and attaches every listener, and it runs again after a deletion to rebuild the pager.
 * m_AllFilePath is the caller's list object, and deleting removes entries from it. m_RowIndex
 * carries the current position back to PhotoManager when leaving, and isShare mirrors whether the
 * share panel is visible.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPhoto {
	Context m_Context;
	RelativeLayout m_ShowPicLayout;
	ImageView m_MailButton;
	ImageView m_WechatButton;
	ImageView m_MomentsButton;
	ImageView m_QQButton;
	RelativeLayout m_ShareLayout;
	RelativeLayout m_InvisibleLayoutAbove;
	TextView m_TitleText;
	ImageView m_BackButton;
	ImageView m_ShareButton;
	BaseViewPager m_ImageFlipper;
	ArrayList<String> m_AllFilePath;
	String m_BackPath;
	/**
	 * x holds the current page index and is handed to PhotoManager.Show on leaving; Initface sets
	 * y to 0.
	 */
	Point m_RowIndex;
	data g_data;
	/**
	 * True while the share panel is visible; Share toggles it, and each share-target button clears
	 * it after use.
	 */
	boolean isShare = false;

	public ShowPhoto(Context context, ArrayList<String> imageSrc) {
		this.m_Context = context;
		// The layout is inflated with no parent and then set as the content view; the casts to
		// Activity require the Context to be an Activity, otherwise a ClassCastException is
		// thrown.
		m_ShowPicLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.pic_x, null);
		m_ShareLayout = (RelativeLayout) m_ShowPicLayout
				.findViewById(R.id.share_layout);
		((Activity) m_Context).setContentView(m_ShowPicLayout);
		// Records this layout in a static field of data, so the current screen is reachable
		// without this object.
		data.currentLayout = m_ShowPicLayout;
		m_InvisibleLayoutAbove = (RelativeLayout) m_ShowPicLayout
				.findViewById(R.id.show_pic_title_layout);
		m_TitleText = (TextView) m_ShowPicLayout.findViewById(R.id.image_id);
		m_BackButton = (ImageView) m_ShowPicLayout.findViewById(R.id.show_back);
		m_ShareButton = (ImageView) m_ShowPicLayout
				.findViewById(R.id.show_share);
		m_MailButton = (ImageView) m_ShareLayout.findViewById(R.id.mail_share);
		m_WechatButton = (ImageView) m_ShareLayout
				.findViewById(R.id.wechat_share);
		m_MomentsButton = (ImageView) m_ShareLayout
				.findViewById(R.id.wechat_moment_share);
		m_QQButton = (ImageView) m_ShareLayout.findViewById(R.id.qq_share);

		m_ImageFlipper = (BaseViewPager) m_ShowPicLayout
				.findViewById(R.id.container);
		// The list is kept by reference, not copied, so DelJpg's removals change the caller's list
		// too.
		m_AllFilePath = imageSrc;
		m_RowIndex = new Point();
		g_data = (data) ((Activity) m_Context).getApplication();
	}

	/**
	 * Opens the viewer at index id. The title bar and share panel get a listener that consumes
	 * every touch on them, and the panel starts hidden with isShare reset.
	 */
	public void Show(int id, String backPath) { // backPath:上级目录,id=filelist表item位置
		m_BackPath = backPath;
		Initface(m_AllFilePath, id);
		m_InvisibleLayoutAbove.setOnTouchListener(getTouchEventListener);
		isShare = false;
		m_ShareLayout.setVisibility(View.GONE);
		m_ShareLayout.setOnTouchListener(getTouchEventListener);
		m_ImageFlipper.setOnPageChangeListener(flipperChgLisener);
		m_BackButton.setOnTouchListener(backBtnClickListener);
		m_ShareButton.setOnTouchListener(shareBtnClickListener);
		m_MailButton.setOnTouchListener(mailBtnClickListener);
		m_WechatButton.setOnTouchListener(wechatBtnClickListener);
		m_QQButton.setOnTouchListener(qqBtnClickListener);
		m_MomentsButton.setOnTouchListener(momentsBtnClickListener);
		m_ImageFlipper.setOnLongClickListener(delLongClickListener);
	}

	// A long press on the image asks whether to delete it.
	private View.OnLongClickListener delLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			IfDelDlg();
			return true;
		}
	};

	private ViewPager.OnPageChangeListener flipperChgLisener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		// The title uses getCurrentItem() plus one over the list size, so the third of five images
		// reads "3/5".
		public void onPageSelected(int id) {
			m_RowIndex.x = id;
			m_TitleText.setText(String.valueOf(m_ImageFlipper
					.getCurrentItem() + 1)
					+ "/" + m_AllFilePath.size());
		}
	};

	private OnTouchListener backBtnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press the pressed drawable is shown; on release it is restored and control
			// returns to PhotoManager for m_BackPath at m_RowIndex. Returning true consumes the
			// whole gesture.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_BackButton.setImageResource(R.drawable.back_d);
				break;
			case MotionEvent.ACTION_UP:
				m_BackButton.setImageResource(R.drawable.back);
				PhotoManager allPhoto = new PhotoManager(m_Context, m_BackPath,
						"", false);
				allPhoto.Show(false, m_RowIndex, false);
				break;
			}
			return true;
		}
	};

	private OnTouchListener shareBtnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				Share();
				break;
			}
			return true;
		}
	};

	private OnTouchListener mailBtnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// Each share target acts on release, then hides the panel and clears isShare, so
				// the next tap on the share button opens it again.
				ShareToMail();
				isShare = false;
				m_ShareLayout.setVisibility(View.GONE);
				break;
			}
			return true;
		}
	};

	private OnTouchListener wechatBtnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				shareToFriend();
				isShare = false;
				m_ShareLayout.setVisibility(View.GONE);
				break;
			}
			return true;
		}
	};

	private OnTouchListener momentsBtnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				shareToMoments();
				isShare = false;
				m_ShareLayout.setVisibility(View.GONE);
				break;
			}
			return true;
		}
	};

	private OnTouchListener qqBtnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				shareToQQFriend();
				isShare = false;
				m_ShareLayout.setVisibility(View.GONE);
				break;
			}
			return true;
		}
	};

	/**
	 * Returns true without acting, so touches on these views are consumed and go no further.
	 */
	private OnTouchListener getTouchEventListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Flips the panel between VISIBLE and GONE, keeping isShare in step.
	 */
	private void Share() {
		if (isShare == false) {
			m_ShareLayout.setVisibility(View.VISIBLE);
			isShare = true;
		} else {
			m_ShareLayout.setVisibility(View.GONE);
			isShare = false;
		}

	}

	/**
	 * Builds an ACTION_SENDTO intent on a mailto: URI with the current image as a file URI in
	 * EXTRA_STREAM, and lets the user pick the app through a chooser.
	 */
	private void ShareToMail() {
		File file = new File(
				m_AllFilePath.get(m_ImageFlipper.getCurrentItem()));
		Uri uri = Uri.parse("mailto:");
		// 收件人信息[ 这个地址会自动在这个邮箱中插入 ]
		String[] email = { "" };
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
		intent.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
		intent.putExtra(Intent.EXTRA_TEXT, "");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); // 分享的内容
		m_Context.startActivity(Intent.createChooser(intent, ""));
	}

	private void shareToMoments() {
		// Passes a fixed package and activity pair to shareMsg.
		String packageName = "com.tencent.mm";
		String activityName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
		shareMsg(packageName, activityName);
	}

	private void shareToFriend() {
		String packageName = "com.tencent.mm";
		String activityName = "com.tencent.mm.ui.tools.ShareImgUI";
		shareMsg(packageName, activityName);
	}

	private void shareToQQFriend() {
		String packageName = "com.tencent.mobileqq";
		String activityName = "com.tencent.mobileqq.activity.JumpActivity";
		shareMsg(packageName, activityName);
	}

	/**
	 * The image is sent only if the package name is empty or installed. The explicit component
	 * sends the intent straight to that activity instead of a chooser, and FLAG_ACTIVITY_NEW_TASK
	 * starts it in its own task. Otherwise a toast is shown.
	 */
	private void shareMsg(String packageName, String activityName) {
		if (true == packageName.isEmpty() || isAvilible(m_Context, packageName)) {
			File file = new File(m_AllFilePath.get(m_ImageFlipper
					.getCurrentItem()));
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(packageName, activityName));
			m_Context.startActivity(intent);
		} else {
			Toast.makeText(m_Context, "请先安装该应用！", Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Scans every installed package and compares names ignoring case; it returns false if none
	 * match or the list is empty.
	 */
	public boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager(); // 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0); // 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			if (pn.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	/**
	 * Each call makes a new adapter and jumps to id. Only the title is clamped, so id 5 with five
	 * paths becomes 4 and shows "5/5", while setCurrentItem still received 5.
	 */
	private void Initface(ArrayList<String> imgSrc, int id) {
		m_RowIndex.x = id;
		m_RowIndex.y = 0;
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(m_AllFilePath,
				m_Context);
		m_ImageFlipper.setAdapter(pagerAdapter);
		m_ImageFlipper.setCurrentItem(id);
		if (id + 1 > m_AllFilePath.size()) {
			id -= 1;
		}
		m_TitleText.setText(String.valueOf(id + 1) + "/" + m_AllFilePath.size());
	}

	/**
	 * OK deletes the current image. If none are left, it returns to PhotoManager at row 0;
	 * otherwise it re-runs Show at the same index, which now holds the next image. Cancel does
	 * nothing.
	 */
	private void IfDelDlg() {
		AlertDialog.Builder delDlg = new AlertDialog.Builder(m_Context);
		delDlg.setTitle(m_Context.getResources().getString(R.string.if_del));
		delDlg.setPositiveButton(m_Context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						DelJpg();
						if (m_AllFilePath.size() == 0) {
							PhotoManager photoManager = new PhotoManager(m_Context,
									m_BackPath, "", false);
							m_RowIndex.x = 0;
							photoManager.Show(false, m_RowIndex, false);
						} else {
							// The index is read before the adapter is told of the change. Deleting
							// the last of four leaves index 3 with three paths, and Initface's
							// clamp shows "3/3".
							int index = m_ImageFlipper.getCurrentItem();
							m_ImageFlipper.getAdapter().notifyDataSetChanged();
							Show(index, m_BackPath);
						}
					}
				});
		delDlg.setNegativeButton(m_Context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		delDlg.show();
	}

	/**
	 * The path is removed at the same index whatever File.delete returns.
	 */
	private void DelJpg() {
		File delFile = new File(
				m_AllFilePath.get(m_ImageFlipper.getCurrentItem()));
		delFile.delete();
		m_AllFilePath.remove(m_ImageFlipper.getCurrentItem());
	}
}
