// Stand-in for the JPush SMS client's cn.jpush.sms.SMSSDK (not available here).
// No SMS service can be reached from here: every request fails, answered on the main thread as the
// *Asyn calls of the real client answer.
package cn.jpush.sms;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

public class SMSSDK
{
	static final int ERR_NO_SERVICE = -1;
	static final String MSG_NO_SERVICE = "SMS service unreachable";
	static final SMSSDK s_Instance = new SMSSDK();

	public static SMSSDK getInstance()
	{
		return s_Instance;
	}

	public void getSmsCodeAsyn(String phone, String templateId, final SmscodeListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.getCodeFail(ERR_NO_SERVICE, MSG_NO_SERVICE);
			}
		});
	}

	public void checkSmsCodeAsyn(String phone, String code, final SmscheckListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.checkCodeFail(ERR_NO_SERVICE, MSG_NO_SERVICE);
			}
		});
	}
}
