/*
 * Builds a phone login screen from the phone_login layout and makes it the activity's content.
 * show() records the layout in data.currentLayout, locks portrait orientation, attaches the touch
 * listeners and picks the skip or back button from isFirst. The verify button checks the number
 * locally with isMobileNO before phoneLogin runs JniFun.phoneLogin on a worker thread. The worker
 * posts the integer result to a Handler, which dismisses the progress dialog and then either shows
 * an error toast or saves the number and opens the next screen. isFirst, set by show, is shared by
 * the listeners and the result handler to decide where navigation goes.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneVerificationView {

	private Context m_Context;

	private RelativeLayout m_PhoneVeriLayout;// 手机登录
	private RelativeLayout m_TitleLayout;
	private RelativeLayout m_DownUpLayout;
	private TextView m_Jump;
	private ImageView m_Back;

	private EditText m_PhoneNum;
	private EditText m_VerificationCode;
	private TextView m_GetVeriCode;
	private TextView m_StartVerification;

	private TextView m_RegBtn;
	private TextView m_ResetPasswordBtn;

	/**
	 * Application object cast to data; the login result handler reads its servList to decide which
	 * screen follows a first-launch login.
	 */
	data g_data;
	/**
	 * Set by show; it picks skip versus back, is handed to the register and reset views, and
	 * chooses the post-login screen.
	 */
	boolean isFirst;
	/**
	 * Tags the login result message so that handleMessage acts only on messages with this what
	 * value.
	 */
	final int MSG_FLAG = 400;
	AlertDialog m_ProgressDlg;

	public PhoneVerificationView(Context context) {
		m_Context = context;
		m_PhoneVeriLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.phone_login, null);
		m_TitleLayout = (RelativeLayout) m_PhoneVeriLayout
				.findViewById(R.id.login_title);
		m_Jump = (TextView) m_PhoneVeriLayout.findViewById(R.id.jump_login);
		m_Back = (ImageView) m_PhoneVeriLayout.findViewById(R.id.logback_btn);

		m_PhoneNum = (EditText) m_PhoneVeriLayout
				.findViewById(R.id.et_phone_num_id);
		m_VerificationCode = (EditText) m_PhoneVeriLayout
				.findViewById(R.id.et_verificaiton__code_id);
		m_StartVerification = (TextView) m_PhoneVeriLayout
				.findViewById(R.id.bt_veri_id);

		m_RegBtn = (TextView) m_PhoneVeriLayout.findViewById(R.id.reg_btn);
		m_ResetPasswordBtn = (TextView) m_PhoneVeriLayout
				.findViewById(R.id.lost_password);

		// Requires the context to be an Activity whose Application is a data instance, otherwise
		// the casts throw ClassCastException.
		g_data = (data) ((Activity) m_Context).getApplication();
		// One dialog is reused for every attempt: it is shown before phoneLogin starts and
		// dismissed when the result message arrives.
		m_ProgressDlg = new ProgressDlg(m_Context).Create();
	}

	// 显示内容
	public void show(boolean is_First) {
		((Activity) m_Context).setContentView(m_PhoneVeriLayout);
		data.currentLayout = m_PhoneVeriLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_Jump.setOnTouchListener(JumpClickListener);
		m_Back.setOnTouchListener(backClickListener);
		m_StartVerification.setOnTouchListener(startVeriClickListener);
		m_RegBtn.setOnTouchListener(regClickListener);
		m_ResetPasswordBtn.setOnTouchListener(resetPasswordClickListener);
		isFirst = is_First;
		// On first launch only skip is visible, leading to AddDeviceWindow; otherwise only back is
		// visible, leading to AboutWindow.
		if (isFirst) {
			m_Back.setVisibility(View.GONE);
			m_Jump.setVisibility(View.VISIBLE);
		} else {
			m_Jump.setVisibility(View.GONE);
			m_Back.setVisibility(View.VISIBLE);
		}
	}

	// 获取验证码
	private OnTouchListener getVeriCodeClickListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				m_GetVeriCode.setBackgroundResource(R.layout.background_touch);
			}
				break;
			case MotionEvent.ACTION_UP: {
				m_GetVeriCode.setBackgroundResource(R.drawable.buttonbackg);
				// The timer is built with 60000 ms in total and a 1000 ms interval, so it spans 60
				// one-second ticks.
				CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(
						m_GetVeriCode, 60000L, 1000L);
				mCountDownTimerUtils.start();
			}
				break;

			default:
				break;
			}
			// Returning true consumes ACTION_DOWN, which Android requires for the same view to
			// receive the matching ACTION_UP.
			return true;
		}
	};

	// 开始验证
	private OnTouchListener startVeriClickListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				m_StartVerification
						.setBackgroundResource(R.layout.background_touch);
			}
				break;
			case MotionEvent.ACTION_UP: {
				m_StartVerification
						.setBackgroundResource(R.drawable.buttonbackg);
				// Checks run in order: an empty field gives Phone_etip; then more than 11
				// characters or a regex mismatch gives Phone_eetip. For example, "1381234567" has
				// only 10 digits, passes the length test, fails isMobileNO and shows Phone_eetip.
				if (TextUtils.isEmpty(m_PhoneNum.getText().toString())) {
					
					Toast toast = Toast.makeText(
							m_Context,
							m_Context.getResources().getString(
									R.string.Phone_etip),
							Toast.LENGTH_SHORT);
					toast.show();
				} else if (m_PhoneNum.getText().toString().length() > 11
						|| !isMobileNO(m_PhoneNum.getText().toString())) {
					Toast toast = Toast.makeText(
							m_Context,
							m_Context.getResources().getString(
									R.string.Phone_eetip),
							Toast.LENGTH_SHORT);
					toast.show();
				} else {

					// Reached only for a number isMobileNO accepts; the dialog stays up until the
					// handler gets the native result.
					m_ProgressDlg.show();
					phoneLogin();
				}
			}
			// The ACTION_UP block has no break and runs on into default, which only breaks.
			default:

				break;
			}

			return true;
		}
	};

	// 注册
	private OnTouchListener regClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				// isFirst is passed on so the registration screen can follow the same first-launch
				// flow.
				PhoneRegView regHd = new PhoneRegView(m_Context, isFirst);
				regHd.show();

				break;
			}
			default:
				break;
			}

			return true;
		}
	};

	// 忘记密码
	private OnTouchListener resetPasswordClickListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				PhoneResetPasswordView resetHd = new PhoneResetPasswordView(
						m_Context, isFirst);
				resetHd.show();
			}
			default:

				break;
			}

			return true;
		}
	};
	// 返回
	private OnTouchListener backClickListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				m_Back.setImageResource(R.drawable.back_r_d);
				break;
			}
			case MotionEvent.ACTION_UP: {
				m_Back.setImageResource(R.drawable.back_r);
				AboutWindow aboutWnd = new AboutWindow(m_Context);
				aboutWnd.Show();
				break;
			}
			default:

				break;
			}

			return true;
		}
	};
	// 跳过
	private OnTouchListener JumpClickListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				AddDeviceWindow AddWnd = new AddDeviceWindow(m_Context);
				AddWnd.Show();
				break;
			}
			default:
				break;
			}

			return true;
		}
	};

	// 电话号码验证
	public static final boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 characters: a 3-character prefix followed by 8 digits. For example,
		// 13812345678 matches. 15412345678 does not, because 15[0-35-9] excludes 154. 12345678901 does
		// not, because no prefix starts with 12.
		String regExp = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147|145))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private OnTouchListener showProcClickListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

			}
			default:
				break;
			}

			return true;
		}
	};

	// 手机登陆接口
	private void phoneLogin() {
		// A no-argument Handler binds to the calling thread's Looper; phoneLogin runs from a touch
		// listener, so handleMessage runs on the UI thread where toasts and view changes are
		// allowed.
		Handler runProgress = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FLAG) {
					m_ProgressDlg.dismiss();
					// Result codes: 0 shows Login_pwtip, -1 shows Login_phonetip, and any other
					// value counts as success.
					int RetFlag = (Integer) msg.obj;
					if (RetFlag == 0) {
						Toast toast = Toast.makeText(
								m_Context,
								m_Context.getResources().getString(
										R.string.Login_pwtip),
								Toast.LENGTH_SHORT);
						toast.show();
					} else if (RetFlag == -1) {
						Toast toast = Toast.makeText(
								m_Context,
								m_Context.getResources().getString(
										R.string.Login_phonetip),
								Toast.LENGTH_SHORT);
						toast.show();
						
					}

					else {
						// On success the number is stored under key login_mode in the private
						// last_login_mode preferences; commit writes synchronously.
						SharedPreferences sp = m_Context
								.getSharedPreferences(
										"last_login_mode",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("login_mode",
								m_PhoneNum.getText().toString());
						editor.commit();
						PersonalView personalWhd = new PersonalView(m_Context);
						// Device info is synced first. On first launch, zero servers from
						// JniFun.getServNum opens AddDeviceWindow and any other count opens
						// DeviceWindow; otherwise the personal view is shown.
						personalWhd.syDevInfo(true);
						if (isFirst) {
							if (JniFun.getServNum(g_data.servList) == 0) {

								AddDeviceWindow AddWnd = new AddDeviceWindow(
										m_Context);
								AddWnd.Show();
							} else {
								DeviceWindow deviceWindow = new DeviceWindow(
										m_Context);
								deviceWindow.Show();
							}
						} else
							personalWhd.Show();

					}
				}
			}
		};
		// The native login runs off the UI thread, and its return value is sent back as m.obj in a
		// MSG_FLAG message.
		new Thread() {
			public void run() {
				Message m = new Message();
				m.what = MSG_FLAG;
				
				// 返回结果，用于控制跳转
				m.obj = JniFun.phoneLogin(m_PhoneNum.getText().toString(), m_VerificationCode
						.getText().toString());
				runProgress.sendMessage(m);
			}
		}.start();
	}
}
