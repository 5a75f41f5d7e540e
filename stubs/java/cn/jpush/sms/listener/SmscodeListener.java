// Stand-in for the JPush SMS client's cn.jpush.sms.listener.SmscodeListener (not available here).
package cn.jpush.sms.listener;

public interface SmscodeListener
{
	void getCodeSuccess(String uuid);

	void getCodeFail(int errCode, String errMsg);
}
